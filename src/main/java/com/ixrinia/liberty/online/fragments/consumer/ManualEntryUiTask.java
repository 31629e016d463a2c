/*
 * Runs on the UI thread and passes its owner's token, source and extra to the fragment's
 * manualEntryThread.
 */
package com.ixrinia.liberty.online.fragments.consumer;

class ManualEntryUiTask implements Runnable {

    final ManualEntryTask owner;

    ManualEntryUiTask(ManualEntryTask manualEntryTask) {
        this.owner = manualEntryTask;
    }

    @Override
    public void run() {
        owner.fragment.manualEntryThread(owner.token, owner.source, owner.extra);
    }
}
