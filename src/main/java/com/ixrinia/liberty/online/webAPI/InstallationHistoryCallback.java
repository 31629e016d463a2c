/*
 * Handles the Retrofit result of an installation-history request and turns it into alerts, a
 * shared cached response or a call to the optional callback. A transport failure shows a timeout
 * or "server not responding" alert. HTTP codes outside APIClientWorker.acceptedStatusCodeList
 * dismiss the progress message and show the HTTP description. Accepted codes are checked by
 * APIClientWorker.responseValidator, and the return code is acted on only when it reports
 * IsContinue. The onDismiss runnable is handed to the error alerts so the caller can react when
 * they close.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InstallationHistoryCallback implements Callback<AppInstallationHistoryResponse> {
  final AppInstallationHistoryRequest request;
  final Activity activity;
  /**
   * Optional: every use is null-checked, and a missing callback changes how the no-data case is
   * reported.
   */
  final IAnonymousCallback callback;
  /**
   * Passed to the failure, HTTP-error, expired and unknown-code alerts, but not to the no-record
   * alert.
   */
  final Runnable onDismiss;

  InstallationHistoryCallback(AppInstallationHistoryRequest request, Activity activity, IAnonymousCallback callback, Runnable onDismiss) {
    this.request = request;
    this.activity = activity;
    this.callback = callback;
    this.onDismiss = onDismiss;
  }

  @Override
  public void onFailure(@NonNull Call<AppInstallationHistoryResponse> call, @NonNull Throwable t) {
    t.printStackTrace();

    // A message containing "timed out" picks the timeout text; a null, empty or other message
    // falls back to "server not responding".
    if ((t.getMessage() != null) && (!t.getMessage().isEmpty())) {
      if (t.getMessage().contains("timed out"))
        Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut), onDismiss);
      else
        Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding), onDismiss);
    } else
      Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding), onDismiss);
  }

  @Override
  public void onResponse(@NonNull Call<AppInstallationHistoryResponse> call, @NonNull Response<AppInstallationHistoryResponse> response) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // An empty response object stands in for a missing body, so XStatusCode can still be set
        // and the callback never receives null.
        final AppInstallationHistoryResponse responseData =
            (response.body() != null)
                ? response.body()
                : new AppInstallationHistoryResponse();

        // The validator is given the request's registration ID and the current user type; when it
        // returns IsContinue false, nothing more happens here.
        ApiResponseValidator validator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);

        if (validator.IsContinue) {
          if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
            // The validated status code is copied into the response so the callback can read it
            // from the object it receives.
            responseData.XStatusCode = validator.XStatusCode;

            // The cache is static shared state, and each successful reply replaces the previous
            // one.
            Shared.appInstallationHistoryResponse = responseData;
            Shared.dismissProgressMessage(activity);

            if (callback != null)
              callback.execute(responseData);
          } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
            // On no data, a present callback still gets the empty or partial response; without a
            // callback, a "no record found" alert is shown instead.
            responseData.XStatusCode = validator.XStatusCode;

            if (callback != null)
              callback.execute(responseData);
            else
              Shared.showAlertDialog(activity, activity.getString(R.string.noRecordFound));
          } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
            // The expired flag is stored for this registration ID before the alert is shown.
            AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onDismiss);
          } else
            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode), onDismiss);
        }
      }
    };

    // Only accepted HTTP codes reach the validator; any other code ends with the HTTP description
    // alert.
    int code = response.code();
    if (APIClientWorker.acceptedStatusCodeList.contains(code))
      runnable.run();
    else {
      Shared.dismissProgressMessage(activity);
      Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(code), onDismiss);
    }
  }
}
