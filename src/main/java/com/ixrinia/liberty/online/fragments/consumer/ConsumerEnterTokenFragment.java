/*
 * Builds the consumer recharge screen, where prepaid tokens are collected, listed and sent to the
 * meter, and where a top-up payment can be started. Tokens come from typed text, QR scans, push
 * notifications stored in the notification table and the server's vend history. Each token is
 * parsed and stored through AppController and Shared, and refreshRecyclerView then reloads the
 * pending list from the database. Sending walks pendingTokenList with pendingTokenListCounter:
 * sendAllPendingTokens picks the next entry, sendToken routes it over classic Bluetooth or BLE,
 * and each transfer callback calls sendAllPendingTokens again until it reports the queue done.
 * Static fields hold the live fragment, the current token, its recharge record and the chosen
 * payment amount, so every callback shares them.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerEnterTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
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
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.ixrinia.liberty.online.common.Shared.AllowNextToken;
import static com.ixrinia.liberty.online.common.Shared.InsertTokenInfo;
import static com.ixrinia.liberty.online.common.Shared.InsertTokenInfoFromParsedTokenDto;
import static com.ixrinia.liberty.online.common.Shared.IsRejectedTokenAllowedForReEnable;
import static com.ixrinia.liberty.online.common.Shared.RedirectToTokenHistoryFragment;
import static com.ixrinia.liberty.online.common.Shared.dismissProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.displayErrorPrompt;
import static com.ixrinia.liberty.online.common.Shared.displaySuccessPrompt;
import static com.ixrinia.liberty.online.common.Shared.getDisplayVendCurrencySymbol;
import static com.ixrinia.liberty.online.common.Shared.isNullOrEmpty;
import static com.ixrinia.liberty.online.common.Shared.saveIHDData;
import static com.ixrinia.liberty.online.common.Shared.showAlertDialog;
import static com.ixrinia.liberty.online.common.Shared.showProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.showToastMsg;

public class ConsumerEnterTokenFragment extends Fragment {
    /**
     * Set to the most recently created instance in onCreate and returned by getInstance. It is
     * handed to the list adapter and to BLEInitializer, and sendToken reaches the Bluetooth helper
     * through it, so it must point at the same fragment whose fields the current send run is
     * using.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConsumerEnterTokenFragment consumerEnterTokenFragment;
    /**
     * Amount chosen from a quick-recharge button or typed into textAmount. showPaymentOptions
     * copies it into the RECHARGE_AMOUNT argument of the payment fragment, so it must be set
     * before that call.
     */
    private static String rechargeAmount;
    /**
     * Record for the token in transfer. sendToken builds it from the token row, and submitToken's
     * onSuccess adds the sent time, status text, transaction status, reject code and balance
     * before AppController.UpdateRechargeInfo stores it. It is static and shared, so only one
     * transfer at a time can use it.
     */
    private static RechargeInfoTable rechargeInfoTable;
    /**
     * Token currently being sent. sendAllPendingTokens assigns it from the queue, and submitToken
     * reads its transaction number and token string and passes the number to
     * markPreviouslyFailedTokensAsAllowForceSend.
     */
    private static TokenInfoTable tokenInfoTable;
    private ConsumerEnterTokenRecyclerViewAdapter adapter;
    private Button addButton;
    private CommunicationHelper bleCommunicationHelper;
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private Button btnSendAllTokens;
    private RelativeLayout cardViewPendingTransaction;
    private ConsumerAppDTO consumerAppDTO;
    private ImageButton deleteAllImageButton;
    private TextView headerText;
    private ImageView ivBuyTokenExpandableToggle;
    private ImageView ivEnterTokenExpandableToggle;
    private ImageView ivVendLimitInfo;
    private TextView label_currency;
    private TextView linkViewPendingTransaction;
    private OnFragmentInteractionListener mListener;
    private SumoEditText manualVendEditText;
    private Button payButton;
    /**
     * Database entry already stored for a scanned or parsed token. processExistingToken and the
     * dialog actions it creates change and save this object, so it must not be replaced between
     * showing a dialog and the user's answer.
     */
    private TokenInfoTable pendingToken;
    /**
     * Queue for one send run. It holds either every send-all token for the session, loaded by the
     * send-all button, or a single row set by prepareForSingleTokenSend. It is read together with
     * pendingTokenListCounter.
     */
    private List<TokenInfoTable> pendingTokenList;
    private ImageButton qrCodeScanImageButton;
    private Button quickRecharge1Button;
    private Button quickRecharge2Button;
    private Button quickRecharge3Button;
    private Button quickRecharge4Button;
    private Button quickRecharge5Button;
    private Button quickRecharge6Button;
    private ImageView reissueImageButton;
    private RelativeLayout rlBuyToken;
    private RelativeLayout rlBuyTokenBody;
    private RelativeLayout rlBuyTokenHeader;
    private RelativeLayout rlEnterTokenBody;
    private RelativeLayout rlEnterTokenHeader;
    private EditText textAmount;
    private List<TokenInfoTable> tokenInfoTableList;
    private RecyclerView tokenListRecyclerView;
    /**
     * Set only in the request-code 0 branch of onRequestPermissionsResult. backboneFunc feeds the
     * sms list to manualEntry only while it is true.
     */
    private boolean permissionGranted = false;
    /**
     * sms and smsDate are parallel lists. backboneFunc passes sms.get(i) together with
     * smsDate.get(i) to manualEntry, so both must hold the same number of entries in the same
     * order.
     */
    private final List<String> sms = new ArrayList<>();
    private final List<String> smsDate = new ArrayList<>();
    /**
     * Replaced on each backboneFunc run by getVendsFromNotificationTable. Its encrypted messages
     * are decrypted and passed to manualEntry as push-notification tokens.
     */
    private List<NotificationTable> vendFromNotificationTableList = new ArrayList<>();
    private boolean isEnterTokenExpanded = false;
    private boolean isBuyTokenExpanded = false;
    /**
     * Supply colours set in onCreate. A value of 0 means none was chosen, because the user type
     * did not match or the supply is neither Electricity nor Gas. displayOptions then skips
     * theming the headers, pay button and info icon.
     */
    private int colorId = 0;
    private int colorIdLight = 0;
    private Drawable btnDrawable = null;
    /**
     * Defaults to Electricity and is overwritten in onCreate from the session's supply type.
     * displayOptions uses it to pick the reissue icon.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;
    /**
     * Transaction numbers already flagged by markPreviouslyFailedTokensAsAllowForceSend while this
     * fragment lives. Because of it, a failed token is updated at most once even when several
     * later tokens in the run are accepted.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    /**
     * Index into pendingTokenList of the token in flight. It starts at -1 because
     * sendAllPendingTokens increments it before reading, so the first call sends index 0. Each new
     * run resets it to -1.
     */
    private int pendingTokenListCounter = -1;
    /**
     * Created in sendToken for the first token of a BLE run. The scan progress dialog's cancel
     * action calls forceStopScan on it, so it must remain set while the scan is running.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Copied from the last BLE scan response and passed to SendToken in submitToken. Later tokens
     * of the same run therefore use the device kind found by the first scan.
     */
    private boolean isIHD = false;

    /**
     * Receives the result of each Bluetooth token transfer. If isContinue is set, any message is
     * shown as a toast and the next queued token is sent; with none left, the progress dialog is
     * dismissed and the list is reloaded. Otherwise the batch ends. A message is
     * shown as an error or success prompt. With no message, the progress dialog is dismissed and
     * the list is reloaded.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback result) {
            if (result != null) {
                try {
                    // isContinue means another token may follow. sendAllPendingTokens returns true
                    // only when the queue is used up; only then is the dialog closed and the list
                    // reloaded. If it returns false, it has already started the next transfer, and
                    // that transfer's callback continues the chain.
                    if (result.isContinue) {
                        if (!isNullOrEmpty(result.message)) {
                            showToastMsg(getContext(), result.message);
                        }

                        if (sendAllPendingTokens(result.message)) {
                            dismissProgressMessage(getContext());
                            // autoSend is false here, so refreshRecyclerView only reloads the list
                            // and ignores the message and success flag passed with it.
                            refreshRecyclerView(false, false, null, !result.isErrorMessage);
                        }
                    } else {
                        if (!isNullOrEmpty(result.message)) {
                            if (result.isErrorMessage) {
                                displayErrorPrompt(getContext(), result.message);
                            } else {
                                displaySuccessPrompt(getContext(), result.message);
                            }
                        } else {
                            dismissProgressMessage(getContext());
                            refreshRecyclerView(false, false, null, !result.isErrorMessage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    };

    /**
     * Receives progress notices and the result of the BLE scan that sendToken starts through
     * BLEInitializer for the first token of a BLE run.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean displayAsProgressDialog, boolean cancelable) {
            if (!isNullOrEmpty(message)) {
                if (displayAsProgressDialog) {
                    String buttonText = null;

                    // A Cancel button is offered only for cancelable notices. With buttonText left
                    // null, the progress dialog has no button and the user cannot stop the scan.
                    if (cancelable) {
                        buttonText = getString(R.string.cancel);
                    }

                    showProgressMessage(getContext(),
                            message,
                            null,
                            buttonText,
                            false,
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Cancelling stops the running scan.
                                    dismissProgressMessage(getContext());

                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            },
                            false);
                } else {
                    showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            try {
                // The cast expects a BLEScanResponse. Any other object, or a null consumerAppDTO,
                // throws here and ends in the catch, which shows the retry alert instead of
                // connecting.
                BLEScanResponse bleScanResponse = (BLEScanResponse) result;

                isIHD = bleScanResponse.isIHD;

                // The connection outcome goes to bleConnectionCallback, which submits the current
                // token once the link is open.
                Common.GetBleConnection(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, getActivity(), bleConnectionCallback, bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Gets the CommunicationHelper for a newly opened BLE link and hands it to submitToken for the
     * current token.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean displayAsProgressDialog, boolean cancelable) {
            if (!isNullOrEmpty(message)) {
                if (displayAsProgressDialog) {
                    showProgressMessage(getContext(), message, cancelable);
                } else {
                    showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            if (result != null) {
                // Worked case: with three queued tokens and the counter at 2, isLastToken is true,
                // so submitToken is asked to disconnect after this send. With a one-token queue
                // the counter is 0 and size minus one is 0, so that single token both opens and
                // closes the link. isFirstSend is true because this send runs on the freshly
                // opened connection.
                boolean isLastToken = pendingTokenListCounter == pendingTokenList.size() - 1;

                submitToken((CommunicationHelper) result, isLastToken, true);
            }
        }
    };

    /**
     * Handles the vend history requested by getVendHistoryFromServer. Each returned log is stored
     * as a Reissue token; then acceptance status is synced with the server and the list is
     * reloaded. An empty or missing response skips the inserts but still syncs and reloads.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {

        @Override
        public Void execute(AppVendHistoryResponse data) {
            try {
                if (data != null && data.TotalRecords > 0 && data.VendHistoryLogs != null && data.VendHistoryLogs.length > 0) {
                    long appRegistrationId;
                    String currencyCode;

                    // Without a session DTO, the active registration ID and its display currency
                    // symbol are looked up instead of read from the session.
                    if (consumerAppDTO == null) {
                        appRegistrationId = AppController.GetActiveAppRegistrationID();
                        currencyCode = getDisplayVendCurrencySymbol(appRegistrationId);
                    } else {
                        appRegistrationId = consumerAppDTO.appRegistrationId;
                        currencyCode = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
                    }

                    for (int i = 0; i < data.VendHistoryLogs.length; i++) {
                        // Logs are inserted one at a time through Shared.InsertTokenInfo. An
                        // exception stops the remaining inserts, but because the catch sits
                        // outside the loop, the sync and reload below still run.
                        InsertTokenInfo(data.VendHistoryLogs[i], appRegistrationId, currencyCode, Enums.TokenSource.Reissue, null);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
            refreshRecyclerView(false, false, null, true);
            return null;
        }

    };

    /**
     * Runs when the history request fails. The list is still reloaded, so tokens already stored on
     * the device remain visible.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, false, null, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Defers backboneFunc by 100 ms on the calling thread's Handler. Coming from
     * SMSReadOperationWrapper, the load therefore starts about 600 ms after onViewCreated. Errors
     * close any progress dialog.
     */
    private void SMSReadOperation(final boolean refreshList) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        backboneFunc(refreshList);
                    } catch (Exception e) {
                        Shared.dismissProgressMessage(getContext());
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            Shared.dismissProgressMessage(getContext());
            e.printStackTrace();
        }

    }

    /**
     * Called from onViewCreated. It posts the first token load 500 ms later and passes refreshList
     * true, so backboneFunc reloads the list with a progress dialog when it finishes.
     */
    private void SMSReadOperationWrapper() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSReadOperation(true);
                } catch (Exception e) {
                    Shared.dismissProgressMessage(getContext());
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Used after the SMS permission is granted. forceRefresh false means backboneFunc does not
     * itself reload the list at the end; the history callbacks still do.
     */
    private void backboneFunc() {
        backboneFunc(false);
    }

    /**
     * Deletion is a mark, not a removal: each listed token gets the delete flag and is saved, then
     * the list is reloaded. Because the rows stay in the database, processExistingToken can later
     * offer to re-enable a marked token when it is entered again.
     */
    private void deletePendingTokens() {
        if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
            for (TokenInfoTable tokenInfoTable : tokenInfoTableList) {
                tokenInfoTable.setMarkedToBeDeleted(true);
                AppController.UpdateTokenInfo(tokenInfoTable);
            }

            refreshRecyclerView(false, false, null, true);
        }
    }

    /**
     * Shows or hides the buy and reissue sections from the logged-in user's menu rights, wires the
     * payment controls and applies the supply colours. Nothing is done unless both a user and a
     * session DTO exist. An empty menu list leaves both sections as the layout set them, but still
     * applies the colours.
     */
    private void displayOptions() {
        AppUserDTO userInfo = BaseSessionActivity.getLoggedInUserInfo();

        if (userInfo != null && consumerAppDTO != null) {
            List<Enums.AppMenu> menuItems = userInfo.getAppMenu();

            if (menuItems != null && menuItems.size() > 0) {
                // If Vending is not in the menu, hide it.
                if (menuItems.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    rlBuyToken.setVisibility(View.VISIBLE);

                    if (consumerAppDTO != null && consumerAppDTO.appVendAmountInfoDTO != null) {
                        ivVendLimitInfo.setVisibility(View.VISIBLE);
                        ivVendLimitInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Shared.displayNumericRangeInfoPrompt(getContext(), consumerAppDTO.appVendAmountInfoDTO);
                            }
                        });
                    } else {
                        ivVendLimitInfo.setVisibility(View.GONE);
                    }

                    label_currency.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn));
                    setQuickRechargeOptions();
                    setQuickRechargeListeners();

                    // The typed amount goes into rechargeAmount before showPaymentOptions, which
                    // passes it on. The network is checked here and again in showPaymentOptions.
                    // An empty field shows an error on the field instead.
                    payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!textAmount.getText().toString().isEmpty()) {
                                textAmount.setError(null);
                                rechargeAmount = textAmount.getText().toString();

                                if (Utils.isNetworkAvailable(getContext())) {
                                    showPaymentOptions();
                                } else {
                                    showAlertDialog(getContext(), getString(R.string.noInternet));
                                }

                            } else {
                                textAmount.requestFocus();
                                textAmount.setError(getString(R.string.emptyAmount));
                            }
                        }
                    });
                    linkViewPendingTransaction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                RedirectToTokenHistoryFragment(getActivity(), ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                            } catch (Exception ex) {
                                Timber.e(ex);
                            }
                        }
                    });

                    // The pending-transaction card is shown only while AppController reports an
                    // unfinished online payment for this registration. Its link opens token
                    // history for the session's supply type.
                    if (AppController.IsPendingOnlineTransactionForSpecificSession(consumerAppDTO.appRegistrationId)) {
                        if (cardViewPendingTransaction != null) {
                            cardViewPendingTransaction.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cardViewPendingTransaction != null) {
                            cardViewPendingTransaction.setVisibility(View.GONE);
                        }
                    }
                } else {
                    rlBuyToken.setVisibility(View.GONE);
                }

                // If Sync Vend feature is not in the menu, hide it.
                if (menuItems.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
                    reissueImageButton.setVisibility(View.VISIBLE);

                    // Only Electricity and Gas have a reissue icon. Other supplies keep the image
                    // set by the layout.
                    switch (mSupplyType) {
                        case Electricity: {
                            reissueImageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_ux_refresh_e));
                            break;
                        }
                        case Gas: {
                            reissueImageButton.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_ux_refresh_g));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else {
                    reissueImageButton.setVisibility(View.GONE);
                }
            }

            if (colorIdLight != 0) {
                rlBuyTokenHeader.setBackgroundColor(colorIdLight);
                rlEnterTokenHeader.setBackgroundColor(colorIdLight);
            }

            if (colorId != 0) {
                payButton.setBackgroundColor(colorId);
                ivVendLimitInfo.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            }

            if (btnDrawable != null) {
                btnSendAllTokens.setBackground(btnDrawable);
            }
        }
    }


    /**
     * Returns the instance stored by onCreate. It is null until a fragment has been created.
     */
    public static ConsumerEnterTokenFragment getInstance() {
        return consumerEnterTokenFragment;
    }

    /**
     * Starts a vend history sync from the latest synced token, chosen by meter number when the
     * session has one. backboneFunc calls it with forceRefresh true from a background thread,
     * which is why the offline branch posts the reload to the UI thread. The reissue button passes
     * false, and an offline device then gets the no-internet alert instead.
     */
    private void getVendHistory(boolean forceRefresh) {
        TokenInfoTable dbTokenInfoTable;

        if (consumerAppDTO != null && !isNullOrEmpty(consumerAppDTO.meterNo)) {
            dbTokenInfoTable = AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerAppDTO.meterNo);
        } else {
            dbTokenInfoTable = AppController.GetConsumerLatestSyncedToken();
        }

        if (Utils.isNetworkAvailable(getActivity())) {
            getVendHistoryFromServer(dbTokenInfoTable, forceRefresh);
        } else {
            if (forceRefresh) {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRecyclerView(false, false, null, true);
                    }
                });
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Builds the request from the supply type and service point. FromDate is set only when a
     * synced token exists and Shared.GetFromDateForVendingHistory returns a date, so the first
     * sync sends no FromDate. Results arrive in successCallback or failureCallback.
     */
    private void getVendHistoryFromServer(TokenInfoTable dbTokenInfoTable, boolean forceRefresh) {
        if (consumerAppDTO != null) {
            AppVendingHistoryRequest request = new AppVendingHistoryRequest();

            request.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
            request.ServicePointNo = consumerAppDTO.servicePointNumber;

            if (dbTokenInfoTable != null) {
                Date fromDate = Shared.GetFromDateForVendingHistory(dbTokenInfoTable.getTokenIssueDate());

                if (fromDate != null) {
                    request.FromDate = fromDate;
                }
            }

            AppController.GetConsumerVendingHistory(getActivity(), request, successCallback, failureCallback, forceRefresh);
        }
    }

    /**
     * Only installation-finished prepay and vend notifications are read. backboneFunc decrypts
     * each message and treats it as token text.
     */
    private void getVendsFromNotificationTable() {
        List<String> reasonTypeList = new ArrayList<>(Arrays.asList(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString(),
                ApiEnums.PushNotificationReasonType.Vend.toString()));

        vendFromNotificationTableList = AppController.GetNotificationsByType(reasonTypeList);
    }

    /**
     * Each call starts its own thread, which hands the entry to manualEntryThread on the UI thread
     * (ManualEntryTask / ManualEntryUiTask), as it updates the screen.
     */
    private void manualEntry(final String vend, final Enums.TokenSource vendSource, final String vendTime) {
        Thread t = new Thread(new ManualEntryTask(this, vend, vendSource, vendTime));

        t.start();
    }

    /**
     * Runs on the UI thread, handed over by manualEntry. A structured token is tried first; failing
     * that, a plain numeric token is stored as a single-part entry. Tokens from SMS and push
     * notifications are processed silently: no progress message and no invalid-token alerts. Only
     * interactive sources such as Copy and Scan get feedback.
     */
    final void manualEntryThread(final String vend, final Enums.TokenSource vendSource, final String vendTime) {
        try {
            // The parsing progress message is skipped only for SMS entries. Push-notification
            // entries still show it.
            if (vendSource != Enums.TokenSource.SMS) {
                showProgressMessage(getContext(), getString(R.string.parsingTokens));
            }

            // The structured parse is tried first, so text that Utils.parseToken accepts takes the
            // multi-part path even if it is also numeric.
            ParsedTokenDTO receivedToken = Utils.parseToken(vend);

            if (receivedToken != null) {
                // Check and add as multi part token.
                processParsedToken(vendSource, vendTime, receivedToken);
            } else if (Utils.isValidNumericToken(vend)) {
                // Check and add as sgl part token.
                final Enums.TokenParseStatus status = Shared.InsertManualToken(consumerAppDTO.appRegistrationId, vend, consumerAppDTO.meterNo);

                if (status == Enums.TokenParseStatus.DuplicateToken) {
                    showAlertDialog(getContext(), getString(R.string.duplicateEntry));
                } else if (status == Enums.TokenParseStatus.MarkDeleted) {
                    showAlertDialog(getContext(), getString(R.string.deleteEntry));
                } else if (status == Enums.TokenParseStatus.Success) {
                    showToastMsg(getContext(), getString(R.string.tokenAdded));
                    refreshRecyclerView(false, false, null, true);
                } else {
                    if (vendSource != Enums.TokenSource.SMS && vendSource != Enums.TokenSource.PushNotification) {
                        showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                    }
                }
            } else {
                if (vendSource != Enums.TokenSource.SMS && vendSource != Enums.TokenSource.PushNotification) {
                    showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            if (vendSource != Enums.TokenSource.SMS && vendSource != Enums.TokenSource.PushNotification) {
                showAlertDialog(getContext(), getString(R.string.error_try_again));
            }

            Utils.LogException(ex);
        }
    }

    /**
     * Called after a token is accepted. Earlier tokens in the run (smaller transaction number)
     * that were Rejected or Partially_Accepted for an authentication failure, or for a reason
     * IsRejectedTokenAllowedForReEnable allows, get AllowSingleSend and are saved. Example: in a
     * run where 101 was rejected with Authentication_Failure and 102 is then accepted, 101 is
     * flagged and recorded. A later token such as 103 is not looked at, because its number is
     * higher.
     */
    private void markPreviouslyFailedTokensAsAllowForceSend(long processedTxnNumber) {
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            for (TokenInfoTable i : pendingTokenList) {
                if (i.getTransactionNumber() < processedTxnNumber
                        && !allowForceSendTokenList.contains(i.getTransactionNumber())
                        && (i.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                        || i.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
                        && (i.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()
                        || IsRejectedTokenAllowedForReEnable(i.getApiRejectCode()))) {
                    i.setAllowSingleSend(true);
                    Timber.v("Marking txn id %s as allow force send", i.getTransactionNumber());
                    AppController.UpdateTokenInfo(i);
                    allowForceSendTokenList.add(i.getTransactionNumber());
                }
            }
        }
    }

    /**
     * Plain construction. The static instance is set only when onCreate runs.
     */
    public static ConsumerEnterTokenFragment newInstance() {
        return new ConsumerEnterTokenFragment();
    }

    /**
     * Handles scanner text already checked for the vend marker. TotalCount tells how many QR codes
     * make up one token: below 1 the code is rejected, 1 is handled like a typed token with source
     * Scan, and more than 1 is collected part by part. Any exception, including one from the
     * database calls, ends in the invalid-token alert.
     */
    private void parseQRScanResult(String result) {
        try {
            String deviceTime = Utils.getCurrentDate();
            ParsedTokenDTO receivedToken = Utils.parseToken(result);

            if (receivedToken != null) {
                // Check and add as multi part token.
                if (receivedToken.TotalCount < 1) {
                    showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                } else if (receivedToken.TotalCount == 1) {
                    // Register as single token.
                    manualEntry(result, Enums.TokenSource.Scan, deviceTime);
                } else {
                    // Multi-token entry, check and add if new transaction otherwise open existing details.
                    pendingToken = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(receivedToken.TransactionId, null);

                    if (pendingToken == null) {
                        MultiQRScanTokenTable dbQRToken = new MultiQRScanTokenTable();

                        dbQRToken.setTransactionNumber(receivedToken.TransactionId);
                        dbQRToken.setTotalCount(receivedToken.TotalCount);
                        dbQRToken.setTokenIndex(receivedToken.TokenIndex);
                        dbQRToken.setToken(receivedToken.RawToken);
                        dbQRToken.setAppRegId(consumerAppDTO.appRegistrationId);

                        // Parts accumulate in MultiQRScanTokenTable. When all TotalCount parts are
                        // present, allTokenAdded is set and completeToken replaces RawToken before
                        // processing. Example: for a 3-part token, the first two scans end in the
                        // Scan/Reset dialog, and the third completes and stores the token.
                        AddQRCodeTokenResponse qrResponse = AppController.CheckAndInsertMultiPartQRToken(dbQRToken);

                        if (qrResponse.allTokenAdded) {
                            receivedToken.RawToken = qrResponse.completeToken;
                            processParsedToken(Enums.TokenSource.Scan, deviceTime, receivedToken);
                        } else {
                            Runnable scanRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    startQRScanActivity();
                                }
                            };

                            Runnable resetRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Reset deletes the stored parts for this transaction, so the
                                    // next scan of any part starts a fresh collection.
                                    if (AppController.DeleteMultiQRToken(consumerAppDTO.appRegistrationId, receivedToken.TransactionId)) {
                                        showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success));
                                    } else {
                                        showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                                    }
                                }
                            };

                            // The Scan/Reset dialog appears only when the response carries a
                            // display message. Otherwise the part is stored with no prompt.
                            if (!isNullOrEmpty(qrResponse.displayMessage)) {
                                Shared.showAlertDialog(getContext(), qrResponse.displayMessage, "Scan", "Reset", true, false, scanRunnable, resetRunnable, true, "Cancel");
                            }
                        }
                    } else {
                        processExistingToken(Enums.TokenSource.Scan, deviceTime);
                    }
                }
            } else {
                showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
            }
        } catch (Exception ex) {
            Timber.e(ex);
            showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        }
    }

    /**
     * Turns one chosen row into a one-entry queue. With the counter at -1, the next
     * sendAllPendingTokens call sends it as both the first and the last token.
     */
    private void prepareForSingleTokenSend(TokenInfoTable tokenInfoTable) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(tokenInfoTable);
    }

    /**
     * Decides what to offer when the entered token is already stored in pendingToken. Only
     * interactive sources are handled: for SMS and push-notification duplicates nothing is updated
     * or shown.
     */
    private void processExistingToken(Enums.TokenSource source, String deviceTime) {
        // If multi-token entry already exists, inform and return here.
        if (source != Enums.TokenSource.SMS && source != Enums.TokenSource.PushNotification) {
            // The receive time is updated to this entry and saved before any decision, whichever
            // dialog follows.
            pendingToken.setTokenReceiveDateTime(deviceTime);
            AppController.UpdateTokenInfo(pendingToken);

            // A deleted entry is offered for re-enabling only if its status text contains neither
            // the acceptance message nor the reason102 or reason103 messages. Deleted entries with
            // one of those fall through to the checks below, like entries that are not deleted.
            if (pendingToken.getMarkedToBeDeleted()
                    && !pendingToken.getStatus().contains(getString(R.string.tokenAcceptMsg))
                    && !pendingToken.getStatus().contains(getString(R.string.reason102))
                    && !pendingToken.getStatus().contains(getString(R.string.reason103))) {
                showAlertDialog(getContext(),
                        getString(R.string.reEnable),
                        getString(R.string.yes),
                        getString(R.string.no),
                        true,
                        false,
                        new Runnable() {
                            @Override
                            public void run() {
                                pendingToken.setMarkedToBeDeleted(false);
                                AppController.UpdateTokenInfo(pendingToken);
                                showToastMsg(getContext(), getString(R.string.tokenAdded));
                                refreshRecyclerView(false, false, null, true);
                            }
                        },
                        null);
            } else {
                // An authentication failure, found either in the status text or in the API reject
                // code, can be reset to Pending and undeleted, so the next send includes it again.
                if (pendingToken.getStatus().contains(TokenTransferBitMask.Authentication_Fail.toString()) ||
                        pendingToken.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()) {
                    showAlertDialog(getContext(),
                            getString(R.string.reEnableAuthFailToken),
                            getString(R.string.yes),
                            getString(R.string.no),
                            true,
                            false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    pendingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                                    pendingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                    pendingToken.setMarkedToBeDeleted(false);
                                    AppController.UpdateTokenInfo(pendingToken);
                                    refreshRecyclerView(false, false, null, true);
                                }
                            },
                            null);
                } else if (IsRejectedTokenAllowedForReEnable(pendingToken.getApiRejectCode())) {
                    showAlertDialog(getContext(),
                            getString(R.string.reEnableOtherRejectedReasonToken),
                            getString(R.string.yes),
                            getString(R.string.no),
                            true,
                            false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    pendingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                                    pendingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                    pendingToken.setMarkedToBeDeleted(false);
                                    AppController.UpdateTokenInfo(pendingToken);
                                    refreshRecyclerView(false, false, null, true);
                                }
                            },
                            null);
                } else {
                    showAlertDialog(getContext(), getString(R.string.duplicateEntry));
                }
            }
        }
    }

    /**
     * Stores a parsed token for the active registration. Under BLE or Bluetooth, the token's meter
     * number must match a non-empty session meter number; a mismatch alerts every source except
     * push notifications and stops. With no consumer record for the registration, the token is not
     * stored.
     */
    private void processParsedToken(Enums.TokenSource source, String deviceTime, ParsedTokenDTO multiPartToken) {
        // Get consumer meter information
        ConsumerInfoTable consumerInfoTable = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID());

        // Check if valid meter number, otherwise return with specific warning message.
        if (consumerAppDTO != null
                && (AppController.GetCommunicationType() == Enums.CommunicationType.BLE || AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth)
                && !isNullOrEmpty(consumerAppDTO.meterNo) && !consumerAppDTO.meterNo.equals(multiPartToken.MeterNo)) {
            if (source != Enums.TokenSource.PushNotification) {
                showAlertDialog(getContext(), getString(R.string.token_not_matched_for_ble_meter));
            }

            return;
        }

        if (consumerInfoTable != null) {
            // The lookup matches on transaction ID or raw token, so the same token arriving from
            // two sources maps to one stored entry.
            pendingToken = AppController.GetDBTokenInfoModelByTransactionNumberOrToken(multiPartToken.TransactionId, multiPartToken.RawToken);

            if (pendingToken == null) {
                if (InsertTokenInfoFromParsedTokenDto(multiPartToken, consumerInfoTable.getAppRegistrationID(), source, deviceTime, null)) {
                    if (source != Enums.TokenSource.SMS && source != Enums.TokenSource.PushNotification) {
                        manualVendEditText.setText("");
                        Shared.dismissProgressMessage(getContext());
                        showToastMsg(getContext(), getString(R.string.tokenAdded));
                        // Interactive entries clear the input and reload with a progress dialog.
                        // SMS and push-notification entries are saved silently and appear on the
                        // next reload.
                        refreshRecyclerView(true, false, null, true);
                    }
                } else {
                    if (source != Enums.TokenSource.SMS && source != Enums.TokenSource.PushNotification) {
                        showAlertDialog(getContext(), getString(R.string.tokenNotSave));
                    }
                }
            } else {
                processExistingToken(source, deviceTime);
            }
        } else {
            if (source != Enums.TokenSource.SMS && source != Enums.TokenSource.PushNotification) {
                showAlertDialog(getContext(), getString(R.string.meter_no_message) + multiPartToken.MeterNo + "\n" + getString(R.string.meterDetailNotFound));
            }
        }
    }

    /**
     * Reloads the session's pending tokens from the database and rebuilds the adapter on every
     * call. statusMsg and displaySuccessPrompt are read only when autoSend is true. In that case,
     * acceptance is synced with the server and statusMsg is shown as success if it contains the
     * Transaction_Successful text or displaySuccessPrompt is set, otherwise as an error. An empty
     * statusMsg only closes the progress dialog.
     */
    private void refreshRecyclerView(boolean showProgress, boolean autoSend, String statusMsg, boolean displaySuccessPrompt) {
        try {
            if (showProgress) {
                showProgressMessage(getContext(), getString(R.string.fetchTokens));
            }

            // Without a session DTO, the query uses a null registration and an empty meter number.
            tokenInfoTableList = AppController.GetPendingTokenListForCurrentSession(
                    consumerAppDTO == null ? null : consumerAppDTO.appRegistrationId,
                    consumerAppDTO == null ? "" : consumerAppDTO.meterNo);

            if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
                tokenListRecyclerView.setVisibility(View.VISIBLE);
                deleteAllImageButton.setVisibility(View.VISIBLE);
                headerText.setText(String.format("%s %s", tokenInfoTableList.size(), getString(R.string.pending_token)));

                adapter = new ConsumerEnterTokenRecyclerViewAdapter(getContext(), tokenInfoTableList, consumerEnterTokenFragment);
                adapter.setListener(new ConsumerEnterTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onItemDelete(long listCount) {
                        // Deletes inside the adapter update the header count without reloading. At
                        // 0, the list and the delete-all button are hidden.
                        if (listCount > 0) {
                            headerText.setText(String.format("%s %s", listCount, getString(R.string.pending_token)));
                        } else {
                            headerText.setText(R.string.no_pending_token);
                            tokenListRecyclerView.setVisibility(View.GONE);
                            deleteAllImageButton.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemUndoDelete(long listCount) {
                        tokenListRecyclerView.setVisibility(View.VISIBLE);
                        deleteAllImageButton.setVisibility(View.VISIBLE);
                        headerText.setText(String.format("%s %s", listCount, getString(R.string.pending_token)));
                    }

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onSendButtonClick(TokenInfoTable selectedTokenInfoTable) {
                        // The row's send button always runs as a one-token queue, whatever is left
                        // in a previous send-all queue.
                        prepareForSingleTokenSend(selectedTokenInfoTable);

                        if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == ApiEnums.SupplyType.Gas) {
                            // check for Time
                            FavSessionResponse fsResponse = AppController.GetLastMeterReading(consumerAppDTO.appRegistrationId);

                            if (fsResponse != null) {
                                // For Gas, the token is sent only when getNextReadingTime returns
                                // null. Otherwise second is a string resource and first a time
                                // shown as HH:mm:ss, the wait is reported, and nothing is sent.
                                Pair<Date, Integer> timeLeft = Common.getNextReadingTime(fsResponse.LastUpdatedOn, consumerAppDTO.appRegistrationId);

                                if (timeLeft == null) {
                                    sendAllPendingTokens(null);
                                } else {
                                    Shared.showAlertDialog(getContext(), getString(timeLeft.second) + (new SimpleDateFormat("HH:mm:ss")).format(timeLeft.first) + getString(R.string.text_hours));
                                }
                            } else {
                                sendAllPendingTokens(null);
                            }
                        } else {
                            // For Electricity no need to check for Time
                            sendAllPendingTokens(null);
                        }
                    }
                });

                tokenListRecyclerView.setAdapter(adapter);
            } else {
                headerText.setText(R.string.no_pending_token);
                tokenListRecyclerView.setVisibility(View.GONE);
                deleteAllImageButton.setVisibility(View.GONE);
            }

            if (showProgress) {
                dismissProgressMessage(getContext());
            }

            if (autoSend) {
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);

                if (!isNullOrEmpty(statusMsg)) {
                    if (statusMsg.contains(TokenTransferBitMask.Transaction_Successful.toString()) || displaySuccessPrompt) {
                        Shared.displaySuccessPrompt(getContext(), statusMsg);
                    } else {
                        displayErrorPrompt(getContext(), statusMsg);
                    }
                } else {
                    Timber.v("Empty message");
                    dismissProgressMessage(getContext());
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Advances the queue by one and starts that token's transfer. It returns false when a transfer
     * was started, so callers wait for its callback, and true when the queue is used up or empty,
     * telling callers to finish. Example with three tokens: the counter goes from -1 to 0 and
     * sends index 0 as first, callbacks then send 1 and 2 (2 is last), and the next call raises it
     * to 3, where 3 <= 3 returns true.
     */
    private boolean sendAllPendingTokens(String statusMsg) {
        pendingTokenListCounter += 1;
        Timber.v("In Send all PandingToken==");

        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            Timber.v("Pending Token List Size : %s", pendingTokenList.size());
            Timber.v("pending Token list counter===%s", pendingTokenListCounter);

            // Stops the run once the counter passes the last index, so get never reads beyond the
            // list.
            if (pendingTokenList.size() <= pendingTokenListCounter) {
                return true;
            }

            tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);

            // statusMsg carries the previous token's result and is shown as a toast before the
            // next token goes out.
            if (!isNullOrEmpty(statusMsg)) {
                showToastMsg(getContext(), statusMsg);
            }

            boolean isLastToken = pendingTokenListCounter == pendingTokenList.size() - 1;

            sendToken(tokenInfoTable, pendingTokenListCounter == 0, isLastToken);

            return false;
        } else {
            // An empty or missing queue shows the no-records alert and returns true, so callers
            // treat the run as finished.
            showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
        }

        return true;
    }

    /**
     * Routes one token by communication type. Bluetooth opens a connection for each token through
     * BluetoothCommunicationHelper and reports to tokenTransferCallback. BLE is used only for
     * registered or secondary consumers: the first token scans and connects, and the rest reuse
     * bleCommunicationHelper. For any other combination, or with no session DTO, nothing is sent
     * and the queue does not advance.
     */
    private void sendToken(TokenInfoTable selectedTokenInfoTable, boolean isFirstToken, boolean isLastToken) {
        try {
            Timber.v("send token counter : %s", pendingTokenListCounter);

            if (consumerAppDTO != null) {

                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    MeterConnectionInfoTable meterConnectionInfo = AppController.GetLastConnectedMeterInformation();

                    // Bluetooth needs the MAC of a previously connected meter. Without one, the
                    // progress dialog closes and the connect-device prompt is shown.
                    if (meterConnectionInfo != null && !meterConnectionInfo.getDeviceMacID().isEmpty()) {
                        rechargeInfoTable = new RechargeInfoTable();

                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(selectedTokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(selectedTokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(selectedTokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(selectedTokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(selectedTokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(selectedTokenInfoTable.getTokenString());

                        bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // The progress text names the token's transaction number. The helper's
                        // progress dialog is not cancelable, so the user cannot dismiss it while
                        // the transfer runs.
                        consumerEnterTokenFragment.bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null, meterConnectionInfo.getDeviceMacID(), getContext(), Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.pl_sendToken, selectedTokenInfoTable.getTransactionNumber()), tokenTransferCallback, isLastToken, isFirstToken);
                    } else {
                        dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                } else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
                        || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
                        && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    tokenInfoTable = selectedTokenInfoTable;

                    rechargeInfoTable = new RechargeInfoTable();

                    rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    rechargeInfoTable.setAmount(selectedTokenInfoTable.getAmount());
                    rechargeInfoTable.setMeterSerialNumber(selectedTokenInfoTable.getMeterSerialNo());
                    rechargeInfoTable.setCurrencyDescription(selectedTokenInfoTable.getCurrencyDescription());
                    rechargeInfoTable.setTransactionID(selectedTokenInfoTable.getTransactionNumber());
                    rechargeInfoTable.setTokenReceiveDateTime(selectedTokenInfoTable.getTokenReceiveDateTime());
                    rechargeInfoTable.setToken(selectedTokenInfoTable.getTokenString());

                    // Only the first token starts a scan. Later tokens go straight to submitToken
                    // with the stored helper and isFirstSend false, reusing the open link.
                    if (isFirstToken) {
                        bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                                consumerAppDTO.meterNo,
                                getContext(),
                                consumerEnterTokenFragment,
                                bleScanCallback,
                                ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                        bleInitializer.init();
                    } else {
                        submitToken(bleCommunicationHelper, isLastToken, false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Each button stores its configured amount in rechargeAmount and opens the payment options.
     * With no stored settings, no listeners are set. Buttons disabled by setQuickRechargeOptions
     * do not receive clicks.
     */
    private void setQuickRechargeListeners() {
        final ConsumerQuickRechargeSettings quickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);

        if (quickRechargeSettings == null) {
            return;
        }

        if (quickRecharge1Button != null) {
            quickRecharge1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRechargeSettings.getAmount1();
                    showPaymentOptions();
                }
            });
        }

        if (quickRecharge2Button != null) {
            quickRecharge2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRechargeSettings.getAmount2();
                    showPaymentOptions();
                }
            });
        }

        if (quickRecharge3Button != null) {
            quickRecharge3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRechargeSettings.getAmount3();
                    showPaymentOptions();
                }
            });
        }

        if (quickRecharge4Button != null) {
            quickRecharge4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRechargeSettings.getAmount4();
                    showPaymentOptions();
                }
            });
        }

        if (quickRecharge5Button != null) {
            quickRecharge5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRechargeSettings.getAmount5();
                    showPaymentOptions();
                }
            });
        }

        if (quickRecharge6Button != null) {
            quickRecharge6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeAmount = quickRechargeSettings.getAmount6();
                    showPaymentOptions();
                }
            });
        }
    }

    /**
     * Labels each of the six buttons as currency then amount; for example, currency "$" and amount
     * "20" give "$ 20". A null, empty or "0" amount disables the button. Nothing here enables a
     * button again, and with no settings stored the buttons keep their layout defaults.
     */
    private void setQuickRechargeOptions() {
        final ConsumerQuickRechargeSettings quickRechargeSettings = AppController.GetConsumerQuickRechargeOptions(consumerAppDTO.appRegistrationId);
        String currency = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);

        if (quickRechargeSettings != null) {
            if (quickRechargeSettings.getAmount1() != null && !quickRechargeSettings.getAmount1().isEmpty()) {
                quickRecharge1Button.setText(String.format("%s %s", currency, quickRechargeSettings.getAmount1()));

                if (quickRechargeSettings.getAmount1().equalsIgnoreCase("0")) {
                    quickRecharge1Button.setEnabled(false);
                }
            } else {
                quickRecharge1Button.setEnabled(false);
            }

            if (quickRechargeSettings.getAmount2() != null && !quickRechargeSettings.getAmount2().isEmpty()) {
                quickRecharge2Button.setText(String.format("%s %s", currency, quickRechargeSettings.getAmount2()));

                if (quickRechargeSettings.getAmount2().equalsIgnoreCase("0")) {
                    quickRecharge2Button.setEnabled(false);
                }
            } else {
                quickRecharge2Button.setEnabled(false);
            }

            if (quickRechargeSettings.getAmount3() != null && !quickRechargeSettings.getAmount3().isEmpty()) {
                quickRecharge3Button.setText(String.format("%s %s", currency, quickRechargeSettings.getAmount3()));

                if (quickRechargeSettings.getAmount3().equalsIgnoreCase("0")) {
                    quickRecharge3Button.setEnabled(false);
                }
            } else {
                quickRecharge3Button.setEnabled(false);
            }

            if (quickRechargeSettings.getAmount4() != null && !quickRechargeSettings.getAmount4().isEmpty()) {
                quickRecharge4Button.setText(String.format("%s %s", currency, quickRechargeSettings.getAmount4()));

                if (quickRechargeSettings.getAmount4().equalsIgnoreCase("0")) {
                    quickRecharge4Button.setEnabled(false);
                }
            } else {
                quickRecharge4Button.setEnabled(false);
            }

            if (quickRechargeSettings.getAmount5() != null && !quickRechargeSettings.getAmount5().isEmpty()) {
                quickRecharge5Button.setText(String.format("%s %s", currency, quickRechargeSettings.getAmount5()));

                if (quickRechargeSettings.getAmount5().equalsIgnoreCase("0")) {
                    quickRecharge5Button.setEnabled(false);
                }
            } else {
                quickRecharge5Button.setEnabled(false);
            }

            if (quickRechargeSettings.getAmount6() != null && !quickRechargeSettings.getAmount6().isEmpty()) {
                quickRecharge6Button.setText(String.format("%s %s", currency, quickRechargeSettings.getAmount6()));

                if (quickRechargeSettings.getAmount6().equalsIgnoreCase("0")) {
                    quickRecharge6Button.setEnabled(false);
                }
            } else {
                quickRecharge6Button.setEnabled(false);
            }
        }
    }

    /**
     * Re-reads the session DTO, then opens the payment options only when paymentGatewayDetails is
     * present, parses with Gson into a non-empty PaymentGatewayInfo list, and the network is
     * available. Otherwise one of two alerts explains which condition failed.
     */
    private void showPaymentOptions() {
        boolean isPaymentGatewayPresent = false;

        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
            String gatewayDetails = consumerAppDTO.paymentGatewayDetails;

            if (gatewayDetails != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<PaymentGatewayInfo>>() {
                }.getType();

                List<PaymentGatewayInfo> gatewayInfoList = gson.fromJson(gatewayDetails, type);

                if (gatewayInfoList != null && gatewayInfoList.size() > 0) {
                    isPaymentGatewayPresent = true;
                }
            }
        }

        if (isPaymentGatewayPresent) {
            if (Utils.isNetworkAvailable(getContext())) {
                Bundle args = new Bundle();
                args.putString("RECHARGE_AMOUNT", rechargeAmount);

                Fragment paymentOptionsFragment = new SumoPaymentOptionsFragment();
                paymentOptionsFragment.setArguments(args);

                // Replaces the content of online_container with the payment fragment, tagged
                // "dialog" and carrying rechargeAmount under RECHARGE_AMOUNT.
                Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.online_container, paymentOptionsFragment, "dialog").commit();
            } else {
                showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        } else {
            showAlertDialog(getContext(), getString(R.string.no_payment_gateway_configured));
        }
    }

    /**
     * Launches the ZXing scanner with a prompt, a 1000 by 1000 scan area and locked orientation.
     * It is started from the fragment, so the result comes back to this fragment's
     * onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void startQRScanActivity() {
        try {
            Intent i = new IntentIntegrator(getActivity()).createScanIntent();

            i.putExtra("PROMPT_MESSAGE", getString(R.string.placeQRcode));
            i.putExtra("SCAN_WIDTH", 1000);
            i.putExtra("SCAN_HEIGHT", 1000);
            i.putExtra("ORIENTATION_LOCKED", true);

            startActivityForResult(i, IntentIntegrator.REQUEST_CODE);  // for onActivityResult
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
            showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Sends tokenInfoTable over BLE using profile. InitConfiguration returns the helper kept in
     * bleCommunicationHelper, which sendToken reuses for later tokens. disconnectAfterSend is true
     * for the last token of the queue. A null profile shows a communication error and the queue
     * does not move.
     */
    private void submitToken(CommunicationHelper profile, boolean disconnectAfterSend, boolean isFirstSend) {
        if (profile != null) {
            bleCommunicationHelper = profile.InitConfiguration(tokenInfoTable.getTransactionNumber(), profile, disconnectAfterSend, isFirstSend);

            profile.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
                @Override
                public void log(String s) {
                    Timber.v(s);
                    showProgressMessage(getContext(), s);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                    // On a transfer error the list is reloaded and the chain stops.
                    // sendAllPendingTokens is not called, so the remaining tokens wait for the
                    // next send.
                    refreshRecyclerView(false, false, null, true);

                    String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);

                    if (!isNullOrEmpty(errorMessage)) {
                        displayErrorPrompt(getContext(), errorMessage);
                    }
                }

                @Override
                public void onSuccess(Object tokenStatus) {
                    // Turns the meter reply into status text and a transaction status on
                    // rechargeInfoTable, saves it, then moves to the next token. A null
                    // tokenStatus records nothing and does not advance the queue.
                    StringBuilder _globalTransferStatus = new StringBuilder();

                    boolean isSuccess;
                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    String accountBalance = "";

                    if (tokenStatus != null) {
                        MultipleTokenSendStatusDTO tokenSendStatusDTO;

                        // A Gas reply is converted by Common.createMultiSendTokenStatusDTO; for
                        // other supplies the reply must already be a MultipleTokenSendStatusDTO.
                        if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == ApiEnums.SupplyType.Gas) {
                            tokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(tokenStatus, consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                        } else {
                            tokenSendStatusDTO = (MultipleTokenSendStatusDTO) tokenStatus;
                        }

                        // IHD data takes precedence: saveIHDData stores it and returns the
                        // balance. Otherwise the balance reported in SendTokenStatus is used.
                        if (tokenSendStatusDTO != null && tokenSendStatusDTO.IHDData != null) {
                            accountBalance = saveIHDData(tokenSendStatusDTO.IHDData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
                        } else if (tokenSendStatusDTO != null && tokenSendStatusDTO.SendTokenStatus != null) {
                            accountBalance = tokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }

                        if (tokenSendStatusDTO != null && tokenSendStatusDTO.SendTokenStatus != null) {
                            if (tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                rechargeInfoTable.setBLETokenTransStatusCode(tokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                            }

                            if (tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                // Every reason is appended to the status text. When several
                                // reasons map to API codes, the code saved is that of the last one
                                // Shared maps.
                                for (TokenTransferBitMask reason : tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    _globalTransferStatus.append(reason.toString());

                                    ApiEnums.UtrnRejectionReason utrnRejectionReason = Shared.getApiTokenRejectionReason(reason);
                                    if (utrnRejectionReason != null) {
                                        rechargeInfoTable.setApiRejectCode(utrnRejectionReason.getValue());
                                    }
                                }

                                // When all parts were attempted, Transaction_Successful anywhere
                                // in the reason list marks the token Accepted. The new balance is
                                // then appended on a new line as the label, the meter-balance
                                // currency and the display value.
                                if (tokenSendStatusDTO.AreAllTokensAttempted) {
                                    if (tokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        // Mark the current token as Accepted.
                                        rechargeInfoTable.setStatus(_globalTransferStatus.toString());
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        isSuccess = true;

                                        try {
                                            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                                            if (!isNullOrEmpty(accountBalance)) {
                                                rechargeInfoTable.setUpdatedAccountBalance(accountBalance);
                                                _globalTransferStatus.append(Constants.LINE_SEPARATOR);
                                                _globalTransferStatus.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                _globalTransferStatus.append(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                                                _globalTransferStatus.append(" ");
                                                _globalTransferStatus.append(Utils.getValueForDisplay(accountBalance));
                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }

                                        // Acceptance of this token lets earlier failed tokens in
                                        // the run be sent singly again.
                                        markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                    } else {
                                        // Mark the current token as Rejected.
                                        if (tokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            // Mark this token as rejected.
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        } else {
                                            // At this point the failing part is beyond the first;
                                            // a sequence of 1 marks the whole token Rejected just
                                            // above. AllowNextToken chooses between Accepted and
                                            // Partially_Accepted, and the part number is appended,
                                            // for example " [3]".
                                            if (AllowNextToken(tokenSendStatusDTO.SendTokenStatus)) {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                            } else {
                                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                            }

                                            _globalTransferStatus.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                        }

                                        rechargeInfoTable.setStatus(_globalTransferStatus.toString());
                                        isSuccess = false;
                                    }
                                } else {
                                    // Not all parts were attempted: a failure at sequence 1 gives
                                    // Rejected, and a failure at any later part gives
                                    // Partially_Accepted with its number appended.
                                    if (tokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        // Mark this token as rejected.
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                        _globalTransferStatus.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                    }

                                    rechargeInfoTable.setStatus(_globalTransferStatus.toString());
                                    isSuccess = false;
                                }
                            } else {
                                // With no status reasons, the token stays Pending. Without an
                                // error message, the text counts the parts already sent; for
                                // example, sequence 3 of 4 gives "2/4 token(s) sent
                                // successfully...".
                                if (!isNullOrEmpty(tokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    _globalTransferStatus.append(tokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                    _globalTransferStatus.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                                    rechargeInfoTable.setStatus(_globalTransferStatus.toString());
                                } else {
                                    _globalTransferStatus.append(MessageFormat.format("{0}/{1} token(s) sent successfully. Please retry to send the remaining token(s).", tokenSendStatusDTO.CurrentPendingTokenSequence - 1, tokenSendStatusDTO.TotalTokenCount));
                                    rechargeInfoTable.setStatus(_globalTransferStatus.toString());
                                }

                                rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                                isSuccess = false;
                            }
                        } else {
                            // A missing SendTokenStatus is recorded as a communication error, with
                            // the part number appended when the DTO exists.
                            _globalTransferStatus.append(getString(R.string.comms_error));
                            if (tokenSendStatusDTO != null) {
                                _globalTransferStatus.append(MessageFormat.format(" [{0}]", tokenSendStatusDTO.CurrentPendingTokenSequence));
                            }
                            rechargeInfoTable.setStatus(_globalTransferStatus.toString());
                            isSuccess = false;
                        }

                        Timber.v("Token transfer status : %s", _globalTransferStatus.toString());

                        // The result is saved before the queue advances, so the final list reload
                        // sees this token's new status.
                        AppController.UpdateRechargeInfo(rechargeInfoTable);

                        // The queue moves on only here. When it reports done, the final prompt
                        // shows the full status text of the last token and the BLE link is closed.
                        // Otherwise the next transfer has already started on the same link.
                        boolean processingComplete = sendAllPendingTokens(_globalTransferStatus.toString());

                        if (processingComplete) {
                            Timber.v("ICommunicationCallback->onSuccess: sent all tokens via meter");
                            refreshRecyclerView(false, true, _globalTransferStatus.toString(), isSuccess);

                            profile.DisconnectBleConnection();
                        } else {
                            Timber.v("ICommunicationCallback->onSuccess: sending another token in queue via meter");
                        }

                        // Background work is started after every recorded result, not only at the
                        // end of the run.
                        new ConsumerBackgroundTask().execute();
                    }
                }
            }, isIHD);
        } else {
            displayErrorPrompt(getContext(), getString(R.string.comms_error));
        }
    }

    /**
     * Works as an accordion: opening or closing the buy section also collapses the enter-token
     * section if it was open.
     */
    private void toggleBuyTokenSection() {
        if (isBuyTokenExpanded) {
            ivBuyTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isBuyTokenExpanded = false;
            rlBuyTokenBody.setVisibility(View.GONE);
        } else {
            ivBuyTokenExpandableToggle.setImageResource(R.drawable.ic_up);
            isBuyTokenExpanded = true;
            rlBuyTokenBody.setVisibility(View.VISIBLE);
        }

        if (isEnterTokenExpanded) {
            ivEnterTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isEnterTokenExpanded = false;
            rlEnterTokenBody.setVisibility(View.GONE);
        }
    }

    /**
     * The mirror of toggleBuyTokenSection: any toggle here collapses an open buy section.
     */
    private void toggleEnterTokenSection() {
        if (isEnterTokenExpanded) {
            ivEnterTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isEnterTokenExpanded = false;
            rlEnterTokenBody.setVisibility(View.GONE);
        } else {
            ivEnterTokenExpandableToggle.setImageResource(R.drawable.ic_up);
            isEnterTokenExpanded = true;
            rlEnterTokenBody.setVisibility(View.VISIBLE);
        }

        if (isBuyTokenExpanded) {
            ivBuyTokenExpandableToggle.setImageResource(R.drawable.ic_down);
            isBuyTokenExpanded = false;
            rlBuyTokenBody.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Contents are null when the scan was backed out, and then nothing is done.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result.getContents() != null) {
            try {
                String scanResult = result.getContents();
                Timber.v(scanResult);

                // Only scanner text containing "#vend" is parsed as a token. Anything else is
                // reported as an invalid QR code.
                if (scanResult.contains("#vend")) {
                    parseQRScanResult(scanResult);
                } else {
                    showAlertDialog(getContext(), getString(R.string.invalidQR));
                }
            } catch (Exception e) {
                showToastMsg(getActivity(), e.getMessage());
                showToastMsg(getContext(), getString(R.string.invalidQR));
            }
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching throws. The
     * listener receives the screen title in onCreateView.
     */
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

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Registers the static instance and enables the options menu. For offline, registered or
     * secondary consumers, it also loads the default session and the supply colours. Other user
     * types leave consumerAppDTO null and the colours at 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        consumerEnterTokenFragment = this;

        if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer
                || BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
                || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

            String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;

            // An empty supply type falls back to Electricity before the enum lookup.
            if (isNullOrEmpty(supplyType)) {
                supplyType = ApiEnums.SupplyType.Electricity.toString();
            }

            mSupplyType = ApiEnums.SupplyType.valueOf(supplyType);

            switch (mSupplyType) {
                case Electricity: {
                    colorId = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e);
                    colorIdLight = ContextCompat.getColor(getContext(), R.color.ux_e_light);
                    btnDrawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e);
                    break;
                }
                case Gas: {
                    colorId = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g);
                    colorIdLight = ContextCompat.getColor(getContext(), R.color.ux_g_light);
                    btnDrawable = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound inside the try block. The listeners after it run outside the try, so
        // they depend on the binding above having succeeded.
        View view = inflater.inflate(R.layout.fragment_consumer_enter_token, container, false);

        try {
            if (mListener != null) {
                mListener.onFragmentInteraction(getString(R.string.title_recharge));
            }

            headerText = view.findViewById(R.id.header_vend_list);
            qrCodeScanImageButton = view.findViewById(R.id.button_qr_scan);
            reissueImageButton = view.findViewById(R.id.button_reissue);
            deleteAllImageButton = view.findViewById(R.id.button_delete_all);
            addButton = view.findViewById(R.id.btn_add_vend);
            manualVendEditText = view.findViewById(R.id.input_vend);
            tokenListRecyclerView = view.findViewById(R.id.vend_recycler_view);
            ivEnterTokenExpandableToggle = view.findViewById(R.id.ic_enter_token_toggle);
            ivBuyTokenExpandableToggle = view.findViewById(R.id.ic_buy_token_toggle);
            rlEnterTokenHeader = view.findViewById(R.id.enter_token_header_layout);
            rlEnterTokenBody = view.findViewById(R.id.enter_token_body_layout);
            rlBuyToken = view.findViewById(R.id.rl_buy_token);
            rlBuyTokenHeader = view.findViewById(R.id.buy_token_header_layout);
            rlBuyTokenBody = view.findViewById(R.id.buy_token_body_layout);
            cardViewPendingTransaction = view.findViewById(R.id.rl_pending_transaction);
            label_currency = view.findViewById(R.id.label_currency);
            textAmount = view.findViewById(R.id.input_amount);
            payButton = view.findViewById(R.id.btn_online_pay);
            linkViewPendingTransaction = view.findViewById(R.id.link_view_pending_transaction);
            ivVendLimitInfo = view.findViewById(R.id.iv_vend_limit_info);
            quickRecharge1Button = view.findViewById(R.id.btn_recharge_1);
            quickRecharge2Button = view.findViewById(R.id.btn_recharge_2);
            quickRecharge3Button = view.findViewById(R.id.btn_recharge_3);
            quickRecharge4Button = view.findViewById(R.id.btn_recharge_4);
            quickRecharge5Button = view.findViewById(R.id.btn_recharge_5);
            quickRecharge6Button = view.findViewById(R.id.btn_recharge_6);
            tokenListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            btnSendAllTokens = view.findViewById(R.id.btn_send_all);
            btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The queue is loaded 1500 ms later, after the progress message from the line
                    // below is on screen. Resetting the counter to -1 makes the run start at index
                    // 0 with a fresh send-all list.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingTokenListCounter = -1;
                            pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(consumerAppDTO.appRegistrationId, consumerAppDTO.meterNo);
                            sendAllPendingTokens(null);
                        }
                    }, 1500);

                    showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                }
            });

            // Send-all is hidden for Gen1 and Gen2 meter protocols. For those, tokens are sent
            // only from each row's send button.
            if (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == ApiEnums.MeterProtocol.Gen2Meter ||
                    BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterProtocol == ApiEnums.MeterProtocol.Gen1Meter) {
                btnSendAllTokens.setVisibility(View.GONE);
            } else {
                btnSendAllTokens.setVisibility(View.VISIBLE);
            }

            displayOptions();
        } catch (Exception e) {
            e.printStackTrace();
        }

        rlEnterTokenHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEnterTokenSection();
            }
        });

        rlBuyTokenHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBuyTokenSection();
            }
        });

        deleteAllImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showAlertDialog(getContext(),
                            getString(R.string.clearPendingList),
                            getString(R.string.yes),
                            getString(R.string.no),
                            true,
                            false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    deletePendingTokens();
                                }
                            },
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        qrCodeScanImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // From Android M onward, camera access is requested at runtime with request
                    // code 1. The answer arrives in onRequestPermissionsResult, which opens the
                    // scanner if it was granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final String[] permissions = new String[]{Manifest.permission.CAMERA};

                        if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(permissions, 1);
                        } else {
                            startQRScanActivity();
                        }
                    } else {
                        startQRScanActivity();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        reissueImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }

        });

        manualVendEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The add button is enabled only once the text reaches the minTokenLength
                // resource. Below it, the button turns grey and is disabled.
                if (Objects.requireNonNull(manualVendEditText.getText()).length() >= getResources().getInteger(R.integer.minTokenLength)) {
                    addButton.setEnabled(true);
                    addButton.setBackgroundColor(colorId);
                } else {
                    addButton.setEnabled(false);
                    addButton.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.grey_overlay));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() != null) {
                        // Hides the keyboard for whichever view has focus before the entry is
                        // processed.
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            Objects.requireNonNull(imm).hideSoftInputFromWindow(Objects.requireNonNull(view).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // Empty input shows a field error. Otherwise the trimmed text is handled as a
                    // Copy entry stamped with the current device time.
                    if (!Objects.requireNonNull(manualVendEditText.getText()).toString().equals("")) {
                        String deviceTime = Utils.getCurrentDate();
                        manualEntry(manualVendEditText.getText().toString().trim(), Enums.TokenSource.Copy, deviceTime);
                    } else {
                        manualVendEditText.setError(getString(R.string.errorEnterToken));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops onButtonPressed from reaching a detached activity, and any
        // open progress dialog is closed.
        super.onDetach();
        mListener = null;
        dismissProgressMessage(getContext());
    }

    /**
     * Request code 0 is the SMS path; granting it sets permissionGranted and reruns the load after
     * 200 ms. Request code 1 is the camera request from the scan button. A refusal closes the
     * progress dialog; for SMS the list is reloaded without messages, and for the camera an alert
     * is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Read SMS operation
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionGranted = true;
                            backboneFunc();
                        }
                    }, 200);
                } else {
                    dismissProgressMessage(getContext());
                    refreshRecyclerView(true, false, null, true);
                    permissionGranted = false;
                }

                break;

            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQRScanActivity();
                } else {
                    dismissProgressMessage(getContext());
                    showAlertDialog(getContext(), getString(R.string.permissionDenied));
                }

                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SMSReadOperationWrapper();
    }

    /**
     * Removes the row at the adapter's static tokenPosition and notifies the adapter, then reloads
     * from the database, which rebuilds the list and the adapter in any case.
     */
    public void removeSentTokens() {
        try {
            ConsumerEnterTokenFragment.getInstance().tokenInfoTableList.remove(ConsumerEnterTokenRecyclerViewAdapter.tokenPosition);
            adapter.notifyDataSetChanged();
            refreshRecyclerView(false, false, null, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity to receive the title this screen sets when its view is
     * created.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    /**
     * Loads tokens from every source off the UI thread. It shows a progress message, waits 500 ms,
     * and passes SMS entries (only with permission) and decrypted notification tokens to
     * manualEntry. It then requests vend history, waits 1000 ms and, when forceRefresh is set,
     * reloads the list on the UI thread. Each manualEntry call starts its own thread, so the fixed
     * waits are delays, not joins.
     */
    private void backboneFunc(final boolean forceRefresh) {
        showProgressMessage(getContext(), getString(R.string.process_please_wait));

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);

                    if (permissionGranted) {
                        for (int i = 0; i < sms.size(); i++) {
                            try {
                                manualEntry(sms.get(i), Enums.TokenSource.SMS, smsDate.get(i));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    getVendsFromNotificationTable();

                    for (int i = 0; i < vendFromNotificationTableList.size(); i++) {
                        try {
                            String vendTime = Utils.formatDateTime(vendFromNotificationTableList.get(i).getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                            // The notification timestamp is formatted as the entry time. A decrypt
                            // failure skips only that notification.
                            manualEntry(new Encryption().decrypt(vendFromNotificationTableList.get(i).getMessage()), Enums.TokenSource.PushNotification, vendTime);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    getVendHistory(true);
                    // The one-second pause precedes the final reload. It does not wait for the
                    // entry threads or the history request to finish.
                    Thread.sleep(1000);

                    if (forceRefresh) {
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView(true, false, null, true);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgressMessage(getContext());
                }
            }
        });

        t.start();
    }
}
