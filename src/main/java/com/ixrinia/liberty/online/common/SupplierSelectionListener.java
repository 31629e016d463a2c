/*
 * Dialog click handler that dismisses the supplier dialog and passes the ConsumerAppDTO at the
 * tapped index to the runnable's callback.
 */
package com.ixrinia.liberty.online.common;

import android.content.DialogInterface;

import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;

class SupplierSelectionListener implements DialogInterface.OnClickListener {
    final SupplierSelectionRunnable task;

    SupplierSelectionListener(SupplierSelectionRunnable supplierSelectionRunnable) {
        this.task = supplierSelectionRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog rows were built in list order, so which maps straight to the list position.
        this.task.callback.execute(this.task.list.get(which));
    }
}
