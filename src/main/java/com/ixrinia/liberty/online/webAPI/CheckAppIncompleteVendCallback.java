/*
 * Processes the reply to a check for an unfinished vend, records its outcome in the local payment
 * transaction history and passes the response on to the caller. Accepted HTTP codes go through
 * APIClientWorker.responseValidator, which yields the status code and decides whether processing
 * continues. A continuing reply updates the history through AppController, dismisses progress
 * unless silent, and then hands the response to the optional callback. A rejected HTTP code runs
 * the optional fallback instead. A transport failure runs neither the callback nor the fallback.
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
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;

import retrofit2.Call;
import retrofit2.Callback;

class CheckAppIncompleteVendCallback implements Callback<CheckAppIncompleteVendResponse> {
	final CheckAppIncompleteVendRequest request;
	final Activity activity;
	final boolean silent;
	/**
	 * Receives the response object after validation allows processing to continue; may be null.
	 */
	final IAnonymousCallback callback;
	/**
	 * Runs only for a rejected HTTP code; onFailure never calls it.
	 */
	final Runnable fallback;

	CheckAppIncompleteVendCallback(
			CheckAppIncompleteVendRequest request,
			Activity activity,
			final boolean silent,
			IAnonymousCallback callback,
			Runnable fallback
	) {
		this.request = request;
		this.activity = activity;
		this.silent = silent;
		this.callback = callback;
		this.fallback = fallback;
	}

	@Override
	public void onFailure(@NonNull Call<CheckAppIncompleteVendResponse> call, @NonNull Throwable t) {
		t.printStackTrace();

		if (!silent) {
			if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
				Shared.showAlertDialog(activity, activity.getString(R.string.connectionTimeOut));
			} else {
				Shared.showAlertDialog(activity, activity.getString(R.string.serverNotResponding));
			}
		}
	}

	@Override
	public void onResponse(@NonNull Call<CheckAppIncompleteVendResponse> call, @NonNull final retrofit2.Response<CheckAppIncompleteVendResponse> httpResponse) {
		Runnable worker = new Runnable() {
			@Override
			public void run() {
				CheckAppIncompleteVendResponse response;
				// A missing body is replaced by an empty response, so the field writes below and
				// the callback never see null.
				if(httpResponse.body() != null) {
					response = httpResponse.body();
				} else {
					response = new CheckAppIncompleteVendResponse();
				}

				ApiResponseValidator apiResponseValidator = APIClientWorker.responseValidator(httpResponse, request.getAppRegistrationID(), BaseSessionActivity.getAppUserType(), activity, silent);
				// The header-derived status is copied onto the response, so the callback sees it
				// even when the body carried none.
				response.XStatusCode = apiResponseValidator.XStatusCode;

				int statusCode;
				// The body's return code wins and the header value is the fallback; for example, a
				// body with no return code and a header status of 5 gives statusCode 5.
				if (response.getReturnCode() != null) {
					statusCode = response.getReturnCode().getValue();
				} else {
					statusCode = response.XStatusCode;
				}

				// When the validator says not to continue, nothing here runs: no history update,
				// no dismissal and no callback.
				if (apiResponseValidator.IsContinue) {
					// These three outcomes update the registration's latest incomplete history
					// entry with the validator's return code. Any other code updates the entry for
					// the last incomplete vend's merchant transaction id, with its UTRN and
					// statusCode, and only when the body carries that info.
					if (response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Request_Completed_No_UtrnCode ||
							response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started ||
							response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_No_Incomplete_Transaction_Found) {
						AppController.UpdateLatestIncompletePaymentTransactionHistory(request.getAppRegistrationID(), apiResponseValidator.ReturnCode);
					} else {
						if (response.getLastIncompleteVendInfo() != null) {
							AppController.UpdatePaymentTransactionHistory(response.getLastIncompleteVendInfo().MerchantTransId, response.getLastIncompleteVendInfo().UtrnCode, statusCode);
						}
					}

					if (!silent) {
						Shared.dismissProgressMessage(activity);
					}
					if (callback != null) {
						callback.execute(response);
					}
				}
			}
		};

		int httpResponseCode = httpResponse.code();
		// Unless silent, a rejected HTTP code shows its description. The fallback then runs
		// whether or not silent is set.
		if (APIClientWorker.acceptedStatusCodeList.contains(httpResponseCode)) {
			worker.run();
		} else {
			if (!silent) {
				Shared.showAlertDialog(activity, HTTPCodes.getHTTPCodeDescription(httpResponseCode));
			}
			if (fallback != null) {
				fallback.run();
			}
		}
	}
}
