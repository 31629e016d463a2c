/*
 * Receives the Retrofit result of the mobile-app version request. Accepted HTTP codes are passed
 * to MobileAppVersionRunnable. Failures and non-accepted codes are reported through statusCallback
 * as an AppStatusCallback with checkResponse set to false. When statusCallback is null, those
 * outcomes are only logged or dropped.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVersionResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MobileAppVersionCallback implements Callback<MobileAppVersionResponse> {
    final MobileAppRequest request;
    final Activity hostActivity;
    final IAnonymousCallback statusCallback;
    final Runnable completionRunnable;

    MobileAppVersionCallback(MobileAppRequest request, Activity hostActivity, Runnable completionRunnable, IAnonymousCallback statusCallback) {
        this.request = request;
        this.hostActivity = hostActivity;
        this.completionRunnable = completionRunnable;
        this.statusCallback = statusCallback;
    }

    @Override
    public void onFailure(@NonNull Call<MobileAppVersionResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        if (statusCallback != null) {
            // On transport failure, the completion runnable is attached to the status object so
            // that the receiver of statusCallback can continue the flow.
            AppStatusCallback appStatusCallback = new AppStatusCallback();
            appStatusCallback.checkResponse = false;
            appStatusCallback.callback = completionRunnable;
            statusCallback.execute(appStatusCallback);
        }
    }

    @Override
    public void onResponse(@NonNull Call<MobileAppVersionResponse> call, @NonNull final Response<MobileAppVersionResponse> response) {
        Runnable runnable = new MobileAppVersionRunnable(this, response);
        int statusCode = response.code();
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            // On this path only checkResponse is set, and the status object's callback field is
            // left unassigned.
            if (statusCallback != null) {
                AppStatusCallback appStatusCallback = new AppStatusCallback();
                appStatusCallback.checkResponse = false;
                statusCallback.execute(appStatusCallback);
            }
        }
    }
}
