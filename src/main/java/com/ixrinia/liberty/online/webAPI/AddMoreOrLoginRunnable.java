/*
 * Sends the user from the owning OTP response handler's host activity to one of two screens: the
 * add-more-account screen when BaseSessionActivity.isAddMore is set, and otherwise the consumer
 * login screen.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class AddMoreOrLoginRunnable implements Runnable {
    final OtpResponseRunnable owner;

    AddMoreOrLoginRunnable(OtpResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The routing is identical to AddMoreOrLoginAgainRunnable, and both read the same static
        // flag.
        if (BaseSessionActivity.isAddMore) {
            Shared.callNextActivity(owner.callback.hostActivity, AddMoreConsumerAccountActivitySumo.class, true);
        } else {
            Shared.callNextActivity(owner.callback.hostActivity, LoginConsumerActivitySumo.class, true);
        }
    }
}
