/*
 * Keeps one app-wide progress dialog in a static field: showLoadingDialog creates and shows it,
 * and cancelLoading closes it.
 */
package com.ixrinia.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

class LoadingDialog {

    static ProgressDialog loadingDialog;

    /**
     * Cancel loading dialog.
     */
    public static void cancelLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Show loading dialog.
     *
     * @param context the context
     * @param message the message
     */
    public static void showLoadingDialog(final Context context, final String message) {
        // The context is cast to Activity, so callers must pass an Activity; a null or finishing
        // context shows nothing.
        if ((context != null) && !((Activity) context).isFinishing()) {
            // A dialog that is already showing is kept as it is, so repeated calls never stack
            // dialogs or change its message.
            if ((loadingDialog == null) || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(context);
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        }
    }
}
