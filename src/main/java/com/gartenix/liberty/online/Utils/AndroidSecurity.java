/*
 * Five independent static checks, each answering a boolean from the device's build properties, its
 * file system or the PackageManager. None keeps state, so they can be called in any order and as
 * often as needed; only checkAppSignature catches failures, answering false.
 */
package com.gartenix.liberty.online.Utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;

/**
 * Device-integrity report for the developer settings row: debuggable build, root traces, the
 * signature the app carries, the installing store and emulator traces.
 */
public class AndroidSecurity {

    /**
     * isRooted walks these paths in order and stops at the first one that exists.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};

    /**
     * verifyInstaller matches by prefix, so an installer name that merely starts with one of these
     * also counts.
     */
    private static final String[] TRUSTED_INSTALLERS = {"com.android.vending", "com.google.android.feedback"};

    public static boolean checkDebuggable(Context context) {
        // Masks the manifest's debuggable bit out of the application flags; any nonzero result
        // means a debuggable build.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRooted() {
        // A build tagged with test keys counts before any path is checked; a null TAGS skips this
        // test.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the installed package carries a signature.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkAppSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // A package returned without a signatures array counts as unsigned.
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // One non-empty signature is enough; null or zero-length entries are skipped.
                if (signature != null && signature.toByteArray().length > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean verifyInstaller(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A package with no recorded installer gives false.
        if (installer == null) {
            return false;
        }
        for (String trusted : TRUSTED_INSTALLERS) {
            if (installer.startsWith(trusted)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkEmulator() {
        // Any single match among these build fields gives true; the BRAND and DEVICE pair counts
        // only when both start with "generic".
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }
}
