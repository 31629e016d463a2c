/*
 * Handles the reply to a mobile-user registration and turns each return code into the next step of
 * the consumer login flow. On success or a sent OTP, it checks the first returned consumer against
 * local records, passes state to OTPActivitySumo through static fields, stores the supply type in
 * shared preferences and opens that screen. Multiple matches lead to a supplier picker and a new
 * login call. A consumer-not-found reply walks through server URLs held in consumerLoginDTO,
 * calling APIClientWorker.loginConsumer again with the same object and callback. When no URL is
 * left, control returns to the callback. consumerLoginDTO is the mutable state shared across these
 * repeated calls.
 */
package com.ixrinia.liberty.online.webAPI;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.OTPActivitySumo;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterMobileUserRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

class RegisterMobileUserCallback implements Callback<RegisterMobileUserResponse> {
	final RegisterMobileUserRequest request;
	final Activity activity;
	final IAnonymousCallback callback;
	/**
	 * Mutable login state shared across retries: this callback rewrites its URL fields, counter
	 * and consumer details, then passes the same object back into loginConsumer.
	 */
	final ConsumerLoginDTO consumerLoginDTO;

	RegisterMobileUserCallback(
			RegisterMobileUserRequest request,
			Activity activity,
			ConsumerLoginDTO consumerLoginDTO,
			IAnonymousCallback callback
	) {
		this.request = request;
		this.activity = activity;
		this.consumerLoginDTO = consumerLoginDTO;
		this.callback = callback;
	}

