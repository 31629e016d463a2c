/*
 * Shows the consumer's token history as a list that merges tokens stored on the device with
 * incomplete payment transactions. From that list the user can refresh history from the server,
 * check or cancel incomplete vends, and send tokens to the meter. On view creation it imports
 * tokens from stored push notifications, draws the list from the local database, then silently
 * fetches server history, whose callback stores the logs and redraws. Sending works as a queue:
 * sendAllPendingTokens advances pendingTokenListCounter over pendingTokenList, sendToken pushes
 * each token over classic Bluetooth or BLE, and the transfer callbacks call sendAllPendingTokens
 * again until the queue ends. The static paymentTransactionTable, tokenInfoTable and
 * rechargeInfoTable carry the item in flight from each request to its asynchronous callbacks, so
 * only one send or cancel is tracked at a time.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerTokenHistoryAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener; onAttach throws a
 * RuntimeException for any other context.
 */
public class ConsumerTokenHistoryFragment extends Fragment {

    /**
     * Starts as Electricity and is replaced in onCreate from the session's supply type; setColor
     * uses it to pick button drawables and text colour.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;

    /**
     * BLE link used for direct token submission; submitToken stores the configured helper here, so
     * later tokens in a run reuse the connection opened for the first one.
     */
    private CommunicationHelper bleCommunicationHelper;
    /**
     * Classic Bluetooth helper; onCreate creates it for offline consumers or Bluetooth
     * communication, and sendToken replaces it with a fresh instance for every Bluetooth send.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private RecyclerView vendHistoryRecyclerView;
    private Button buttonCheck;
    private Button btnSendAllTokens;
    private ImageView ivRefreshIssuedTokenList;
    private TextView tvRefreshIssuedTokenList;

    /**
     * Set only when a BLE send goes through the IHD scan; it is kept so the cancel action in the
     * scan progress dialog can call forceStopScan on it.
     */
    private BLEInitializer bleInitializer = null;

    private LinearLayout emptyLayout;
    private RelativeLayout relativeIncompleteView;
    private OnFragmentInteractionListener mListener;

    /**
     * Transaction numbers already flagged as allowed for single send during this fragment's life,
     * so markPreviouslyFailedTokensAsAllowForceSend updates each row in the database only once.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Default consumer session; onCreate sets it only for registered and secondary consumers, and
     * getVendHistoryFromServer refreshes it from the logged-in user.
     */
    private ConsumerAppDTO consumerSession;
    /**
     * Queue for the current send run, filled by the Send All button or by
     * prepareForSingleTokenSend for one row.
     */
    private List<TokenInfoTable> pendingTokenList;
    /**
     * Index of the token being sent; -1 means the run has not started, because
     * sendAllPendingTokens increments before it reads, so its first call handles index 0.
     */
    private int pendingTokenListCounter = -1;
    /**
     * When true, the next sendAllPendingTokens call ends the run and redraws instead of sending;
     * the Send All handler resets it to false.
     */
    private boolean stopSendingTokens = false;

    /**
     * Copied from the latest BLE scan response and passed to SendToken in submitToken, so the link
     * knows whether the scanned device is an IHD.
     */
    private boolean isIHD = false;

