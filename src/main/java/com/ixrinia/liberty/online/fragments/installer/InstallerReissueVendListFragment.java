/*
 * Shows an installer the reissued vend tokens for one meter and sends them to that meter over
 * classic Bluetooth or BLE. When the view is created it draws the stored tokens, and when online
 * it also pulls newer vend history from the server into the local store and draws the list again.
 * Sending works as a chain: pendingTokenList holds the tokens and pendingTokenListCounter the
 * current index. sendAllPendingTokens advances the index and hands the token to sendToken, and
 * each transfer's result callback calls sendAllPendingTokens again until the list runs out. If
 * meter details were never fetched, sendToken fetches them first and updateSuccessCallback retries
 * the same token. Each outcome is stored per transaction and published through
 * BaseSessionActivity.gMessage and gInitTokenSendToMeterStatus.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixrinia.liberty.online.adapter.installer.InstallerReissueVendRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class InstallerReissueVendListFragment extends Fragment {
    /**
     * Local row id of the installer consumer, read from the "local_id" argument. It stays 0 when
     * no arguments were set. It is used to look up the consumer row and to tag inserted tokens and
     * recharge records.
     */
    private long mLocalId;
    private TextView emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    /**
     * Tokens of the current send chain. It is replaced by the Send All click, by
     * prepareForSingleTokenSend with a one-element list, and by every refreshRecyclerView call
     * that finds stored tokens.
     */
    private List<TokenInfoTable> pendingTokenList;
    private AppUserDTO mAppUserDTO;
    private OnFragmentInteractionListener mListener;
    private BLEInitializer bleInitializer = null;
    /**
     * Token currently being sent. bleConnectionCallback and submitToken read it for its token
     * string and transaction number after the asynchronous connect steps finish.
     */
    private TokenInfoTable tokenInfoTable;
    /**
     * Helper configured by the last submitToken call. In the BLE path, tokens after the first
     * reuse it instead of scanning and connecting again.
     */
    private CommunicationHelper bleCommunicationHelper;
    /**
     * Transaction numbers already marked for single send during this fragment's life. The
     * authentication-failure part of the test in markPreviouslyFailedTokensAsAllowForceSend checks
     * it so that part updates a transaction at most once.
     */
    private final List<Long> allowForceSendTokenList = new ArrayList<>();
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private InstallerAppDTO mInstallerAppDto;
    private RelativeLayout rlHeader;
    private Button btnSendAllTokens;
    /**
     * Index of the token being sent. It starts at -1 because sendAllPendingTokens increments
     * before reading, so the first call reads index 0.
     */
    private int pendingTokenListCounter = -1;
    /**
     * When true, the next sendAllPendingTokens call ends the chain and redraws instead of sending.
     * Send All resets it to false.
     */
    private boolean stopSendingTokens = false;
    /**
     * Created on first Bluetooth send and kept for later tokens. Each send gives it a new
     * non-cancelable progress dialog.
     */
    private InstallerBluetoothCommunicationHelper installerBluetoothCommunicationHelper;

    /**
     * The framework needs this no-argument constructor to recreate the fragment.
     */
    public InstallerReissueVendListFragment() {
    }

    /**
     * Sets no arguments, so mLocalId stays 0 unless the caller attaches a Bundle with "local_id"
     * before the fragment is created.
     */
    public static InstallerReissueVendListFragment newInstance() {
        return new InstallerReissueVendListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-in user is cached here. Its default installer session, taken in onCreateView,
        // supplies the registration id, currency symbols and date format used later.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_reissue_vend_list, container, false);
        // Read again so the consumer lookup below uses the argument even if onCreateView runs
        // without a fresh onCreate.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // May give null. refreshRecyclerView repeats this lookup while mConsumerInfoTable is null,
        // and the history fetch and theme are skipped until a row exists.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }
        emptyLayout = view.findViewById(R.id.empty_layout);
        rlHeader = view.findViewById(R.id.header_vend_list);
        ImageView refreshIv = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        // Vertical list. The adapter is set later by refreshRecyclerView, not here.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false shows the loader and lets an offline device get the no-internet
                // alert, unlike the silent fetch made on view creation.
                getVendHistoryFromServer(false);
            }
        });

        btnSendAllTokens = view.findViewById(R.id.btn_send_all);
        btnSendAllTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the main thread, so the Runnable runs there. The
                // progress message below is shown at once, and the chain starts 1500 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        stopSendingTokens = false;
                        pendingTokenListCounter = -1;
                        // The list is reloaded from the store so Send All uses current rows. For
                        // example, with three tokens the counter goes from -1 to 0 inside
                        // sendAllPendingTokens and the first token is sent as the first of three.
                        pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(mInstallerAppDto.appRegistrationId, mConsumerInfoTable.getMeterNo());
                        sendAllPendingTokens(false, null, false);
                    }
                }, 1500);
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            }
        });
        if (mConsumerInfoTable != null) {
            // The theme is applied only when a consumer row was found. Otherwise the layout keeps
            // its default colours.
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }
        return view;
    }

    /**
     * Electricity and Gas each get their own header colour and matching button drawable, and any
     * other supply type keeps the layout defaults. An exception, such as requireNonNull failing on
     * a detached fragment, is swallowed. In that case the header colour may already be set while
     * the button background is not.
     */
    private void setColorTheme(ApiEnums.SupplyType type) {
        try {
            switch (type) {
                case Electricity:
                    rlHeader.setBackgroundColor(Color.parseColor("#4B8EAB"));
                    btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));
                    break;
                case Gas:
                    rlHeader.setBackgroundColor(Color.parseColor("#DEAE2A"));
                    btnSendAllTokens.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both branches draw the stored tokens first so the screen is filled before any reply.
        // Online, the history is then fetched with skipLoader true, which shows no loader and no
        // offline alert.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView(false, null, false, false);
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView(false, null, false, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Does nothing without a logged-in user or consumer row. The request asks only for history
     * from a date derived from the latest stored token's issue date. With no stored token,
     * FromDate is left unset. The no-internet alert appears only when skipLoader is false, which
     * is the refresh-icon path.
     */
    private void getVendHistoryFromServer(boolean skipLoader) {
        Encryption encryption = new Encryption();
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            TokenInfoTable lastToken = AppController.GetInstallerConsumerLatestVend(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
            if (Utils.isNetworkAvailable(getActivity())) {
                InstallerAppVendHistoryRequest request = new InstallerAppVendHistoryRequest();
                request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                // The service point number is stored encrypted and is decrypted before it goes
                // into the request.
                request.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
                request.MeterNo = mConsumerInfoTable.getMeterNo();
                if (lastToken != null) {
                    // FromDate is set only when Shared gives a non-null date. Otherwise the
                    // request keeps its default.
                    Date fromDate = Shared.GetFromDateForVendingHistory(lastToken.getTokenIssueDate());
                    if (fromDate != null) {
                        request.FromDate = fromDate;
                    }
                }
                AppController.GetInstallerVendingHistory(getActivity(), request, successCallback, failureCallback, skipLoader);
            } else if (!skipLoader) {
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Stores each returned log as a Reissue-sourced token tagged with mLocalId. Nothing is stored
     * when TotalRecords is 0 or the log array is null or empty. An exception from one insert is
     * printed and skips the logs after it. The sync and redraw still run after that, if the
     * fragment is still added.
     */
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = AppVendHistoryResponse -> {
        try {
            if (AppVendHistoryResponse != null && AppVendHistoryResponse.TotalRecords > 0 && AppVendHistoryResponse.VendHistoryLogs != null && AppVendHistoryResponse.VendHistoryLogs.length > 0) {
                long appRegistrationId = AppController.GetActiveAppRegistrationID();
                // The display currency symbol is computed once for the whole batch, not once per
                // log.
                String displayCurrencySymbol = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
                for (int i = 0; i < AppVendHistoryResponse.VendHistoryLogs.length; i++) {
                    insertTokenInfo(AppVendHistoryResponse.VendHistoryLogs[i], appRegistrationId, displayCurrencySymbol);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page is gone when its tab screen was left before the reply came.
        if (!isAdded())
            return null;
        // Sends locally recorded acceptance results to the server, using the registration id of
        // the consumer row and the phone number of the logged-in user.
        Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), mConsumerInfoTable.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().phoneNo, true);
        // Passing true for showNoTokenMessage means an empty stored list sets the global "no
        // pending tokens" status after a server reply.
        refreshRecyclerView(false, null, false, true);
        return null;
    };

    /**
     * A failed history request only redraws from stored data. No alert is shown here.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, null, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void insertTokenInfo(VendingHistoryLog vendingHistoryLog, long appRegistrationId, String displayCurrencySymbol) {
        // Every inserted log is marked as a Reissue token and linked to this consumer's local id.
        Shared.InsertTokenInfo(vendingHistoryLog, appRegistrationId, displayCurrencySymbol, Enums.TokenSource.Reissue, mLocalId);
    }

    /**
     * Called by the Bluetooth helper after each token. When isContinue is set, the message is
     * toasted and the chain advances, with !isErrorMessage as the acceptance flag. Otherwise the
     * progress is dismissed and the list redrawn, with a prompt only when there is a message. A
     * null response is ignored, so the chain simply stops.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = response -> {
        if (response != null) {
            try {
                Timber.v("tokenTransferCallback : ");
                Timber.v("is continue : %s", response.isContinue);
                Timber.v("is error : %s", response.isErrorMessage);
                Timber.v("message : %s", response.message);
                if (response.isContinue) {
                    if (!Shared.isNullOrEmpty(response.message)) {
                        Shared.showToastMsg(getContext(), response.message);
                    }
                    // Passes the message on so sendAllPendingTokens can show it while the next
                    // token goes, or pass it to the final redraw prompt.
                    sendAllPendingTokens(true, response.message, !response.isErrorMessage);
                } else {
                    Shared.dismissProgressMessage(getContext());
                    if (!Shared.isNullOrEmpty(response.message)) {
                        // refreshRecyclerView shows a success prompt if isAccepted is true or the
                        // message contains the Transaction_Successful text, and an error prompt
                        // otherwise.
                        refreshRecyclerView(true, response.message, !response.isErrorMessage, false);
                    } else {
                        Shared.dismissProgressMessage(getContext());
                        refreshRecyclerView(false, null, false, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    };

    /**
     * With the counter at -1 and one element, the next sendAllPendingTokens call sends index 0,
     * and it counts as both the first and the last token.
     */
    private void prepareForSingleTokenSend(TokenInfoTable token) {
        pendingTokenList = new ArrayList<>();
        pendingTokenListCounter = -1;
        pendingTokenList.add(token);
    }

    /**
     * Rebuilds the adapter from the stored vend list on every call. Send All is hidden for Gen1
     * and Gen2 meter protocols and when there are no tokens. It also replaces pendingTokenList
     * with the session's send-all list, but leaves pendingTokenListCounter unchanged. At the end
     * it shows the status prompt when showStatus is set and the message is non-empty.
     */
    private void refreshRecyclerView(boolean showStatus, String statusMessage, boolean isAccepted, boolean showNoTokenMessage) {
        if (mConsumerInfoTable == null) {
            // Retries the lookup because the row may have been missing when the view was created.
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }
        if (mConsumerInfoTable != null) {
            List<TokenInfoTable> installerVendList = AppController.GetInstallerVendList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
            if (installerVendList != null && installerVendList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Meters of these two protocols get no Send All button, but each row still has its
                // own send button.
                if (mConsumerInfoTable.getMeterProtocol() == ApiEnums.MeterProtocol.Gen2Meter.getValue() ||
                        mConsumerInfoTable.getMeterProtocol() == ApiEnums.MeterProtocol.Gen1Meter.getValue()) {
                    btnSendAllTokens.setVisibility(View.GONE);
                } else {
                    btnSendAllTokens.setVisibility(View.VISIBLE);
                }
                // Uses the meter's own currency when set, otherwise the session's high currency
                // symbol, then converts it to the universal symbol shown by the adapter.
                String meterBalanceCurrency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                String universalCurrencySymbolicRepresentation = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(meterBalanceCurrency);
                InstallerReissueVendRecyclerViewAdapter vendHistoryAdapter = new InstallerReissueVendRecyclerViewAdapter(getContext(), installerVendList, mInstallerAppDto.supplierDateTimeFormat,
                        ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()),
                        mInstallerAppDto.getDefaultDisplayCurrencySymbol(),
                        universalCurrencySymbolicRepresentation,
                        AppController.GetInstallerCommunicationType(mConsumerInfoTable.getLocalId()));
                // A row's send button turns that single token into a one-item chain and starts it
                // at once, with no delay.
                vendHistoryAdapter.setListener(new InstallerReissueVendRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(TokenInfoTable tokenInfo) {
                        prepareForSingleTokenSend(tokenInfo);
                        tokenInfoTable = tokenInfo;
                        sendAllPendingTokens(false, null, false);
                    }
                });
                vendHistoryRecyclerView.setAdapter(vendHistoryAdapter);
                // The send-all list is fetched again here. If it is empty, the global status
                // reports that no tokens are pending even though the list shows stored history.
                pendingTokenList = AppController.GetSendAllTokenListForCurrentSession(mInstallerAppDto.appRegistrationId, mConsumerInfoTable.getMeterNo());
                if (pendingTokenList == null || pendingTokenList.size() == 0) {
                    // These statics carry the outcome to other screens, so this status is set
                    // whenever the send-all list is empty and tokens are shown.
                    BaseSessionActivity.gMessage
                            = getString(R.string.nopendingTokens);
                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.NotFound;
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                btnSendAllTokens.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
                // With no stored tokens, the global status is touched only after a server reply,
                // not on local redraws or failures.
                if (showNoTokenMessage) {
                    BaseSessionActivity.gMessage
                            = getString(R.string.nopendingTokens);
                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.NotFound;
                }
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            btnSendAllTokens.setVisibility(View.GONE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }

        // Success is chosen when the caller says the token was accepted, or when the message text
        // includes the successful-transaction bit name.
        if (showStatus && statusMessage != null && !statusMessage.isEmpty()) {
            if (statusMessage.contains(TokenTransferBitMask.Transaction_Successful.toString()) || isAccepted) {
                Shared.displaySuccessPrompt(getContext(), statusMessage);
            } else {
                Shared.displayErrorPrompt(getContext(), statusMessage);
            }
        }
    }

    /**
     * Returns true when the chain has ended because the list ran out, was stopped or was empty,
     * and false when a token was handed to sendToken. For a list of two: call one sets the counter
     * to 0 and sends with isFirst true and isLast false, call two sets it to 1 with isLast true,
     * and call three sets it to 2. Since 2 > 2 is false, it redraws and returns true. submitToken
     * uses that true to close the BLE link.
     */
    private boolean sendAllPendingTokens(boolean showStatus, String statusMessage, boolean isAccepted) {
        pendingTokenListCounter++;
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            Timber.v("Pending records : " + pendingTokenList.size() + " Counter : " + pendingTokenListCounter);
            if (stopSendingTokens) {
                refreshRecyclerView(showStatus, statusMessage, isAccepted, false);
            } else {
                if (pendingTokenList.size() > pendingTokenListCounter) {
                    tokenInfoTable = pendingTokenList.get(pendingTokenListCounter);
                    boolean isLastToken = (pendingTokenListCounter == (pendingTokenList.size() - 1));
                    boolean isFirstToken = (pendingTokenListCounter == 0);
                    sendToken(tokenInfoTable, isFirstToken, isLastToken);
                    // The previous token's result is toasted while the next one is under way.
                    if (!Shared.isNullOrEmpty(statusMessage)) {
                        Shared.showToastMsg(getContext(), statusMessage);
                    }
                    return false;
                } else {
                    refreshRecyclerView(showStatus, statusMessage, isAccepted, false);
                    return true;
                }
            }
        } else {
            // The counter was still incremented, and a later Send All resets it to -1.
            Shared.showAlertDialog(getContext(), getString(R.string.send_all_no_records_found));
        }
        return true;
    }

    /**
     * Takes one of three routes. If meter details were never fetched, it fetches them and
     * updateSuccessCallback retries. For classic Bluetooth, it needs a stored device address and
     * hands a reissue record to the Bluetooth helper. For BLE, the first token starts a scan and
     * connect, and later tokens reuse bleCommunicationHelper. Exceptions are only logged, which
     * leaves the chain stopped.
     */
    private void sendToken(TokenInfoTable tokenInfoTable, boolean isFirstToken, boolean isLastToken) {
        Encryption encryption = new Encryption();
        if (mConsumerInfoTable != null) {
            try {
                if (mConsumerInfoTable.getIsMeterInfoCalled()) {
                    long iHdId = mConsumerInfoTable.getLocalId();
                    // The communication type is looked up by the consumer's local id for each
                    // token.
                    if (AppController.GetInstallerCommunicationType(iHdId) == Enums.CommunicationType.Bluetooth) {
                        if (mConsumerInfoTable != null && mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                            // A reissue record copied from the token. The service point number is
                            // decrypted and the token string is passed as the reissued token.
                            ReissueTokenInfoTable db = new ReissueTokenInfoTable();
                            db.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                            db.setAmount(tokenInfoTable.getAmount());
                            db.setMeterSerialNo(tokenInfoTable.getMeterSerialNo());
                            db.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                            db.setTransactionID(tokenInfoTable.getTransactionNumber());
                            db.setDateTime(tokenInfoTable.getTokenReceiveDateTime());
                            db.setReissuedToken(tokenInfoTable.getTokenString());
                            db.setSupplyType(tokenInfoTable.getSupplyType());
                            db.setServicePointNo(encryption.decrypt(tokenInfoTable.getServicePointNumber()));

                            if (installerBluetoothCommunicationHelper == null) {
                                installerBluetoothCommunicationHelper = new InstallerBluetoothCommunicationHelper();
                            }
                            // Each token gets a new progress dialog that the user cannot cancel,
                            // so the transfer runs to its callback.
                            installerBluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                            installerBluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                            // Uses the Reissue task type ordinal and a progress text containing
                            // the transaction number. The first and last flags let the helper
                            // handle the connection over a multi-token run, and
                            // tokenTransferCallback advances the chain.
                            installerBluetoothCommunicationHelper.makeConnection(null, db, mConsumerInfoTable.getConnectedDeviceAddress(), getContext(),
                                    Enums.FreedomTaskType.Reissue.ordinal(), getString(R.string.pl_sendToken, tokenInfoTable.getTransactionNumber()),
                                    tokenTransferCallback, isLastToken, isFirstToken, tokenInfoTable.getLocalId());
                        } else {
                            Shared.dismissProgressMessage(getContext());
                            // With no paired device address, the chain stops here and the user is
                            // asked to connect a device for this consumer.
                            Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                        }
                    } else if (AppController.GetInstallerCommunicationType(iHdId) == Enums.CommunicationType.BLE) {
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                        this.tokenInfoTable = tokenInfoTable;
                        // Only the first token scans and connects. bleScanCallback gets the found
                        // device, bleConnectionCallback gets the connected helper, and that helper
                        // then submits this token.
                        if (isFirstToken) {
                            bleInitializer = new BLEInitializer(AdvertisingType.IHD, tokenInfoTable.getMeterSerialNo(),
                                    getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(tokenInfoTable.getSupplyType()));
                            bleInitializer.init();
                        } else {
                            // Later tokens skip scanning and reuse the helper kept by the previous
                            // submitToken call. The counter is past 0 here, so the last argument
                            // is false.
                            submitToken(bleCommunicationHelper, this.tokenInfoTable.getTokenString(), isLastToken, (pendingTokenListCounter == 0));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), "Unknown meter/bluetooth protocol");
                    }
                } else {
                    // Without meter details, sending waits for a meter info fetch. If offline,
                    // only an alert is shown and the counter stays advanced until the next Send
                    // All resets it.
                    if (Utils.isNetworkAvailable(getContext())) {
                        AppMeterInfoRequest request = new AppMeterInfoRequest();
                        request.MeterNo = mConsumerInfoTable.getMeterNo();
                        request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                        request.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        // The phone number comes from the default installer session of the
                        // logged-in user.
                        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);
                        AppController.GetBasicMeterInfo(getActivity(), request, updateSuccessCallback, updateFailureCallback);
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.no_internet_meter_details));
                    }
                }
            } catch (Exception exception) {
                Timber.e(exception);
            }
        }
    }

    /**
     * Handles the BLE scan. OnNotify shows progress, with a cancel button that dismisses it and
     * stops the scan when the scan reports it is cancelable, or an alert. OnResponseReceived opens
     * a connection to the found device using the decrypted BLE key and the consumer's Bluetooth
     * protocol, and reports to bleConnectionCallback.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgressDialog, boolean isCancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressDialog) {
                    String cancelButtonText = null;
                    if (isCancelable) {
                        cancelButtonText = getString(R.string.cancel);
                    }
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

        // Decrypts the stored BLE key before it is passed to the connection.
        Encryption encryption = new Encryption();

        @Override
        public void OnResponseReceived(Object response) {
            try {
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                Common.GetBleConnection(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        getActivity(), bleConnectionCallback, bleScanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a response that is not a BLEScanResponse, ends in a
                // try-again alert and stops the chain.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Receives the connected CommunicationHelper and submits the current token. A null response is
     * ignored, which leaves the chain waiting.
     */
    private final IResponseCallback bleConnectionCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgressDialog, boolean isCancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressDialog) {
                    Shared.showProgressMessage(getContext(), message, isCancelable);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            if (response != null) {
                // First and last are worked out again from the shared counter. With three tokens
                // and the counter at 0, isFirst is true and isLast is false.
                boolean isLastToken = (pendingTokenListCounter == pendingTokenList.size() - 1);
                boolean isFirstToken = (pendingTokenListCounter == 0);
                submitToken((CommunicationHelper) response, tokenInfoTable.getTokenString(), isLastToken, isFirstToken);
            }
        }
    };

    /**
     * On a Success reply, builds a consumer row from the meter info, encrypts the service point
     * number and BLE keys, and defaults the Bluetooth protocol to None. It keeps the account
     * balance from the current row and marks the details as fetched. Any other return code, or a
     * failed update, ends the chain with an alert.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse response) {
            try {
                // A null return code shows the description of the reply's XStatusCode, while a
                // null reply shows nothing.
                if (response != null && response.getReturnCode() != null) {
                    if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        InstallerConsumerInfoTable db = new InstallerConsumerInfoTable();
                        db.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        db.setMeterNo(response.MeterNo);
                        db.setMeterProtocol(response.MeterProtocol.getValue());
                        db.setSupplyType(response.SupplyType.getValue());
                        db.setServicePointNumber(encryption.encrypt(response.ServicePointNo));
                        db.setBleKey(encryption.encrypt(response.BLEKeys));
                        if (response.BluetoothProtocol != null) {
                            db.setBluetoothProtocol(response.BluetoothProtocol.getValue());
                        } else {
                            db.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                        }
                        db.setIsMeterInfoCalled(true);
                        db.setLocalId(mLocalId);
                        db.setAccountBalance(mConsumerInfoTable.getAccountBalance());
                        db.setAccountBalanceUpdatedOn(mConsumerInfoTable.getAccountBalanceUpdatedOn());
                        if (AppController.UpdateInstallerConsumerInfo(db)) {
                            // The stored row is reloaded and the counter stepped back, so the
                            // token that triggered the fetch is sent with the new meter details.
                            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                            // For example, if the fetch happened while the counter was 0, it drops
                            // to -1 here and sendAllPendingTokens raises it back to 0, so the same
                            // token is sent again.
                            pendingTokenListCounter--;
                            sendAllPendingTokens(false, null, false);
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                        }
                    } else {
                        Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                    }
                } else {
                    if (response != null) {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * A failed meter info request only alerts, so the chain stops with the counter left advanced.
     */
    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Configures the helper with the current transaction number and the first and last flags. It
     * keeps the result in bleCommunicationHelper for later tokens, then sends the token string.
     * The result callback records the outcome and advances the chain. A null helper only shows the
     * communication error prompt.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token, final boolean isLastToken, boolean isFirstToken) {
        Timber.v("submitToken : ");
        Timber.v("disconnectBlePostOperation : %s", isLastToken);
        Timber.v("waitBeforeComms : %s", isFirstToken);
        if (communicationHelper != null) {
            // Stored in the field so later tokens in the same chain can be sent without
            // reconnecting.
            bleCommunicationHelper = communicationHelper.InitConfiguration(tokenInfoTable.getTransactionNumber(), communicationHelper, isLastToken, isFirstToken);
            bleCommunicationHelper.SendToken(token, new ICommunicationCallback() {
                @Override
                public void log(String message) {
                    // Each protocol log line is shown as the progress text, so the user sees the
                    // transfer's steps.
                    Timber.v(message);
                    Shared.showProgressMessage(getContext(), message);
                }

                @Override
                public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                    // A transfer error ends the chain without advancing. The list is redrawn only
                    // after the user dismisses the prompt.
                    String communicationErrorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                    Shared.displayErrorPrompt(getContext(), communicationErrorMessage, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            refreshRecyclerView(false, null, false, false);
                        }
                    });
                }

                @Override
                public void onSuccess(Object obj) {
                    // A null result is ignored and the chain stops. SMAP results are turned into
                    // the common status form, and other results are already in that form.
                    if (obj != null) {
                        String balance = null;
                        MultipleTokenSendStatusDTO tokenSendStatusDto;
                        if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                            tokenSendStatusDto = Common.createMultiSendTokenStatusDTO(obj, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                        } else {
                            tokenSendStatusDto = (MultipleTokenSendStatusDTO) obj;
                        }

                        // The balance comes from saved IHD data if present, otherwise from the
                        // status's new account balance, otherwise it is empty.
                        if(tokenSendStatusDto.IHDData != null){
                            balance = Shared.saveIHDData(tokenSendStatusDto.IHDData, mConsumerInfoTable.getAppRegistrationId(),
                                    mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                        } else if(tokenSendStatusDto.SendTokenStatus != null){
                            balance = tokenSendStatusDto.SendTokenStatus.NewAccountBalance;
                        } else {
                            balance = "";
                        }

                        boolean accepted = false;

                        StringBuilder message = new StringBuilder();

                        try {
                            if (tokenSendStatusDto != null && tokenSendStatusDto.SendTokenStatus != null) {
                                if (tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode != null) {
                                    // Every status bit name is appended to the message. The
                                    // rejection reason is overwritten on each pass, so it holds
                                    // the reason for the last bit in the list.
                                    if (tokenSendStatusDto.SendTokenStatus.StatusDescriptionList != null && tokenSendStatusDto.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                        UtrnRejectionDTO rejectionDTO = new UtrnRejectionDTO();
                                        for (TokenTransferBitMask bitMask : tokenSendStatusDto.SendTokenStatus.StatusDescriptionList) {
                                            message.append(bitMask.toString());
                                            rejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                        }
                                        // When all tokens were attempted, there are four outcomes.
                                        // A Transaction_Successful bit gives Accepted with the
                                        // balance. A pending sequence of 1 gives Rejected. A
                                        // status that does not allow the next token gives
                                        // Partially_Accepted. Anything else counts as Accepted.
                                        // The results are then synced with the server.
                                        if (tokenSendStatusDto.AreAllTokensAttempted) {
                                            if (tokenSendStatusDto.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                                accepted = true;
                                                try {
                                                    // Stores the acceptance with the new balance, adds a
                                                    // balance line to the message when a balance is
                                                    // known, and then marks earlier failed tokens for
                                                    // single send.
                                                    AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(), Enums.TokenTransactionStatus.Accepted,
                                                            message.toString(), mLocalId, tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode.getValue(), balance, rejectionDTO);
                                                    String currencySymbol = null;
                                                    if (!Shared.isNullOrEmpty(balance)) {
                                                        String meterBalanceCurrency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                                                        currencySymbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(meterBalanceCurrency);
                                                        message.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currencySymbol).append(" ").append(Utils.getValueForDisplay(balance));
                                                    }
                                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    BaseSessionActivity.gMessage = message.toString();
                                                    markPreviouslyFailedTokensAsAllowForceSend(tokenInfoTable.getTransactionNumber());
                                                } catch (Exception e) {
                                                    Timber.e(e);
                                                }
                                            } else if (tokenSendStatusDto.CurrentPendingTokenSequence == 1) {
                                                // Pending sequence 1 is recorded as a rejection with
                                                // no balance.
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(), Enums.TokenTransactionStatus.Rejected,
                                                        message.toString(), mLocalId, tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", rejectionDTO);

                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = message.toString();
                                            } else if (!Shared.AllowNextToken(tokenSendStatusDto.SendTokenStatus)) {
                                                // Recorded as partly accepted with no balance. The
                                                // global message still carries the
                                                // successful-transaction text while the status
                                                // reports a communication error.
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(), Enums.TokenTransactionStatus.Partially_Accepted,
                                                        message.toString(), mLocalId, tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", rejectionDTO);

                                                // Adds the pending sequence in brackets, for example
                                                // " [2]" when the sequence is 2.
                                                message.append(MessageFormat.format(" [{0}]", tokenSendStatusDto.CurrentPendingTokenSequence));
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                BaseSessionActivity.gMessage = (TokenTransferBitMask.Transaction_Successful.toString());
                                            } else {
                                                // The status allows the next token, so it is stored
                                                // as Accepted with the balance, but earlier failed
                                                // tokens are not marked here.
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(), Enums.TokenTransactionStatus.Accepted, message.toString(),
                                                        mLocalId, tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode.getValue(), balance, rejectionDTO);
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                                accepted = true;
                                            }
                                            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), mConsumerInfoTable.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().phoneNo, true);
                                        } else {
                                            // When not all tokens were attempted, sequence 1 is
                                            // Rejected and any other sequence is
                                            // Partially_Accepted, with the sequence appended, such
                                            // as " [3]".
                                            if (tokenSendStatusDto.CurrentPendingTokenSequence == 1) {
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(), Enums.TokenTransactionStatus.Rejected,
                                                        message.toString(), mLocalId, tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", rejectionDTO);

                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                            } else {
                                                message.append(MessageFormat.format(" [{0}]", tokenSendStatusDto.CurrentPendingTokenSequence));
                                                AppController.InsertInstallerRechargeInfo(tokenInfoTable.getTransactionNumber(), Enums.TokenTransactionStatus.Partially_Accepted,
                                                        message.toString(), mLocalId, tokenSendStatusDto.SendTokenStatus.TokenTransactionStatusCode.getValue(), "", rejectionDTO);

                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            }
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    } else if (!Shared.isNullOrEmpty(tokenSendStatusDto.SendTokenStatus.ErrorMessage)) {
                                        // There is no status code, so the meter's error text, or
                                        // the generic communication error below, is stored in the
                                        // global message with the pending sequence.
                                        message.append(tokenSendStatusDto.SendTokenStatus.ErrorMessage);
                                        message.append(MessageFormat.format(" [{0}]", tokenSendStatusDto.CurrentPendingTokenSequence));
                                        BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = message.toString();
                                    } else {
                                        message.append(getString(R.string.comms_error));
                                        message.append(MessageFormat.format(" [{0}]", tokenSendStatusDto.CurrentPendingTokenSequence));
                                        BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = message.toString();
                                    }
                                } else {
                                    // A status with no description list is treated as a
                                    // communication error and tagged with the pending sequence.
                                    message.append(getString(R.string.comms_error));
                                    message.append(MessageFormat.format(" [{0}]", tokenSendStatusDto.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = message.toString();
                                }

                                // Advances the chain with this token's message and acceptance. A
                                // true result means no token is left, so the BLE link is closed.
                                if (sendAllPendingTokens(true, message.toString(), accepted)) {
                                    bleCommunicationHelper.DisconnectBleConnection();
                                }
                            } else {
                                // With no send status at all, the chain ends without closing the
                                // link. The prompt is shown on the UI thread, and the list is
                                // redrawn after it is dismissed.
                                message.append(getString(R.string.comms_error));
                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = message.toString();
                                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.dismissProgressMessage(getContext());
                                        Shared.displayErrorPrompt(getContext(), message.toString(), new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshRecyclerView(false, null, false, false);
                                            }
                                        });
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } else {
                // A null helper means no connection was made, so only an error prompt is shown and
                // the chain stops.
                Shared.displayErrorPrompt(getContext(), getString(R.string.comms_error));
            }
        }

    private void markPreviouslyFailedTokensAsAllowForceSend(long successTransactionId) {
        if (pendingTokenList != null && pendingTokenList.size() > 0) {
            // Because && binds tighter than ||, the test has two parts. A token is marked when it
            // is earlier than the accepted transaction, not yet in allowForceSendTokenList,
            // Rejected or Partially_Accepted, and rejected for Authentication_Failure. A token is
            // also marked whenever IsRejectedTokenAllowedForReEnable accepts its reject code,
            // whatever its number, status or earlier marking.
            for (TokenInfoTable dbObject : pendingTokenList) {
                // Earlier tokens rejected for authentication failure, or any token whose reject code may be re-enabled
                if (dbObject.getTransactionNumber() < successTransactionId && !allowForceSendTokenList.contains(dbObject.getTransactionNumber())
                        && (dbObject.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() ||
                        dbObject.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
                        && dbObject.getApiRejectCode() == ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()
                        || Shared.IsRejectedTokenAllowedForReEnable(dbObject.getApiRejectCode())) {
                    // The flag is saved to the store and the transaction number is remembered, so
                    // later scans in this fragment skip it in the authentication-failure part of
                    // the test.
                    dbObject.setAllowSingleSend(true);
                    Timber.v("Marking txn id %s as allow force send", dbObject.getTransactionNumber());
                    AppController.UpdateTokenInfo(dbObject);
                    allowForceSendTokenList.add(dbObject.getTransactionNumber());
                }
            }
        }
    }

    /**
     * Forwards the URI only while a listener is set, and onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback a host can implement to receive URIs from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
