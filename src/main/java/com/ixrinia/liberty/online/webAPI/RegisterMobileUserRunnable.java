/*
 * Interprets the server's reply to a secondary-consumer login or registration. On success or an
 * OTP-sent code, the first returned consumer is checked against local records. If it is new, its
 * data is staged in OTPActivitySumo's static fields and in shared preferences before the OTP
 * screen opens. When several records come back, the user picks one through
 * SupplierSelectionCallback. "Consumer not found" walks a list of extra API URLs, re-issuing
 * APIClientWorker.loginSecondaryConsumer with the same loginDto, which carries the URL list and
 * counter between attempts.
 */
package com.ixrinia.liberty.online.webAPI;

import android.content.SharedPreferences;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import retrofit2.Response;

import timber.log.Timber;

class RegisterMobileUserRunnable implements Runnable {
    final RegisterSecondaryConsumerUserCallback callback;
    final Response apiResponse;

    RegisterMobileUserRunnable(RegisterSecondaryConsumerUserCallback callback, Response apiResponse) {
        this.callback = callback;
        this.apiResponse = apiResponse;
    }

    @Override
    public void run() {
        // A null body becomes an empty response, so the field checks below run without a null
        // response object.
        RegisterMobileUserResponse registerMobileUserResponse = apiResponse.body() != null ? (RegisterMobileUserResponse) apiResponse.body() : new RegisterMobileUserResponse();
        ApiResponseValidator responseValidator = APIClientWorker.responseValidator(apiResponse, callback.request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), callback.hostActivity);
        if (responseValidator.IsContinue) {
            // Success and both OTP-sent codes are handled the same way, since each leads to the
            // OTP screen.
            if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Success ||
                    responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent ||
                    responseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {
                // When the consumer list is null or empty, this branch takes no action.
                if (registerMobileUserResponse.ListConsumerInfo != null && registerMobileUserResponse.ListConsumerInfo.size() > 0) {
                    ConsumerAppUserInfo consumerAppUserInfo = registerMobileUserResponse.ListConsumerInfo.get(0);
                    Encryption encryption = new Encryption();
                    // The service point number is encrypted before the lookup and the meter number
                    // is passed as is. A match shows the duplicate error and stops the flow.
                    if (AppController.IsServicePointNumberAndMeterNumberExists(encryption.encrypt(consumerAppUserInfo.getServicePointNo()), consumerAppUserInfo.getMeterNo())) {
                        Shared.showAlertDialog(callback.hostActivity, callback.hostActivity.getString(R.string.error_duplicate_service_point_no));
                    } else {
                        // A fresh response object holding only the request id and the consumer
                        // list is stored in the static field. The OTP screen receives this data
                        // through static fields, so they must be set before callNextActivity.
                        OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
                        OTPActivitySumo.registerMobileUserResponse.AppRequestID = registerMobileUserResponse.AppRequestID;
                        OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo = registerMobileUserResponse.ListConsumerInfo;

                        AppUserDTO appUserDTO = new AppUserDTO();
                        appUserDTO.phoneNo = callback.loginDto.mobileNo;
                        appUserDTO.appUserType = Enums.AppUserType.SecondaryConsumer;
                        appUserDTO.sumoHesUrl = callback.loginDto.sumoHesUrl;
                        OTPActivitySumo.appUserDTO = appUserDTO;
                        Shared.dismissProgressMessage(callback.hostActivity);

                        // Mode 0 is Context.MODE_PRIVATE. The supply type of the first consumer is
                        // stored as a long under "SupplyType" in the "Ixrinia Liberty"
                        // preferences.
                        SharedPreferences pref = callback.hostActivity.getSharedPreferences("Ixrinia Liberty", 0);
                        //Creating editor to store values to shared preferences
                        SharedPreferences.Editor editor = pref.edit();
                        //Adding values to editor
                        editor.putLong("SupplyType", registerMobileUserResponse.ListConsumerInfo.get(0).getSupplyType().getValue());
                        editor.apply();

                        Shared.callNextActivity(callback.hostActivity, OTPActivitySumo.class, true);
                    }
                }

            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.Multiple_Records_Found) {
                // Several consumers matched. The user chooses one from a list, and the selection
                // callback retries the login with the chosen record's details.
                SupplierSelectionCallback supplierSelectionCallback = new SupplierSelectionCallback(this);
                Shared.displaySupplierOptions(callback.hostActivity, registerMobileUserResponse.ListConsumerInfo, supplierSelectionCallback);
            } else if (responseValidator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {
                // The default URL may return additional URLs; retry the login against the first of them
                if (callback.loginDto.isResponseFromDefaultSumoHesUrl) {
                    // URL list handling works as follows. Suppose the default URL returns three
                    // URLs. The list is stored, the counter is set to 0, and the login is retried
                    // against URL 0.
                    if (registerMobileUserResponse.SumoMobileApiUrlList != null && registerMobileUserResponse.SumoMobileApiUrlList.size() > 0) {
                        callback.loginDto.sumoMobileApiUrlList = registerMobileUserResponse.SumoMobileApiUrlList;
                        callback.loginDto.sumoMobileApiUrlListCounter = 0;

                        Timber.v("Number of additional URLs returned : %s", callback.loginDto.sumoMobileApiUrlList.size());

                        callback.loginDto.sumoHesUrl = callback.loginDto.sumoMobileApiUrlList.get(callback.loginDto.sumoMobileApiUrlListCounter);
                        callback.loginDto.overwriteBaseUrl = true;
                        // Clearing this flag means that later "not found" replies skip this block
                        // and go to the counter step instead.
                        callback.loginDto.isResponseFromDefaultSumoHesUrl = false;

                        APIClientWorker.loginSecondaryConsumer(callback.hostActivity, callback.loginDto);
                        // Returning here keeps the counter from being incremented for this first
                        // retry.
                        return;
                    }
                }

                // Otherwise move on to the next additional URL, if any remain
                callback.loginDto.sumoMobileApiUrlListCounter += 1;
                // Continuing the example, the counter moves from 0 to 1 and then to 2, and each
                // value is still below the size of 3, so URLs 1 and 2 are tried in turn. At a
                // counter of 3, the size is no longer greater, so the error is shown. With no list
                // at all, the error is shown at once.
                if (callback.loginDto.sumoMobileApiUrlList != null && callback.loginDto.sumoMobileApiUrlList.size() > callback.loginDto.sumoMobileApiUrlListCounter) {
                    callback.loginDto.sumoHesUrl = callback.loginDto.sumoMobileApiUrlList.get(callback.loginDto.sumoMobileApiUrlListCounter);
                    APIClientWorker.loginSecondaryConsumer(callback.hostActivity, callback.loginDto);
                } else {
                    Shared.dismissProgressMessage(callback.hostActivity);
                    Shared.showAlertDialog(callback.hostActivity, Shared.getDescriptionByXStatusCode(callback.hostActivity, responseValidator.XStatusCode));
                }

            } else {
                // Any other return code dismisses the progress message and shows the text for the
                // X status code.
                Shared.dismissProgressMessage(callback.hostActivity);
                Shared.showAlertDialog(callback.hostActivity, Shared.getDescriptionByXStatusCode(callback.hostActivity, responseValidator.XStatusCode));
            }
        }
    }

}