    /**
     * Takes no arguments; all setup happens in onCreate from the logged-in session.
     */
    public static ConsumerTokenHistoryFragment newInstance() {
        return new ConsumerTokenHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The user type decides which communication helper exists before any send; user types
        // other than the three listed get neither a helper nor a session here.
        Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();

        switch (appUserType) {
            case OfflineConsumer:
                bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
                // Registered and secondary consumers keep the default session, so history lookups
                // and token lists can be filtered by that session's meter number.
                consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                }
                break;
        }
        // The supply type is read from the logged-in user whatever the user type; null or empty
        // falls back to Electricity, and valueOf throws IllegalArgumentException for any string
        // that is not an enum name, so "Gas" maps to Gas.
        String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
        mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity.toString() : supplyType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_consumer_token_history, container, false);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        ivRefreshIssuedTokenList = rootView.findViewById(R.id.iv_refresh_issued_token);
        tvRefreshIssuedTokenList = rootView.findViewById(R.id.tv_refresh_history);
        vendHistoryRecyclerView = rootView.findViewById(R.id.vend_history_recycler_view);

        // A vertical linear layout manager is needed before refreshRecyclerView attaches an
        // adapter.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The refresh icon and its label both make a non-silent fetch, so the user sees the
        // no-internet alert when offline.
        ivRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });
        tvRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });

        relativeIncompleteView = rootView.findViewById(R.id.relative_incomplete);
        buttonCheck = rootView.findViewById(R.id.btn_check);
        // Asks the server about the last incomplete vend;
        // checkIncompleteTransactionSuccessCallback maps the reply to a message and redraws.
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
            }
        });
        btnSendAllTokens = rootView.findViewById(R.id.btn_send_all);
        btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress message appears at once, and the queue is built and sending starts
                // 1500 ms later on this thread's Handler. Resetting the stop flag and the counter
                // to -1 makes the run start at the first token. Without a session the list is
                // null, and sendAllPendingTokens shows the no-records alert.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSendingTokens = false;
                        pendingTokenListCounter = -1;
                        pendingTokenList = consumerSession == null ? null : AppController.GetSendAllTokenListForCurrentSession(consumerSession.appRegistrationId, consumerSession.meterNo);
                        sendAllPendingTokens(false, null, true);
                    }
                }, 1500);
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            }
        });
        // Must run after the buttons and refresh views are found, because setColor sets drawables
        // on them.
        setColor();

        return rootView;
    }

    /**
     * Applies per-supply-type drawables and a fixed text colour; any supply type other than
     * Electricity or Gas keeps the layout defaults. requireNonNull makes this throw a
     * NullPointerException if the fragment is not attached.
     */
    private void setColor() {
        switch (mSupplyType) {
            case Electricity:
                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));
                btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_e));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#4B8EAB"));
                break;

            case Gas:
                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));
                btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_g));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#DEAE2A"));
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, onButtonPressed does nothing until the fragment is attached again.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notification tokens are imported first so the immediate local draw already includes
        // them; the silent server fetch then redraws again from both its success and failure
        // callbacks.
        getVendsFromNotificationTable();
        refreshRecyclerView(false, null);
        getVendHistory(true);
    }

    /**
     * Static, so shared by every instance of this fragment; it holds the transaction being
     * cancelled so the cancel success callback can retry it with force when the server reports it
     * still in process.
     */
    private static PaymentTransactionTable paymentTransactionTable;
    /**
     * Token currently being sent; submitToken reads its transaction number and token string, and
     * onSuccess uses it to mark earlier failed tokens.
     */
    private static TokenInfoTable tokenInfoTable;
    /**
     * Result record for the current send; sendToken creates it, onSuccess fills in status, reject
     * code and balance, then saves it with UpdateRechargeInfo.
     */
    private static RechargeInfoTable rechargeInfoTable;

    private void cancelTransactionOnServer(final PaymentTransactionTable paymentTransactionTable, final boolean forceCancel) {
        // Stored before any request goes out, so the "already in process" branch of
        // cancelVendRequestSuccessCallback retries this same transaction.
        ConsumerTokenHistoryFragment.paymentTransactionTable = paymentTransactionTable;
        Runnable posTask = new Runnable() {
            @Override
            public void run() {
                callCancelTransaction(paymentTransactionTable, forceCancel);
            }
        };
        // A force cancel first asks for confirmation and only sends on Yes; a normal cancel is
        // sent at once.
        if (forceCancel) {
            Shared.showAlertDialog(getContext(), getString(R.string.confirm_force_cancel), getString(R.string.yes), getString(R.string.no), true, false, posTask, null);
        } else {
            posTask.run();
        }

    }

    private void callCancelTransaction(PaymentTransactionTable paymentTransactionTable, boolean forceCancel) {
        CancelAppVendRequest cancelAppVendRequest = getCancelTransactionRequest(paymentTransactionTable, forceCancel);
        // The builder returns null when no user is logged in, and then no request is made.
        if (cancelAppVendRequest != null) {
            AppController.CancelRegisterVendRequest(getActivity(), cancelAppVendRequest, cancelVendRequestSuccessCallback, cancelVendRequestFailureCallback, false);
        }

    }

    /**
     * Combines the transaction's merchant id and request date with the default session's service
     * point, phone, registration id and supply type, which falls back to Electricity when empty.
     */
    private CancelAppVendRequest getCancelTransactionRequest(PaymentTransactionTable paymentTransactionTable, boolean forceCancel) {
        CancelAppVendRequest cancelAppVendRequest = null;
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            cancelAppVendRequest = new CancelAppVendRequest();
            cancelAppVendRequest.setMerchantTransId(paymentTransactionTable.getMerchantTransId());
            cancelAppVendRequest.setPaymentRegistrationDate(paymentTransactionTable.getRequestDate());
            cancelAppVendRequest.setServicePointNo(consumerSession.servicePointNumber);
            cancelAppVendRequest.setSupplyType(Shared.isNullOrEmpty(consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
            cancelAppVendRequest.setForceCancel(forceCancel);
            cancelAppVendRequest.setAppRegistrationID(consumerSession.appRegistrationId);
            cancelAppVendRequest.setPhoneNo(consumerSession.phoneNo);
        }
        return cancelAppVendRequest;
    }

    /**
     * Does nothing, so after a failed cancel the list keeps its current state.
     */
    private final Runnable cancelVendRequestFailureCallback = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final IAnonymousCallback<Void, MobileAppVendResponse> cancelVendRequestSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse result) {
            // A null result shows nothing and leaves the list as it is.
            if (result != null) {
                int xStatusCode = 0;
                // Prefers the typed return code and falls back to the raw XStatusCode when the
                // enum is absent.
                if (result.getReturnCode() != null) {
                    xStatusCode = result.getReturnCode().getValue();
                } else {
                    xStatusCode = result.XStatusCode;
                }

                // Local payment history is updated only when the reply names a merchant
                // transaction; "--NA--" is stored as the token text when no vend response came
                // back.
                if (!Shared.isNullOrEmpty(result.MerchantTransId)) {
                    String tokenString = result.VendResponse != null ? result.VendResponse.UtrnCode : "--NA--";
                    AppController.UpdatePaymentTransactionHistory(result.MerchantTransId, tokenString, xStatusCode);
                }

                String message = Shared.getDescriptionByXStatusCode(getContext(), xStatusCode);
                // When the vend is still being processed, the user is offered a force cancel of
                // the stored transaction; choosing No only redraws the list.
                if (xStatusCode == ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue()) {
                    message += Constants.LINE_SEPARATOR + getString(R.string.confirm_force_cancel);

                    Shared.showAlertDialog(getContext(), message, getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                        @Override
                        public void run() {
                            callCancelTransaction(paymentTransactionTable, true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, null);
                        }
                    });
                } else {
                    // Every other status shows its description, and the list is redrawn only after
                    // the dialog closes.
                    Shared.showAlertDialog(getContext(), message, new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, null);
                        }
                    });
                }
            }
            return null;
        }
    };

    /**
     * The latest synced token, for this meter when the session has a meter number, is used to
     * narrow the server query to newer history.
     */
    private void getVendHistory(boolean silentCall) {
        TokenInfoTable lastToken = null;
        if (this.consumerSession != null && !Shared.isNullOrEmpty(this.consumerSession.meterNo)) {
            lastToken = AppController.GetConsumerLatestSyncedTokenByMeterNumber(this.consumerSession.meterNo);
        } else {
            lastToken = AppController.GetConsumerLatestSyncedToken();
        }

        if (Utils.isNetworkAvailable(getActivity())) {
            getVendHistoryFromServer(lastToken, silentCall);
        } else {
            // A silent call, such as the one in onViewCreated, stays quiet when offline; only
            // user-initiated refreshes show the no-internet alert.
            if (!silentCall) {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        }
    }

    private void getVendHistoryFromServer(TokenInfoTable lastToken, boolean silentCall) {
        AppUserDTO activeUser = BaseSessionActivity.getLoggedInUserInfo();
        if (activeUser != null) {
            // Overwrites the field set in onCreate, so later lookups, including offline consumers'
            // ones, use the current default session.
            this.consumerSession = activeUser.getDefaultConsumerSession();
            if (this.consumerSession != null) {
                AppVendingHistoryRequest request = new AppVendingHistoryRequest();
                request.SupplyType = Shared.isNullOrEmpty(this.consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(this.consumerSession.supplyType);
                request.ServicePointNo = this.consumerSession.servicePointNumber;
                // FromDate stays unset when there is no synced token or the helper returns null,
                // which leaves the range to the server.
                if (lastToken != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(lastToken.getTokenIssueDate());
                    if (fromDate != null){
                        request.FromDate = fromDate;
                    }
                }

                // Both callbacks end by redrawing from local data, so the list updates even when
                // the call fails.
                AppController.GetConsumerVendingHistory(getActivity(), request, successCallback, failureCallback, silentCall);
            }
        }
    }

    /**
     * Rebuilds a vend request from the stored payment row to ask the server for that vend's
     * outcome. PaymentMode must hold an enum name or valueOf throws, and the request date string
     * is parsed with the pattern yyyyMMddHHmmssSSS. Nothing is sent when no user is logged in.
     */
    private void getVendRequestStatus(PaymentTransactionTable paymentTransactionTable) {
        MobileAppVendRequest mobileAppVendRequest = new MobileAppVendRequest();
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            ConsumerAppDTO consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            mobileAppVendRequest.setMerchantTransId(paymentTransactionTable.getMerchantTransId());
            mobileAppVendRequest.setPaymentGatewayId(paymentTransactionTable.getPaymentGatewayId());
            mobileAppVendRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(paymentTransactionTable.getPaymentMode()));
            mobileAppVendRequest.setServicePointNo(consumerSession.servicePointNumber);
            mobileAppVendRequest.setSupplyType(Shared.isNullOrEmpty(consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
            mobileAppVendRequest.setVendAmount(paymentTransactionTable.getVendAmount());
            mobileAppVendRequest.setPaymentRegistrationDate(DateUtil.utcStringToDate(paymentTransactionTable.getRequestDate(), "yyyyMMddHHmmssSSS"));
            Timber.v("GetNewVend from ConsumerPaymentHistoryFragment");
            AppController.GetNewVend(getActivity(), mobileAppVendRequest, getNewVendSuccessCallback, getNewVendFailureCallback, Objects.requireNonNull(getContext()).getString(R.string.progress_vend_status), false);
        }
    }

    private void getVendsFromNotificationTable() {
        // Only install-finished and vend notifications carry tokens to import.
        ArrayList<String> typesToGet = new ArrayList<>(
                Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(),
                        ApiEnums.PushNotificationReasonType.Vend.toString()));
        List<NotificationTable> notifications = AppController.GetNotificationsByType(typesToGet);
        if (notifications != null && notifications.size() > 0) {
            for (NotificationTable notification : notifications) {
                // Each notification's stored message is decrypted and parsed as a token, with its
                // timestamp formatted as the token's date.
                String notificationDate = Utils.formatDateTime(notification.getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                insertPushNotificationToken(new Encryption().decrypt(notification.getMessage()), notificationDate);
            }
        }
    }

    /**
     * Runs on every view creation, so duplicates are avoided by skipping any token already stored
     * under the same transaction number or raw token. Messages that do not parse, or a missing
     * consumer record, are skipped quietly.
     */
    private void insertPushNotificationToken(String message, String notificationDate) {
        try {
            ParsedTokenDTO parsedToken = Utils.parseToken(message);
            if (parsedToken != null) {
                ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());
                if (consumerInfoTable != null) {
                    TokenInfoTable tokenInfo = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(parsedToken.TransactionId, parsedToken.RawToken);
                    if (tokenInfo == null) {
                        Shared.InsertTokenInfoFromParsedTokenDto(parsedToken, consumerInfoTable.getAppRegistrationID(), Enums.TokenSource.PushNotification, notificationDate, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores server history only when TotalRecords is above zero and the log array is non-empty.
     * Registration id and currency come from the session, or from the active registration when
     * there is none. The acceptance sync and the redraw run after the try block, so they happen
     * even when storing throws.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        @Override
        public Void execute(AppVendHistoryResponse vendHistoryResponse) {
            try {

                if (vendHistoryResponse != null) {
                    if (vendHistoryResponse.TotalRecords > 0 && vendHistoryResponse.VendHistoryLogs != null && vendHistoryResponse.VendHistoryLogs.length > 0) {
                        long appRegistrationId = -1;
                        String currencyDescription = null;
                        if (consumerSession == null) {
                            appRegistrationId = AppController.GetActiveAppRegistrationID();
                            currencyDescription = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
                        } else {
                            appRegistrationId = consumerSession.appRegistrationId;
                            currencyDescription = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
                        }
                        // Read before the logs are inserted, so these are the transactions that
                        // were pending before this fetch and can be matched against the newly
                        // stored tokens.
                        List<PaymentTransactionTable> incompletePaymentTransactions = AppController.GetIncompletePaymentTransactionHistory();
                        for (int i = 0; i < vendHistoryResponse.VendHistoryLogs.length; i++) {
                            VendingHistoryLog vendingHistoryLog = vendHistoryResponse.VendHistoryLogs[i];
                            // Server logs are saved with source Reissue under the chosen
                            // registration id and currency.
                            Shared.InsertTokenInfo(vendingHistoryLog, appRegistrationId, currencyDescription, Enums.TokenSource.Reissue, null);
                        }
                        if (incompletePaymentTransactions != null) {
                            //update payment table
                            updatePaymentTransactionStatus(incompletePaymentTransactions);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
            refreshRecyclerView(false, null);
            return null;
        }
    };

    /**
     * For each incomplete transaction, a token that now carries its merchant id marks the payment
     * row complete with that token string and status code 0; transactions without a matching token
     * stay incomplete.
     */
    private void updatePaymentTransactionStatus(List<PaymentTransactionTable> incompletePaymentTransactions) {
        for (PaymentTransactionTable incompleteTx : incompletePaymentTransactions) {
            TokenInfoTable tokenInfo = AppController.CheckPaymentTransactionStatus(incompleteTx.getAppRegistrationId(), incompleteTx.getMerchantTransId());
            if (tokenInfo != null) {
                AppController.UpdatePaymentTransactionHistory(tokenInfo.getMerchantTransId(), tokenInfo.getTokenString(), 0);
            }
        }
    }

    /**
     * On a failed history fetch the list is still redrawn from whatever is stored locally.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Advances the queue one step and returns true when the run is over. Null or empty queue:
     * no-records alert. Stop flag set: redraw with the last message. Counter in range: send that
     * token and return false. Counter past the end: final redraw. Example with three tokens: calls
     * send indexes 0, 1 and 2, and the fourth call, with the counter at 3, redraws and returns
     * true.
     */
    private boolean sendAllPendingTokens(boolean showPopup, String message, boolean isSuccess) {
        boolean sentAll = false;
        pendingTokenListCounter += 1;

        if (this.pendingTokenList != null && this.pendingTokenList.size() > 0) {
            if (stopSendingTokens == true) {
                refreshRecyclerView(showPopup, message, isSuccess);
                sentAll = true;
            } else if (this.pendingTokenList.size() > pendingTokenListCounter) {
                Timber.v("Initial pending token size : " + pendingTokenList.size());
                Timber.v("Sending token counter : " + pendingTokenListCounter);
                tokenInfoTable = this.pendingTokenList.get(pendingTokenListCounter);
                // The message is the previous token's status, shown as a toast before the next
                // token starts.
                if (!Shared.isNullOrEmpty(message)) {
                    Shared.showToastMsg(getContext(), message);
                }
                // Only the last token closes the link afterwards, so one connection serves the
                // whole run; with three tokens only index 2 gets true.
                boolean disconnectBleAfterSendToken = pendingTokenListCounter == this.pendingTokenList.size() - 1 ? true : false;
                Timber.v("sendAllPendingTokens : disconnectBleAfterSendToken :" + disconnectBleAfterSendToken);
                // Only index 0 takes the IHD scan path when sending over BLE; later tokens go
                // straight to submitToken with the helper kept from the previous send.
                sendToken(tokenInfoTable, pendingTokenListCounter == 0, disconnectBleAfterSendToken);
            } else {
                refreshRecyclerView(showPopup, message, isSuccess);
                sentAll = true;
            }
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
            sentAll = true;
        }
        return sentAll;
    }

    /**
     * Builds a one-token queue with the counter at -1, so the next sendAllPendingTokens sends it
     * as index 0, both first and last, opening and then closing the connection.
     */
    private void prepareForSingleTokenSend(TokenInfoTable tokenInfo) {
        this.pendingTokenList = new ArrayList<>();
        this.pendingTokenListCounter = -1;
        this.pendingTokenList.add(tokenInfo);
    }

    private void refreshRecyclerView(boolean showPopup, String message) {
        refreshRecyclerView(showPopup, message, true);
    }

    /**
     * Rebuilds the whole list and the banner and button visibility from the database, then shows
     * an optional status popup. Pending payment rows come first, then token rows.
     */
    private void refreshRecyclerView(boolean showPopup, String message, boolean isSuccess) {
        List<Enums.AppMenu> appMenu = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        List<PaymentTransactionTable> incompleteTransactions = null;
        // The incomplete-transaction banner and rows apply only when the user's menu includes
        // VendingOnMobileApp. When a check is still outstanding, the banner shows and pending
        // payment rows are left out; otherwise the banner hides and those rows are listed.
        if (appMenu != null && appMenu.contains(Enums.AppMenu.VendingOnMobileApp)) {
            if (!AppController.IsIncompleteTransactionAvailable()) {
                relativeIncompleteView.setVisibility(View.GONE);
                relativeIncompleteView.setVisibility(View.GONE);
                incompleteTransactions = AppController.GetIncompletePaymentTransactionHistory();
            } else {
                relativeIncompleteView.setVisibility(View.VISIBLE);
            }
        } else {
            relativeIncompleteView.setVisibility(View.GONE);
        }
        List<TokenInfoTable> tokenList = null;
        // Tokens are limited to the session's meter when it has a meter number, otherwise all
        // consumer tokens are shown.
        if (this.consumerSession != null && !Shared.isNullOrEmpty(consumerSession.meterNo)) {
            tokenList = AppController.GetConsumerTokenListByMeterNumber(this.consumerSession.meterNo);
        } else {
            tokenList = AppController.GetConsumerTokenList();
        }
        List<ConsumerTokenHistoryDTO> vendHistoryDTOList = null;
        if (incompleteTransactions != null && incompleteTransactions.size() > 0) {
            vendHistoryDTOList = new ArrayList<>();
            for (PaymentTransactionTable paymentTransactionTable : incompleteTransactions) {
                ConsumerTokenHistoryDTO vendHistory = new ConsumerTokenHistoryDTO();
                vendHistory.isPendingPaymentRecord = true;
                vendHistory.paymentTransactionTable = paymentTransactionTable;
                vendHistoryDTOList.add(vendHistory);
            }
        }
        if (tokenList != null && tokenList.size() > 0) {
            // Send All is offered only when the default session's meter protocol is neither
            // Gen2Meter nor Gen1Meter, and only when there are tokens.
            if ((BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol != ApiEnums.MeterProtocol.Gen2Meter) && (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol != ApiEnums.MeterProtocol.Gen1Meter)) {
                btnSendAllTokens.setVisibility(View.VISIBLE);
            } else {
                btnSendAllTokens.setVisibility(View.GONE);
            }
            if (vendHistoryDTOList == null) {
                vendHistoryDTOList = new ArrayList<>();
            }
            for (TokenInfoTable tokenInfoTable : tokenList) {
                ConsumerTokenHistoryDTO vendHistory = new ConsumerTokenHistoryDTO();
                vendHistory.isPendingPaymentRecord = false;
                vendHistory.tokenInfoTable = tokenInfoTable;
                vendHistoryDTOList.add(vendHistory);
            }
        } else {
            btnSendAllTokens.setVisibility(View.GONE);
        }

        // A new adapter is created on each redraw. Without a session the currency symbols are null
        // and the date format falls back to "dd MMM yyyy hh:mm:ss a".
        if (vendHistoryDTOList != null && vendHistoryDTOList.size() > 0) {

            emptyLayout.setVisibility(View.GONE);
            vendHistoryRecyclerView.setVisibility(View.VISIBLE);
            String vendCurrencySymbol = (consumerSession == null) ? null : this.consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
            String balanceCurrencySymbol = (consumerSession == null) ? null : this.consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance);
            String defaultCurrencySymbol = (consumerSession == null) ? null : this.consumerSession.getCurrencyFor(Enums.AmountType.Default);
            String dateTimeFormat = (consumerSession == null) ? "dd MMM yyyy hh:mm:ss a" : this.consumerSession.supplierDateTimeFormat;
            ConsumerTokenHistoryAdapter consumerTokenHistoryAdapter = new ConsumerTokenHistoryAdapter(getContext(), vendHistoryDTOList, dateTimeFormat, vendCurrencySymbol, defaultCurrencySymbol, balanceCurrencySymbol);
            consumerTokenHistoryAdapter.setListener(new ConsumerTokenHistoryAdapter.OnButtonClickListener() {
                @Override
                public void onRefreshButtonClick(PaymentTransactionTable paymentTransactionTable) {
                    // Asks the server for the outcome of this pending payment.
                    getVendRequestStatus(paymentTransactionTable);
                }

                @Override
                public void onSendButtonClick(TokenInfoTable tokenInfoTable) {
                    try {
                        // A single send always begins with a one-token queue, so the shared send
                        // path treats it as a complete run.
                        prepareForSingleTokenSend(tokenInfoTable);
                        // For gas supply a send is blocked until the next allowed reading time. A
                        // null pair means sending is allowed now; otherwise the pair's second is a
                        // string resource and its first a time shown as HH:mm:ss followed by the
                        // hours label. With no stored reading, or for electricity, the token is
                        // sent at once.
                        if ((Shared.isNullOrEmpty(consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerSession.supplyType)) == ApiEnums.SupplyType.Gas) {
                            FavSessionResponse favSessionResponse = AppController.GetLastMeterReading(consumerSession.appRegistrationId);
                            if (favSessionResponse != null) {
                                Pair<Date, Integer> nextReadingOn =
                                        Common.getNextReadingTime(favSessionResponse.LastUpdatedOn, consumerSession.appRegistrationId);
                                if (nextReadingOn == null) {
                                    sendAllPendingTokens(false, null, true);
                                } else {
                                    String errorMsg = getString(nextReadingOn.second);
                                    String time = new SimpleDateFormat("HH:mm:ss").format(nextReadingOn.first);
                                    errorMsg += (time + getString(R.string.text_hours));
                                    Shared.showAlertDialog(getContext(), errorMsg);
                                }
                            } else {
                                sendAllPendingTokens(false, null, true);
                            }
                        } else {
                            sendAllPendingTokens(false, null, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelButtonClick(PaymentTransactionTable paymentTransactionTable, boolean isForceCancel) {
                    // A normal cancel is sent straight away, and a force cancel asks for
                    // confirmation first, in cancelTransactionOnServer.
                    cancelTransactionOnServer(paymentTransactionTable, isForceCancel);
                }

                @Override
                public void onItemDelete(String merchantTransactionID) {
                    try {
                        // After a successful delete the list is redrawn once the confirmation
                        // dialog is closed; a failed delete only shows an alert.
                        boolean paymentTransactionDeleted = AppController.DeletePaymentHistoryByMerchantTransId(merchantTransactionID);
                        if (paymentTransactionDeleted) {
                            Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success), new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView(false, null);
                                }
                            });
                        } else
                            Shared.showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            vendHistoryRecyclerView.setAdapter(consumerTokenHistoryAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
            btnSendAllTokens.setVisibility(View.GONE);
        }

        // The popup needs showPopup plus a non-empty message, so the many calls passing null or ""
        // only redraw. It also triggers the acceptance sync. The success prompt is used when
        // isSuccess is true or the message contains the Transaction_Successful text; otherwise the
        // error prompt is shown.
        if (showPopup && message != null && !message.isEmpty()) {
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
            if (message.contains(TokenTransferBitMask.Transaction_Successful.toString()) || isSuccess) {
                Shared.displaySuccessPrompt(getContext(), message);
            } else {
                Shared.displayErrorPrompt(getContext(), message);
            }
        }

    }

    /**
     * Stores a vend returned by the status check as an Online token under the active
     * registration's currency, and redraws only if the insert reports success.
     */
    private void insertTokenInfo(VendingHistoryLog tokenInfoFromServer) {
        if (tokenInfoFromServer != null) {
            long appRegistrationID = AppController.GetActiveAppRegistrationID();
            String currencyAcronym = Shared.getDisplayVendCurrencySymbol(appRegistrationID);
            boolean isInserted = Shared.InsertTokenInfo(tokenInfoFromServer, appRegistrationID, currencyAcronym, Enums.TokenSource.Online, null);
            if (isInserted) {
                refreshRecyclerView(false, null);
            }
        }
    }

    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(MobileAppVendResponse mobileAppVendResponse) {
            try {
                // The progress message shown by GetNewVend is dismissed before any outcome dialog
                // appears.
                Shared.dismissProgressMessage(getContext());

                if (mobileAppVendResponse != null) {
                    // An incomplete transaction on the server starts the incomplete check; both of
                    // that check's callbacks used here only redraw the list.
                    if (mobileAppVendResponse.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
                        AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallbackAfterGetNewVend, checkIncompleteTransactionFailureCallbackAfterGetNewVend, false);
                    } else {
                        String vendMessage = Shared.getDescriptionByXStatusCode(getContext(), mobileAppVendResponse.getReturnCode().getValue());
                        // On Success the generic description is replaced by the vend-generated
                        // message and the returned token is stored; every outcome redraws after
                        // the alert is closed.
                        if (mobileAppVendResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            vendMessage = getString(R.string.vend_generated);
                            insertTokenInfo(mobileAppVendResponse.VendResponse);
                        }

                        Shared.showAlertDialog(getContext(), vendMessage, new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView(false, null);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    /**
     * Only logs; the list is not redrawn after a failed status request.
     */
    private final Runnable getNewVendFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("getNewVendFailureCallback");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Used after GetNewVend finds an incomplete transaction; the list is redrawn without any
     * message.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallbackAfterGetNewVend = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse checkAppIncompleteVendResponse) {
            try {
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    private final Runnable checkIncompleteTransactionFailureCallbackAfterGetNewVend = new Runnable() {
        @Override
        public void run() {
            refreshRecyclerView(false, null);
        }
    };

    /**
     * Maps the incomplete-vend check to a message. Most branches redraw only after the dialog is
     * closed, through navigationAction. Web, BatchVend and RnspVend vends redraw at once, behind
     * the alert. A Success reply with no vend info, or a ConsumerMobileApp status not listed,
     * shows nothing and skips the redraw. A null reply or null code redraws silently.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse responseDto) {
            try {
                if (responseDto != null && responseDto.getReturnCode() != null) {
                    Runnable navigationAction = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView(false, "");
                        }
                    };
                    // Return codes not listed fall to default, which shows the description for the
                    // raw XStatusCode.
                    switch (responseDto.getReturnCode()) {
                        case Success:
                            if (responseDto.getLastIncompleteVendInfo() != null) {
                                switch (responseDto.getLastIncompleteVendInfo().VendSource) {
                                    case Web:
                                    case BatchVend:
                                    case RnspVend:
                                        Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
                                        refreshRecyclerView(false, "");
                                        break;
                                    case ConsumerMobileApp:
                                        switch (responseDto.getLastIncompleteVendInfo().Status) {
                                            case Success_PaymentConfirmed:
                                                Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmed), navigationAction);
                                                break;
                                            case PaymentConfirmationPending:
                                                Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmation_pending), navigationAction);
                                                break;
                                            case Success:
                                            case Success_AutoRetry:
                                                Shared.showAlertDialog(getContext(), getString(R.string.vend_generated), navigationAction);
                                                break;
                                            case Cancelled:
                                                Shared.showAlertDialog(getContext(), getString(R.string.trans_cancelled), navigationAction);
                                                break;
                                        }
                                }
                            }
                            break;
                        case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
                        case TXN_Status_Unknown_In_MSE:
                            Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown), navigationAction);
                            break;
                        case TXN_Vend_Request_Completed_No_UtrnCode:
                            Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn), navigationAction);
                            break;
                        case TXN_Vend_No_Incomplete_Transaction_Found:
                            Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans), navigationAction);
                            break;
                        default:
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), responseDto.XStatusCode), navigationAction);
                            break;
                    }
                } else {
                    refreshRecyclerView(false, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * A failed check still redraws, so the banner reflects the local state.
     */
    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            refreshRecyclerView(false, "");
        }
    };

    /**
     * Sends one queued token and does nothing without a session. Bluetooth mode is checked first
     * for any user type; BLE applies only to registered and secondary consumers, and any other
     * combination sends nothing. Results come back through tokenTransferCallback for Bluetooth and
     * through submitToken's callbacks for BLE. Exceptions are only logged, which leaves the queue
     * where it stopped.
     */
    private void sendToken(TokenInfoTable tokenInfoTable, boolean sendUsingIhd, boolean disconnectBleAfterSendToken) {
        Encryption encryption = new Encryption();
        try {
            if (this.consumerSession != null) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    Shared.dismissProgressMessage(getContext());
                    MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                    // Bluetooth needs a previously connected meter with a MAC address; otherwise
                    // the connect-device dialog is shown and nothing is sent.
                    if (meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
                        rechargeInfoTable = new RechargeInfoTable();
                        // The token is copied into a reissue record with its service point number
                        // encrypted before it goes to makeConnection.
                        ReissueTokenInfoTable table = new ReissueTokenInfoTable();
                        table.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        table.setAmount(tokenInfoTable.getAmount());
                        table.setMeterSerialNo(tokenInfoTable.getMeterSerialNo());
                        table.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        table.setTransactionID(tokenInfoTable.getTransactionNumber());
                        table.setDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        table.setReissuedToken(tokenInfoTable.getTokenString());
                        table.setSupplyType(tokenInfoTable.getSupplyType());
                        table.setServicePointNo(encryption.encrypt(tokenInfoTable.getServicePointNumber()));

                        bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // The task type is passed as the enum ordinal, so the receiving code
                        // depends on the declaration order of FreedomTaskType.
                        bluetoothCommunicationHelper.makeConnection(null, table, meterConnectionInfoTable.getDeviceMacID(), getContext(), Enums.FreedomTaskType.Reissue.ordinal(),
                                getString(R.string.pl_sendToken, tokenInfoTable.getTransactionNumber()), this.tokenTransferCallback, disconnectBleAfterSendToken, sendUsingIhd);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                } else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                    if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                        // Kept in the static field so submitToken and onSuccess, which run later,
                        // work on this token.
                        ConsumerTokenHistoryFragment.tokenInfoTable = tokenInfoTable;
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                        // The IHD path scans first; the scan result goes to bleScanCallback, which
                        // opens a connection and hands the helper through bleConnectionCallback to
                        // submitToken. The direct path reuses the helper stored by the previous
                        // submitToken.
                        if (sendUsingIhd) {
                            bleInitializer = new BLEInitializer(AdvertisingType.IHD, this.consumerSession.meterNo, getContext(), this, bleScanCallback, Shared.isNullOrEmpty(this.consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(this.consumerSession.supplyType));
                            bleInitializer.init();
                        } else {
                            submitToken(bleCommunicationHelper, disconnectBleAfterSendToken, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Handles scan progress and the scan result. Progress messages get a non-blocking progress
     * dialog whose optional Cancel dismisses it and stops the scan. Other messages are alerts.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isDisplayDialog, boolean showCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isDisplayDialog) {
                    String cancelText = showCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null
                            , cancelText, false, null, new Runnable() {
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
        public void OnResponseReceived(Object object) {
            try {
                BLEScanResponse response = (BLEScanResponse) object;
                // isIHD is remembered for the later SendToken call, and the connection is opened
                // with the session's request id, encrypted BLE key and protocol.
                isIHD = response.isIHD;
                Common.GetBleConnection(response.device, getContext(), consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol,
                        getActivity(), bleConnectionCallback, response.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed cast or connection setup shows a generic retry alert; the queue does
                // not advance.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Receives the opened BLE connection; any status message also redraws the list, posted to the
     * UI thread.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isDisplayDialog, boolean showCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isDisplayDialog) {
                    Shared.showProgressMessage(getContext(), message, showCancel);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecyclerView(false, null);
                    }
                });
            }
        }

        @Override
        public void OnResponseReceived(Object object) {
            if (object != null) {
                // The link is closed after sending only when the current token is the last one
                // queued.
                boolean isLastTokenBeingSent = pendingTokenListCounter == pendingTokenList.size() - 1;
                submitToken((CommunicationHelper) object, isLastTokenBeingSent, true);
            }
        }
    };

    /**
     * Configures the given helper for the static tokenInfoTable's transaction, keeps the result in
     * bleCommunicationHelper for later tokens, and sends that token's string. A null helper shows
     * a comms error prompt and the queue stops.
     */
    private void submitToken(final CommunicationHelper bleCommunicationHelper1, boolean disconnectBle, boolean isSendOverBle) {
        if (bleCommunicationHelper1 != null) {
            bleCommunicationHelper = bleCommunicationHelper1.InitConfiguration(tokenInfoTable.getTransactionNumber(), bleCommunicationHelper1,disconnectBle,isSendOverBle);
            bleCommunicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
                @Override
                public void log(String message) {
                    Timber.v(message);
                    // Each progress line from the link replaces the progress message.
                    Shared.showProgressMessage(getContext(), message);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                    // On a link error the list is redrawn and the error shown; the queue is not
                    // advanced, so the run stops at this token.
                    refreshRecyclerView(false, null);
                    String errorMsg = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                    Shared.showAlertDialog(getContext(), errorMsg);
                }

                @Override
                public void onSuccess(Object object) {
                    Timber.v("ICommunicationCallback->onSuccess");
                    StringBuilder statusMessage = new StringBuilder();
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    boolean isTokenSendFailure = false;
                    String accountBalance = "";
                    if (object != null) {
                        MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                        // For gas the raw reply is converted and the new balance read from its
                        // status; for electricity the reply is cast directly. IHD data, when
                        // present, replaces the balance with the value saved from it.
                        if ((Shared.isNullOrEmpty(consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerSession.supplyType)) == ApiEnums.SupplyType.Gas) {
                            multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(object, consumerSession.appRegistrationId, consumerSession.meterNo);
                            if ((multipleTokenSendStatusDTO != null) && (multipleTokenSendStatusDTO.SendTokenStatus != null))
                                accountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        } else {
                            multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) object;
                        }
                        if(multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.IHDData != null){
                            accountBalance = Shared.saveIHDData(multipleTokenSendStatusDTO.IHDData,consumerSession.appRegistrationId,consumerSession.appUserType,0,consumerSession.meterNo);
                        }
                        rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                rechargeInfoTable.setBLETokenTransStatusCode(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                            }
                            if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                // Each status flag is appended to the message, and the mapped API
                                // rejection code is stored; when several flags map, the last one
                                // wins.
                                for (TokenTransferBitMask tokenTransferBitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    statusMessage.append(tokenTransferBitMask.toString());
                                    ApiEnums.UtrnRejectionReason apiTokenRejectionReason = Shared.getApiTokenRejectionReason(tokenTransferBitMask);
                                    if (apiTokenRejectionReason != null) {
                                        rechargeInfoTable.setApiRejectCode(apiTokenRejectionReason.getValue());
                                    }
                                }
                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                    // Acceptance: the record is marked Accepted, the new balance
                                    // is added to the message when known, and earlier failed
                                    // tokens in the queue are flagged for single send.
                                    if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
                                        rechargeInfoTable.setStatus(statusMessage.toString());
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        try {
                                            consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                            if(!Shared.isNullOrEmpty(accountBalance)){
                                                rechargeInfoTable.setUpdatedAccountBalance(accountBalance);
                                                statusMessage.append(Constants.LINE_SEPARATOR)
                                                        .append(String.format("%s ", getString(R.string.label_updated_acc_balance)))
                                                        .append(consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance))
                                                        .append(" ")
                                                        .append(Utils.getValueForDisplay(accountBalance));
                                            }
                                        }catch (Exception e){
                                            Timber.e(e);
                                        }
                                        markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                    } else {
                                        // All tokens were tried without success. Sequence 1 means
                                        // Rejected; otherwise AllowNextToken chooses Accepted or
                                        // Partially_Accepted. For a partial accept with sequence 2
                                        // the message gains " [2]". The run counts this as a
                                        // failure in every case.
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        } else {
                                            if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());

                                            } else {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                                statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                                isTokenSendFailure = true;
                                            }
                                        }
                                        rechargeInfoTable.setStatus(statusMessage.toString());
                                        isTokenSendFailure = true;
                                    }
                                } else {//AllTokensAttempted=false
                                    // Not all tokens were tried: sequence 1 is Rejected, any later
                                    // sequence is Partially_Accepted with the sequence number
                                    // added to the message.
                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                        statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    }
                                    rechargeInfoTable.setStatus(statusMessage.toString());
                                    isTokenSendFailure = true;
                                }
                            } else {
                                // No status flags: the meter's error text, or the comms error,
                                // plus the sequence number becomes the message, and the token
                                // stays Pending.
                                if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    statusMessage.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                    statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(statusMessage.toString());
                                } else {
                                    statusMessage.append(getString(R.string.comms_error));
                                    statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(statusMessage.toString());
                                }
                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                isTokenSendFailure = true;
                            }
                            // Started after every reply that carries a SendTokenStatus, whatever
                            // its outcome.
                            ConsumerBackgroundTask consumerBackgroundTask = new ConsumerBackgroundTask();
                            consumerBackgroundTask.execute();

                        } else {
                            // Without a SendTokenStatus only the comms error message is recorded;
                            // the transaction status keeps its earlier value.
                            statusMessage.append(getString(R.string.comms_error));
                            if (multipleTokenSendStatusDTO != null) {
                                statusMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                            }
                            rechargeInfoTable.setStatus(statusMessage.toString());
                            isTokenSendFailure = true;
                        }
                        Timber.v("Token transfer status : %s", statusMessage.toString());
                        AppController.UpdateRechargeInfo(rechargeInfoTable);

                        // Saving comes before advancing the queue, so each token's result is
                        // stored even if the next send fails. When the run is over, the list is
                        // redrawn with the final status popup and the BLE link is closed;
                        // otherwise the next token is already on its way.
                        boolean sentAll = sendAllPendingTokens(true, statusMessage.toString(), !isTokenSendFailure);
                        if (sentAll) {
                            Timber.v("ICommunicationCallback->onSuccess: sent all tokens via meter");
                            refreshRecyclerView(true, statusMessage.toString(), !isTokenSendFailure);
                            bleCommunicationHelper1.DisconnectBleConnection();
                        } else {
                            Timber.v("ICommunicationCallback->onSuccess: sending another token in queue via meter");
                        }
                    }
                }
            },isIHD);
        } else {
            Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * After a token is accepted, queued tokens with lower transaction numbers that were Rejected
     * or Partially_Accepted for Authentication_Failure, or for a reason Shared allows to
     * re-enable, are flagged for single send and saved. Example: accepting 105 flags a rejected
     * 103 but never 107. The queue's in-memory rows supply these statuses.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long lastSentTokenNumber) {
        if (this.pendingTokenList != null && this.pendingTokenList.size() > 0) {
            for (TokenInfoTable tokenInfoTable : this.pendingTokenList) {
                if (tokenInfoTable.getTransactionNumber() < lastSentTokenNumber) {
                    if (!this.allowForceSendTokenList.contains(tokenInfoTable.getTransactionNumber())) {
                        boolean addToAllowForceSendTokenList = false;
                        if (tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                                || tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                            if (tokenInfoTable.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()
                                    || Shared.IsRejectedTokenAllowedForReEnable(tokenInfoTable.getApiRejectCode())) {
                                addToAllowForceSendTokenList = true;
                            }
                        }
                        if (addToAllowForceSendTokenList) {
                            tokenInfoTable.setAllowSingleSend(true);
                            Timber.v("Marking txn id %s as allow force send", tokenInfoTable.getTransactionNumber());
                            AppController.UpdateTokenInfo(tokenInfoTable);
                            this.allowForceSendTokenList.add(tokenInfoTable.getTransactionNumber());
                        }
                    }
                }
            }
        }
    }

    /**
     * The hosting activity receives onButtonPressed messages through this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Forwards the message only while attached; after onDetach the call is ignored.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    /**
     * Handles classic Bluetooth transfer results. With isContinue, the message is shown as a toast
     * and the queue advances, carrying the message and its success flag. Otherwise the run ends
     * without advancing: the message becomes an error or success prompt, or with no message the
     * progress is dismissed and the list redrawn.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback freedomTokenResponseCallback) {
            try {
                if (freedomTokenResponseCallback != null) {
                    if (freedomTokenResponseCallback.isContinue) {
                        if (!Shared.isNullOrEmpty(freedomTokenResponseCallback.message)) {
                            Shared.showToastMsg(getContext(), freedomTokenResponseCallback.message);
                        }
                        sendAllPendingTokens(true, freedomTokenResponseCallback.message, !freedomTokenResponseCallback.isErrorMessage);
                    } else {
                        if (!Shared.isNullOrEmpty(freedomTokenResponseCallback.message)) {
                            if (freedomTokenResponseCallback.isErrorMessage) {
                                Shared.displayErrorPrompt(getContext(), freedomTokenResponseCallback.message);
                            } else {
                                Shared.displaySuccessPrompt(getContext(), freedomTokenResponseCallback.message);
                            }
                        } else {
                            Shared.dismissProgressMessage(getContext());
                            refreshRecyclerView(false, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

}
