/*
 * Shows the outcome of an online payment and turns it into a meter token, then lets the user send
 * that token to the meter. onCreateView reads the payment parameters and the registration date
 * from the arguments, fills the payment fields, loads retry settings and, after a delay, calls
 * getNewVend, which builds one MobileAppVendRequest and posts it through AppController.
 * getNewVendSuccessCallback branches on the return code: pending codes schedule retryGetNewVend
 * with the same request up to a cap, Success shows the amounts, stores the token and wires the two
 * transfer buttons, and other codes show messages. The transfer button runs sendToken, which uses
 * classic Bluetooth or a BLE scan; on BLE, submitToken writes the meter's answer into the
 * RechargeInfoTable row that sendToken built. The fields mobileAppVendRequest,
 * getNewVendRetryAttempt, consumerAppDTO, rechargeInfoTable, mToken and vendingHistoryLog carry
 * state between these asynchronous steps.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.paymentGateway.PaymentParameters;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Objects;

import timber.log.Timber;

/**
 * Expects the arguments "payment_parameters" (a Serializable PaymentParameters) and "reg_date";
 * without arguments onCreateView fails in Objects.requireNonNull.
 */
public class SumoPaymentStatusFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance in the process. getNewVend sets it to true
     * and each constructor call sets it back to false, so onCreateView skips the delayed first
     * vend only when it runs again on an instance whose getNewVend already ran and no new instance
     * was built since.
     */
    private static boolean isGetNewVendCalled = false;
    private PaymentParameters paymentParameters;
    /**
     * Token held between sendToken on the BLE path and submitToken, which sends it once the scan
     * has produced a communication helper.
     */
    private String mToken;
    /**
     * Raw "reg_date" argument, parsed in getNewVend as UTC with the pattern yyyyMMddHHmmssSSS,
     * that is 17 digits from year down to milliseconds.
     */
    private String serverPaymentRegistrationDate;
    private OnFragmentInteractionListener mListener;
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Kept as a field so the cancel action of the scan progress dialog can stop the running scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Plain decimal text of the transaction amount, set by displayPaymentStatus and copied into
     * each recharge row; it stays null when there are no payment parameters.
     */
    private String rechargeAmount;
    /**
     * Set by sendToken; bleScanCallback reads its TransactionID when it asks for a communication
     * helper, so a BLE scan result must arrive after sendToken has run.
     */
    private VendingHistoryLog vendingHistoryLog;
    /**
     * Built by sendToken and then filled and saved by submitToken's onSuccess, which reads it
     * without a null check.
     */
    private RechargeInfoTable rechargeInfoTable;
    /**
     * Number of retries made so far; only retryGetNewVend increments it, after its call to
     * AppController returns, and the pending branch of the success callback compares it with the
     * maximum.
     */
    private int getNewVendRetryAttempt = 0;
    /**
     * These three defaults (15 s first delay, 3 retries, 4 s between retries) hold until
     * getNewVendRetryParameters replaces them from remote config.
     */
    private long FIRST_GET_NEW_VEND_DELAY_IN_SECONDS = 15;
    private long GET_NEW_VEND_MAX_RETRY_ATTEMPTS = 3;
    private long GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS = 4;
    /**
     * Taken from the BLE scan result and passed to SendToken so the helper sends in IHD or meter
     * mode.
     */
    private boolean isIHD = false;
    private TextView textSystemMessage;
    private TextView textErrorMessage;
    private TextView textMeterCreditAmount;
    private TextView textFreeVendAmount;
    private TextView textDebtDeduction;
    private TextView textBankRefNo;
    private TextView textOrderId;
    private TextView textTransactionId;
    private TextView textTransactionAmount;
    private Button btnTransferVend;
    private Button btnDoNotTransferVend;
    private RelativeLayout rlSendToken;
    /**
     * Built once per getNewVend call and reused unchanged by every retry; retryGetNewVend only
     * closes the progress dialog when it is null.
     */
    private MobileAppVendRequest mobileAppVendRequest;
    /**
     * Resets the shared static flag, so a fresh instance always schedules its first vend request
     * in onCreateView.
     */
    public SumoPaymentStatusFragment() {
        isGetNewVendCalled = false;
    }

    /**
     * Called from the dialog action of both incomplete-vend callbacks. With a consumer session it
     * redirects through Shared using the session's supply type; without one it replaces the
     * content of online_container with a token history fragment tagged "dialog".
     */
    private void MoveToPaymentHistoryFragment() {
        if (consumerAppDTO == null) {
            // If reading the session throws, the error is logged, consumerAppDTO stays null and
            // the fragment-replace branch below runs.
            try {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        if (consumerAppDTO != null) {
            // An empty supply type is taken as Electricity. valueOf throws for any other string
            // that is not a SupplyType name, and nothing here catches it.
            ApiEnums.SupplyType supplyType = Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
            Shared.RedirectToTokenHistoryFragment(getActivity(), supplyType);
        } else {
            FragmentManager fm = getFragmentManager();
            ConsumerTokenHistoryFragment fragment = ConsumerTokenHistoryFragment.newInstance();
            assert fm != null;
            fm.beginTransaction().replace(R.id.online_container, fragment, "dialog")
                    .commit();
        }
    }

    /**
     * Shows a test progress message, posts notifyData to the gateway's notify URL through
     * AppController, and 10 seconds later closes the message and runs getNewVend. The gateway type
     * comes from the integer pgID through PaymentGatewayType.valueOf.
     */
    private void callNotifyStub(final String notifyData) {
        Shared.showProgressMessage(getContext(), "[Test] : Waiting for notify");
        Enums.PaymentGatewayType paymentGatewayType = Enums.PaymentGatewayType.valueOf(paymentParameters.getPgID().intValue());
        AppController.CallNotifyStub(getActivity(), paymentGatewayType, notifyData, paymentParameters.getNotifyUrl());
        // A Handler built with no arguments uses the looper of the calling thread, so this and the
        // other postDelayed calls expect to run on the main thread, where the posted code also
        // touches views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.v("Calling getNewVend after postDelayed");
                Shared.dismissProgressMessage(getContext());
                getNewVend();
            }
        }, 10000);
    }

    /**
     * Fills the four payment fields from the payment parameters and keeps the amount text in
     * rechargeAmount for the recharge rows. BigDecimal.valueOf(double).toPlainString avoids
     * exponent notation: 150.0 gives "150.0" and 1.0E7 gives "10000000". The amount field reads as
     * the currency description, a space, then that text.
     */
    private void displayPaymentStatus() {
        if (paymentParameters != null) {
            final String currencySymbol = paymentParameters.getCurrencyDesc();
            rechargeAmount = BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue())
                    .toPlainString();
            textTransactionId.setText(paymentParameters.getMerchantTransactionID());
            textOrderId.setText(paymentParameters.getOrderID());
            textBankRefNo.setText(paymentParameters.getBankRefNo());
            textTransactionAmount.setText(String.format("%s %s", currencySymbol, rechargeAmount));
        }
    }

    /**
     * Marks the vend as requested, then, only when a user is logged in, colours the screen by
     * supply type, fills the request from the payment parameters, records the VendRequestInitiated
     * state and sends the request. With no logged-in user nothing is sent but the flag still reads
     * true. Any exception is logged and ends the method.
     */
    private void getNewVend() {
        try {
            isGetNewVendCalled = true;
            mobileAppVendRequest = new MobileAppVendRequest();
            if (BaseSessionActivity.getLoggedInUserInfo() != null) {
                consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                try {
                    // Errors here, such as an unknown supply type name or a missing activity, are
                    // swallowed so the request is still built; an unknown name throws again when
                    // the request's supply type is set below, and the outer catch then ends the
                    // method before anything is sent.
                    ApiEnums.SupplyType supplyType = Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                    switch (supplyType) {
                        case Electricity:

                            // A fixed colour is applied to the message text, the outlined decline
                            // button and the filled transfer button; the Gas branch does the same
                            // with its own colour and drawable.
                            int colorCodeElec = Color.parseColor("#4B8EAB");
                            textSystemMessage.setTextColor(colorCodeElec);
                            btnDoNotTransferVend.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_e));
                            btnDoNotTransferVend.setTextColor(colorCodeElec);
                            btnTransferVend.setBackgroundColor(colorCodeElec);
                            break;

                        case Gas:
                            int colorCodeGas = Color.parseColor("#DEAE2A");
                            textSystemMessage.setTextColor(colorCodeGas);
                            btnDoNotTransferVend.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_g));
                            btnDoNotTransferVend.setTextColor(colorCodeGas);
                            btnTransferVend.setBackgroundColor(colorCodeGas);
                            break;
                    }

                } catch (Exception ignored) {

                }
                // Without payment parameters the request goes out with none of these fields set,
                // and the history entry is then keyed by a null merchant transaction id.
                if (paymentParameters != null) {
                    mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                    mobileAppVendRequest.setPaymentGatewayId(paymentParameters.getPaymentGatewayId());
                    mobileAppVendRequest.setMerchantTransId(paymentParameters.getMerchantTransactionID());
                    mobileAppVendRequest.setPaymentMode(paymentParameters.getPaymentMode());
                    mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
                    mobileAppVendRequest.setSupplyType(Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    mobileAppVendRequest.setVendAmount(paymentParameters.getTransactionAmount());
                    // The parsed date travels with the request as the payment registration date.
                    Date paymentDate = DateUtil.utcStringToDate(serverPaymentRegistrationDate, "yyyyMMddHHmmssSSS");

                    mobileAppVendRequest.setPaymentRegistrationDate(paymentDate);
                }
                // Records VendRequestInitiated for this merchant transaction before the call, with
                // "--NA--" as the second value; the payment mode falls back to
                // Online_PaymentGateway when there are no payment parameters.
                AppController.UpdatePaymentTransactionHistory(mobileAppVendRequest.getMerchantTransId(), "--NA--",
                        ApiEnums.MobileAppVendJobState.VendRequestInitiated, paymentParameters != null ? paymentParameters.getPaymentMode() : ApiEnums.TransactionPaymentMode.Online_PaymentGateway);
                Timber.v("GetNewVend from SumoPaymentStatusFragment");
                // Success goes to getNewVendSuccessCallback and failure to
                // getNewVendFailureCallback; the text shown while waiting is
                // progress_vend_request.
                AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, Objects.requireNonNull(getContext()).getString(R.string.progress_vend_request), false);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Must run before onCreateView schedules the first call, because that delay is read from
     * FIRST_GET_NEW_VEND_DELAY_IN_SECONDS. Remote Config's getLong returns 0 for a key with no
     * value, so a missing key gives zero retries or no first delay. The keys are read one after
     * another, so an exception part way through keeps the values already read.
     */
    private void getNewVendRetryParameters() {
        FirebaseRemoteConfig firebaseRemoteConfig = BaseSessionActivity.GetFirebaseRemoteConfigObject();
        if (firebaseRemoteConfig != null) {
            try {
                GET_NEW_VEND_MAX_RETRY_ATTEMPTS = firebaseRemoteConfig.getLong("GET_NEW_VEND_MAX_RETRY_ATTEMPTS");
                GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS = firebaseRemoteConfig.getLong("GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS");
                FIRST_GET_NEW_VEND_DELAY_IN_SECONDS = firebaseRemoteConfig.getLong("FIRST_GET_NEW_VEND_DELAY_IN_SECONDS");
                Timber.v("Reading params from remote config");
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else {
            Timber.v("Reading params from constant");
        }
        Timber.v("GET_NEW_VEND_MAX_RETRY_ATTEMPTS : %s", GET_NEW_VEND_MAX_RETRY_ATTEMPTS);
        Timber.v("GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS : %s", GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS);
        Timber.v("FIRST_GET_NEW_VEND_DELAY_IN_SECONDS : %s", FIRST_GET_NEW_VEND_DELAY_IN_SECONDS);
    }

    /**
     * Saves the vend response as an Online token for the active app registration, with that
     * registration's display currency symbol; it is called as soon as a vend succeeds, before the
     * user chooses whether to transfer.
     */
    private void insertTokenInfo(final VendingHistoryLog vendResponse){
        final long appRegistrationID = AppController.GetActiveAppRegistrationID();
        final String displayVendCurrencySymbol = Shared.getDisplayVendCurrencySymbol(appRegistrationID);
        Shared.InsertTokenInfo(vendResponse, appRegistrationID, displayVendCurrencySymbol, Enums.TokenSource.Online, null);
    }

    /**
     * @return A new instance of fragment SumoPaymentStatusFragment.
     */
    public static SumoPaymentStatusFragment newInstance() {
        return new SumoPaymentStatusFragment();
    }

    /**
     * Sends the same request again. Trace with the default limit of 3: the first call and retries
     * at counts 0 and 1 report pending, the retry at count 2 shows progress_vend_long_request, the
     * count becomes 3, and the next pending reply ends in an alert, so there are four calls 4 s
     * apart. If GetNewVend throws, the counter is not incremented.
     */
    private void retryGetNewVend() {
        if (mobileAppVendRequest != null) {
            try {
                Timber.v("GetNewVend retry from SumoPaymentStatusFragment");
                String vendRetryMessage = null;
                if (getNewVendRetryAttempt == 2) {
                    vendRetryMessage = getString(R.string.progress_vend_long_request);
                }
                AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, vendRetryMessage, false);
                getNewVendRetryAttempt += 1;
            } catch (Exception ex) {
                Timber.e(ex);
            }
        } else  {
            Shared.dismissProgressMessage(getContext());
        }
    }

    /**
     * Passes the uri to the listener only while one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * After a 1-second delay, keeps the vend response and builds a Pending recharge row with a
     * token counter of 0, isClear 0 and the current receive time. Classic Bluetooth with a stored
     * MAC connects through BluetoothCommunicationHelper and reports to tokenTransferCallback.
     * Without a MAC the row is saved and the offline message shown. BLE starts an IHD scan and
     * hands over to bleScanCallback. Any other communication type only builds the row.
     */
    private void sendToken(final VendingHistoryLog vendResponse, final String meterNo, final String token) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vendingHistoryLog = vendResponse;
                rechargeInfoTable = new RechargeInfoTable();
                rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                rechargeInfoTable.setToken(token);
                rechargeInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                rechargeInfoTable.setTransactionID(vendResponse.TransactionID);
                rechargeInfoTable.setIsClear(0);
                rechargeInfoTable.setTokenCounter(0);
                rechargeInfoTable.setMeterSerialNumber(meterNo);
                rechargeInfoTable.setTokenReceiveDateTime(Utils.getDBDateString());
                rechargeInfoTable.setCurrencyDescription(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                // Uses the payment mode's text, or "Online" when the parameters carry no mode.
                rechargeInfoTable.setModeOfSendingToken(paymentParameters.getPaymentMode() != null ? paymentParameters.getPaymentMode().toString() : "Online");
                rechargeInfoTable.setAmount(rechargeAmount);

                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                    if(meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()){
                        //if meter mac address exists for given meter
                        new BluetoothCommunicationHelper().makeConnection(rechargeInfoTable, null, meterConnectionInfoTable.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.Online.ordinal(), getString(R.string.sendToken), tokenTransferCallback, true, true);
                    } else {
                        // With no known device the row is rebuilt with the mode fixed to "Online"
                        // and inserted as Pending. The decline button is then disabled and the
                        // transfer panel hidden, so the same token cannot be offered again on this
                        // screen.
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setToken(token);
                        rechargeInfoTable.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                        rechargeInfoTable.setTransactionID(vendResponse.TransactionID);
                        rechargeInfoTable.setIsClear(0);
                        rechargeInfoTable.setTokenCounter(0);
                        rechargeInfoTable.setMeterSerialNumber(meterNo);
                        rechargeInfoTable.setTokenReceiveDateTime(Utils.getDBDateString());
                        rechargeInfoTable.setCurrencyDescription(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                        rechargeInfoTable.setModeOfSendingToken("Online");
                        rechargeInfoTable.setAmount(rechargeAmount);
                        AppController.InsertRechargeInfo(rechargeInfoTable);

                        btnDoNotTransferVend.setEnabled(false);
                        rlSendToken.setVisibility(View.GONE);
                        Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.tokenSendInOffline));
                    }
                } else if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    // mToken must hold the token before the scan starts, because submitToken reads
                    // it only after the helper is ready.
                    mToken = token;
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    // The scanner looks for IHD advertising for the session's meter number and
                    // supply type, with an empty supply type taken as Electricity.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                            consumerAppDTO.meterNo,
                            getContext(), SumoPaymentStatusFragment.this,
                            bleScanCallback, Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                }
            }
        }, 1000);
    }

    /**
     * Receives BLE scan progress and results. A progress message may carry a cancel action that
     * stops the scan, any other message becomes an alert, and empty messages are ignored. A result
     * is cast to BLEScanResponse and turned into a communication helper, and a non-null helper is
     * passed to submitToken.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean showProgressCancelCallBack) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    // The cancel label is passed only when the scanner asks for a cancel callback;
                    // otherwise null is passed.
                    String cancelButtonText = showProgressCancelCallBack ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, cancelButtonText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) result;
                isIHD = bleScanResponse.isIHD;
                // Uses the session's request id, encrypted BLE key and protocol together with the
                // transaction id saved by sendToken; helper progress messages go to the same
                // progress or alert dialogs.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, vendingHistoryLog.TransactionID, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean showProgressCancelCallBack) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        Shared.showProgressMessage(getContext(), message, showProgressCancelCallBack);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object result) {
                                if (result != null) {
                                    submitToken((CommunicationHelper) result);
                                }
                            }
                        }, bleScanResponse.isIHD
                );
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends mToken to the meter and turns the reply into a status for rechargeInfoTable and the
     * user. Log lines update the progress dialog, errors are mapped to a message through Shared,
     * and onSuccess decides the final status, saves the row and syncs acceptance with the server.
     */
    private void submitToken(CommunicationHelper communicationHelper) {
        communicationHelper.SendToken(mToken, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                String error = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                if (!Shared.isNullOrEmpty(error)) {
                    Shared.showAlertDialog(getContext(), error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                String refId;
                String balance;
                StringBuilder tokenStatusMessage = new StringBuilder();
                // The sent time is written here and again just before the row is saved, so the
                // saved value is the later one.
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                if (result != null) {
                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                    // Gas replies are first converted by Common.createMultiSendTokenStatusDTO;
                    // Electricity replies (an empty supply type counts as one) are used as
                    // MultipleTokenSendStatusDTO directly.
                    if ((Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)) == ApiEnums.SupplyType.Gas) {
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(result, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                        refId = multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null ? multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance : "";
                    } else {
                        multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) result;
                        refId = "";
                    }
                    // With no status object the error prompt is shown and the method returns
                    // without saving the row or syncing.
                    if (multipleTokenSendStatusDTO == null) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
                        return;
                    }
                    // The balance comes from the IHD data, which is also saved through Shared, or
                    // else from NewAccountBalance; it is "" when neither is present.
                    IHDMasterMeterData ihdMasterMeterData = multipleTokenSendStatusDTO.IHDData;
                    if (ihdMasterMeterData != null) {
                        balance = Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    } else {
                        balance = multipleTokenSendStatusDTO.SendTokenStatus != null ? multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance : "";
                    }
                    if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                        if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                            rechargeInfoTable.setBLETokenTransStatusCode(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                        }
                        if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {

                            // The mask names are joined with no separator. Each mask that maps to
                            // a rejection reason overwrites the reject code, so with masks A and B
                            // both mapped, B's code is stored.
                            for (TokenTransferBitMask bitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                tokenStatusMessage.append(bitMask.toString());
                                ApiEnums.UtrnRejectionReason utrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                if (utrnRejectionReason != null) {
                                    rechargeInfoTable.setApiRejectCode(utrnRejectionReason.getValue());
                                }
                            }
                            // After all tokens have been tried, a Transaction_Successful mask
                            // means Accepted. Otherwise pending sequence 1 means Rejected, a reply
                            // that Shared.AllowNextToken accepts counts as Accepted but shows the
                            // error prompt, and anything else is Partially_Accepted with the
                            // sequence appended, such as " [2]" for sequence 2.
                            if (multipleTokenSendStatusDTO.AreAllTokensAttempted)
                            {
                                if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                    rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                                    // Update Account Summary in Meter Info
                                    try {
                                        // The session is re-read to get the meter-balance
                                        // currency; if that throws, the error is logged and the
                                        // success prompt shows without the balance line.
                                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                        if (!Shared.isNullOrEmpty(balance)) {
                                            rechargeInfoTable.setUpdatedAccountBalance(balance);
                                            tokenStatusMessage.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance)).append(" ").append(balance);
                                        }
                                    } catch (Exception ex) {
                                        Timber.e(ex);
                                    }
                                    textSystemMessage.setText(getString(R.string.tokenAcceptMsg));
                                    btnTransferVend.setVisibility(View.GONE);
                                    rlSendToken.setVisibility(View.GONE);
                                    Shared.displaySuccessPrompt(getContext(), tokenStatusMessage.toString());
                                } else if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                                    Shared.displayErrorPrompt(getContext(), tokenStatusMessage.toString());
                                    // The whole message is compared with one duplicate mask's
                                    // name, so this is true only when that mask was the only one
                                    // in the list; then the transfer controls are hidden.
                                    if (tokenStatusMessage.toString().equals(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString())
                                            || tokenStatusMessage.toString().equals(TokenTransferBitMask.Duplicate_Transaction_Engineering.toString())) {
                                        btnTransferVend.setVisibility(View.GONE);
                                        rlSendToken.setVisibility(View.GONE);
                                    }
                                } else if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                    rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                                    Shared.displayErrorPrompt(getContext(), tokenStatusMessage.toString());
                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    tokenStatusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                                    Shared.displayErrorPrompt(getContext(), tokenStatusMessage.toString());
                                }
                            } else {
                                // The tokens were not all tried: sequence 1 sets Rejected without
                                // changing the status text, and a later sequence sets
                                // Partially_Accepted with " [n]" appended.
                                if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    tokenStatusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                                }
                                Shared.displayErrorPrompt(getContext(), tokenStatusMessage.toString());
                            }
                        } else {
                            // An empty status list leaves the row Pending and tells the user it
                            // was saved offline; the message is the meter's ErrorMessage or
                            // comms_error, followed by the pending sequence.
                            if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                tokenStatusMessage.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                tokenStatusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                            } else {
                                tokenStatusMessage.append(getString(R.string.comms_error));
                                tokenStatusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                            }
                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                            Shared.displayErrorPrompt(getContext(), tokenStatusMessage.toString());
                            Shared.showToastMsg(getContext(), Objects.requireNonNull(getContext()).getString(R.string.tokenSavedInOffline));
                        }
                        // The background task runs after every reply that had a SendTokenStatus,
                        // whatever status it led to.
                        ConsumerBackgroundTask consumerBackgroundTask = new ConsumerBackgroundTask();
                        consumerBackgroundTask.execute();
                    } else {
                        // Without a SendTokenStatus only the status text changes; the transaction
                        // status keeps the value sendToken gave it.
                        tokenStatusMessage.append(getString(R.string.comms_error));
                        tokenStatusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                        rechargeInfoTable.setStatus(tokenStatusMessage.toString());
                        Shared.displayErrorPrompt(getContext(), tokenStatusMessage.toString());
                        Shared.showToastMsg(getContext(), Objects.requireNonNull(getContext()).getString(R.string.tokenSavedInOffline));
                    }
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    // The row is saved and then the acceptance state is synced with the server for
                    // this registration and phone number, on every path that reached here with a
                    // status object.
                    AppController.UpdateRechargeInfo(rechargeInfoTable);
                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
                }
            }
        }, isIHD);
    }

    /**
     * Reads the arguments, binds the views, loads the retry settings, shows the payment details
     * and, unless the shared flag is already set, shows a wait message and runs getNewVend after
     * the first delay: the default of 15 s gives 15000 ms.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        Timber.v("onCreateView");
        View view = inflater.inflate(R.layout.fragment_sumo_payment_status, container, false);
        this.paymentParameters = (PaymentParameters) Objects.requireNonNull(getArguments()).getSerializable("payment_parameters");
        // Bundle.getString returns null when "reg_date" is absent, and that null is what
        // getNewVend later parses.
        this.serverPaymentRegistrationDate = getArguments().getString("reg_date");
        textOrderId = view.findViewById(R.id.text_order_id);
        textTransactionId = view.findViewById(R.id.text_txn_id);
        textBankRefNo = view.findViewById(R.id.text_bank_ref_no);
        textTransactionAmount = view.findViewById(R.id.text_txn_amt);
        textMeterCreditAmount = view.findViewById(R.id.text_meter_credit_amt);
        textFreeVendAmount = view.findViewById(R.id.text_free_vend_amt);
        textDebtDeduction = view.findViewById(R.id.text_debt_deduction);
        textSystemMessage = view.findViewById(R.id.text_system_message);
        textErrorMessage = view.findViewById(R.id.text_error_message);
        btnTransferVend = view.findViewById(R.id.btn_send_vend);
        btnDoNotTransferVend = view.findViewById(R.id.btn_send_vend_no);
        rlSendToken = view.findViewById(R.id.rl_send_token);

        getNewVendRetryParameters();
        displayPaymentStatus();

        if (!isGetNewVendCalled) {
            Shared.showProgressMessage(getContext(), getString(R.string.process_please_wait));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.v("Calling getNewVend after postDelayed");
                    Shared.dismissProgressMessage(getContext());
                    getNewVend();
                }
            }, FIRST_GET_NEW_VEND_DELAY_IN_SECONDS * 1000);
        }

        return view;
    }

    @Override
    public void onDetach() {
        Timber.v("onDetach");
        super.onDetach();
        // Clears the listener so onButtonPressed does nothing after the fragment leaves its
        // activity.
        mListener = null;
    }

    /**
     * Lets the host receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Ignores the response content: it closes the progress dialog and shows an alert whose action
     * moves to the payment history; the failure callback below does the same, so either outcome
     * ends on that screen.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse param) {
            try {
                Runnable runnableBackToPaymentHistory = new Runnable() {
                    @Override
                    public void run() {
                        MoveToPaymentHistoryFragment();
                    }
                };
                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.redirect_to_payment_history), runnableBackToPaymentHistory);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Runnable runnableBackToPaymentHistory = new Runnable() {
                    @Override
                    public void run() {
                        MoveToPaymentHistoryFragment();
                    }
                };
                Shared.dismissProgressMessage(getContext());
                Shared.showAlertDialog(getContext(), getString(R.string.redirect_to_payment_history), runnableBackToPaymentHistory);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only closes the progress dialog and puts the redirect message in the status text; unlike the
     * pending path, it makes no retry.
     */
    private final Runnable getNewVendFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.dismissProgressMessage(getContext());
                if (textSystemMessage != null) {
                    textSystemMessage.setText(R.string.redirect_to_payment_history);
                }
                Timber.v("getNewVendFailureCallback");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles the server's reply to each vend request, including retries. A null reply is ignored,
     * so any progress dialog stays open. A reply with no return code shows its status description.
     * Pending codes from DBHelper.pendingVendResultCodes schedule a retry, and every other code is
     * handled by the switch below.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse param) {
            if (param != null) {
                try {
                    // The payment currency is converted to its universal symbol for the
                    // transaction and free-vend amounts, while meter credit and debt use the
                    // session's Default currency.
                    final String currencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(paymentParameters.getCurrencyDesc());
                    if (param.getReturnCode() != null) {
                        if (DBHelper.pendingVendResultCodes.contains(param.getReturnCode().getValue())) {
                            Timber.v("pendingVendResultCode");
                            String statusDescription = Shared.getDescriptionByXStatusCode(getContext(), param.XStatusCode);
                            textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                            textSystemMessage.setText(statusDescription);
                            // The fixed limit of 10 applies whatever remote config gives: a
                            // configured maximum of 50 still allows only 10 retries.
                            if (getNewVendRetryAttempt < GET_NEW_VEND_MAX_RETRY_ATTEMPTS && getNewVendRetryAttempt < 10) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryGetNewVend();
                                    }
                                }, GET_NEW_VEND_RETRY_INTERVAL_IN_SECONDS * 1000);
                            } else {
                                Shared.dismissProgressMessage(getContext());
                                Shared.showAlertDialog(getContext(), statusDescription);
                            }
                        } else {
                            switch (param.getReturnCode()) {
                                case Success:
                                    Shared.dismissProgressMessage(getContext());

                                    if (consumerAppDTO == null) {
                                        // If the session cannot be read, this throws and the outer
                                        // catch closes the progress dialog, leaving the screen
                                        // unfilled.
                                        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                    }
                                    final String rechargeCurrencySymbol = consumerAppDTO.getCurrencyFor(Enums.AmountType.Default);

                                    rlSendToken.setVisibility(View.VISIBLE);
                                    btnTransferVend.setVisibility(View.VISIBLE);
                                    textSystemMessage.setText(R.string.vend_generated);
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());
                                    textTransactionAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue()).toPlainString()));
                                    if(param.VendResponse != null) {
                                        if(param.VendResponse.MeterCreditAmount != null) {
                                            textMeterCreditAmount.setText(MessageFormat.format("{0} {1}", rechargeCurrencySymbol, BigDecimal.valueOf(param.VendResponse.MeterCreditAmount.doubleValue()).toPlainString()));
                                        }
                                        if(param.VendResponse.FreeVendAmount != null) {
                                            textFreeVendAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(param.VendResponse.FreeVendAmount.doubleValue()).toPlainString()));
                                        }
                                        if(param.VendResponse.DebtDeduction != null) {
                                            textDebtDeduction.setText(MessageFormat.format("{0} {1}", rechargeCurrencySymbol, BigDecimal.valueOf(param.VendResponse.DebtDeduction.doubleValue()).toPlainString()));
                                        }
                                        // The token is stored locally at this point whether or not
                                        // the user later sends it to the meter.
                                        insertTokenInfo(param.VendResponse);

                                        // The click uses this reply's meter number and token code;
                                        // each click calls sendToken again and builds a new
                                        // recharge row.
                                        btnTransferVend.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                sendToken(param.VendResponse, param.VendResponse.MeterNo, param.VendResponse.UtrnCode);
                                            }
                                        });
                                    }
                                    // The decline button is wired even when the reply has no vend
                                    // response; it only hides the panel and says the token was
                                    // saved offline.
                                    btnDoNotTransferVend.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            btnDoNotTransferVend.setEnabled(false);
                                            rlSendToken.setVisibility(View.GONE);
                                            Shared.showAlertDialog(getContext(), getString(R.string.tokenSavedInOffline));
                                        }
                                    });
                                    break;

                                case Payment_Failed:
                                    Shared.dismissProgressMessage(getContext());
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textErrorMessage.setVisibility(View.VISIBLE);
                                    textErrorMessage.setText(R.string.vend_payment_failure);
                                    break;

                                case Payment_Enquiry_In_Progress:
                                case Payment_Enquiry_Retry_In_Progress:
                                case Payment_Enquiry_Required:
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textSystemMessage.setText(R.string.vend_enquiry_in_process);
                                    // The three enquiry codes show the same wait text. A missing
                                    // session or empty supply type gives the general enquiry
                                    // alert, Gas gives its own text, and every other supply type
                                    // gives the general one. The progress dialog is closed on
                                    // every branch.
                                    if (consumerAppDTO == null || Shared.isNullOrEmpty(consumerAppDTO.supplyType)) {
                                        Shared.dismissProgressMessage(getContext());
                                        Shared.showAlertDialog(getContext(), getString(R.string.enquiry_in_process));
                                    } else {
                                        Shared.dismissProgressMessage(getContext());
                                        switch (Shared.isNullOrEmpty(consumerAppDTO.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)){
                                            case Gas:
                                                textSystemMessage.setText(R.string.enquiry_in_process_gas);
                                                Shared.showAlertDialog(getContext(), getString(R.string.enquiry_in_process_gas));
                                                break;
                                            default:
                                                textSystemMessage.setText(R.string.enquiry_in_process);
                                                Shared.showAlertDialog(getContext(), getString(R.string.enquiry_in_process));
                                                break;
                                        }
                                    }
                                    break;

                                // Fills the payment fields, then asks the server about incomplete
                                // vends; both callbacks end in the alert that leads to the payment
                                // history.
                                case TXN_Vend_Incomplete_Transaction_Found:
                                    Shared.dismissProgressMessage(getContext());
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());
                                    textTransactionAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue()).toPlainString()));

                                    textSystemMessage.setText(R.string.vend_incomplete_trans);
                                    AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
                                    break;

                                // Any other code shows its status description with the settlement
                                // note appended, both on screen and in an alert.
                                default:
                                    Shared.dismissProgressMessage(getContext());
                                    String message = Shared.getDescriptionByXStatusCode(getContext(), param.XStatusCode);
                                    message += " " + getString(R.string.payment_settlement_note);
                                    textTransactionId.setText(paymentParameters.getMerchantTransactionID());
                                    textOrderId.setText(paymentParameters.getOrderID());
                                    textBankRefNo.setText(paymentParameters.getBankRefNo());
                                    textTransactionAmount.setText(MessageFormat.format("{0} {1}", currencySymbol, BigDecimal.valueOf(paymentParameters.getTransactionAmount().doubleValue()).toPlainString()));
                                    textSystemMessage.setText(message);
                                    Shared.showAlertDialog(getContext(), message);
                                    break;
                            }
                        }
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        String message = Shared.getDescriptionByXStatusCode(getContext(), param.XStatusCode);
                        Shared.showAlertDialog(getContext(), message);
                    }
                } catch (Exception ex) {
                    // Any exception while handling the reply closes the progress dialog and leaves
                    // the screen as it was.
                    Shared.dismissProgressMessage(getContext());
                    ex.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Handles results from the classic Bluetooth transfer. When isContinue is set, an optional
     * toast is shown and the screen marks the token accepted, hiding the transfer controls.
     * Otherwise the message is shown as an error or a success prompt by isErrorMessage, or with no
     * message the progress dialog is only closed.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback param) {
            if (param != null) {
                try {
                    if (param.isContinue) {
                        if (!Shared.isNullOrEmpty(param.message)) {
                            Shared.showToastMsg(getContext(), param.message);
                        }
                        textSystemMessage.setText(getString(R.string.tokenAcceptMsg));
                        btnTransferVend.setVisibility(View.GONE);
                        rlSendToken.setVisibility(View.GONE);
                    } else {
                        if (!Shared.isNullOrEmpty(param.message)) {
                            if (param.isErrorMessage) {
                                Shared.displayErrorPrompt(getContext(), param.message);
                            } else {
                                Shared.displaySuccessPrompt(getContext(), param.message);
                            }
                        } else {
                            Shared.dismissProgressMessage(getContext());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
    };
}
