/*
 * Handles the server reply to an ABC code request for a meter reading, in a manual mode that talks
 * to the user or an auto-sync mode that stays silent. Transport failures and HTTP codes outside
 * APIClientWorker.acceptedStatusCodeList become alert dialogs in manual mode and are dropped in
 * auto-sync. Accepted replies go through APIClientWorker.responseValidator. Its IsContinue and
 * ReturnCode choose between marking a local reading row, handing an ABCSyncAppDTO to the success
 * callback, and showing or running the failure path.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Retrofit callback that keeps the original request for its registration id and UtrnCode, plus the
 * user type that picks which reading row is updated.
 */
class ABCCodeResponseCallback implements Callback<ABCCodeMobileAppResponse> {

    // region Class Members
    final ABCCodeMobileAppRequest request;
    final Enums.AppUserType userType ;
    final Activity hostActivity;
    final Runnable failureRunnable;
    /**
     * When true, no dialog is shown and the progress message is left alone in every branch;
     * outcomes are written to the reading rows or only logged.
     */
    final boolean autoSync;
    /**
     * Either row may be null; the validation-failure path updates whichever is non-null, checking
     * the consumer row first.
     */
    final MeterReadingTable meterReadingTable;
    final InstallerMeterReadingTable installerMeterReadingTable;
    /**
     * In manual mode this receives the DTO on success and also on any other validated return code
     * except no-data; null is allowed and skipped.
     */
    final IAnonymousCallback successCallback;
    // endregion

    // region Constructor
    ABCCodeResponseCallback(ABCCodeMobileAppRequest request,
                            Enums.AppUserType userType,
                            final Activity hostActivity,
                            final boolean autoSync,
                            MeterReadingTable meterReadingTable,
                            InstallerMeterReadingTable installerMeterReadingTable,
                            IAnonymousCallback successCallback,
                            final Runnable failureRunnable) {
        this.request = request;
        this.userType = userType;
        this.hostActivity = hostActivity;
        this.autoSync = autoSync;
        this.meterReadingTable = meterReadingTable;
        this.installerMeterReadingTable = installerMeterReadingTable;
        this.successCallback = successCallback;
        this.failureRunnable = failureRunnable;
    }
    // endregion

