/*
 * Handles the app status reply and turns each server return code into local updates plus one
 * outcome. That outcome is APIClientWorker.executeAppStatusCallBack with true and the response,
 * the same call with false and no data after a dialog, or navigation to another activity.
 * Transport failures and HTTP codes outside APIClientWorker.acceptedStatusCodeList go straight to
 * the false outcome without a dialog. Accepted replies pass through
 * APIClientWorker.responseValidator first, and when its IsContinue is false nothing further
 * happens here. The session user type, read from BaseSessionActivity on each use, drives the
 * installer-expiry updates and which local account is deleted.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.activity.AppVersionActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppStatusResponse;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that keeps the request for its app registration id, which keys
 * installer-expiry updates and deletions, and a separate registrationId used only when storing
 * user details.
 */
class AppStatusResponseCallback implements Callback<AppStatusResponse> {

    // region Class Members
    final MobileAppRequest request;
    final Activity hostActivity;
    final Runnable completionRunnable;
    /**
     * Both hooks are forwarded to APIClientWorker.executeAppStatusCallBack on most outcomes; the
     * consumer-not-found branch with no session user type uses them directly.
     */
    final IAnonymousCallback statusCallback;
    final long registrationId;
    // endregion

    // region Constructor
    AppStatusResponseCallback(MobileAppRequest request,
                              final Activity hostActivity,
                              Runnable completionRunnable,
                              IAnonymousCallback statusCallback,
                              long registrationId) {
        this.request = request;
        this.hostActivity = hostActivity;
        this.completionRunnable = completionRunnable;
        this.statusCallback = statusCallback;
        this.registrationId = registrationId;
    }
    // endregion

    // region Overrides
    @Override
    public void onFailure(@NonNull Call<AppStatusResponse> call,
                          @NonNull Throwable e) {
        e.printStackTrace();
        // Any transport failure, including a timeout, is reported as an unsuccessful check with no
        // response and no dialog.
        APIClientWorker.executeAppStatusCallBack(false,
            this.completionRunnable, this.statusCallback, null);
    }

