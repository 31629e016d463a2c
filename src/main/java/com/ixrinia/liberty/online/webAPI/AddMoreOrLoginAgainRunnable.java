/*
 * Routes the user onward from the host activity of the owning OTP response handler. The static
 * BaseSessionActivity.isAddMore flag is read at the moment run() executes and chooses between the
 * add-more-account screen and the consumer login screen.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class AddMoreOrLoginAgainRunnable implements Runnable {
    final OtpResponseRunnable owner;

    AddMoreOrLoginAgainRunnable(OtpResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The flag is read at run time rather than at construction, so a change made after this
        // object is created still decides the target screen.
        if (BaseSessionActivity.isAddMore) {
            Shared.callNextActivity(owner.callback.hostActivity, AddMoreConsumerAccountActivitySumo.class, true);
        } else {
            Shared.callNextActivity(owner.callback.hostActivity, LoginConsumerActivitySumo.class, true);
        }
    }
}
