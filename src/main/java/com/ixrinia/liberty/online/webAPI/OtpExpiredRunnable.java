/*
 * Reopens the OTP screen from the owning handler's host activity and passes a bundle that marks
 * the OTP as expired.
 */
package com.ixrinia.liberty.online.webAPI;

import android.os.Bundle;

import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.common.Shared;

class OtpExpiredRunnable implements Runnable {
    final OtpResponseRunnable owner;

    OtpExpiredRunnable(OtpResponseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        // The flag travels under the key "is_expired", so the OTP screen must read that same key.
        bundle.putBoolean("is_expired", true);
        Shared.callNextActivity(owner.callback.hostActivity, OTPActivitySumo.class, true, bundle);
    }
}
