/*
 * Handles the asynchronous result of a consumer OTP verification request sent through Retrofit.
 * Transport failures become an alert, and the text depends on whether the exception message
 * mentions a timeout. A reply whose HTTP status is in APIClientWorker.acceptedStatusCodeList goes
 * to ConsumerOtpVerifyResponseRunnable, which reads the request, activity and user held here. Any
 * other status becomes an alert describing that code.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.vo.VerifyOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ConsumerOtpVerifyCallback implements Callback<VerifyOtpResponse> {
    /**
     * These fields have default access, which lets ConsumerOtpVerifyResponseRunnable in the same
     * package read them through its callback reference.
     */
    final VerifyOtpRequest request;
    final Activity activity;
    final AppUserDTO appUser;

    ConsumerOtpVerifyCallback(VerifyOtpRequest request, Activity activity, AppUserDTO appUser){
        this.request = request;
        this.activity = activity;
        this.appUser = appUser;
    }
    @Override
    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        // Log error here since request failed
        t.printStackTrace();

        // The null check guards the contains call. A message such as "connect timed out" selects
        // the timeout text, while a null or empty message falls to the generic
        // server-not-responding alert.
        if(t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> response) {
        Runnable responseRunnable = new ConsumerOtpVerifyResponseRunnable(this, response);
        int responseCode = response.code();
        // The runnable is built before this check but runs only for accepted codes, directly on
        // the thread that delivered the callback.
        if(APIClientWorker.acceptedStatusCodeList.contains(responseCode))
            responseRunnable.run();
        else {
            // Rejected codes never reach the validator. getHTTPCodeDescription turns the status,
            // for example 500, into the alert text, and no navigation follows.
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(responseCode));
        }
    }
}