	@Override
	public void onFailure(@NonNull Call<RegisterMobileUserResponse> call, @NonNull Throwable t) {
		t.printStackTrace();

		// When a caller callback exists and a service point number is known, a transport failure
		// is handed to the callback with the login data instead of showing a dialog. Otherwise the
		// timeout or generic message is shown, with no silent option here.
		if (callback != null && !Shared.isNullOrEmpty(consumerLoginDTO.servicePointNo)) {
			callback.execute(consumerLoginDTO);
		} else if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
			Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
		} else {
			Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
		}
	}

	@Override
	public void onResponse(@NonNull Call<RegisterMobileUserResponse> call, @NonNull final retrofit2.Response<RegisterMobileUserResponse> httpResponse) {
		Runnable worker = new Runnable() {
			@Override
			public void run() {
				RegisterMobileUserResponse registerMobileUserResponse;
				if (httpResponse.body() != null) {
					registerMobileUserResponse = httpResponse.body();
				} else {
					registerMobileUserResponse = new RegisterMobileUserResponse();
				}

				ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity);
				if (apiResponseValidator.IsContinue) {
					if (apiResponseValidator.ReturnCode != null) {
						if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Success ||
								apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Sent ||
								apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Mobile_Otp_Already_Sent) {
							// Only the first consumer entry is used. A missing or empty list leads
							// to no dialog and no navigation.
							if (registerMobileUserResponse.ListConsumerInfo != null && registerMobileUserResponse.ListConsumerInfo.size() > 0) {
								ConsumerAppUserInfo consumerAppUserInfo = registerMobileUserResponse.ListConsumerInfo.get(0);

								// The service point number is compared in encrypted form together
								// with the meter number; a pair already present stops registration
								// with the duplicate error.
								if (AppController.IsServicePointNumberAndMeterNumberExists(new Encryption().encrypt(consumerAppUserInfo.getServicePointNo()), consumerAppUserInfo.getMeterNo())) {
									Shared.showAlertDialog(activity, activity.getString(R.string.error_duplicate_service_point_no));
								} else {
									// State for the next screen goes through static fields on
									// OTPActivitySumo, and they are set before the activity is
									// started.
									OTPActivitySumo.registerMobileUserResponse = new RegisterMobileUserResponse();
									OTPActivitySumo.registerMobileUserResponse.AppRequestID = registerMobileUserResponse.AppRequestID;
									OTPActivitySumo.registerMobileUserResponse.ListConsumerInfo = registerMobileUserResponse.ListConsumerInfo;

									// The user is typed as a registered consumer and keeps the
									// server URL that produced this reply, which may be an
									// alternate URL chosen in the not-found branch.
									AppUserDTO appUserDTO = new AppUserDTO();
									appUserDTO.phoneNo = consumerLoginDTO.mobileNo;
									appUserDTO.appUserType = Enums.AppUserType.RegisteredConsumer;
									appUserDTO.sumoHesUrl = consumerLoginDTO.sumoHesUrl;
									OTPActivitySumo.appUserDTO = appUserDTO;

									Shared.dismissProgressMessage(activity);

									SharedPreferences sharedPref = activity.getSharedPreferences("Ixrinia Liberty", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPref.edit();
									// The supply type is stored as a long under "SupplyType" in
									// the "Ixrinia Liberty" preferences; a null supply type would
									// throw here.
									editor.putLong("SupplyType", registerMobileUserResponse.ListConsumerInfo.get(0).getSupplyType().getValue());
									editor.apply();

									Shared.callNextActivity(activity, OTPActivitySumo.class, true);
								}
							}
						} else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Multiple_Records_Found) {

							// The user picks one of several matching consumers. The choice's
							// company, meter and utility reference are written into
							// consumerLoginDTO and the login is sent again with the same caller
							// callback. Exceptions here are only printed.
							IAnonymousCallback<Void, ConsumerAppUserInfo> consumerDetailsIAnonymousCallback = new IAnonymousCallback<Void, ConsumerAppUserInfo>() {
								@Override
								public Void execute(ConsumerAppUserInfo param) {
									try {
										consumerLoginDTO.companyName = param.getCompanyName();
										consumerLoginDTO.meterNo = param.getMeterNo();
										consumerLoginDTO.utilityRefNumber = param.getUtilityRefNo();

										APIClientWorker.loginConsumer(activity, consumerLoginDTO, callback);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									return null;
								}
							};

							Shared.displaySupplierOptions(activity, registerMobileUserResponse.ListConsumerInfo, consumerDetailsIAnonymousCallback);

						} else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_Failed) {
							Shared.dismissProgressMessage(activity);
							Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, apiResponseValidator.XStatusCode));
						} else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.MobileApp_Consumer_Not_Found) {
							// The default server may return further API URLs to try the login against
							if (consumerLoginDTO.isResponseFromDefaultSumoHesUrl) {
								// On a not-found reply from the default server, a non-empty URL
								// list switches the login to the list's first entry at counter 0.
								// It sets overwriteBaseUrl and marks later replies as not coming
								// from the default server.
								if (registerMobileUserResponse.SumoMobileApiUrlList != null && registerMobileUserResponse.SumoMobileApiUrlList.size() > 0) {
									consumerLoginDTO.sumoMobileApiUrlList = registerMobileUserResponse.SumoMobileApiUrlList;
									consumerLoginDTO.sumoMobileApiUrlListCounter = 0;
									Timber.v("Number of additional URLs returned : %s", consumerLoginDTO.sumoMobileApiUrlList.size());
									consumerLoginDTO.sumoHesUrl = consumerLoginDTO.sumoMobileApiUrlList.get(consumerLoginDTO.sumoMobileApiUrlListCounter);
									consumerLoginDTO.overwriteBaseUrl = true;
									consumerLoginDTO.isResponseFromDefaultSumoHesUrl = false;

									APIClientWorker.loginConsumer(activity, consumerLoginDTO, callback);

									// Returning here keeps the counter increment below from
									// running for this reply, so the first alternate URL tried is
									// index 0.
									return;
								}
							}

							// Each later not-found reply moves to the next URL. For example, with
							// three URLs, the replies from index 0 and 1 move to 1 and 2. The
							// reply from index 2 sets the counter to 3 and exhausts the list. A
							// null list, as when the default server returned none, goes straight
							// to the else branch.
							consumerLoginDTO.sumoMobileApiUrlListCounter += 1;
							if (consumerLoginDTO.sumoMobileApiUrlList != null && consumerLoginDTO.sumoMobileApiUrlList.size() > consumerLoginDTO.sumoMobileApiUrlListCounter) {
								consumerLoginDTO.sumoHesUrl = consumerLoginDTO.sumoMobileApiUrlList.get(consumerLoginDTO.sumoMobileApiUrlListCounter);
								APIClientWorker.loginConsumer(activity, consumerLoginDTO, callback);
							} else {
								if (callback != null) {
									// With no URLs left, a caller callback gets the login data;
									// only without one is the error shown.
									callback.execute(consumerLoginDTO);
								} else {
									Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, apiResponseValidator.XStatusCode));
								}
							}
						} else {
							Shared.dismissProgressMessage(activity);
							Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, apiResponseValidator.XStatusCode));
						}
					} else {
						// A null return code after validation shows the status description but
						// leaves the progress message in place.
						Shared.showAlertDialog(activity, Shared.getDescriptionByXStatusCode(activity, apiResponseValidator.XStatusCode));
					}
				} else {
					// When validation stops processing, the only step taken here is dismissing the
					// progress message.
					Shared.dismissProgressMessage(activity);
				}
			}
		};

		int httpResponseCode = httpResponse.code();
		// A rejected HTTP code always shows its description; unlike onFailure, the callback is not
		// consulted.
		if (APIClientWorker.acceptedStatusCodeList.contains(httpResponseCode)) {
			worker.run();
		} else {
			Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(httpResponseCode));
		}
	}
}
