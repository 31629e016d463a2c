/*
 * Shows a modal single-choice dialog of suppliers from a list of ConsumerAppDTO. A tap hands the
 * chosen item to the callback through SupplierSelectionListener. Cancel closes the dialog and
 * dismisses the shared progress message. The dialog builder is stored in
 * Shared.alertDialogBuilder, replacing any builder already there.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;

import java.util.List;

class SupplierSelectionRunnable implements Runnable {
    final Activity activity;
    final IAnonymousCallback callback;
    final List<ConsumerAppDTO> list;

    SupplierSelectionRunnable(List<ConsumerAppDTO> list, Activity activity, IAnonymousCallback iAnonymousCallback) {
        this.list = list;
        this.activity = activity;
        this.callback = iAnonymousCallback;
    }

    @Override
    public void run() {
        try {
            // One label per list entry, joined as supplierName and supplyType. For example "A" and
            // "B" give "A-B".
            String[] supplierNames = new String[this.list.size()];
            int i = 0;
            for (ConsumerAppDTO appDTO : this.list) {
                int i2 = i+1;

                supplierNames[i] =appDTO.supplierName + "-" + appDTO.supplyType;
                i= i2;
            }
            Shared.alertDialogBuilder = new AlertDialog.Builder(this.activity);
            Shared.alertDialogBuilder.setTitle(this.activity.getString(R.string.select_supplier));
            // Row 0 is shown as checked, but the listener fires only on an actual tap.
            Shared.alertDialogBuilder.setSingleChoiceItems(supplierNames, 0, new SupplierSelectionListener(this));
            Shared.alertDialogBuilder.setNeutralButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Shared.dismissProgressMessage(SupplierSelectionRunnable.this.activity);
                }
            });
            AlertDialog alertDialog = Shared.alertDialogBuilder.create();
            // Back and outside taps cannot close it, so a row or Cancel is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.show();
            try {
                // -3 is DialogInterface.BUTTON_NEUTRAL, so this keeps the Cancel label's case.
                alertDialog.getButton(-3).setAllCaps(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            // Any failure while building or showing the dialog is printed, and no dialog or
            // callback follows.
            e2.printStackTrace();
        }
    }
}
