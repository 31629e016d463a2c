/*
 * Closes the not-authentic dialog raised by DeleteSlaveRunnable. It removes the locally stored
 * consumer for the owner's registration id, then opens the online consumer dashboard.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;

class NotAuthenticRunnable implements Runnable {
    final DeleteSlaveRunnable runnable;

    NotAuthenticRunnable(DeleteSlaveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The deletion runs before navigation so that the dashboard opens with the record already
        // removed.
        AppController.DeleteConsumerByAppRegistrationId(runnable.owner.registrationId, runnable.owner.hostActivity);
        Shared.callNextActivity(runnable.owner.hostActivity, OnlineConsumerDashboardActivity.class, true);

    }
}
