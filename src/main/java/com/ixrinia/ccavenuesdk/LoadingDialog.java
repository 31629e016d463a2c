/*
 * Keeps one progress dialog in a static field, shared by every caller. Showing builds a new
 * non-cancelable dialog only when none is visible. Cancelling closes it only if it is showing.
 */
package com.ixrinia.ccavenuesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

class LoadingDialog
{
    static ProgressDialog progressDialog;

    public static void cancelLoading()
    {
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.cancel();
            }
        }
    }

    public static void showLoadingDialog(Context context, String message)
    {
        // The context is cast to Activity, so only an Activity may be passed here.
        if (context != null && !((Activity) context).isFinishing())
        {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }
}
