/*
 * Handles the reply to an OTP verification and chooses the next screen. Transport failures and
 * non-accepted HTTP codes only show alerts. Accepted replies go through
 * APIClientWorker.responseValidator, and on success the user session is saved, the app user reset
 * and the dashboard opened. A mismatch or failed authentication leaves the user on the current
 * screen with an alert. An already-verified OTP returns to the add-more or login screen once the
 * alert closes. An expired OTP reopens the OTP screen with an expiry flag, and any other code
 * reopens it without one.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.AddMoreConsumerAccountActivitySumo;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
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

class VerifyOtpCallback implements Callback<VerifyOtpResponse> {
  final VerifyOtpRequest request;
  final Activity activity;
  /**
   * User details that are stored together with the server response when verification succeeds.
   */
  final AppUserDTO dto;

  VerifyOtpCallback(VerifyOtpRequest request,
                    Activity activity,
                    AppUserDTO dto) {
    this.request = request;
    this.activity = activity;
    this.dto = dto;
  }

  @Override
  public void onFailure(@NonNull Call<VerifyOtpResponse> call, @NonNull Throwable t) {
    t.printStackTrace();

    if ((t.getMessage() != null) && (!t.getMessage().isEmpty())) {
      if (t.getMessage().contains("timed out"))
        Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
      else
        Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
    } else
      Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
  }

  @Override
  public void onResponse(@NonNull Call<VerifyOtpResponse> call, @NonNull Response<VerifyOtpResponse> response) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // An empty response object stands in for a missing body, so the session-saving call never
        // receives null.
        final VerifyOtpResponse responseData =
            (response.body() != null)
                ? response.body()
                : new VerifyOtpResponse();

        // The request's registration ID and the current user type drive validation; when
        // IsContinue is false, no screen change happens.
        ApiResponseValidator validator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
        if (validator.IsContinue) {

          if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {

            // The session is saved before the app user is reset and before the progress message is
            // dismissed and the dashboard opens, so the dashboard starts with the new session.
            AppController.InsertAndUpdateAppUserSession(dto, responseData, request.getAppRequestID());
            AppController.ResetAppUser(true);
            Shared.dismissProgressMessage(activity);
            Shared.callNextActivity(activity, OnlineConsumerDashboardActivity.class, true);
          } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Mismatch)
            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));

          else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Verified) {
            Runnable onDismiss = new Runnable() {
              @Override
              public void run() {
                // The static add-more flag decides whether the user goes back to adding another
                // account or to the consumer login.
                if (BaseSessionActivity.isAddMore)
                  Shared.callNextActivity(activity, AddMoreConsumerAccountActivitySumo.class, true);
                else
                  Shared.callNextActivity(activity, LoginConsumerActivitySumo.class, true);
              }
            };

            Shared.showAlertDialog(activity, activity.getString(R.string.error_otp_already_verified), onDismiss);
          } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed)
            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));

          else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Expired) {
            Runnable onDismiss = new Runnable() {
              @Override
              public void run() {
                Bundle bundle = new Bundle();
                // The is_expired flag separates this reopening of the OTP screen from the generic
                // fallback below, which passes no bundle.
                bundle.putBoolean("is_expired", true);
                Shared.callNextActivity(activity, OTPActivitySumo.class, true, bundle);
              }
            };

            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onDismiss);
          } else {
            // Any return code not handled above shows its description and then reopens the OTP
            // screen without extras.
            Runnable onDismiss = new Runnable() {
              @Override
              public void run() {
                Shared.callNextActivity(activity, OTPActivitySumo.class, true);
              }
            };

            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onDismiss);
          }
        }
      }
    };

    // Unlike the other branches, a non-accepted HTTP code here shows the HTTP description without
    // dismissing the progress message.
    int code = response.code();
    if (APIClientWorker.acceptedStatusCodeList.contains(code))
      runnable.run();
    else
      Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(code));
  }
}
