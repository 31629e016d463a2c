/*
 * Handles the empty-bodied reply to a no-WAN reinstallation request. Accepted HTTP codes go
 * through APIClientWorker.responseValidator using the active registration ID. On success the
 * request's installation job ID goes to the callback, or a status alert is shown when there is no
 * callback. An expired account shows the status description. Other return codes trigger nothing
 * here, and transport failures and non-accepted HTTP codes show alerts.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NoWanReInstallationCallback implements Callback<Void> {
  final Activity activity;
  final IAnonymousCallback callback;
  /**
   * Kept so the installation job ID can be passed back on success.
   */
  final AppNoWanReInstallationRequest request;

  NoWanReInstallationCallback(Activity activity, IAnonymousCallback callback, AppNoWanReInstallationRequest request) {
    this.activity = activity;
    this.callback = callback;
    this.request = request;
  }

  @Override
  public void onFailure(Call<Void> call, Throwable t) {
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
  public void onResponse(Call<Void> call, Response<Void> response) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // The active registration ID is used here, not a field of the request.
        ApiResponseValidator validator = APIClientWorker.responseValidator(response, AppController.GetActiveAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
        if (validator.IsContinue) {
          // Only success and account-expired are handled; any other code that passes validation
          // ends silently.
          if (validator.ReturnCode == ApiEnums.ReturnCodes.Success) {
            if (callback != null)
              callback.execute(request.getInstallationJobID());
            else
              Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
          } else if (validator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
            Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, validator.XStatusCode));
          }
        }
      }
    };

    // Non-accepted HTTP codes dismiss the progress message before the HTTP description alert.
    int code = response.code();
    if (APIClientWorker.acceptedStatusCodeList.contains(code))
      runnable.run();
    else {
      Shared.dismissProgressMessage(activity);
      Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(code));
    }
  }
}
