/*
 * Handles the result of an installer OTP verification request. Transport failures and rejected
 * HTTP statuses are treated as in the consumer callback, but the reply is interpreted in an inline
 * runnable. For accepted statuses the runnable validates the response with the request's
 * registration ID, the current user type and the activity, and acts only when the validator sets
 * IsContinue. Success stores the session and opens the installer dashboard. The other return codes
 * show an alert whose action may route the user to a login, add-account or OTP screen.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreInstallerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.LoginInstallerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.VerifyOtpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InstallerOtpVerifyCallback implements Callback<VerifyOtpResponse> {
    /**
     * These are captured by the inline runnables in onResponse and stay fixed for this callback's
     * single request.
     */
    final VerifyOtpRequest request;
    final Activity activity;
    final AppUserDTO appUser;

    InstallerOtpVerifyCallback(VerifyOtpRequest request, Activity activity, AppUserDTO appUser){
        this.request = request;
        this.activity = activity;
        this.appUser = appUser;
    }
    @Override
    public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
        // Log error here since request failed
        t.printStackTrace();

        // A null or empty message skips the timeout test and produces the generic
        // server-not-responding alert.
        if(t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> response) {
        // Built up front but run synchronously only when the status code is accepted. It closes
        // over the response parameter and this callback's request, activity and appUser.
        Runnable responseRunnable = new Runnable() {
            public void run () {
                // A null body is replaced by an empty VerifyOtpResponse, so the session insert on
                // success receives an object.
                VerifyOtpResponse verifyOtpResponse =  response.body() != null ? (VerifyOtpResponse)response.body(): new VerifyOtpResponse();
                ApiResponseValidator responseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(),activity);

                if(responseValidator.IsContinue){
                    if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success) {
                        AppController.InsertAndUpdateAppUserSession(
                                appUser, verifyOtpResponse, request.getAppRequestID());
                        AppController.ResetAppUser(true);
                        Shared.dismissProgressMessage(activity);
                        Shared.callNextActivity(activity, InstallerDashboardActivity.class, true);
                    }else if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch) {
                        // Unlike the consumer path, a mismatch here is described from the
                        // validator's XStatusCode rather than a fixed string, and the alert has no
                        // follow-up action.
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    }else if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified){
                        Runnable runnable = new Runnable() {
                            public void run () {
                                // The static isAddMore flag is read when the dialog action runs,
                                // not when the reply arrives, so its value at that moment picks
                                // between the add-account and login screens.
                                if (BaseSessionActivity.isAddMore) {
                                    Shared.callNextActivity(activity, AddMoreInstallerAccountActivitySumo.class, true);
                                } else {
                                    Shared.callNextActivity(activity, LoginInstallerActivitySumo.class, true);
                                }
                            }
                        };

                        Shared.showAlertDialog(activity, activity.getString(R.string.error_otp_already_verified), runnable);
                    }else if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle  = new Bundle();
                                // The key "is_expired" set to true travels in the bundle passed to
                                // the reopened OTP screen.
                                bundle.putBoolean("is_expired", true);

                                Shared.callNextActivity(activity, OTPActivitySumo.class, true,bundle);
                            }
                        };
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), runnable);
                    } else{
                        // Every other return code, including ERR_Invalid_Request, which has no
                        // branch of its own here, shows the XStatusCode description. The alert's
                        // action then reopens the OTP screen without the expired flag.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Shared.callNextActivity(activity, OTPActivitySumo.class, true);
                            }
                        };
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode), runnable);
                    }
                }
            }
        };

        int responseCode = response.code();

        // Codes outside the accepted list never reach the validator; they get only the generic
        // description of that HTTP code.
        if(APIClientWorker.acceptedStatusCodeList.contains(responseCode))
            responseRunnable.run();
        else {
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(responseCode));
        }
    }
}
