package com.ixrinia.liberty.online.webAPI;

import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

/**
 * Handles an accepted OTP resend reply: a fresh OTP reopens the OTP screen, an expired request
 * reopens it flagged as expired, and an already verified request or a used-up resend limit sends a
 * consumer back to login (or add-account). Every outcome is shown first, its action runs when the
 * alert closes.
 */
class OtpResponseRunnable implements Runnable {
    final ResendOtpCallback callback;
    final Response apiResponse;

    OtpResponseRunnable(ResendOtpCallback callback, Response apiResponse) {
        this.callback = callback;
        this.apiResponse = apiResponse;
    }

    @Override
    public void run() {
        ApiResponseValidator validator = APIClientWorker.responseValidator(apiResponse,
                callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.hostActivity);
        // A validator stop returns here before the progress message is dismissed, so nothing more
        // is shown from this runnable.
        if (!validator.IsContinue) {
            return;
        }
        Shared.dismissProgressMessage(callback.hostActivity);
        // A null appUser counts as a consumer; only an installer is kept off the login and
        // add-account routes below.
        boolean consumer = callback.appUser == null || callback.appUser.appUserType != Enums.AppUserType.Installer;
        Runnable onDismiss = null;
        if (validator.ReturnCode == ApiEnums.ReturnCodes.Success
                || validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent
                || validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {
            onDismiss = new OtpRunnable(this);
        } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
            onDismiss = new OtpExpiredRunnable(this);
        } else if (consumer && validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
            onDismiss = new AddMoreOrLoginRunnable(this);
        } else if (consumer && validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Resend_Otp_Limit_Exceed) {
            onDismiss = new AddMoreOrLoginAgainRunnable(this);
        }
        // Other codes, and an installer with the already-verified or limit codes, still get the
        // alert but with no follow-up action.
        if (onDismiss != null) {
            Shared.showAlertDialog(callback.hostActivity,
                    Shared.getDescriptionByXStatusCode(callback.hostActivity, validator.XStatusCode), onDismiss);
        } else {
            Shared.showAlertDialog(callback.hostActivity,
                    Shared.getDescriptionByXStatusCode(callback.hostActivity, validator.XStatusCode));
        }
    }
}
