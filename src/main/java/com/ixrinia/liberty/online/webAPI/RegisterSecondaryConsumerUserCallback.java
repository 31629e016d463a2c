/*
 * Handles the reply to a secondary consumer's mobile registration. Transport failures end in a
 * timeout or not-responding alert, and HTTP codes outside acceptedStatusCodeList end in an alert
 * with the HTTP description. Accepted replies go to RegisterMobileUserRunnable together with this
 * callback, which carries the request, the host activity and the login DTO.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RegisterSecondaryConsumerUserCallback implements Callback<RegisterMobileUserResponse> {
    final RegisterMobileUserRequest request;
    final Activity hostActivity;
    final ConsumerLoginDTO loginDto;

    RegisterSecondaryConsumerUserCallback(RegisterMobileUserRequest request, Activity hostActivity, ConsumerLoginDTO loginDto) {
        this.request = request;
        this.hostActivity = hostActivity;
        this.loginDto = loginDto;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // Only a non-empty message containing "timed out" selects the timeout text.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull final Response<RegisterMobileUserResponse> response) {
        // The runnable is built for every reply but run, on the calling thread, only when the
        // status code is accepted.
        Runnable runnable = new RegisterMobileUserRunnable(this, response);
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode));
        }
    }

}
