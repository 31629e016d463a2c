/*
 * Opens the OTP screen from the host activity of the owning OTP response handler, without extra
 * data.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class OtpRunnable implements Runnable {
    final OtpResponseRunnable owner;

    OtpRunnable(OtpResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Shared.callNextActivity(owner.callback.hostActivity, OTPActivitySumo.class, true);
    }
}
