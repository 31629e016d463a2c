/*
 * Lets a logged-in consumer choose a payment gateway for a recharge amount, registers a vend with
 * the server, opens the chosen gateway's screen and turns its result into a payment status screen.
 * onCreateView parses the session's gateway JSON into a radio group and a map keyed by gateway id.
 * The Pay button, or a list with a single gateway, calls GetTransIdAndHash; its server success
 * callback stores the response and posts one of three launch runnables. onActivityResult and
 * ProcessBillDeskResponse build PaymentParameters and swap in SumoPaymentStatusFragment, while
 * cancels and failures go through the MoveToPreviousFragment overloads. The consumer session, the
 * registration request and response, and the selected gateway sit in static fields shared by every
 * instance, and must be set before the launchers or result handlers read them.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.billdesk.sdk.PaymentOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.PaymentOptionsActivitySumo;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.paymentGateway.IPGInterface.SumoBillDeskDataListener;
import com.ixrinia.liberty.online.paymentGateway.PaymentParameters;
import com.ixrinia.liberty.online.paymentGateway.SumoBillDeskCallBack;
import com.ixrinia.liberty.online.paymentGateway.SumoPayUResponse;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.webview.PGWebViewActivity;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Hosted in R.id.online_container; every navigation below replaces that container or finishes a
 * PaymentOptionsActivitySumo host.
 */
public class SumoPaymentOptionsFragment extends Fragment {

	/**
	 * Read only by onButtonPressed and cleared in onDetach.
	 */
	private OnFragmentInteractionListener mListener;

	private RadioGroup radioGroupPG;
	/**
	 * Keyed by payment gateway id; radio button view ids use the same ids, so a checked button's
	 * id is also its key here.
	 */
	private Map<Integer, PaymentGatewayInfo> paymentGatewayDetailsDictionary;

	private Button buttonPay;
	/**
	 * Static, so the launch runnables and result handlers of any instance read the same session;
	 * refreshed in onCreateView and GetTransIdAndHash.
	 */
	private static ConsumerAppDTO consumerAppDTO;
	/**
	 * Server registration result; it supplies the amounts, URLs, hashes and transaction ids read
	 * by every launcher and result handler after registration.
	 */
	private static RegisterVendResponse mRegisterVendResponse;
	private static RegisterVendRequest mRegisterVendRequest;
	/**
	 * Key into paymentGatewayDetailsDictionary; set from the first parsed gateway, from radio
	 * changes and again when a vend is registered.
	 */
	private static int selectedPaymentGatewayId;
	/**
	 * Gateway type of the current selection, compared with Enums.PaymentGatewayType values to
	 * choose between the BillDesk and PayU launchers and passed on as the pgID.
	 */
	public static int selectedPgType;
	/**
	 * Static guard that lets MoveToPreviousFragment(true) show its guarded dialog only once; the
	 * constructor resets it for each new fragment.
	 */
	private static boolean isPaymentFailedDialogDisplayed = false;
	private RelativeLayout cvPreviousTrans;
	private TextView textToken, textStatus, textMerchantTransId, textIssueDate, textMeterCreditAmount;
	/**
	 * Posts the launch runnables; the no-argument Handler constructor binds it to the looper of
	 * the thread that first initialises this class.
	 */
	private static final Handler mHandler = new Handler();
	/**
	 * Becomes true once a PayU or successful BillDesk result is parsed; MoveToPreviousFragment()
	 * uses it to decide whether to return to token entry.
	 */
	private Boolean isPaymentSuccessful = false;
	/**
	 * Set when building the status screen from a gateway result throws, so
	 * MoveToPreviousFragment() still treats the payment as failed.
	 */
	private Boolean isException = false;


	// Payu PG----
	private PaymentParams mPaymentParams;
	/**
	 * Built fresh in InitiatePayUProcess and handed to PayUBaseActivity together with payuHashes
	 * and mPaymentParams.
	 */
	private PayuConfig payuConfig;
	private PayuHashes payuHashes;
	//-------------
	private String rechargeAmount;
	/**
	 * Static so getBundle can return the latest arguments without an instance reference.
	 */
	private static Bundle argBundle;

	/**
	 * Key under which SumoPaymentStatusFragment receives the serialized PaymentParameters.
	 */
	private static final String ARG_PAYMENT_PARAMETERS = "payment_parameters";
	/**
	 * Replaced from the arguments by setBundleValue; Bundle.getString gives null when the key is
	 * absent, so this can end up null.
	 */
	private String connectedDeviceName = "";


	/**
	 * Uses the gateway id as the view id so onCheckedChanged can map the checked button straight
	 * back to its map entry; the 12 is left padding in pixels.
	 */
	private RadioButton AddPaymentGatewayRadioButton(String displayText, int id)
	{
		RadioButton radioButton = new RadioButton(getActivity());
		radioButton.setId(id);
		radioButton.setText(displayText);
		radioButton.setTextSize(14F);
		radioButton.setPadding(12,0,0,0);
		return radioButton;
	}

	/**
	 * Replaces the container with a new ConsumerEnterTokenFragment tagged "dialog"; requireNonNull
	 * throws if the fragment is no longer attached to a manager.
	 */
	private void Cancel()
	{
		FragmentManager fragmentManager = getFragmentManager();
		ConsumerEnterTokenFragment fragment = ConsumerEnterTokenFragment.newInstance();
		Objects.requireNonNull(fragmentManager).beginTransaction().replace(R.id.online_container, fragment, "dialog").commit();
	}

	/**
	 * Gateway list JSON copied from the consumer session in onCreateView and parsed by
	 * ShowAvailablePaymentType.
	 */
	private String decryptedPaymentGatewayDetails;

	/**
	 * Resetting the static guard here lets each new fragment show the guarded payment-failed
	 * dialog once.
	 */
	public SumoPaymentOptionsFragment() {
		isPaymentFailedDialogDisplayed = false;
	}


