/*
 * Shows the retained-credit token for one installer consumer, refreshes it from the server and
 * sends it to the meter over BLE. onCreate reads the logged-in user and the "local_id" argument,
 * and onCreateView resolves the consumer record from that id and wires the refresh icon.
 * onViewCreated first draws the locally stored tokens, then fetches history, whose callbacks store
 * the logs and redraw. A send tap on the adapter stores the row in mTokenInfoTable, starts a BLE
 * scan, builds a CommunicationHelper from the scan result and submits the token. submitToken reads
 * the meter's status, saves the outcome through saveTokenStatus and, for external callers, sets
 * the static status fields on BaseSessionActivity.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RetainTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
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
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Fragment for the installer retain-token screen. Its shared state (consumer record, session and
 * current token) is filled by the lifecycle methods and the send click, and read later by the
 * asynchronous server and BLE callbacks.
 */
public class InstallerRetainTokenFragment extends Fragment
{
    /**
     * Receives text from onButtonPressed; cleared in onDetach so no callback reaches a detached
     * host.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView vendHistoryRecyclerView;
    private AppUserDTO mAppUserDTO;
    /**
     * Local consumer id taken from the "local_id" argument; it stays 0 when no arguments were
     * supplied.
     */
    private long mLocalId;

    private InstallerAppDTO mInstallerAppDto;
    /**
     * Consumer record looked up by mLocalId under the active registration; null when the lookup
     * finds nothing, which most methods below check before use.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private TextView textRefreshHistory;
    private TextView emptyLayout;
    /**
     * Token row currently being sent. It is set by the adapter's send click and read later by the
     * scan callback, the send callback and saveTokenStatus, so it must be set before sendToken
     * runs.
     */
    private RetainTokenInfoTable mTokenInfoTable;
    /**
     * Kept as a field so the cancel button on the scan progress dialog can stop the scan.
     */
    private BLEInitializer bleInitializer = null;
    private ImageView ivRefresh;

    public InstallerRetainTokenFragment()
    {
    }