    // region Overrides
    @Override
    public void onFailure(@NonNull Call<ABCCodeMobileAppResponse> call,
                          @NonNull Throwable e) {
        e.printStackTrace();
        // Auto-sync failures are only printed, and failureRunnable is not run.
        if (!autoSync) {
            // A timeout is recognised only by the message text: a message such as "Read timed out"
            // contains "timed out" and gets the timeout text, while a null or empty message gets
            // the generic server text.
            if (e.getMessage() != null && !e.getMessage().isEmpty() && e.getMessage().contains("timed out")) {
                Shared.showAlertDialog(this.hostActivity,
                    this.hostActivity.getString(R.string.connectionTimeOut),
                    this.failureRunnable);
            } else {
                Shared.showAlertDialog(this.hostActivity,
                    this.hostActivity.getString(R.string.serverNotResponding),
                    this.failureRunnable);
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call<ABCCodeMobileAppResponse> call,
                           @NonNull final Response<ABCCodeMobileAppResponse> response) {
        // Holds all body-level handling and is run immediately below, on the same thread, only for
        // accepted HTTP codes.
        Runnable runnable =
            new Runnable() {
                @Override
                public void run() {
                    // A missing body is replaced by a new empty response, so the XStatusCode
                    // assignment and later description lookups have an object.
                    ABCCodeMobileAppResponse mobileResponse = (response.body() != null) ?
                        response.body() : new ABCCodeMobileAppResponse();
                    long appRegistrationId = request.getAppRegistrationID();
                    ApiResponseValidator responseValidator = APIClientWorker.
                        responseValidator(response, appRegistrationId, userType, hostActivity, autoSync);
                    // The validator's status code overwrites whatever the body carried, so every
                    // later description lookup uses the validated code.
                    mobileResponse.XStatusCode = responseValidator.XStatusCode;
                    if (responseValidator.IsContinue) {
                        ABCSyncAppDTO appDTO = new ABCSyncAppDTO();
                        appDTO.meterReadingTable = meterReadingTable;
                        appDTO.installerMeterReadingTable = installerMeterReadingTable;
                        if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                            appDTO.apiResponse = mobileResponse;

                            // mark the reading as synced in the local db
                            if (autoSync){
                                // Consumer types write status and reason both as the Sync value to
                                // the general reading row; Installer writes them to the installer
                                // row instead.
                                if (userType == Enums.AppUserType.RegisteredConsumer ||
                                    userType == Enums.AppUserType.SecondaryConsumer) {
                                    meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                                    meterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                                    AppController.InsertUpdateMeterReadInformation(appDTO.meterReadingTable);
                                } else if (userType == Enums.AppUserType.Installer) {
                                    appDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                                    appDTO.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                                    AppController.InsertUpdateInstallerMeterReadInformation(appDTO.installerMeterReadingTable);
                                }
                            }

                            //run success
                            if (!autoSync) {
                                // In manual mode the progress message closes before the caller
                                // sees the DTO; auto-sync success calls neither.
                                Shared.dismissProgressMessage(hostActivity);
                                if (successCallback != null)
                                    successCallback.execute(appDTO);
                            }

                        } else if (responseValidator.ReturnCode ==
                            ApiEnums.ReturnCodes.Database_NO_Data_Found) {
                            // No-data is reported only in manual mode; no row is touched and
                            // successCallback is not called.
                            if (!autoSync) {
                                Shared.showAlertDialog(hostActivity,
                                    hostActivity.getString(R.string.noRecordFound));
                            }
                        } else {
                            // Other return codes still reach successCallback, so a caller must
                            // check apiResponse.XStatusCode rather than assume success.
                            appDTO.apiResponse = mobileResponse;
                            if (responseValidator.ReturnCode ==
                                ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                                // This check uses the session's current user type, not the
                                // userType field, before storing the expired flag.
                                if (BaseSessionActivity.getAppUserType() ==
                                    Enums.AppUserType.Installer) {
                                    AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
                                }
                            }

                            if (!autoSync) {
                                Shared.dismissProgressMessage(hostActivity);

                                if (successCallback != null)
                                    successCallback.execute(appDTO);
                            } else {
                                // Auto-sync only logs the status description with the request's
                                // UtrnCode; the reading rows keep their previous sync status.
                                Timber.v("ABC Auto-sync : %s : %s",
                                    Shared.getDescriptionByXStatusCode(hostActivity, appDTO.apiResponse.XStatusCode), request.UtrnCode);
                            }
                        }
                    } else {
                        // With a failure hook, auto-sync runs it directly, while manual mode shows
                        // the status description and runs it when the dialog closes.
                        if (failureRunnable != null) {
                            if (autoSync) {
                                failureRunnable.run();
                            } else {
                                Shared.showAlertDialog(hostActivity,
                                    Shared.getDescriptionByXStatusCode(hostActivity,
                                        mobileResponse.XStatusCode), failureRunnable);
                            }
                        } else {

                            // Without a failure hook, auto-sync still sets the status to Sync but
                            // stores the status description as the reason, so only the reason
                            // field separates this outcome from a success.
                            if (autoSync) {
                                ABCSyncAppDTO appDTO = new ABCSyncAppDTO();
                                if (meterReadingTable != null) {
                                    appDTO.meterReadingTable = meterReadingTable;
                                    appDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                                    appDTO.meterReadingTable.setReason(
                                        Shared.getDescriptionByXStatusCode(hostActivity, mobileResponse.XStatusCode));

                                    AppController.InsertUpdateMeterReadInformation(appDTO.meterReadingTable);
                                } else if (installerMeterReadingTable != null) {
                                    appDTO.installerMeterReadingTable = installerMeterReadingTable;
                                    appDTO.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                                    appDTO.installerMeterReadingTable.setReason(
                                        Shared.getDescriptionByXStatusCode(hostActivity, mobileResponse.XStatusCode));

                                    AppController.InsertUpdateInstallerMeterReadInformation(appDTO.installerMeterReadingTable);
                                }
                            } else {
                                Shared.showAlertDialog(hostActivity,
                                    Shared.getDescriptionByXStatusCode(hostActivity, mobileResponse.XStatusCode));
                            }
                        }
                    }
                }
            };
        int statusCode = response.code();
        // Only accepted HTTP codes reach validation; any other code skips the body entirely.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            // In auto-sync a rejected HTTP code is dropped; in manual mode the progress message
            // closes, the HTTP code's description is shown, and failureRunnable runs afterwards.
            if (!autoSync) {
                Shared.dismissProgressMessage(hostActivity);
                Shared.showAlertDialog(hostActivity, HTTPCodes.getHTTPCodeDescription(statusCode), failureRunnable);
            } 
        }
    }
    // endregion
}
