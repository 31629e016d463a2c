/*
 * Interprets an accepted OTP verification reply for a consumer and acts on the server's return
 * code. It takes the parsed body, or an empty VerifyOtpResponse when the body is null. It passes
 * the raw response, the request's registration ID, the current user type and the activity to
 * APIClientWorker.responseValidator, and does nothing further unless the validator sets
 * IsContinue. On Success it stores the session, resets the app user, clears the progress message
 * and opens the consumer dashboard; every other return code ends in an alert on the callback's
 * activity.
 */
package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

class ConsumerOtpVerifyResponseRunnable implements Runnable {
    final ConsumerOtpVerifyCallback callback;
    /**
     * Held as a raw Response, so the body has to be cast to VerifyOtpResponse when read.
     */
    final Response httpResponse;

    ConsumerOtpVerifyResponseRunnable(ConsumerOtpVerifyCallback cb, Response resp){
        this.callback = cb;
        this.httpResponse = resp;
    }

    @Override
    public void run() {
        // Falling back to a new VerifyOtpResponse means the session insert on success gets an
        // object even when the server sends no body.
        VerifyOtpResponse verifyOtpResponse =  httpResponse.body() != null ? (VerifyOtpResponse)httpResponse.body(): new VerifyOtpResponse();
        ApiResponseValidator responseValidator = APIClientWorker.responseValidator(
                httpResponse,
                callback.request.getAppRegistrationID(),
                BaseSessionActivity.getAppUserType(),
                callback.activity
        );

        // When IsContinue is false this method shows no dialog and performs no navigation.
        if(responseValidator.IsContinue){
            if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success){
                // Writes the session from the callback's user, the reply body (possibly the empty
                // fallback) and the original request's request ID. It then resets the user and
                // closes the progress message before switching to the dashboard, finishing the
                // current screen.
                AppController.InsertAndUpdateAppUserSession(
                        callback.appUser,
                        verifyOtpResponse,
                        callback.request.getAppRequestID()
                );
                AppController.ResetAppUser(true);
                Shared.dismissProgressMessage(callback.activity);
                Shared.callNextActivity(callback.activity, OnlineConsumerDashboardActivity.class,  true);
            }else if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch) {
                // A mismatch uses a fixed string resource here, unlike the later branches, which
                // describe the validator's XStatusCode.
                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_mismatch));
            }else if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified){
                Runnable runnable = new Runnable() {
                    public void run () {
                    }
                };

                Shared.showAlertDialog(callback.activity, callback.activity.getString(R.string.error_otp_already_verified), runnable);
            }else if(responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
                // Authentication_Failed, expired OTP and invalid request all show the text
                // Shared.getDescriptionByXStatusCode derives from the validator's XStatusCode.
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode));
            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode), runnable);
            }  else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.ERR_Invalid_Request) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity, responseValidator.XStatusCode), runnable);
            } else{
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                // Any return code not matched above falls here and is described from XStatusCode,
                // like the branches before it.
                Shared.showAlertDialog(callback.activity, Shared.getDescriptionByXStatusCode(callback.activity,responseValidator.XStatusCode),runnable);
            }
        }
    }

}
