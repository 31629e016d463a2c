/*
 * Failures and unaccepted HTTP codes dismiss the progress message and show an alert here. For
 * accepted codes, dismissal is left to OtpResponseRunnable, which dismisses only once the
 * validator lets processing continue. The request supplies the registration ID used in validation,
 * and appUser's type decides whether the consumer-only outcomes apply.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.vo.ResendOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for an OTP resend (consumer, secondary consumer or installer). The reply has no
 * body; OtpResponseRunnable reads the X-StatusCode header and decides where the user goes next.
 */
class ResendOtpCallback implements Callback<Void> {
    final ResendOtpRequest request;
    final Activity hostActivity;
    /**
     * This may be null, in which case OtpResponseRunnable treats the user as a consumer.
     */
    final AppUserDTO appUser;

    ResendOtpCallback(ResendOtpRequest request, Activity hostActivity, AppUserDTO appUser) {
        this.request = request;
        this.hostActivity = hostActivity;
        this.appUser = appUser;
    }

    @Override
    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
        t.printStackTrace();
        Shared.dismissProgressMessage(hostActivity);
        // A null message is checked before contains is called. An empty message simply fails the
        // match and gets the not-responding text.
        if (t.getMessage() != null && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            // This runs synchronously on the callback's own thread.
            new OtpResponseRunnable(this, response).run();
        } else {
            Shared.dismissProgressMessage(hostActivity);
            Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }
}