    @Override
    public void onResponse(@NonNull Call<AppStatusResponse> call,
                           @NonNull final Response<AppStatusResponse> response) {
        // Holds all body-level handling and is run immediately below, on the same thread, only for
        // accepted HTTP codes.
        Runnable runnable =
            new Runnable() {
                @Override
                public void run() {
                    // A missing body becomes an empty response, so the getters used in the cases
                    // below have an object to read.
                    final AppStatusResponse appStatusResponse =
                        (response.body() != null) ? response.body() : new AppStatusResponse();
                    // The user type is taken from the session at this moment rather than from a
                    // field.
                    final ApiResponseValidator responseValidator = APIClientWorker.
                        responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), hostActivity);
                    // When validation stops the flow, neither callback is invoked here.
                    if (responseValidator.IsContinue) {
                        // Checked first because a switch on a null enum value throws
                        // NullPointerException; a null code goes to the dialog branch at the end.
                        if (responseValidator.ReturnCode != null) {
                            switch (responseValidator.ReturnCode) {
                                case Success:
                                    // A successful check clears the expired flag, but only when
                                    // the session user is an installer.
                                    if (BaseSessionActivity.getAppUserType() != null &&
                                        BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                                        AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), false);
                                    }

                                    // The version bounds are stored with the numeric return code
                                    // value, so the stored status records which case produced
                                    // them.
                                    AppController.UpdateAppVersionStatus(appStatusResponse.getMinAppVersion(),
                                        appStatusResponse.getMaxAppVersion(), responseValidator.ReturnCode.getValue());
                                    // User details are keyed by registrationId, not by the
                                    // request's app registration id.
                                    AppController.UpdateUserDetails(appStatusResponse.getAppData(), registrationId);
                                    APIClientWorker.executeAppStatusCallBack(true,
                                        completionRunnable, statusCallback, appStatusResponse);

                                    break;
                                case Authentication_User_AC_Expired:
                                    // Expiry sets the installer flag, then reports a failed check
                                    // only after the user dismisses the dialog.
                                    if (BaseSessionActivity.getAppUserType() != null &&
                                        BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer){
                                        AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
                                    }

                                    Shared.showAlertDialog(hostActivity,
                                        Shared.getDescriptionByXStatusCode(hostActivity, responseValidator.XStatusCode), new Runnable() {
                                            @Override
                                            public void run() {
                                                APIClientWorker.executeAppStatusCallBack(false,
                                                    completionRunnable, statusCallback, null);
                                            }
                                        });
                                    break;

                                case ERR_Consumer_Not_Found:
                                    // Stays null for session user types other than
                                    // RegisteredConsumer, SecondaryConsumer and Installer; then no
                                    // dialog is shown and no callback runs.
                                    Runnable callBackRunnable = null;
                                    if (BaseSessionActivity.getAppUserType() != null) {
                                        switch (BaseSessionActivity.getAppUserType()) {
                                            case RegisteredConsumer:
                                            case SecondaryConsumer:
                                                callBackRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The local consumer record for the request's
                                                        // registration id is deleted only after the dialog
                                                        // closes, and then the dashboard is opened.
                                                        AppController.DeleteConsumerByAppRegistrationId(request.getAppRegistrationID(), hostActivity);
                                                        Shared.callNextActivity(hostActivity, OnlineConsumerDashboardActivity.class, true);
                                                    }
                                                };
                                                break;
                                            case Installer:
                                                callBackRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppController.DeleteInstallerByAppRegistrationId(request.getAppRegistrationID());
                                                        Shared.callNextActivity(hostActivity, OnlineConsumerDashboardActivity.class, true);
                                                    }
                                                };
                                                break;
                                        }
                                    } else {
                                        // With no session user type nothing is deleted. After the
                                        // dialog the status callback is built directly with
                                        // checkResponse false, so a null statusCallback means
                                        // completionRunnable is not run here.
                                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity,
                                            responseValidator.XStatusCode), new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (statusCallback != null) {
                                                        AppStatusCallback callback = new AppStatusCallback();
                                                        callback.checkResponse = false;
                                                        callback.callback = completionRunnable;
                                                        statusCallback.execute(callback);
                                                    }
                                                }
                                            });
                                    }

                                    // A single dialog serves both user types; dismissing it runs
                                    // the deletion prepared above.
                                    if (callBackRunnable != null){
                                        Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity,
                                            responseValidator.XStatusCode), callBackRunnable);
                                    }
                                    break;
                                case ERR_Consumer_No_Meter_Linked:
                                case ERR_Consumer_Disabled:
                                case ERR_Consumer_TempConnection_Expired:
                                    // These account states still count as a completed check: user
                                    // details are refreshed and the response passed on with true,
                                    // but the stored version status is left unchanged.
                                    AppController.UpdateUserDetails(appStatusResponse.getAppData(), registrationId);

                                    APIClientWorker.executeAppStatusCallBack(true,
                                        completionRunnable, statusCallback, appStatusResponse);
                                    break;
                                // An optional upgrade is handled like Success except that the
                                // installer expired flag is not cleared.
                                case MobileApp_Optional_Upgrade_New_Version:
                                    AppController.UpdateAppVersionStatus(appStatusResponse.getMinAppVersion(),
                                        appStatusResponse.getMaxAppVersion(), responseValidator.ReturnCode.getValue());
                                    AppController.UpdateUserDetails(appStatusResponse.getAppData(), registrationId);

                                    APIClientWorker.executeAppStatusCallBack(true,
                                        completionRunnable, statusCallback, appStatusResponse);
                                    break;
                                // An unsupported version stores the bounds and moves to
                                // AppVersionActivitySumo; neither callback runs and user details
                                // are not updated.
                                case MobileApp_Version_Not_Supported:
                                    AppController.UpdateAppVersionStatus(appStatusResponse.getMinAppVersion(),
                                        appStatusResponse.getMaxAppVersion(), responseValidator.ReturnCode.getValue());
                                    Shared.callNextActivity(hostActivity, AppVersionActivitySumo.class, true);
                                    break;
                                // Any other return code shows its description and reports a failed
                                // check after the dialog.
                                default:
                                    Shared.showAlertDialog(hostActivity,
                                        Shared.getDescriptionByXStatusCode(hostActivity, responseValidator.XStatusCode), new Runnable() {
                                            @Override
                                            public void run() {
                                                APIClientWorker.executeAppStatusCallBack(false,
                                                    completionRunnable, statusCallback, null);
                                            }
                                        });
                                    break;
                            }
                        } else {
                            // Validation passed but gave no return code, so this takes the same
                            // dialog-then-failure path as the default case.
                            Shared.showAlertDialog(hostActivity, Shared.getDescriptionByXStatusCode(hostActivity,
                                responseValidator.XStatusCode), new Runnable() {
                                        @Override
                                        public void run() {
                                            APIClientWorker.executeAppStatusCallBack(false,
                                                completionRunnable, statusCallback, null);
                                        }
                                    });
                        }
                    }
                }
            };
        int statusCode = response.code();
        // Rejected HTTP codes skip validation and report a failed check without a dialog.
        if (APIClientWorker.acceptedStatusCodeList.contains(statusCode)) {
            runnable.run();
        } else {
            APIClientWorker.executeAppStatusCallBack(false,
                this.completionRunnable, this.statusCallback, null);
        }
    }
    // endregion
}
