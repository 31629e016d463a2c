/*
 * Shows a modal single-choice dialog listing company names from a list of ConsumerAppUserInfo. A
 * tap passes the chosen item to the callback through UserInfoSelectionListener. Cancel closes the
 * dialog and dismisses the shared progress message. It reuses the select_supplier title and
 * overwrites Shared.alertDialogBuilder.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

import java.util.List;

class UserInfoSelectionRunnable implements Runnable {
    final Activity activity;
    final IAnonymousCallback callback;
    final List<ConsumerAppUserInfo> list;

    UserInfoSelectionRunnable(List<ConsumerAppUserInfo> list, Activity activity, IAnonymousCallback iAnonymousCallback) {
        this.list = list;
        this.activity = activity;
        this.callback = iAnonymousCallback;
    }

    @Override
    public void run() {
        try {
            // Labels follow list order so that tapped indices match list positions.
            String[] companyNames = new String[this.list.size()];
            int i = 0;
            for (ConsumerAppUserInfo item : this.list) {
                int i2 = i + 1;
                companyNames[i]=item.getCompanyName();
                i= i2;
            }
            Shared.alertDialogBuilder = new AlertDialog.Builder(this.activity);
            // The title string is the same one the supplier dialog uses.
            Shared.alertDialogBuilder.setTitle(this.activity.getString(R.string.select_supplier));
            Shared.alertDialogBuilder.setSingleChoiceItems(companyNames, 0, new UserInfoSelectionListener(this));
            Shared.alertDialogBuilder.setNeutralButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Shared.dismissProgressMessage(UserInfoSelectionRunnable.this.activity);
                }
            });
            AlertDialog alertDialog = Shared.alertDialogBuilder.create();
            // Only a row tap or Cancel can end the choice, since back and outside taps are
            // ignored.
            alertDialog.setCancelable(false);
            alertDialog.show();
            try {
                // -3 is DialogInterface.BUTTON_NEUTRAL. A failure here is swallowed without
                // printing, and the dialog stays shown.
                alertDialog.getButton(-3).setAllCaps(false);
            } catch (Exception e) {
            }
        } catch (Exception e2) {
            // Errors before show() leave no dialog and invoke no callback.
            e2.printStackTrace();
        }
    }
}
