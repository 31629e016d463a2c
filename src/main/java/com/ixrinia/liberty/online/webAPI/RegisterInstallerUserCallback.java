/*
 * Handles the server's reply to an installer's mobile registration. When the OTP is sent or was
 * already sent, the reply's request ID and the installer's credentials go into static fields of
 * OTPActivitySumo, and that screen opens. A consumer-not-found reply makes loginInstaller try
 * again against the next URL from a list the server supplies. The URL list, its counter and the
 * default-URL flag are kept on the InstallerLoginDTO, which is passed back to loginInstaller on
 * each retry, so successive callbacks step through the list. Transport failures and HTTP codes
 * that are not accepted end in an alert.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class RegisterInstallerUserCallback implements Callback<RegisterMobileUserResponse> {
    final RegisterMobileUserRequest request;
    final Activity activity;
    final InstallerLoginDTO installerLogin;

    RegisterInstallerUserCallback(RegisterMobileUserRequest request, Activity activity, InstallerLoginDTO installerLogin){
        this.request = request;
        this.activity = activity;
        this.installerLogin = installerLogin;
    }

    @Override
    public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
        t.printStackTrace();
        // The timeout text is chosen only when the message is non-empty and contains "timed out".
        // A null message, an empty one or any other failure gets the not-responding text.
        if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
            Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
        } else {
            Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
        }
    }

    @Override
    public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Response<RegisterMobileUserResponse> response) {

        // The reply is wrapped in a Runnable but run synchronously below, and only for HTTP codes
        // in acceptedStatusCodeList.
        Runnable responseRunnable = new Runnable() {
            public void run () {
                RegisterMobileUserResponse registerMobileUserResponse;
                // A missing body is replaced by an empty response object, so the reads of
                // AppRequestID and SumoMobileApiUrlList below never dereference null.
                if(response.body() != null){
                    registerMobileUserResponse = response.body();
                }else{
                    registerMobileUserResponse = new RegisterMobileUserResponse();
                }
                ApiResponseValidator responseValidator = APIClientWorker.responseValidator(response, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(),activity);
                // When IsContinue is false, nothing else is done with this reply here.
                if (responseValidator.IsContinue) {
                    if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success
                            || responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent
                            || responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {

                        // Both static fields are filled before callNextActivity, so they already
                        // hold the new request ID and the installer details when the OTP activity
                        // starts.
                        OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();

                        OTPActivitySumo.registerMobileUserResponse.AppRequestID =  registerMobileUserResponse.AppRequestID;
                        AppUserDTO appUserDTO = new AppUserDTO();
                        appUserDTO.phoneNo = installerLogin.mobileNo;
                        appUserDTO.installerUserId = installerLogin.userId;
                        appUserDTO.installerPassword = installerLogin.password;
                        appUserDTO.appUserType = Enums.AppUserType.Installer;
                        appUserDTO.sumoHesUrl = installerLogin.sumoHesUrl;
                        OTPActivitySumo.appUserDTO = appUserDTO;

                        Shared.dismissProgressMessage(activity);
                        Shared.callNextActivity(activity, OTPActivitySumo.class, true);
                    } else if(responseValidator.ReturnCode ==  ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found){
                        // This handles the first not-found reply from the default URL. The
                        // returned list is adopted and the login is retried against its first
                        // entry, with overwriteBaseUrl set and the default flag cleared, so later
                        // not-found replies take the increment path below. An empty or missing
                        // list falls through to that path.
                        if(installerLogin.isResponseFromDefaultSumoHesUrl){
                            // Point to the first url and empty the counter.
                            List<String> urlList = registerMobileUserResponse.SumoMobileApiUrlList;
                            if(urlList != null && urlList.size() > 0){
                                installerLogin.sumoMobileApiUrlList = registerMobileUserResponse.SumoMobileApiUrlList;
                                installerLogin.sumoMobileApiUrlListCounter = 0;
                                Timber.v("Number of additional URLs returned : %s",installerLogin.sumoMobileApiUrlList.size());
                                installerLogin.sumoHesUrl = installerLogin.sumoMobileApiUrlList.get(installerLogin.sumoMobileApiUrlListCounter);
                                installerLogin.overwriteBaseUrl = true;
                                installerLogin.isResponseFromDefaultSumoHesUrl = false;
                                // The return keeps this reply away from the alert below, so the
                                // progress message stays up while the retried login runs.
                                APIClientWorker.loginInstaller(activity, installerLogin);
                                return;
                            }
                        }

                        // Increment and point to the next Api url.
                        installerLogin.sumoMobileApiUrlListCounter = installerLogin.sumoMobileApiUrlListCounter + 1;
                        // Example with three URLs a, b and c. When a fails at counter 0, the
                        // counter becomes 1 and b is tried. When c fails, the counter reaches 3,
                        // size 3 is not greater than 3, and the alert below is shown.
                        if (installerLogin.sumoMobileApiUrlList != null)
                        {
                            if(installerLogin.sumoMobileApiUrlList.size() > installerLogin.sumoMobileApiUrlListCounter){
                                installerLogin.sumoHesUrl = installerLogin.sumoMobileApiUrlList.get(installerLogin.sumoMobileApiUrlListCounter);
                                APIClientWorker.loginInstaller(activity, installerLogin);
                                return;
                            }
                        }
                        // If it reaches this point, no url is left to try.
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    } else{
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, responseValidator.XStatusCode));
                    }
                }
            }
        };

        int responseCode = response.code();

        // Codes outside the accepted list show their HTTP description directly and never reach the
        // validator.
        if(APIClientWorker.acceptedStatusCodeList.contains(responseCode))
            responseRunnable.run();
        else {
            Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(responseCode));
        }
    }
}
