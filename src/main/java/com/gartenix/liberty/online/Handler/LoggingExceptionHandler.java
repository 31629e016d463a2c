package com.gartenix.liberty.online.Handler;

import android.app.Activity;
import android.util.Log;

import com.gartenix.liberty.online.Shared.Constants;
import com.gartenix.liberty.online.Shared.FileNames;
import com.gartenix.liberty.online.Utils.FileOperation;

/**
 * The crash logger: installs itself as the default uncaught-exception handler, writes the crash to
 * the part's log, then hands it on to the handler that was installed before.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final FileOperation fileOperation;
    private final Thread.UncaughtExceptionHandler previous;

    public LoggingExceptionHandler(Activity activity) {
        fileOperation = new FileOperation(activity.getApplicationContext());
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A handler of this kind installed by an earlier screen is replaced, not chained.
        previous = current instanceof LoggingExceptionHandler ? ((LoggingExceptionHandler) current).previous : current;
        // From here on this handler receives crashes of every thread that has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while logging is swallowed, so the earlier handler still gets the crash.
        try {
            String trace = Log.getStackTraceString(throwable);
            // The "Store Log" entry is always written; the error file gets the trace only when
            // LOG_EXCEPTION is on.
            fileOperation.saveStringData(new FileNames().STORE_LOG, "Crash in " + thread.getName() + ": " + trace);
            if (Constants.LOG_EXCEPTION) {
                fileOperation.saveStringData(Constants.ERROR_FILE, trace);
            }
        } catch (Exception ignored) {
        }
        // With no earlier handler, the crash is only written to the log.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
