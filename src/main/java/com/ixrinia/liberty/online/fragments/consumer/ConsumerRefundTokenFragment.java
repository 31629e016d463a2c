/*
 * Shows the refund tokens stored on the device for the default consumer session's meter and supply
 * type, syncs that list with the server, and lets the user submit a refund code. A manual entry or
 * a row's send button sets mTokenInfoTable, then processRefundCode opens the payment options.
 * paymentModeCallback builds the shared request field, the remarks dialog fills in its remarks and
 * submits it, and successCallback writes the server's answer back into mTokenInfoTable and saves
 * it. Every success, failure and history callback ends in refreshRecyclerView, so the list is
 * always rebuilt from local storage rather than from the response.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RefundTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ConsumerRefundTokenFragment extends Fragment {

	/**
	 * Set only when the host context implements the listener, and cleared in onDetach, so
	 * onButtonPressed can skip the call safely.
	 */
	private OnFragmentInteractionListener mListener;
	private AppUserDTO mAppUserDTO;
	private TextView emptyLayout;
	private RecyclerView vendHistoryRecyclerView;
	private TextView textRefreshHistory;
	private ImageView ivRefresh;

	/**
	 * Row being submitted, shared by the manual entry, the list's send button and both submit
	 * callbacks; it must be set before processRefundCode runs.
	 */
	private RefundTokenInfoTable mTokenInfoTable;
	/**
	 * Built by paymentModeCallback and completed by the remarks dialog; submitRefundCode sends
	 * whatever this field holds.
	 */
	private AppRefundCodeRequest request;
	private ConsumerAppDTO mConsumerAppDto;

	public ConsumerRefundTokenFragment() {
		// Required empty public constructor
	}


	public static ConsumerRefundTokenFragment newInstance() {
		ConsumerRefundTokenFragment fragment = new ConsumerRefundTokenFragment();
		return fragment;
	}

	/**
	 * Runs after the user picks a payment mode and turns mTokenInfoTable into a request. The
	 * service point number goes into the request as it is held in the session, while the stored
	 * row keeps it encrypted. The remarks set here are replaced when the user confirms the remarks
	 * dialog.
	 */
	private final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> paymentModeCallback = new IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode>() {
		@Override
		public Void execute(ApiEnums.TransactionPaymentMode paymentMode) {
			request = new AppRefundCodeRequest();
			request.MeterNo = mTokenInfoTable.getMeterNo();
			request.ServicePointNo = mConsumerAppDto.servicePointNumber;
			request.SupplyType = ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType());
			request.PaymentMode = paymentMode;
			request.UtrnCode = mTokenInfoTable.getToken();
			request.Remarks = "Submitted from installer app";
			// The request takes the mode even when it is null, but the stored row keeps its
			// previous mode in that case.
			if (paymentMode != null) {
				mTokenInfoTable.setPaymentMode(paymentMode.getValue());
			}
			showAddRemarksDialog();
			return null;
		}
	};

	private final IAnonymousCallback<Void, RefundCodeResponse> successCallback = new IAnonymousCallback<Void, RefundCodeResponse>() {
		// One Encryption instance per callback, reused for every successful response.
		Encryption encryption = new Encryption();

		@Override
		public Void execute(RefundCodeResponse refundCodeResponse) {
			try {
				// A refund counts as done only when the response carries its log. The row is then
				// marked processed and its fields are overwritten with the server's values, with
				// the service point stored encrypted as it is for manual entries.
				if (refundCodeResponse != null && refundCodeResponse.RefundCodeLog != null) {
					mTokenInfoTable.setIsRefundProcessed(true);
					mTokenInfoTable.setCreditAccountBalance(refundCodeResponse.RefundCodeLog.CreditAccountBalance);
					mTokenInfoTable.setJobId(refundCodeResponse.RefundCodeLog.JobID);
					mTokenInfoTable.setMeterNo(refundCodeResponse.RefundCodeLog.MeterNo);
					mTokenInfoTable.setServicePointNo(encryption.encrypt(refundCodeResponse.RefundCodeLog.ServicePointNo));
					mTokenInfoTable.setMeterVariantId(refundCodeResponse.RefundCodeLog.MeterVariantID);
					mTokenInfoTable.setRefundAmount(refundCodeResponse.RefundCodeLog.Amount);
					mTokenInfoTable.setRefundIssueDate(refundCodeResponse.RefundCodeLog.IssueDate);
					mTokenInfoTable.setTransactionDate(refundCodeResponse.RefundCodeLog.TransactionDate);
					mTokenInfoTable.setTransactionId(refundCodeResponse.RefundCodeLog.TransactionID);
					mTokenInfoTable.setRemarks(refundCodeResponse.RefundCodeLog.Remarks);
					mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

					// Supply type and payment mode are overwritten only when the server returns
					// them, so the locally chosen values survive a partial log.
					if (refundCodeResponse.RefundCodeLog.SupplyType != null) {
						mTokenInfoTable.setSupplyType(refundCodeResponse.RefundCodeLog.SupplyType.getValue());
					}
					if (refundCodeResponse.RefundCodeLog.PaymentMode != null) {
						mTokenInfoTable.setPaymentMode(refundCodeResponse.RefundCodeLog.PaymentMode.getValue());
					}

					// Saved before the prompt, so that refreshRecyclerView below reads the updated
					// row.
					AppController.InsertUpdateRefundTokenInfo(mTokenInfoTable);

					StringBuilder message = new StringBuilder();
					// BigDecimal.valueOf(double).toPlainString avoids exponent notation: an amount
					// of 1.0E7 shows as 10000000 rather than 1.0E7.
					message.append(getString(R.string.pl_refund_amount,
							mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default),
							BigDecimal.valueOf(refundCodeResponse.RefundCodeLog.Amount).toPlainString()));

					// The balance line is added only when the server sends a balance; otherwise
					// the prompt shows just the refund amount.
					if (refundCodeResponse.RefundCodeLog.CreditAccountBalance != null) {
						message.append(Constants.LINE_SEPARATOR);
						message.append(getString(R.string.pl_credit_account_balance,
								mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default),
								BigDecimal.valueOf(refundCodeResponse.RefundCodeLog.CreditAccountBalance.doubleValue()).toPlainString()));
					}

					Shared.displaySuccessPrompt(getContext(), message.toString());
				} else if (refundCodeResponse != null) {
					// A rejected refund comes without its log: the user is told why.
					Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), refundCodeResponse.XStatusCode));
				}
			} catch (Exception ex) {
				// Any exception while saving or formatting closes the progress message, and the
				// list is still refreshed below.
				Shared.dismissProgressMessage(getContext());
				ex.printStackTrace();
			}

			// Reached on every path, including a null response, so the list always reflects the
			// local store after a submit.
			refreshRecyclerView();
			return null;
		}
	};

	/**
	 * A failed submit changes nothing locally; the list is reloaded so that it matches storage.
	 */
	private final Runnable failureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				refreshRecyclerView();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private final IAnonymousCallback<Void, RefundCodeHistoryResponse> historySuccessCallback = new IAnonymousCallback<Void, RefundCodeHistoryResponse>() {
		@Override
		public Void execute(RefundCodeHistoryResponse refundCodeHistoryResponse) {
			try {
				// History is merged only when the total and the list both show at least one log;
				// an empty or null answer just refreshes the list.
				if (refundCodeHistoryResponse != null && refundCodeHistoryResponse.TotalRecords > 0
						&& refundCodeHistoryResponse.RefundCodeLogs != null
						&& refundCodeHistoryResponse.RefundCodeLogs.size() > 0) {
					// Read once, before the loop, so that every log in this batch is saved under
					// the same registration.
					long appRegistrationId = AppController.GetActiveAppRegistrationID();

					for (int pos = 0; pos < refundCodeHistoryResponse.RefundCodeLogs.size(); pos++) {
						insertTokenInfo(refundCodeHistoryResponse.RefundCodeLogs.get(pos), appRegistrationId);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			refreshRecyclerView();
			return null;
		}
	};

	private final Runnable historyFailureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				refreshRecyclerView();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is captured here; onCreateView takes the consumer session from it, and that
		// stays null when no user is logged in.
		mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_refund_token_history, container, false);

		if (mAppUserDTO != null) {
			mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
		}

		this.emptyLayout = view.findViewById(R.id.empty_layout);
		RelativeLayout vendHistoryHeader = view.findViewById(R.id.header_vend_list);
		textRefreshHistory = view.findViewById(R.id.label_refresh_history);
		ivRefresh = view.findViewById(R.id.iv_refresh_list);
		vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
		vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		final Button btnProcessManualToken = view.findViewById(R.id.btn_process_manual_token);

		AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();

		// The header with the refresh control appears only with the history menu permission;
		// getVendHistoryFromServer checks the same permission, so without it no server call is
		// made either.
		if (loggedInUser.getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)){
			vendHistoryHeader.setVisibility(View.VISIBLE);
		} else {
			vendHistoryHeader.setVisibility(View.GONE);
		}

		ivRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// false marks a user-triggered refresh, so the no-internet alert is shown.
				getVendHistoryFromServer(false);
			}
		});

		btnProcessManualToken.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processManualRefundCode();
			}
		});

		// The theme is applied only when a consumer session exists; otherwise the default look
		// stays.
		if (mConsumerAppDto != null) {
			setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
		}

		return view;
	}

	/**
	 * Builds a fresh, unprocessed row for a typed token. Local id 0 and the session's
	 * registration, meter and encrypted service point are set before the payment options open. An
	 * empty or non-numeric token only shows an error, and mTokenInfoTable is left unchanged.
	 */
	private void processManualRefundCode() {
		final Encryption encryption = new Encryption();

		Shared.displayManualRefundCodePopup(getActivity(), new IAnonymousCallback<Void, String>() {
			@Override
			public Void execute(String token) {
				// Validate token
				if (!Shared.isNullOrEmpty(token) && Utils.isValidNumericToken(token)) {
					ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);

					mTokenInfoTable = new RefundTokenInfoTable();
					mTokenInfoTable.setServicePointNo(encryption.encrypt(mConsumerAppDto.servicePointNumber));
					mTokenInfoTable.setSupplyType(supplyType.getValue());
					mTokenInfoTable.setToken(token);
					mTokenInfoTable.setMeterNo(mConsumerAppDto.meterNo);
					mTokenInfoTable.setLocalId(0L);
					mTokenInfoTable.setAppRegistrationId(mConsumerAppDto.appRegistrationId);
					mTokenInfoTable.setIsRefundProcessed(false);
					mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

					processRefundCode();
				} else {
					Shared.showAlertDialog(getContext(), getString(R.string.errorEnterToken));
				}
				return null;
			}
		});
	}

	/**
	 * searchAll is true for the automatic load in onViewCreated; there a missing network stays
	 * silent, and the flag is passed on to the history call.
	 */
	private void getVendHistoryFromServer(boolean searchAll) {
		if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)) {
			if (mConsumerAppDto != null) {
				RefundTokenInfoTable mLastRefundToken = AppController.GetLatestRefundVendList(mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo,
						ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));

				if (Utils.isNetworkAvailable(getActivity())) {
					AppTransHistoryRequest transactionHistoryRequest = new AppTransHistoryRequest();
					transactionHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
					transactionHistoryRequest.ServicePointNo = mConsumerAppDto.servicePointNumber;
					transactionHistoryRequest.MeterNo = mConsumerAppDto.meterNo;

					// The request window starts from a date derived from the newest stored token's
					// issue date. FromDate stays unset when no token is stored or when the helper
					// returns null.
					if (mLastRefundToken != null) {
						Date fromDate = Shared.GetFromDateForVendingHistory(mLastRefundToken.getRefundIssueDate());

						if (fromDate != null) {
							transactionHistoryRequest.FromDate = fromDate;
						}
					}

					AppController.GetRefundTokenHistory(getActivity(), transactionHistoryRequest, historySuccessCallback, historyFailureCallback, searchAll);
				} else {
					if (!searchAll) {
						Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
					}
				}
			}
		}
	}

	private void insertTokenInfo(RefundCodeLog refundCodeLog, long appRegistrationId) {
		Shared.InsertUpdateRefundTokenInfo(refundCodeLog, appRegistrationId, 0);
	}

	/**
	 * Needs mConsumerAppDto and mTokenInfoTable to be set; the chosen mode comes back through
	 * paymentModeCallback.
	 */
	private void processRefundCode() {
		Shared.displayRefundCodePaymentOptions(getActivity(), mConsumerAppDto.getRefundPaymentModeList(), paymentModeCallback);
	}

	/**
	 * Electricity and gas each get their own text color and refresh icon; other supply types keep
	 * the layout defaults. Any exception is ignored, for example when requireNonNull throws
	 * because the fragment has no context.
	 */
	private void setColorTheme(ApiEnums.SupplyType supplyType) {
		try {
			switch (supplyType) {
				case Electricity:
					this.textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
					this.ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
					break;
				case Gas:
					this.textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
					this.ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
					break;
				default:
					break;
			}
		} catch (Exception ex) {

		}
	}

	private void refreshRecyclerView() {
		// Falls back to the logged-in user's default session when onCreateView had none.
		if (mConsumerAppDto == null) {
			mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
		}

		if (mConsumerAppDto  != null) {
			// Pending tokens are added before processed ones, so unsent refunds appear at the top
			// of the list.
			List<RefundTokenInfoTable> vendList = new ArrayList<>();

			vendList.addAll(AppController.GetPendingRefundTokenList(AppController.GetActiveAppRegistrationID(), mConsumerAppDto.meterNo,
					ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)));

			vendList.addAll(AppController.GetProcessedRefundTokenList(AppController.GetActiveAppRegistrationID(), mConsumerAppDto.meterNo,
					ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)));


			if (vendList.size() > 0) {
				this.emptyLayout.setVisibility(View.GONE);
				this.vendHistoryRecyclerView.setVisibility(View.VISIBLE);

				// A new adapter is built on every refresh, so the list shows the current storage
				// contents without merging into older rows.
				RefundTokenRecyclerViewAdapter transactionHistoryRecyclerViewAdapter
						= new RefundTokenRecyclerViewAdapter(getContext(), vendList,
						ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType),
						mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default));

				// A row's send button makes that row the current one and restarts the payment-mode
				// flow for it.
				transactionHistoryRecyclerViewAdapter.setListener(new RefundTokenRecyclerViewAdapter.OnSendButtonClickListener() {
					@Override
					public void onSendButtonClick(RefundTokenInfoTable refundToken) {
						mTokenInfoTable = refundToken;
						processRefundCode();
					}
				});

				this.vendHistoryRecyclerView.setAdapter(transactionHistoryRecyclerViewAdapter);
			} else {
				this.emptyLayout.setVisibility(View.VISIBLE);
				this.vendHistoryRecyclerView.setVisibility(View.GONE);
			}
		} else {
			this.emptyLayout.setVisibility(View.VISIBLE);
			this.vendHistoryRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	public interface OnFragmentInteractionListener {

		void onFragmentInteraction(String uri);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both branches first show the stored list at once. With a network, a silent full-history
		// fetch follows, and its callbacks refresh the list again.
		if (Utils.isNetworkAvailable(getContext())) {
			refreshRecyclerView();
			this.getVendHistoryFromServer(true);
		} else {
			refreshRecyclerView();
		}
	}

	public void onButtonPressed(String prm) {
		if (mListener != null) {
			mListener.onFragmentInteraction(prm);
		}
	}

	/**
	 * Must run after paymentModeCallback has built request. OK fills in the remarks and submits;
	 * Cancel closes the dialog and sends nothing, though request stays built.
	 */
	private void showAddRemarksDialog() {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		View dialogView = inflater.inflate(R.layout.dialog_enter_remarks, null);

		SumoEditText remarksEditText = dialogView.findViewById(R.id.text_remarks);
		remarksEditText.setText(getString(R.string.submitted_by_consumer));

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setView(dialogView)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String remarks = String.valueOf(remarksEditText.getText());

								// When the edit text is cleared, a fixed remark is used, so the
								// request never carries empty remarks.
								if (Shared.isNullOrEmpty(remarks)) {
									remarks = "Submitted from consumer app";
								}

								request.Remarks = remarks;
								submitRefundCode();
							}
						})
				.setNegativeButton(getString(R.string.cancel), null)
				.create();
		alertDialog.show();
		// The buttons are read after show() because AlertDialog creates them only when it is
		// shown; any failure here just leaves their default caps.
		try {
			Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setAllCaps(false);

			Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setAllCaps(false);
		} catch (Exception ex) {

		}
	}


	private void submitRefundCode() {
		// The request goes out with the shared callbacks, and both outcomes end by refreshing the
		// list.
		AppController.ProcessAndPayRefundCode(getActivity(), request, successCallback, failureCallback, false);
	}

}
