/*
 * Handles the server's reply to a UTRN transfer-status submission, which has no body, so the
 * outcome is read only from the X-StatusCode response header. onResponse first checks the HTTP
 * code against APIClientWorker.acceptedStatusCodeList. Accepted replies go through a worker that
 * maps the header to a return code and updates the local token records through AppController. The
 * silent flag decides whether problems reach the user as alert dialogs or stay out of the UI, so
 * the same callback serves both interactive and background submissions.
 */
package com.ixrinia.liberty.online.webAPI;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ApiResponseValidator;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.HTTPCodes;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

class AppUtrnTransferStatusCallback implements Callback<Void> {
	final AppUtrnTransferStatusRequest request;
	/**
	 * When true, no dialog is shown on any path; onFailure then only prints the stack trace.
	 */
	final boolean silent;
	final Context context;

	AppUtrnTransferStatusCallback(
			AppUtrnTransferStatusRequest request,
			boolean silent,
			Context context
	) {
		this.request = request;
		this.silent = silent;
		this.context = context;
	}

	@Override
	public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
		t.printStackTrace();

		if (!silent) {
			// Only a message containing "timed out" picks the timeout text; any other failure,
			// including a null or empty message, shows the generic server-not-responding text.
			if (t.getMessage() != null && !t.getMessage().isEmpty() && t.getMessage().contains("timed out")) {
				Shared.showAlertDialog(context, context.getString(R.string.connectionTimeOut));
			} else {
				Shared.showAlertDialog(context, context.getString(R.string.serverNotResponding));
			}
		}
	}

	@Override
	public void onResponse(@NonNull Call<Void> call, @NonNull final retrofit2.Response<Void> httpResponse) {
		// The validator is created fresh for each response, so ReturnCode stays null unless the
		// header is present and maps successfully.
		final ApiResponseValidator apiResponseValidator = new ApiResponseValidator();
		Runnable worker = new Runnable() {
			@Override
			public void run() {
				String xStatusCode = "";
				try {
					// A missing or empty header leaves the validator untouched. A parse or mapping
					// exception is logged and leaves ReturnCode null, which sends control to the
					// final else branch.
					xStatusCode = httpResponse.headers().get("X-StatusCode");
					Timber.v("xStatusCode : %s", xStatusCode);

					if (xStatusCode != null && !xStatusCode.isEmpty()) {
						apiResponseValidator.XStatusCode = Integer.parseInt(xStatusCode);
						apiResponseValidator.ReturnCode = ApiEnums.ReturnCodes.valueOf(Integer.parseInt(xStatusCode));
					}
				} catch (Exception e) {
					Timber.e(e);
				}

				if (apiResponseValidator.ReturnCode != null) {
					// A fresh success and an already-transferred reply are handled the same way:
					// the sub-token record is deleted and the token is flagged as synced. A failed
					// flag update is only logged.
					if (apiResponseValidator.ReturnCode.equals(ApiEnums.ReturnCodes.Success) ||
							apiResponseValidator.ReturnCode.equals(ApiEnums.ReturnCodes.TXN_Utrn_Already_Successfully_Transferred)) {
						AppController.DeleteSubTokenInfoRecord(request.getAppRegistrationID(), request.TransactionID);

						if (AppController.UpdateIsTokenStatusSyncedToServer(request.TransactionID, true)) {
							Timber.v("submitVendUtrnCodeTransferResponse : success %d", request.TransactionID);
						} else {
							Timber.v("submitVendUtrnCodeTransferResponse : synced but unable to save into db %d", request.TransactionID);
						}
					} else {
						// These two codes also flag the token as synced, but they delete no
						// sub-token record.
						if (apiResponseValidator.ReturnCode.equals(ApiEnums.ReturnCodes.Database_NO_Data_Found)) {
							Timber.v("submitVendUtrnCodeTransferResponse : no_data_found %d", request.TransactionID);
							AppController.UpdateIsTokenStatusSyncedToServer(request.TransactionID, true);
						} else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.TXN_Invalid_TxnDate_NoPartition) {
							AppController.UpdateIsTokenStatusSyncedToServer(request.TransactionID, true);
						} else if (apiResponseValidator.ReturnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
							// Only an installer session records the expiry against the
							// registration; any other user type just gets the message.
							if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
								AppController.UpdateInstallerAccountExpiredStatus(request.getAppRegistrationID(), true);
							}
							if (!silent) {
								// This branch needs a non-null ReturnCode, which is only set from
								// a non-empty header, so xStatusCode is non-null here.
								Shared.showAlertDialog(context, Shared.getDescriptionByXStatusCode(context, Integer.parseInt(Objects.requireNonNull(xStatusCode))));
							}
						} else {
							if(silent) {
								Timber.v("submitVendUtrnCodeTransferResponse : %d : %s", request.TransactionID, Shared.getDescriptionByXStatusCode(context, Integer.parseInt(Objects.requireNonNull(xStatusCode))));
							} else {
								Shared.showAlertDialog(context, Shared.getDescriptionByXStatusCode(context, Integer.parseInt(Objects.requireNonNull(xStatusCode))));
							}
						}
					}
				} else {
					if(silent) {
						// With no mapped return code, the description comes from whatever
						// XStatusCode the validator holds at this point.
						Timber.v("submitVendUtrnCodeTransferResponse : %d : %s", request.TransactionID, Shared.getDescriptionByXStatusCode(context, apiResponseValidator.XStatusCode));
					} else {
						Shared.showAlertDialog(context, Shared.getDescriptionByXStatusCode(context, apiResponseValidator.XStatusCode));
					}
				}
			}
		};

		int httpResponseCode = httpResponse.code();
		// Rejected HTTP codes skip header parsing and report the HTTP code's own description. The
		// progress message is dismissed only on this path.
		if (APIClientWorker.acceptedStatusCodeList.contains(httpResponseCode)) {
			worker.run();
		} else {
			Timber.v("submitVendUtrnCodeTransferResponse : failure %d", request.TransactionID);
			if (!silent) {
				Shared.dismissProgressMessage(context);
				Shared.showAlertDialog(context, HTTPCodes.getHTTPCodeDescription(httpResponseCode));
			}
		}
	}
}