    /**
     * Requests retain-token history for the current consumer. silent=true suppresses the
     * no-internet alert and is passed on to AppController. Nothing happens when the user or
     * consumer record is null.
     */
    private void getVendHistoryFromServer(boolean silent)
    {
        Encryption encryption = new Encryption();
        if (mAppUserDTO != null && mConsumerInfoTable != null)
        {
            // The newest stored record narrows the request: its issue date becomes FromDate. With
            // no stored record, the request goes out without a FromDate.
            RetainTokenInfoTable dbTopRecord = AppController.GetLatestRetainVendList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

            if (Utils.isNetworkAvailable(getActivity()))
            {
                AppTransHistoryRequest appTransHistoryRequest = new AppTransHistoryRequest();
                appTransHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                // The service point number is stored encrypted and is decrypted only for the
                // request.
                appTransHistoryRequest.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
                appTransHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();

                if (dbTopRecord != null) {
                    // A null result from the helper leaves FromDate unset rather than sending a
                    // null value.
                    Date fromDate = Shared.GetFromDateForVendingHistory(dbTopRecord.getIssueDate());
                    if (fromDate != null) {
                        appTransHistoryRequest.FromDate = fromDate;
                    }
                }

                // The outcome arrives through successCallback or failureCallback, and both of them
                // redraw the list.
                AppController.GetRetainTokenHistory(getActivity(), appTransHistoryRequest, successCallback, failureCallback, silent);
            } else {
                if (!silent) Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Stores each returned log against the active registration and mLocalId, then redraws. The
     * redraw also runs for a null or empty response.
     */
    private final IAnonymousCallback<Void, RetainCreditHistoryResponse> successCallback = new IAnonymousCallback<Void, RetainCreditHistoryResponse>()
    {
        @Override
        public Void execute(RetainCreditHistoryResponse retainCreditHistoryResponse)
        {
            try {

                if (retainCreditHistoryResponse != null) {
                    // Logs are stored only when TotalRecords is positive and the list is
                    // non-empty. For example, TotalRecords 3 with a null list stores nothing.
                    if (retainCreditHistoryResponse.TotalRecords > 0 && retainCreditHistoryResponse.RetainCreditLogs != null && retainCreditHistoryResponse.RetainCreditLogs.size() > 0) {
                        long registrationId = AppController.GetActiveAppRegistrationID();
                        for (int i = 0; i < retainCreditHistoryResponse.RetainCreditLogs.size(); i++) {
                            insertTokenInfo(retainCreditHistoryResponse.RetainCreditLogs.get(i), registrationId);
                        }
                    }
                }
            }
            catch (Exception exception){
                exception.printStackTrace();
            }

            // Kept outside the try so the list still redraws when an insert throws partway
            // through.
            refreshRecyclerView();

            return null;
        }
    };

    /**
     * Links each stored log to this fragment's consumer through mLocalId.
     */
    private void insertTokenInfo(RetainCreditLog retainCreditLog, long registrationId){
        Shared.InsertRetainTokenInfo(retainCreditLog, registrationId, mLocalId);
    }

    /**
     * Forwards text to the host listener, if one is set.
     */
    public void onButtonPressed(String data)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(data);
        }
    }

    /**
     * Sets no arguments, so mLocalId stays 0 unless a Bundle with "local_id" is supplied before
     * onCreate.
     */
    public static InstallerRetainTokenFragment newInstance() {
        InstallerRetainTokenFragment fragment = new InstallerRetainTokenFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read once here. When it is null, history fetches do nothing and mInstallerAppDto stays
        // null.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        if (getArguments() != null)
        {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_retain_token_history, container, false);

        if (getArguments() != null)
        {
            // Read again with the same key and the same default of 0, so the lookup below sees the
            // current argument value.
            mLocalId = getArguments().getLong("local_id");
        }

        // The lookup is scoped to the active registration id as well as to the local id.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mAppUserDTO != null)
        {
            // This session provides the date format, the currency symbols and the appRequestId.
            // refreshRecyclerView and the BLE callbacks read it without a null check once rows
            // exist.
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
         }

        textRefreshHistory = view.findViewById(R.id.label_refresh_history);
        emptyLayout = view.findViewById(R.id.empty_layout);
        ivRefresh = view.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        // The RecyclerView needs a layout manager before an adapter is set, or it lays out no
        // rows.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh is not silent, so the user sees the no-internet alert.
                getVendHistoryFromServer(false);
            }
        });

        // The theme depends on the supply type, so it is applied only when the consumer record was
        // found.
        if (mConsumerInfoTable != null)
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }

    /**
     * Rebuilds the list from the local database. If the consumer record is still null, it retries
     * the lookup first. With no consumer or no rows, it shows emptyLayout instead of the list.
     */
    private void refreshRecyclerView(){
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }

        if (mConsumerInfoTable != null) {
            List<RetainTokenInfoTable> retainTokenInfoTables = AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
            if (retainTokenInfoTables != null && retainTokenInfoTables.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Only element 0 of the returned list is shown, wrapped as a one-item list. A new
                // adapter replaces the old one on every refresh.
                RetainTokenRecyclerViewAdapter adapter = new RetainTokenRecyclerViewAdapter(
                        getContext(), Collections.singletonList(retainTokenInfoTables.get(0)), mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()), mInstallerAppDto.getDefaultDisplayCurrencySymbol());

                // The clicked row is stored before sendToken because the later BLE and send
                // callbacks read mTokenInfoTable, not this parameter.
                adapter.setListener(new RetainTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RetainTokenInfoTable gTTransactionDetails) {
                        mTokenInfoTable = gTTransactionDetails;
                        sendToken(gTTransactionDetails);
                    }
                });

                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the history request fails. It still redraws from local data, and any exception is
     * only printed.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both branches draw the cached rows first, so data shows while the silent online fetch is
        // pending.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    /**
     * Persists a send outcome on mTokenInfoTable and ignores the call when either the token or the
     * status is null. A rejection code is written only when a reason is supplied. Every status
     * except Pending stamps the sent-to-meter date.
     */
    private void saveTokenStatus(final Enums.TokenTransactionStatus status, UtrnRejectionDTO utrnRejectionDTO) {

        if (mTokenInfoTable != null && status != null){
            mTokenInfoTable.setTransactionStatus(status.getValue());
            if (utrnRejectionDTO != null && utrnRejectionDTO.UtrnRejectionReason != null) {
                mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
            }

            if (status != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }

            AppController.InsertUpdateRetainTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Chooses a channel from the consumer's communication type. Only BLE proceeds, while classic
     * Bluetooth and other types get the not-supported prompt. Any exception is logged, not shown.
     */
    private void sendToken(RetainTokenInfoTable retainTokenInfoTable) {

        if (mConsumerInfoTable != null) {
            try {
                long localConsumerId = mConsumerInfoTable.getLocalId();

                if (AppController.GetInstallerCommunicationType(localConsumerId) == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (AppController.GetInstallerCommunicationType(localConsumerId) == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // Scans for the IHD advertisement using the row's meter number and supply
                    // type. Results and notices arrive in bleScanCallback.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, retainTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(retainTokenInfoTable.getSupplyType()));
                    bleInitializer.init();

                }  else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }
            }
            catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Handles the BLE scan. OnNotify shows progress or alerts, and OnResponseReceived turns the
     * found device into a CommunicationHelper.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        // Decrypts the consumer's stored BLE key before it is handed to the helper.
        Encryption encryption = new Encryption();
        @Override
        public void OnNotify(String message, boolean showProgress, boolean showCancelButton) {

            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    // A null label hides the cancel button when showCancelButton is false.
                    String btnCancel = showCancelButton ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message
                            , null, btnCancel, false, null
                            , new Runnable() {
                                @Override
                                public void run() {
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null) bleInitializer.forceStopScan();
                                }
                            }, false);
                }
                else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {
                // A response of another type throws here, and the catch below shows
                // error_try_again.
                BLEScanResponse scanResponse = (BLEScanResponse) response;

                // The helper is built from the scanned device, the session's appRequestId, the
                // decrypted BLE key, the consumer's protocol and the token's transaction id. It is
                // delivered to the inner callback.
                Common.GetCommunicationHelper(scanResponse.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(mConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), mTokenInfoTable.getTransactionId(), getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean showCancelButton) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        Shared.showProgressMessage(getContext(), message, showCancelButton);
                                    }
                                    else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {
                                // A null helper means no token is sent and no status is saved.
                                if (response != null) {
                                    CommunicationHelper mCommunicationHelper = (CommunicationHelper) response;
                                    // The token text comes from mTokenInfoTable, the row chosen by
                                    // the send click.
                                    submitToken(mCommunicationHelper, mTokenInfoTable.getToken());
                                }
                            }
                        }, scanResponse.isIHD);

            }
            catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends one token and reads the meter's reply. log shows progress, onError reports a mapped
     * error, and onSuccess decides the saved status, the external status and the final prompt.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token)
    {
        communicationHelper.SendToken(token, new ICommunicationCallback()
        {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String optionalErrorMessage) {

                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, optionalErrorMessage);

                // The static status and message fields are set only when the app was launched by
                // another app.
                if (BaseSessionActivity.isCalledFromAnotherApp)
                {
                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                    BaseSessionActivity.gMessage = errorMessage;
                }

                Shared.showAlertDialog(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object response)
            {
                if (response != null) {

                    MultipleTokenSendStatusDTO sendStatusDTO;
                    // SMAP replies are converted into a MultipleTokenSendStatusDTO. Other
                    // protocols already return that DTO.
                    if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        sendStatusDTO = Common.createMultiSendTokenStatusDTO(response, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    } else {
                        sendStatusDTO = (MultipleTokenSendStatusDTO) response;
                    }

                    IHDMasterMeterData ihdData = sendStatusDTO.IHDData;

                    String ihdMeterDataLogged = "";

                    // IHD data, when present, is saved, and the returned value later becomes the
                    // updated-balance line. Without IHD data it stays empty and no balance line is
                    // added.
                    if (ihdData != null) {
                        ihdMeterDataLogged = Shared.saveIHDData(ihdData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    }

                    boolean is_vending_successful = false;

                    StringBuilder message = new StringBuilder();

                    try {

                        // NULL check just to be sure
                        if (sendStatusDTO.SendTokenStatus != null)
                        {
                            // A null status code goes to the comms_error branch further down. That
                            // branch sets the static status fields regardless of
                            // isCalledFromAnotherApp.
                            if (sendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {

                                List<TokenTransferBitMask> failureBitMaskList = sendStatusDTO.SendTokenStatus.StatusDescriptionList;
                                // With no description list, no token status is saved and only an
                                // error is shown. For example, ErrorMessage "E" with pending
                                // sequence 2 gives "E [2]".
                                if (sendStatusDTO.SendTokenStatus.StatusDescriptionList == null || sendStatusDTO.SendTokenStatus.StatusDescriptionList.size() <= 0) {

                                    // If there's an error description present, show it if available
                                    if (!Shared.isNullOrEmpty(sendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                        message.append(sendStatusDTO.SendTokenStatus.ErrorMessage);
                                        message.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));

                                        if (BaseSessionActivity.isCalledFromAnotherApp)
                                        {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }

                                    }
                                    else
                                    {
                                        message.append(getString(R.string.comms_error));
                                        message.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));

                                        if (BaseSessionActivity.isCalledFromAnotherApp)
                                        {
                                            BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                            BaseSessionActivity.gMessage = message.toString();
                                        }
                                    }
                                } else {

                                    // Each mask's text is appended with no separator, and the
                                    // rejection reason is overwritten each time. Masks A then B
                                    // give message "AB" and B's reason.
                                    UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                    for (TokenTransferBitMask mask : failureBitMaskList) {
                                        message.append(mask.toString());
                                        utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(mask);
                                    }
                                    Shared.showToastMsg(getContext(), message.toString());

                                    // With every token attempted, the outcome is decided by the
                                    // masks and the pending sequence. Otherwise every case below
                                    // is Rejected.
                                    if (sendStatusDTO.AreAllTokensAttempted) {
                                        // A Transaction_Successful mask makes this an accepted
                                        // send, whatever other masks are present.
                                        if (sendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {

                                            try {
                                                is_vending_successful = true;
                                                if (BaseSessionActivity.isCalledFromAnotherApp) {
                                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    BaseSessionActivity.gMessage = "Retain token accepted by meter";
                                                }
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                // Falls back to the session's highCurrencySymbol
                                                // when the consumer has no meter currency.
                                                String meterCurrency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();

                                                // The balance line is added only when IHD data was
                                                // logged.
                                                if (!Shared.isNullOrEmpty(ihdMeterDataLogged))
                                                {
                                                    String symbol = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(meterCurrency);
                                                    message.append(Constants.LINE_SEPARATOR);
                                                    message.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                    message.append(symbol);
                                                    message.append(" ");
                                                    message.append(Utils.getValueForDisplay(ihdMeterDataLogged));
                                                }

                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                        } else if (sendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                            if (BaseSessionActivity.isCalledFromAnotherApp)
                                            {
                                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = message.toString();
                                            }

                                        } else {

                                            // Treat the token as accepted when the next token may be sent, otherwise mark it as rejected
                                            if (Shared.AllowNextToken(sendStatusDTO.SendTokenStatus)) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                if (BaseSessionActivity.isCalledFromAnotherApp)
                                                {
                                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                                }
                                                is_vending_successful = true;

                                            } else {
                                                // The saved status is Rejected, but external callers
                                                // receive CommunicationError, and the sequence is
                                                // appended, e.g. " [3]".
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                                message.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));

                                                if (BaseSessionActivity.isCalledFromAnotherApp)
                                                {
                                                    BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                    BaseSessionActivity.gMessage = message.toString();
                                                }
                                            }
                                        }
                                    } else {
                                        // Not every token was attempted. Sequence 1 reports
                                        // Rejected externally; any other sequence reports
                                        // CommunicationError with the sequence appended.
                                        if (sendStatusDTO.CurrentPendingTokenSequence == 1) {

                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                            if (BaseSessionActivity.isCalledFromAnotherApp)
                                            {
                                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = message.toString();
                                            }

                                        } else {

                                            message.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));

                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);

                                            if (BaseSessionActivity.isCalledFromAnotherApp)
                                            {
                                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                BaseSessionActivity.gMessage = message.toString();
                                            }

                                        }
                                    }
                                }
                            } else {

                                // Missing status code: the message is comms_error plus the pending
                                // sequence, and no token status is saved.
                                message.append(getString(R.string.comms_error));
                                message.append(MessageFormat.format(" [{0}]", sendStatusDTO.CurrentPendingTokenSequence));

                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = message.toString();
                            }

                            // Both arms append the same refund-code hint to the same builder, so
                            // finalMessage is message itself.
                            final StringBuilder finalMessage = is_vending_successful ? message.append(Constants.LINE_SEPARATOR).append(getString(R.string.hint_check_for_refund_code)) : message.append(Constants.LINE_SEPARATOR).append(getString(R.string.hint_check_for_refund_code));

                            // The success or error prompt is chosen from is_vending_successful,
                            // and both prompts redraw the list when closed.
                            if (is_vending_successful) {
                                Shared.displaySuccessPrompt(getContext(), finalMessage.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });

                            } else {
                                Shared.displayErrorPrompt(getContext(), finalMessage.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }

                        } else {

                            // A null SendTokenStatus shows comms_error with no sequence and saves
                            // no token status.
                            message.append(getString(R.string.comms_error));

                            if (BaseSessionActivity.isCalledFromAnotherApp)
                            {
                                BaseSessionActivity.gSendTokenToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = message.toString();
                            }

                            // The prompt is posted to the UI thread. If the fragment has no
                            // activity, requireNonNull throws, the outer catch prints the
                            // exception and no prompt appears.
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), message.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sets the refresh label colour and icon for Electricity and Gas. Other supply types keep the
     * layout defaults. Exceptions, such as a missing context, are swallowed, leaving the theme
     * unchanged.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType)
    {
        try
        {
            switch (supplyType)
            {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    break;

                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    break;
            }
        }
        catch (Exception e)
        {
        }
    }
}
