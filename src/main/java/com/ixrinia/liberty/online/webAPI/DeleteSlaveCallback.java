/*
 * Handles the Retrofit result of a secondary-consumer delete or view request. Transport failures
 * and HTTP codes outside APIClientWorker.acceptedStatusCodeList end in an alert dialog. Accepted
 * codes are passed to DeleteSlaveRunnable, which reads this object's fields to build its result
 * and choose dialogs. The fields hold everything that follow-up work needs, so the runnable and
 * NotAuthenticRunnable can reach it later through their owner reference.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeleteSlaveCallback implements Callback<ViewConsumerSlaveResponse> {
    final boolean isDeleteSlave;
    final SecondaryConsumerInfoTable consumerTable;
    final MobileAppRequest request;
    final Activity hostActivity;
    final IAnonymousCallback callback;
    /**
     * Kept for NotAuthenticRunnable, which uses it to delete the locally stored consumer when the
     * server reports the user as not authentic.
     */
    final long registrationId;
    /**
     * Passed as the dismiss action to every error dialog that this callback and
     * DeleteSlaveRunnable show, except the not-authentic dialog.
     */
    final Runnable onDismiss;

    DeleteSlaveCallback(boolean isDeleteSlave, SecondaryConsumerInfoTable consumerTable, MobileAppRequest request, Activity hostActivity, IAnonymousCallback callback, long registrationId, Runnable onDismiss) {
        this.isDeleteSlave = isDeleteSlave;
        this.consumerTable = consumerTable;
        this.request = request;
        this.hostActivity = hostActivity;
        this.callback = callback;
        this.registrationId = registrationId;
        this.onDismiss = onDismiss;
    }

    @Override
    public void onFailure(@NonNull Call<ViewConsumerSlaveResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // Failures whose message contains "timed out" get the connection-timeout text, and every
        // other failure, including one with a null or empty message, gets the
        // server-not-responding text.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.connectionTimeOut), onDismiss);
        } else {
            Shared.showAlertDialog(hostActivity, hostActivity.getString(R.string.serverNotResponding), onDismiss);
        }
    }

    @Override
    public void onResponse(@NonNull Call<ViewConsumerSlaveResponse> call, @NonNull final Response<ViewConsumerSlaveResponse> response) {
        Runnable runnable = new DeleteSlaveRunnable(this, response);
        int statusCode = response.code();
        // The runnable is built before the check but runs only for accepted codes. For any other
        // code, the progress message is dismissed and the code's HTTP description is shown.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            Shared.dismissProgressMessage(hostActivity);
            Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode), onDismiss);
        }
    }

}