	public static SumoPaymentOptionsFragment newInstance() {
		return new SumoPaymentOptionsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	/**
	 * Reveals the Pay button and gateway radio group again; with true and a non-empty map it also
	 * registers a new vend for the currently selected gateway, while false only restores the
	 * controls.
	 */
	private void ContinueRegisterRequest(boolean isRegisterRequestRequired)
	{
		if(buttonPay != null) {
			buttonPay.setVisibility(View.VISIBLE);
		}
		if(radioGroupPG != null) {
			radioGroupPG.setVisibility(View.VISIBLE);
		}
		if(isRegisterRequestRequired && paymentGatewayDetailsDictionary  != null && paymentGatewayDetailsDictionary.size() > 0){
			GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
		}
	}

	/**
	 * Receives the BillDesk token (possibly empty) and launches the BillDesk payment screen on the
	 * UI thread. When InitiateBillDeskProcess passes "" outside production, no "token" extra is
	 * added.
	 */
	private final IAnonymousCallback<Void, String> billDeskUserCardHashSuccessCallback = new IAnonymousCallback<Void, String>() {
		@Override
		public Void execute(final String secret) {
			try {
				// The callback may arrive off the UI thread, so the intent is built and started on
				// it; if the fragment is detached, requireNonNull throws and the catch below
				// swallows it.
				Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SumoBillDeskCallBack callBack = new SumoBillDeskCallBack(SumoPaymentOptionsFragment.this);
						new PaymentOptions();
						Intent payment_request_intent = new Intent(getContext(), PaymentOptions.class);
						// The server's request signature travels as the "msg" extra.
						payment_request_intent.putExtra("msg", mRegisterVendResponse.getTransactionInfo().getRequestSignature());

						// Only a non-empty secret is sent as the "token" extra.
						if(!Utils.nullToReplaceString(secret).isEmpty()){
							payment_request_intent.putExtra("token", secret);
						}
						payment_request_intent.putExtra("user-email", mRegisterVendResponse.getConsumerInfo().getEmailId());
						payment_request_intent.putExtra("user-mobile", consumerAppDTO.phoneNo);
						payment_request_intent.putExtra("orientation", 1);
						// The callback object travels in the intent; its listener, set next,
						// forwards any response string to ProcessBillDeskResponse.
						payment_request_intent.putExtra("callback", callBack);
						Timber.v(payment_request_intent.getExtras().toString(), "Payment Request for BillDesk");
						callBack.setCustomObjectListener(new SumoBillDeskDataListener() {
							@Override
							public void onDataLoaded(String response) {
								ProcessBillDeskResponse(response);
							}
						});
						// Request code 1000 tells onActivityResult that the result is a BillDesk
						// response.
						startActivityForResult(payment_request_intent, 1000);
						// When the host is PaymentOptionsActivitySumo, that activity is finished
						// right after BillDesk is launched.
						if(getActivity() instanceof PaymentOptionsActivitySumo){
							getActivity().finish();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	};


	/**
	 * Failure path of the BillDesk token request; it only logs, so the BillDesk screen is not
	 * opened.
	 */
	private final Runnable billDeskUserCardHashFailureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				Timber.v("v");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Requests the token for the user card hash from the given bill URL, signed with the selected
	 * gateway's secret key, and routes the result to the two callbacks above; requireNonNull
	 * throws if the selected id has no map entry.
	 */
	private void GetBillDeskUserCardHash(String usercardhash, String billUrl)
	{
		AppController.GetBillDeskUserCardHash(getActivity(), usercardhash, billUrl, Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getSecretkey(), billDeskUserCardHashSuccessCallback, billDeskUserCardHashFailureCallback);
	}

	/**
	 * Builds a RegisterVendRequest from rechargeAmount and the session and sends it to the server;
	 * a null gateway does nothing. Double.parseDouble throws when rechargeAmount is null or not
	 * numeric.
	 */
	private void GetTransIdAndHash(PaymentGatewayInfo paymentGatewayDetailsSelected)
	{

		if(paymentGatewayDetailsSelected!= null) {
			// Stores the id again so every later handler uses the gateway that was actually
			// registered.
			selectedPaymentGatewayId = paymentGatewayDetailsSelected.getPaymentGatewayId();
			consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
			RegisterVendRequest vendRequest = new RegisterVendRequest();
			vendRequest.setVendAmount(Double.parseDouble(rechargeAmount));
			vendRequest.setPaymentGatewayId(paymentGatewayDetailsSelected.getPaymentGatewayId());
			vendRequest.setMeterNo(consumerAppDTO.meterNo);
			vendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
			vendRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);
			// An empty supply type defaults to Electricity; any other text must match an
			// ApiEnums.SupplyType name, or valueOf throws IllegalArgumentException.
			vendRequest.setSupplyType(Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
			vendRequest.setPhoneNo(consumerAppDTO.phoneNo);
			// Kept in a static field so registerVendSuccessCallback can record it with the
			// response.
			mRegisterVendRequest = vendRequest;
			AppController.RegisterVendRequest(getActivity(), vendRequest, registerVendSuccessCallback, registerVendFailureCallback);
		}
	}

	/**
	 * Used as the dialog callback when the server cannot tell a vend's status.
	 */
	private final Runnable moveToPreviousFragmentCallback = new Runnable() {
		@Override
		public void run() {
			Cancel();
		}
	};


	/**
	 * Inflates the screen with the chooser hidden. Arguments carrying a BillDesk response go
	 * straight to ProcessBillDeskResponse; otherwise the gateway list is built and the Pay and
	 * radio listeners are attached.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_payment_options_sumo, container, false);
		final TextView textCurrency = (TextView) rootView.findViewById(R.id.tvCurrency);
		final TextView textAmount = (TextView) rootView.findViewById(R.id.tvAmount);
		final TextView textHeader = rootView.findViewById(R.id.text_header);
		cvPreviousTrans = rootView.findViewById(R.id.card_view_trans_info);
		radioGroupPG = rootView.findViewById(R.id.radioGroupPG);
		buttonPay = (Button) rootView.findViewById(R.id.btnPay);
		textToken =  rootView.findViewById(R.id.text_token);
		textStatus = rootView.findViewById(R.id.text_status);
		textMerchantTransId = rootView.findViewById(R.id.text_txn_id);
		textIssueDate = rootView.findViewById(R.id.text_issue_date);
		textMeterCreditAmount = rootView.findViewById(R.id.text_meter_credit_amt);
		TextView linkCancel = (TextView) rootView.findViewById(R.id.link_cancel);

		// Hidden until ShowAvailablePaymentType knows how many gateways exist, or the server
		// reports the state of an earlier vend.
		radioGroupPG.setVisibility(View.GONE);
		buttonPay.setVisibility(View.GONE);
		cvPreviousTrans.setVisibility(View.GONE);

		// RECHARGE_AMOUNT is required; requireNonNull throws when the fragment has no arguments.
		rechargeAmount = Objects.requireNonNull(getArguments()).getString("RECHARGE_AMOUNT");
		if (!(Shared.isNullOrEmpty(rechargeAmount))) {
			textAmount.setText(rechargeAmount);
		}
		Bundle bundle = getArguments();
		// Also stores the arguments statically and re-reads rechargeAmount and connectedDeviceName
		// from them.
		setBundle(bundle);

		// In this branch no gateway list is built and no Pay or radio listener is attached.
		if(bundle!=null && bundle.getString("BILLDESK_PAYMENT_RESPONSE")!=null){
			ProcessBillDeskResponse(bundle.getString("BILLDESK_PAYMENT_RESPONSE"));
		}
		else {
			// With no logged-in user, decryptedPaymentGatewayDetails keeps its previous value
			// (null on first creation); Gson returns null for a null string, so
			// ShowAvailablePaymentType then does nothing.
			if (BaseSessionActivity.getLoggedInUserInfo() != null) {
				consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
				textCurrency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
				decryptedPaymentGatewayDetails = consumerAppDTO.paymentGatewayDetails;
				ApiEnums.SupplyType supplyType = Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
				// Only Gas and Electricity recolour the Pay button and header; any other supply
				// type keeps the layout colours.
				switch (supplyType) {
					case Gas:
						buttonPay.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
						textHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.ux_g));
						break;
					case Electricity:
						buttonPay.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
						textHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.ux_e));
						break;
				}
			}
			// Runs before the radio listener below is attached, which is why
			// ShowAvailablePaymentType sets the selected id and type itself for the first gateway.
			ShowAvailablePaymentType(decryptedPaymentGatewayDetails);


			buttonPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Registers a vend for whichever gateway is selected; an id with no map entry
					// gives null, and GetTransIdAndHash then does nothing.
					GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
				}
			});
			radioGroupPG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// checkedId equals the gateway id given in AddPaymentGatewayRadioButton, so
					// the same id keys the map lookup.
					RadioButton checkedRadioButton = radioGroupPG.findViewById(checkedId);
					int id = checkedRadioButton.getId();
					selectedPaymentGatewayId = id;
					selectedPgType = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(id)).getType();
				}
			});
		}

		// The cancel link is wired in both branches above.
		linkCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Cancel();
			}
		});

		return rootView;
	}

	/**
	 * Runs after the server registers the vend: it stores the response and records a local payment
	 * row on the UI thread, then picks a launcher.
	 */
	private final IAnonymousCallback<Void, RegisterVendResponse> registerVendSuccessCallback = new IAnonymousCallback<Void, RegisterVendResponse>() {
		@Override
		public Void execute(final RegisterVendResponse response) {
			try {
				Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRegisterVendResponse = response;
						// The local payment row that a cancel at the gateway marks for the background cancel.
						AppController.InsertPaymentRequest(response, mRegisterVendRequest);
						// A MobileWebView interface type takes priority over the gateway type; a
						// type that is neither BillDesk nor PayU launches nothing.
						if(mRegisterVendResponse.getTransactionInfo().getPGInterfaceType() == ApiEnums.PaymentGatewayInterfaceType.MobileWebView.getValue()){
							// Posted through mHandler, so the launch runs as a separate message
							// after this UI-thread task finishes.
							mHandler.post(webViewPaymentProcess);
						}else
						{
							if(selectedPgType == Enums.PaymentGatewayType.BillDesk.getValue()){
								mHandler.post(InitiateBillDeskProcess);
							}
							else if(selectedPgType == Enums.PaymentGatewayType.PayU.getValue()){
								mHandler.post(InitiatePayUProcess);
							}
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	};

	/**
	 * Passes the server's transaction values to PGWebViewActivity under request code 1004. On any
	 * exception, MoveToPreviousFragment() navigates only when exactly one gateway is configured.
	 */
	final Runnable webViewPaymentProcess = new Runnable() {
		@Override
		public void run() {
			try {
				// Both statics must be set first; otherwise nothing is launched.
				if (mRegisterVendResponse != null && consumerAppDTO != null) {
					Intent intent = new Intent(getActivity(), PGWebViewActivity.class);
					intent.putExtra("access_code", mRegisterVendResponse.getTransactionInfo().getMerchantAccessKey());
					intent.putExtra("merchant_id", mRegisterVendResponse.getTransactionInfo().getAuthId());
					intent.putExtra("order_id", mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
					intent.putExtra("amount", mRegisterVendResponse.getTransactionInfo().getGatewayVendAmount());
					intent.putExtra("redirect_url", mRegisterVendResponse.getTransactionInfo().getSuccessUrl());
					intent.putExtra("cancel_url", mRegisterVendResponse.getTransactionInfo().getFailureUrl());
					intent.putExtra("enc_val", mRegisterVendResponse.getTransactionInfo().getRequestSignature());
					intent.putExtra("BillUrl", mRegisterVendResponse.getTransactionInfo().getBillUrl());
					startActivityForResult(intent, 1004);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MoveToPreviousFragment();
			}
		}

	};

	/**
	 * Maps the registration response and session onto PayU's PaymentParams, PayuConfig and
	 * PayuHashes and opens PayUBaseActivity under request code 100.
	 */
	private final Runnable InitiatePayUProcess = new Runnable() {
		@Override
		public void run() {
			try {
				if (mRegisterVendResponse != null && consumerAppDTO != null) {

					// User credentials take the form "accessKey:email", e.g. KEY and EMAIL give
					// "KEY:EMAIL".
					String preferences = mRegisterVendResponse.getTransactionInfo().getMerchantAccessKey() + ":" + mRegisterVendResponse.getConsumerInfo().getEmailId();
					Payu.setInstance(getActivity());
					mPaymentParams = new PaymentParams();
					mPaymentParams.setKey(mRegisterVendResponse.getTransactionInfo().getMerchantAccessKey());
					mPaymentParams.setAmount(mRegisterVendResponse.getTransactionInfo().getGatewayVendAmount());
					mPaymentParams.setProductInfo("NA");
					mPaymentParams.setFirstName(mRegisterVendResponse.getConsumerInfo().getFirstName());
					mPaymentParams.setEmail(mRegisterVendResponse.getConsumerInfo().getEmailId());
					mPaymentParams.setPhone(consumerAppDTO.phoneNo);
					mPaymentParams.setSurl(mRegisterVendResponse.getTransactionInfo().getSuccessUrl());
					mPaymentParams.setFurl(mRegisterVendResponse.getTransactionInfo().getFailureUrl());
					mPaymentParams.setNotifyURL(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());
					mPaymentParams.setUdf1(mRegisterVendResponse.getTransactionInfo().getUdf1());
					mPaymentParams.setUdf2(mRegisterVendResponse.getTransactionInfo().getUdf2());
					mPaymentParams.setUdf3(mRegisterVendResponse.getTransactionInfo().getUdf3());
					mPaymentParams.setUdf4(mRegisterVendResponse.getTransactionInfo().getUdf4());
					mPaymentParams.setUdf5(mRegisterVendResponse.getTransactionInfo().getUdf5());
					mPaymentParams.setTxnId(mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
					mPaymentParams.setUserCredentials(preferences);

					payuConfig = new PayuConfig();
					// An environment of SANDBOX in any letter case selects setEnvironment(2);
					// every other value selects 0. A null environment throws, and the catch below
					// falls back to MoveToPreviousFragment().
					String payuEnvironment = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getEnvironment();
					if(payuEnvironment.equalsIgnoreCase("SANDBOX")) {
						payuConfig.setEnvironment(2);
					}else {
						payuConfig.setEnvironment(0);
					}

					// Every PayU hash is taken ready-made from the registration response; none are
					// computed on the device.
					payuHashes = new PayuHashes();
					payuHashes.setPaymentHash(mRegisterVendResponse.getTransactionInfo().getRequestSignature());
					payuHashes.setVasForMobileSdkHash(mRegisterVendResponse.getTransactionInfo().getVasMobileSdkHash());
					payuHashes.setPaymentRelatedDetailsForMobileSdkHash(mRegisterVendResponse.getTransactionInfo().getPaymentDetailsForMobileSdkHash());
					payuHashes.setDeleteCardHash(mRegisterVendResponse.getTransactionInfo().getDeleteUserCardHash());
					payuHashes.setStoredCardsHash(mRegisterVendResponse.getTransactionInfo().getUserCardsHash());
					payuHashes.setEditCardHash(mRegisterVendResponse.getTransactionInfo().getEditUserCardHash());
					payuHashes.setSaveCardHash(mRegisterVendResponse.getTransactionInfo().getSaveUserCardHash());
					payuHashes.setDeleteStoreCardCvv(mRegisterVendResponse.getTransactionInfo().getDeleteUserCardCVVHash());


					// Request code 100 tells onActivityResult that the result carries a PayU
					// response.
					Intent intent = new Intent(getActivity(), PayUBaseActivity.class);
					intent.putExtra("payuConfig", payuConfig);
					intent.putExtra("payment_params", mPaymentParams);
					intent.putExtra("payu_hashes", payuHashes);
					startActivityForResult(intent, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MoveToPreviousFragment();
			}
		}

	};

	/**
	 * Starts BillDesk. The card token is fetched only when the selected gateway's environment is
	 * "production" in any case and its bill URL is non-empty; otherwise the success callback is
	 * called directly with "", so BillDesk opens without a token.
	 */
	private final Runnable InitiateBillDeskProcess = new Runnable() {
		@Override
		public void run() {
			try {
				if(mRegisterVendResponse!= null && consumerAppDTO != null){
					// Sent as the user card hash in the BillDesk token request.
					String billDeskUserCardHash  = mRegisterVendResponse.getTransactionInfo().getUserCardsHash();
					String billDeskURL = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getBillUrl();
					String environment = Objects.requireNonNull(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId)).getEnvironment();
					if (environment.toLowerCase().equals("production") && !billDeskURL.isEmpty()) {
						GetBillDeskUserCardHash(billDeskUserCardHash, billDeskURL);
					} else {
						billDeskUserCardHashSuccessCallback.execute("");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				MoveToPreviousFragment();
			}
		}

	};

	/**
	 * Dispatches gateway results by request code: 1000 BillDesk, 100 PayU and 1004 web view.
	 * RESULT_OK with data and a known code builds the status screen. A cancel marks the local row
	 * cancelled and starts the background task. Every other combination, including RESULT_OK with
	 * no data, goes back through MoveToPreviousFragment(false).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Timber.v("onActivityResult : result code : "+resultCode+" request code : "+requestCode);
		// A RESULT_OK with a null intent does not enter here; it falls through to the final else.
		if (intent != null && resultCode == Activity.RESULT_OK) {
			if (requestCode == 1000 || requestCode == 100 || requestCode == 1004) {

				try {
					PaymentParameters parameters = new PaymentParameters();
					Bundle bundle = new Bundle();
					if (requestCode == 1000) {
						// BillDesk results arriving this way take the same parsing path as those
						// delivered through the callback listener.
						String strBillDeskResp = intent.getStringExtra("INTENT_BILL_DESK_STATUS_RESPONSE");
						ProcessBillDeskResponse(strBillDeskResp);
					}else if ( requestCode == 100){
						Gson gson = new Gson();
						String strPayUResponse = intent.getStringExtra("payu_response");
						// The PayU JSON is parsed into SumoPayUResponse; reaching this point marks
						// the payment successful, and response.status is passed on for the status
						// screen to show.
						SumoPayUResponse response =	gson.fromJson(strPayUResponse, SumoPayUResponse.class);
						isPaymentSuccessful = true;
						parameters.setPaymentMode(Shared.getPaymentMode(response.mode));
						parameters.setStatus(response.status);
						parameters.setOrderID(Long.toString(response.id));
						parameters.setBankRefNo(response.bank_ref_no);
						parameters.setTransactionID(response.txnid);
						// The amount comes from the registration response rather than from the
						// PayU response.
						parameters.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
						parameters.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
						parameters.setPgID(selectedPgType);
						parameters.setPaymentGatewayId(selectedPaymentGatewayId);
						parameters.setKNumber(consumerAppDTO.servicePointNumber);
						parameters.setAppVersion(Shared.getAppVersionName());
						parameters.setConnectedDeviceName(connectedDeviceName);
						parameters.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());
						// The status fragment receives the parameters and the registration date.
						Fragment fragment = new SumoPaymentStatusFragment();
						bundle.putSerializable(ARG_PAYMENT_PARAMETERS, parameters);
						bundle.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());
						if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString())) {
							bundle.putString("PG_RESPONSE", strPayUResponse);
						}
						fragment.setArguments(bundle);
						FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager()
								.beginTransaction();
						fragmentTransaction.replace(R.id.online_container, fragment);
						// commitAllowingStateLoss keeps the commit from throwing when the activity
						// has already saved its state by the time the result arrives.
						fragmentTransaction.commitAllowingStateLoss();
					} else if ( requestCode == 1004){

						// The web view returns the status text, order id, bank reference and
						// payment mode as extras.
						String strPGResponse = intent.getStringExtra("INTENT_PAYMENT_STATUS_RESPONSE");
						String orderID = intent.getStringExtra("order_id");
						String bankRefNo = intent.getStringExtra("bankrefnumber");
						String mode = intent.getStringExtra("payment_mode");
						parameters.setBankRefNo(bankRefNo);
						parameters.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
						parameters.setStatus(strPGResponse);
						parameters.setOrderID(orderID);
						parameters.setPaymentMode(Shared.getPaymentMode(mode));
						// Unlike the PayU path, the transaction id comes from the registration
						// response.
						parameters.setTransactionID(mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
						parameters.setPgID(selectedPgType);
						parameters.setPaymentGatewayId(selectedPaymentGatewayId);
						parameters.setKNumber(consumerAppDTO.servicePointNumber);
						parameters.setAppVersion(Shared.getAppVersionName());
						parameters.setConnectedDeviceName(connectedDeviceName);
						parameters.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());
						parameters.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
						Fragment fragment = new SumoPaymentStatusFragment();
						bundle.putSerializable(ARG_PAYMENT_PARAMETERS, parameters);
						bundle.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());

						if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString())) {
							bundle.putString("PG_RESPONSE", strPGResponse);
						}
						fragment.setArguments(bundle);
						Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.online_container, fragment).commitAllowingStateLoss();
					}


				} catch (Exception e) {
					// Any failure while building the status screen counts as failed even if
					// isPaymentSuccessful was already set.
					isException = true;
					MoveToPreviousFragment(false);
					Timber.e(e, "Get result from Payment Gateway");
				}
			} else {
				// RESULT_OK with data but an unknown request code is treated as a failed payment.
				MoveToPreviousFragment(false);
			}
		} else if (resultCode == Activity.RESULT_CANCELED){
			// Marks the local payment row created by registerVendSuccessCallback as cancelled by
			// the user.
			UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState.PaymentCancelledByUser);
			// The background task cancels the user-cancelled vend on the server, so a new one can be registered.
			new ConsumerBackgroundTask().execute();
			MoveToPreviousFragment(false);
		}
		else {
			// Any result code other than OK or CANCELED is treated as a failed payment.
			MoveToPreviousFragment(false);
		}
	}

	/**
	 * Forwards the URI to the listener when one is set.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Updates the local history row keyed by the registered merchant transaction id, with token
	 * "--NA--" and online gateway mode; without a registration response it does nothing.
	 */
	private void UpdatePaymentRequestInLocalDB(ApiEnums.MobileAppVendJobState paymentCancelledByUser)
	{
		if(mRegisterVendResponse!=null){
			Timber.v("Updating txn id : "+mRegisterVendResponse.getTransactionInfo().getMerchantTransId() + " status to : "+paymentCancelledByUser.toString());
			AppController.UpdatePaymentTransactionHistory(mRegisterVendResponse.getTransactionInfo().getMerchantTransId(), "--NA--",paymentCancelledByUser, ApiEnums.TransactionPaymentMode.Online_PaymentGateway);
		}
	}

	/**
	 * Parses a pipe-separated BillDesk response. Index 14 is checked, and indexes 1, 2 and 3
	 * become the transaction id, order id and bank reference. For a response whose fields are
	 * x|T1|O1|B1 followed by fields up to 0300 at index 14, the status screen shows transaction
	 * T1, order O1 and bank reference B1.
	 */
	private void ProcessBillDeskResponse(String strBillDeskResp){
		if(strBillDeskResp != null && !strBillDeskResp.isEmpty()) {
			try {
				strBillDeskResp.lastIndexOf(124);
				// split takes a regex, so the pipe is escaped; it also drops trailing empty
				// fields, so a response cut short before index 14 fails the length check.
				String[] authStatusSplit = strBillDeskResp.split("\\|");
				// index 14 is the auth status; only 0300 is a successful payment
				if (authStatusSplit.length <= 14 || !authStatusSplit[14].equalsIgnoreCase("0300")) {
					// Failures here use the guarded dialog variant.
					MoveToPreviousFragment(true);
					return;
				}
				// The status is fixed to "Success" below, because only 0300 reaches this point.
				PaymentParameters parameters = new PaymentParameters();
				isPaymentSuccessful = true;
				parameters.setPaymentMode(Shared.getPaymentMode(""));
				parameters.setTransactionAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
				parameters.setCurrencyDesc(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
				// The array indexes assume BillDesk's field order; index 14 has already been
				// checked, so these lower indexes exist.
				parameters.setOrderID(authStatusSplit[2]);
				parameters.setBankRefNo(authStatusSplit[3]);
				parameters.setTransactionID(authStatusSplit[1]);
				parameters.setPgID(selectedPgType);
				parameters.setPaymentGatewayId(selectedPaymentGatewayId);
				parameters.setKNumber(consumerAppDTO.servicePointNumber);
				parameters.setAppVersion(Shared.getAppVersionName());
				parameters.setConnectedDeviceName(connectedDeviceName);
				parameters.setStatus("Success");
				parameters.setNotifyUrl(mRegisterVendResponse.getTransactionInfo().getNotifyUrl());
				Timber.v(strBillDeskResp, "Payment Response from BillDesk");

				Fragment fragment = new SumoPaymentStatusFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable(ARG_PAYMENT_PARAMETERS, parameters);
				bundle.putString("reg_date", mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());
				if (!"production".equalsIgnoreCase(Enums.BuildFlavor.production.toString())) {
					bundle.putString("PG_RESPONSE", strBillDeskResp);
				}
				fragment.setArguments(bundle);

				FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.online_container, fragment);
				fragmentTransaction.commitAllowingStateLoss();

			} catch (Exception ex) {
				Timber.e(ex);
				MoveToPreviousFragment(true);
			}
		}
		else{
			// A null or empty response is treated as a failed payment.
			MoveToPreviousFragment(true);
		}
	}


	/**
	 * Drops the listener so onButtonPressed does nothing after detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	/**
	 * Replaces the gateway map; a later ShowAvailablePaymentType that parses a non-empty list
	 * overwrites it.
	 */
	public void setPaymentGatewayDictionary(Map<Integer, PaymentGatewayInfo> paymentGatewayDictionaryResponse)
	{
		paymentGatewayDetailsDictionary = paymentGatewayDictionaryResponse;
	}


	/**
	 * Parses the gateway JSON, adds one radio button per distinct gateway id and preselects the
	 * first list entry. A single list entry is registered at once with the controls left hidden;
	 * otherwise the chooser is shown. A null or empty list leaves the map unchanged and everything
	 * hidden.
	 */
	private void ShowAvailablePaymentType(String decryptedPaymentGatewayDetails)
	{
		Gson gson = new Gson();

		// A null or empty string gives null from Gson, so the size check below skips everything.
		List<PaymentGatewayInfo> userPGDetailsList = (gson.fromJson(decryptedPaymentGatewayDetails, new TypeToken<List<PaymentGatewayInfo>>() {}.getType()));

		if (userPGDetailsList != null && userPGDetailsList.size() > 0) {
			paymentGatewayDetailsDictionary = new HashMap<>();
			for (int i = 0; i < userPGDetailsList.size(); i++) {
				// If two entries share a gateway id, the first one wins and later duplicates get
				// no radio button.
				boolean isInSelectedModePG = !(paymentGatewayDetailsDictionary.containsKey(userPGDetailsList.get(i).getPaymentGatewayId()));
				if(isInSelectedModePG){
					paymentGatewayDetailsDictionary.put(userPGDetailsList.get(i).getPaymentGatewayId(), userPGDetailsList.get(i));
					radioGroupPG.addView(AddPaymentGatewayRadioButton(Objects.requireNonNull(paymentGatewayDetailsDictionary.get(userPGDetailsList.get(i).getPaymentGatewayId())).getDisplayText(), Objects.requireNonNull(paymentGatewayDetailsDictionary.get(userPGDetailsList.get(i).getPaymentGatewayId())).getPaymentGatewayId()));
					// The map is empty at index 0, so the first list entry is always added and
					// becomes the default selection.
					if(i == 0)
					{
						selectedPgType = userPGDetailsList.get(i).getType();
						selectedPaymentGatewayId = userPGDetailsList.get(i).getPaymentGatewayId();
					}
				}
			}

			// The radio listener is attached only after this method returns, so this check does
			// not update the selection fields; they were set directly above.
			if (radioGroupPG.getChildCount() > 0 && radioGroupPG.getChildAt(0) != null) {
				((RadioButton) radioGroupPG.getChildAt(0)).setChecked(true);
			}

			// If there is only one PG available
			if(userPGDetailsList.size() == 1){
				// The check counts list entries, not distinct ids, so two entries with the same id
				// still show the chooser, with one button.
				GetTransIdAndHash(paymentGatewayDetailsDictionary.get(selectedPaymentGatewayId));
			}
			else{
				// The user must pick a gateway and press Pay before any vend is registered.
				radioGroupPG.setVisibility(View.VISIBLE);
				buttonPay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the payment-failed dialog and finishes a PaymentOptionsActivitySumo host. With true
	 * and the static guard unset, finishing is handed to the dialog as its callback. Otherwise the
	 * dialog is shown and the host is finished straight away.
	 */
	private void MoveToPreviousFragment(boolean isShowDialog)
	{
		final Runnable moveToPrevious = new Runnable() {
			@Override
			public void run() {
				if(getActivity() instanceof PaymentOptionsActivitySumo){
					getActivity().finish();
				}
			}
		};


		// The guard is static, so after one guarded dialog, later calls with true take the
		// immediate-finish branch.
		if(isShowDialog && isPaymentFailedDialogDisplayed == false)
		{
			isPaymentFailedDialogDisplayed = true;
			Shared.showAlertDialog(getActivity(), getString(R.string.payment_failed), moveToPrevious);
		}
		else
		{
			// Here moveToPrevious is given to the dialog and also run at once.
			Shared.showAlertDialog(getActivity(), getString(R.string.payment_failed), moveToPrevious);
			moveToPrevious.run();
		}
	}

	/**
	 * Returns to token entry only when exactly one gateway is mapped and the payment either did
	 * not succeed or failed while building the status screen; in every other case the screen is
	 * left as it is.
	 */
	private void MoveToPreviousFragment()
	{
		// Counts distinct mapped ids, not the list entries that ShowAvailablePaymentType counts.
		if(paymentGatewayDetailsDictionary != null && paymentGatewayDetailsDictionary.size() == 1 && (!isPaymentSuccessful || isException)) {
			FragmentManager fragmentManager = getFragmentManager();
			ConsumerEnterTokenFragment fragment = ConsumerEnterTokenFragment.newInstance();
			Objects.requireNonNull(fragmentManager).beginTransaction().replace(R.id.online_container, fragment, "dialog").commit();
		}
	}

	/**
	 * Fills the earlier-transaction card from the server's last incomplete vend and then shows the
	 * chooser without registering a new vend.
	 */
	private void ShowPreviousTransInfo(CheckAppIncompleteVendResponse response, String status){
		cvPreviousTrans.setVisibility(View.VISIBLE);

		// Tokens starting with "XX" are shown as received; all others go through
		// Utils.getDisplayToken.
		if(response.getLastIncompleteVendInfo().UtrnCode.startsWith("XX")){
			textToken.setText(response.getLastIncompleteVendInfo().UtrnCode);
		}else {
			textToken.setText(Utils.getDisplayToken(response.getLastIncompleteVendInfo().UtrnCode));
		}
		textStatus.setText(status);

		if(response.getLastIncompleteVendInfo().MerchantTransId != null && !response.getLastIncompleteVendInfo().MerchantTransId.isEmpty()){
			textMerchantTransId.setText(response.getLastIncompleteVendInfo().MerchantTransId);
		}

		// Falls back to "Rupees" when the session has no high currency symbol.
		String currency = "Rupees";
		if(consumerAppDTO != null && consumerAppDTO.highCurrencySymbol !=null && !consumerAppDTO.highCurrencySymbol.isEmpty()){
			currency = consumerAppDTO.highCurrencySymbol;
		}

		// For an amount of 250.5 and no symbol, the text reads "(Rupees) 250.5"; toPlainString
		// avoids exponent notation.
		textMeterCreditAmount.setText(MessageFormat.format("({0}) {1}",currency,BigDecimal.valueOf(response.getLastIncompleteVendInfo().MeterCreditAmount).toPlainString()));

		if(response.getLastIncompleteVendInfo().ProcessDate!= null) {
			textIssueDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(response.getLastIncompleteVendInfo().ProcessDate));
		}

		// false only restores the controls, so the user decides whether to pay again.
		ContinueRegisterRequest(false);
	}

	/**
	 * Handles registration failures. An incomplete transaction offers a server check; a request
	 * already in progress offers to record it and open token history. Cancelling either dialog
	 * returns to token entry. A null response or return code calls MoveToPreviousFragment(), and
	 * any other return code does nothing.
	 */
	private final IAnonymousCallback<Void, RegisterVendResponse> registerVendFailureCallback = new IAnonymousCallback<Void, RegisterVendResponse>() {
		@Override
		public Void execute(final RegisterVendResponse response) {
			try {
				// Both handled branches hide the chooser first, so it stays hidden until a later
				// step calls ContinueRegisterRequest.
				if(response != null && response.getReturnCode() != null){
					if(response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found){
						buttonPay.setVisibility(View.GONE);
						radioGroupPG.setVisibility(View.GONE);
						// "Check now" runs the incomplete-vend check with the two check callbacks
						// below; cancel returns to token entry.
						Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_found), getString(R.string.check_now), getString(R.string.cancel), true, false, new Runnable() {
							@Override
							public void run() {
								AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
							}
						}, new Runnable() {
							@Override
							public void run() {
								Cancel();
							}
						});
					}
					else if(response.getReturnCode() == ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress){
						// This branch stores the server's record of the vend already in progress
						// instead of checking again.
						buttonPay.setVisibility(View.GONE);
						radioGroupPG.setVisibility(View.GONE);
						Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_found), getString(R.string.check_now), getString(R.string.cancel), true, false, new Runnable() {
							@Override
							public void run() {
								checkPreviousVendStatus(response);
							}
						}, new Runnable() {
							@Override
							public void run() {
								Cancel();
							}
						});
					}
				}
				else {
					// Without a return code, the single-gateway rule in MoveToPreviousFragment()
					// decides whether to leave this screen.
					MoveToPreviousFragment();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	};

	/**
	 * Copies the transaction carried by the failure response into a local PaymentTransactionTable
	 * row, with token "--NA--" and the current date as last update, then opens token history for
	 * the session's supply type.
	 */
	private void checkPreviousVendStatus(RegisterVendResponse mRegisterVendResponse) {
		PaymentTransactionTable paymentRequest = new PaymentTransactionTable();
		String currentDate = Utils.getCurrentDate();
		paymentRequest.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
		paymentRequest.setToken("--NA--");
		paymentRequest.setMerchantTransId(mRegisterVendResponse.getTransactionInfo().getMerchantTransId());
		paymentRequest.setVendAmount(mRegisterVendResponse.getTransactionInfo().getRequestVendAmount());
		// The row status is the response's XStatusCode.
		paymentRequest.setStatus(mRegisterVendResponse.XStatusCode);
		paymentRequest.setRequestDate(mRegisterVendResponse.getTransactionInfo().getPaymentRegistrationDate());
		paymentRequest.setLastUpdatedDate(currentDate);
		paymentRequest.setPaymentGatewayId(mRegisterVendResponse.getTransactionInfo().getPaymentGatewayId());
		if(mRegisterVendResponse.getTransactionInfo().getPaymentMode() != null){
			paymentRequest.setPaymentMode(mRegisterVendResponse.getTransactionInfo().getPaymentMode().getValue());
		}
		// Insert-or-replace, so a row already stored for this transaction is overwritten rather
		// than duplicated.
		AppController.InsertOrReplacePaymentRequest(paymentRequest);

		ApiEnums.SupplyType supplyType = getSupplyType();
		// No supply type, or one that cannot be parsed, skips the redirect and leaves this screen
		// showing.
		if(supplyType != null) {
			Shared.RedirectToTokenHistoryFragment(getActivity(), supplyType);
		}
	}


	// Checking for any other incomplete transactions
	private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
		// Reacts to the server's incomplete-vend check: it reports or shows the earlier vend,
		// re-enables paying (registering again for some codes) or shows a message. A null response
		// or return code calls MoveToPreviousFragment().
		@Override
		public Void execute(final CheckAppIncompleteVendResponse response) {
			try {
				if(response != null && response.getReturnCode() != null){
					switch (response.getReturnCode()) {
						case Success:
							// A Success code without vend info changes nothing, so the chooser
							// stays hidden.
							if(response.getLastIncompleteVendInfo() != null){
								// Vends from web, batch or RNSP sources have already completed, so
								// the controls return without registering.
								switch(response.getLastIncompleteVendInfo().VendSource)
								{
									case Web:
									case BatchVend:
									case RnspVend:
										Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
										ContinueRegisterRequest(false);
										break;

									// Only the four statuses listed fill the card; any other
									// status leaves the screen unchanged with the chooser hidden.
									case ConsumerMobileApp:
										// Each listed status shows the card with its own label,
										// and ShowPreviousTransInfo then restores the controls.
										switch (response.getLastIncompleteVendInfo().Status) {
											case Success:
											case Success_AutoRetry:
												ShowPreviousTransInfo(response,getString(R.string.success));
												break;
											case PaymentConfirmationPending:
												ShowPreviousTransInfo(response,getString(R.string.payment_confirmation_pending));
												break;
											case Success_PaymentConfirmed:
												ShowPreviousTransInfo(response,getString(R.string.payment_confirmed));
												break;
											case Cancelled:
												ShowPreviousTransInfo(response,getString(R.string.trans_cancelled));
												break;
										}
										break;
								}
							}
							break;

						// When the status cannot be determined, the dialog's callback returns to
						// token entry.
						case TXN_Status_Unknown_In_MSE:
						case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
							Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown), moveToPreviousFragmentCallback);
							break;
						// Both of these codes register a new vend at once for the selected
						// gateway, after the message is shown.
						case TXN_Vend_Request_Completed_No_UtrnCode:
							Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn));
							ContinueRegisterRequest(true);
							break;
						case TXN_Vend_No_Incomplete_Transaction_Found:
							Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans));
							ContinueRegisterRequest(true);
							break;
						// Other codes only show the text mapped from XStatusCode; the chooser
						// stays hidden.
						default:
							Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
							break;
					}
				}
				else {
					// Without a return code, the single-gateway rule in MoveToPreviousFragment()
					// decides whether to leave.
					MoveToPreviousFragment();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	};

	/**
	 * A failed check request falls back to the same single-gateway rule.
	 */
	private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
		@Override
		public void run() {
			MoveToPreviousFragment();
		}
	};

	/**
	 * Implemented by a host that wants URIs passed through onButtonPressed.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}


	/**
	 * Reads the session's supply type. It returns null when there is no session, no value, or a
	 * name that valueOf rejects, because the exception is caught.
	 */
	private ApiEnums.SupplyType getSupplyType() {
		try {
			ApiEnums.SupplyType supplyType = null;
			if (BaseSessionActivity.getLoggedInUserInfo() != null &&
					BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null) {
				String supplyTypeValue = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
				// An empty value stays null here, unlike the Electricity default used elsewhere in
				// this class.
				if (!Shared.isNullOrEmpty(supplyTypeValue))
					supplyType = ApiEnums.SupplyType.valueOf(supplyTypeValue);
			}
			return supplyType;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Stores the arguments statically first, then copies the amount and device name from them.
	 */
	private void setBundle(Bundle bundle)
	{
		argBundle = bundle;
		setBundleValue(argBundle);
	}

	/**
	 * Static, so it returns the arguments of whichever instance last created its view, or null
	 * before any has.
	 */
	public static Bundle getBundle()
	{
		return argBundle;
	}

	/**
	 * A null bundle leaves both fields unchanged; a missing key sets the field to null.
	 */
	private void setBundleValue(Bundle bundle)
	{
		if(bundle!=null){
			rechargeAmount = bundle.getString("RECHARGE_AMOUNT");
			connectedDeviceName = bundle.getString("connectedDeviceName");
		}
	}


}
