/*
 * Stateless static helpers. LogException sends an exception to logcat and, optionally, to the
 * error file through FileOperation; nullToReplaceString turns null into a fallback string.
 */
package com.gartenix.liberty.online.Utils;

import android.content.Context;
import android.util.Log;

import com.gartenix.liberty.online.Shared.Constants;

/**
 * Exception logging (to logcat and, when Constants.LOG_EXCEPTION, to the error file) and
 * null-to-default strings.
 */
public class Utility {

    public static void LogException(Context context, Exception e) {
        if (e == null) {
            return;
        }
        Log.e("Liberty", "exception", e);
        // The file copy needs both the flag and a context; without a context only logcat gets the
        // trace.
        if (Constants.LOG_EXCEPTION && context != null) {
            new FileOperation(context).saveStringData(Constants.ERROR_FILE, Log.getStackTraceString(e));
        }
    }

    public static String nullToReplaceString(String value) {
        return nullToReplaceString(value, "");
    }

    public static String nullToReplaceString(String value, String replacement) {
        return value == null ? replacement : value;
    }
}
