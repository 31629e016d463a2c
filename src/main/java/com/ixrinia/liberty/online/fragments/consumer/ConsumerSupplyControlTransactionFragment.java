/*
 * Shows the newest stored supply-control token for the consumer's default session and lets the
 * user send it to the meter over BLE. When the view is created, the list is drawn from local
 * storage, and server history is fetched if a network is available; both server callbacks redraw
 * the list afterwards. Tapping send stores the row in mTokenInfoTable and asks for a confirmation
 * chosen by operation type and mode. Confirming starts a BLE scan, whose result opens a
 * communication helper that submits the token. The send result is parsed into a status, written
 * back to the stored row, and shown in a prompt whose dismissal redraws the list.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.SupplyControlTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsumerSupplyControlTransactionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerSupplyControlTransactionFragment extends Fragment {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView vendHistoryRecyclerView;
    private TextView emptyLayout;
    /**
     * Filled in onCreate from the logged-in user; onCreateView and the send-result handler read it
     * afterwards.
     */
    private AppUserDTO mAppUserDTO;
    /**
     * Taken from the user's default consumer session in onCreateView, or lazily in
     * refreshRecyclerView; most server, BLE and send steps do nothing without it.
     */
    private ConsumerAppDTO mConsumerAppDto;
    private RelativeLayout rlHeader;
    /**
     * The row whose send button was last pressed; the confirmation callback, both BLE callbacks
     * and saveTokenStatus all read this shared field, so it must be set before sendToken runs.
     */
    private SupplyControlTokenInfoTable mTokenInfoTable;
    /**
     * Recreated for each BLE send and kept so the scan progress dialog's cancel action can stop
     * the scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Copied from the BLE scan result, then passed to the helper and to SendToken; it also decides
     * whether the acceptance log closes the progress dialog.
     */
    private boolean isIHD=false;

    public ConsumerSupplyControlTransactionFragment() {
        // Required empty public constructor
    }

    public static ConsumerSupplyControlTransactionFragment newInstance() {
        return new ConsumerSupplyControlTransactionFragment();
    }

    /**
     * Redraws the list from local storage, showing at most one row: element 0 of the list for this
     * registration (second argument 0), which the code treats as the latest token.
     */
    private void refreshRecyclerView() {
        // Falls back to the logged-in user's default session when onCreateView could not set it,
        // for example when mAppUserDTO was null.
        if (mConsumerAppDto==null){
            mConsumerAppDto =BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        }

        if (mConsumerAppDto != null) {
            List<SupplyControlTokenInfoTable> TokenList = null;
            TokenList = AppController.GetSupplyControlTokenList(mConsumerAppDto.appRegistrationId, 0);
            //Get latest token
            if (TokenList != null&&TokenList.size()>0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on every refresh, so the send listener below is attached
                // again each time; supply type uses the same empty-means-Electricity default as
                // the header colour.
                SupplyControlTokenRecyclerViewAdapter adapter = new SupplyControlTokenRecyclerViewAdapter(getContext(), Collections.singletonList(TokenList.get(0)),mConsumerAppDto.supplierDateTimeFormat, Shared.isNullOrEmpty(mConsumerAppDto.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
                adapter.setListener(new SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(SupplyControlTokenInfoTable infoTable) {
                        // The row is stored before sendToken, because the confirmation and BLE
                        // callbacks that run later read mTokenInfoTable, not this parameter.
                        mTokenInfoTable=infoTable;
                        sendToken(infoTable);

                    }
                });
                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                // An empty or null token list and a missing consumer session both show the empty
                // view and hide the list.
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }


    }

    /**
     * Maps the row's operation type and mode to a confirmation dialog. ConnectDisconnect is split
     * by mode, ForceConnect always uses the connect confirmation, and any other value shows an
     * error. Enum valueOf throws for an unknown or null string; the catch below turns that into a
     * generic error prompt.
     */
    private void sendToken(SupplyControlTokenInfoTable item) {
        try {
            ApiEnums.SupplyControlOperationType operationType = ApiEnums.SupplyControlOperationType.valueOf(item.getOperationType());
            switch (operationType) {
                case ConnectDisconnect: {
                    ApiEnums.SupplyControlMode mode = ApiEnums.SupplyControlMode.valueOf(item.getMode());
                    switch (mode) {
                        case Disconnect:
                            askDisconnectConfirmation();
                            break;
                        case Connect:
                            askConnectConfirmation();
                            break;
                        default:
                            // Any visible progress message is dismissed before the error prompt,
                            // so the two do not stack.
                            Shared.dismissProgressMessage(getContext());
                            Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_mode_not_supported));
                            break;
                    }
                    break;
                }
                case ForceConnect:
                    askConnectConfirmation();
                    break;
                default:
                    Shared.dismissProgressMessage(getContext());
                    Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_operation_type_not_supported));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Shared.dismissProgressMessage(getContext());
            Shared.displayErrorPrompt(getContext(), getString(R.string.somethingWrong));
        }
    }


    //region Success/Failure Callbacks


    private final IAnonymousCallback<Void, SupplyControlHistoryResponse> successCallback = new IAnonymousCallback<Void, SupplyControlHistoryResponse>() {
        // Inserts every returned log under the active registration id and then redraws the list.
        // Insert errors are only printed, so the redraw still happens with whatever was stored; a
        // null response or zero TotalRecords inserts nothing.
        @Override
        public Void execute(SupplyControlHistoryResponse data) {
            try {
                if (null != data && data.TotalRecords> 0 && data.SupplyControlLogs != null && data.SupplyControlLogs.size() > 0) {
                    // The id comes from AppController's active registration, not from
                    // mConsumerAppDto, and is read once for the whole batch.
                    final long registrationId= AppController.GetActiveAppRegistrationID();

                    for (int i = 0; i <data.SupplyControlLogs.size(); i++) {
                        insertTokenInfo(data.SupplyControlLogs.get(i), registrationId);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            refreshRecyclerView();

            return null;
        }
    };

    /**
     * Thin wrapper around the shared insert that always passes -1 as the third argument.
     */
    private void insertTokenInfo(SupplyControlLog row, long registrationId) {
        //Insert in DB
        Shared.InsertSupplyControlTokenInfo(row,registrationId, -1);
    }

    /**
     * On a failed history call the list is still redrawn, so tokens already stored locally stay
     * visible.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * isFirstCall is true for the automatic load from onViewCreated and false for the refresh
     * icon. It is passed to the history API, and it stops the no-internet alert on the first load.
     * Nothing happens when there is no consumer session.
     */
    private void getVendHistoryFromServer(final boolean isFirstCall) {
        if (mConsumerAppDto != null) {
            // The latest stored token's issue date bounds the request through
            // Shared.GetFromDateForVendingHistory. With no stored token, or a null result,
            // FromDate is left unset.
            SupplyControlTokenInfoTable tableInfo = AppController.GetLatestSupplyControlToken(mConsumerAppDto.appRegistrationId, 0);
            //call vending history API
            if (Utils.isNetworkAvailable(getActivity())) {
                final AppTransHistoryRequest request = new AppTransHistoryRequest();
                request.SupplyType = Shared.isNullOrEmpty(mConsumerAppDto.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                request.ServicePointNo = mConsumerAppDto.servicePointNumber;
                request.MeterNo=mConsumerAppDto.meterNo;
                if (tableInfo != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(tableInfo.getIssueDate());
                    if (fromDate != null) {
                        request.FromDate = fromDate;
                    }
                }
                // Results arrive through successCallback or failureCallback, and both redraw the
                // list.
                AppController.GetSupplyControlTokenHistory(getActivity(), request, successCallback, failureCallback, isFirstCall);

            } else {
                if (!isFirstCall) {
                    // Only a user-started refresh reports a missing network; the first automatic
                    // load stays silent and keeps the local list.
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                }
            }
        }
    }


    //endregion Success/Failure Callbacks


    private final IAnonymousCallback<Void, Void> userConfirmedToSendTokenCallback = new IAnonymousCallback<Void, Void>() {
        // Runs only after the user accepts the critical confirmation, and sends whatever row
        // mTokenInfoTable holds at that moment.
        @Override
        public Void execute(Void voidData) {
            sendSupplyControlToken(mTokenInfoTable);
            return null;
        }
    };
    /**
     * The parameter shadows the field of the same name. The registration's communication type
     * decides the path: classic Bluetooth and unknown types get a not-supported prompt, while BLE
     * starts a scan. Exceptions are only logged, so a failure after the progress message is shown
     * leaves that message on screen.
     */
    private void sendSupplyControlToken(SupplyControlTokenInfoTable mTokenInfoTable){
        if (mConsumerAppDto != null) {
            try {
                final Enums.CommunicationType communicationType = AppController.GetCommunicationType(mConsumerAppDto.appRegistrationId);
                if (communicationType == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (communicationType == Enums.CommunicationType.BLE) {
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // The scanner looks for the token's meter number using IHD advertising and the
                    // token's supply type, and reports through bleScanCallback. Enum valueOf
                    // throws if the stored supply type does not match a name.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, mTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    private void askConnectConfirmation() {

        // Connect and force-connect share this text; both confirmations lead to the same send
        // callback and differ only in their message.
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.arm_mode_supply_confirmation), userConfirmedToSendTokenCallback);
    }

    private void askDisconnectConfirmation() {
        // Same flow as the connect confirmation, with disconnect wording.
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.supply_disconnect_confirmation), userConfirmedToSendTokenCallback);
    }



    /**
     * Sets a fixed header colour for Electricity and Gas; any other supply type leaves the
     * layout's colour unchanged, and any exception is ignored.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Electricity:
                    rlHeader.setBackgroundColor(Color.parseColor("#4B8EAB"));
                    break;
                case Gas:
                    rlHeader.setBackgroundColor(Color.parseColor("#DEAE2A"));
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_supply_control_history, container, false);
        if (mAppUserDTO != null) {
            // Uses the user captured in onCreate; if that was null, refreshRecyclerView loads the
            // session later.
            mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
        }
        emptyLayout = view.findViewById(R.id.empty_layout);
        rlHeader = view.findViewById(R.id.header_vend_list);
        ImageView IVRefreshList = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        IVRefreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks this as a user-started refresh, so a missing network shows an alert.
                getVendHistoryFromServer(false);
            }
        });
        // An empty supplyType is taken as Electricity; valueOf throws for any other string that
        // does not match an ApiEnums.SupplyType name.
        if (mConsumerAppDto != null) {
            setColorTheme(Shared.isNullOrEmpty(mConsumerAppDto.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both branches redraw from local storage first, so stored tokens appear at once. Only the
        // online branch also fetches server history, and passes true so the first load stays
        // silent.
        if (!Utils.isNetworkAvailable(getContext())) {
            //Show pending transaction
            refreshRecyclerView();
        } else {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        }
    }

    public void onButtonPressed(String uri) {
        // Forwards only while attached; after onDetach the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once per fragment creation; onCreateView then reads the default consumer
        // session from it.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException naming that context.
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
        // Dropped so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the string passed to onButtonPressed.
         */
        void onFragmentInteraction(String uri);
    }

    //region Bluetooth methods

    private void saveTokenStatus(Enums.TokenTransactionStatus accepted, UtrnRejectionDTO utrnRejectionDTO) {
        // Updates the selected row and writes it back via insert-update; without a selected row
        // nothing is saved. A rejection code is set only when both the DTO and its reason are
        // present. The sent-to-meter date is stamped for every status except Pending, so Accepted
        // and Rejected both record when the send was made.
        if (mTokenInfoTable != null) {
            mTokenInfoTable.setTransactionStatus(accepted.getValue());
            if (utrnRejectionDTO!=null){
                if (utrnRejectionDTO.UtrnRejectionReason!=null){
                    mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
                }
            }
            if (accepted != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }
            AppController.InsertUpdateSupplyControlTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Receives the BLE scan outcome: a found device leads to a communication helper and then token
     * submission, and scan notifications drive a cancellable progress dialog.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnResponseReceived(Object response) {
            try {
                // The cast throws for any response that is not a BLEScanResponse; the catch below
                // turns that into a try-again alert.
                final BLEScanResponse scanResult= (BLEScanResponse) response;
                // Must be set before the helper is requested, because the same flag is passed to
                // it here and read later in submitToken.
                isIHD=scanResult.isIHD;
                //send token
                Common.GetCommunicationHelper(scanResult.device, getContext(), mConsumerAppDto.appRequestId, mConsumerAppDto.encryptedBleKey
                        , mConsumerAppDto.bluetoothProtocol, mTokenInfoTable.getTransactionId(),getActivity(), new IResponseCallback() {
                            @Override
                            public void OnResponseReceived(Object response) {
                                // The helper arrives as this response; a null response means no
                                // token is sent and no prompt is shown.
                                if (response != null) {
                                    submitToken((CommunicationHelper) response, mTokenInfoTable.getToken());
                                }
                            }

                            @Override
                            public void OnNotify(String message, boolean showProgressbar, boolean showCode) {
                                // Empty messages are ignored. Otherwise the flag chooses between a
                                // progress message and an alert, and showCode is forwarded to the
                                // progress display.
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgressbar) {
                                        Shared.showProgressMessage(getContext(), message, showCode);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }
                        },isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

        @Override
        public void OnNotify(String message, boolean showProgressbar, boolean showCode) {
            // Empty messages are ignored. When showCode is true, the progress dialog gets a cancel
            // button; pressing it closes the dialog and force-stops the running scan.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressbar) {
                    final String strCancel = showCode ?getString(R.string.cancel) : null;
                    //show progress
                    Shared.showProgressMessage(getContext(), message, null, strCancel, false, null,new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    },false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }
    };


    /**
     * Sends a single token string through the helper. Progress text comes through log, failures
     * through onError, and the parsed outcome through onSuccess; isIHD is passed along with the
     * callback.
     */
    private void submitToken(final CommunicationHelper commHelper, String token) {
        commHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String txt) {
                Timber.v(txt);
                // The acceptance message is detected by exact, case-insensitive text. For an IHD
                // the progress closes and a toast confirms acceptance. Otherwise the message stays
                // as progress, since a balance read follows.
                if (txt.equalsIgnoreCase("Token(s) accepted by Meter. Retrieving balance")) {
                    if (isIHD){
                        Shared.dismissProgressMessage(getContext());
                        Toast.makeText(getContext(), "Token(s) accepted by meter.", Toast.LENGTH_LONG).show();
                    }else{
                        Shared.showProgressMessage(getContext(), txt);
                    }

                } else {
                    Shared.showProgressMessage(getContext(), txt);
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Converts the error code and raw message into one alert; the stored row's status
                // is not changed on this path.
                final String strMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.showAlertDialog(getContext(), strMessage);
            }


            @Override
            public void onSuccess(Object response) {
                // A null response is ignored. For SMAP the raw response is converted via
                // Common.createMultiSendTokenStatusDTO; any other protocol must already deliver a
                // MultipleTokenSendStatusDTO, or the cast throws before the try below.
                if (response != null) {
                    MultipleTokenSendStatusDTO tokenSendStatusDetails;
                    if (mConsumerAppDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        tokenSendStatusDetails = Common.createMultiSendTokenStatusDTO(response, mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo);
                    } else {
                        tokenSendStatusDetails = (MultipleTokenSendStatusDTO) response;
                    }
                    //Update IHD data
                    String strCurrentMeterBalance = "";
                    // When IHD data is present it is saved, and the returned balance string is
                    // used later for the success message; without it the balance stays empty and
                    // no balance line is added.
                    IHDMasterMeterData ihdData = tokenSendStatusDetails.IHDData;
                    if (ihdData != null) {
                        strCurrentMeterBalance = Shared.saveIHDData(ihdData, mConsumerAppDto.appRegistrationId, mAppUserDTO.appUserType, 0L, mConsumerAppDto.meterNo);
                    }
                    // Collects the whole user-facing message; each branch below appends to it
                    // before one success or error prompt is shown.
                    final StringBuilder strTransactionState = new StringBuilder();
                    try {
                        if (tokenSendStatusDetails.SendTokenStatus != null) {
                            DataEnums.TokenTransactionStatusCode statusCode = tokenSendStatusDetails.SendTokenStatus.TokenTransactionStatusCode;
                            if (statusCode != null) {
                                boolean callSuccess = true;
                                // A non-empty bit-mask list is the path that records a status on
                                // the row. An empty or null list only builds an error message.
                                if (tokenSendStatusDetails.SendTokenStatus.StatusDescriptionList != null && tokenSendStatusDetails.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    UtrnRejectionDTO utrnRejectionDTO=new UtrnRejectionDTO();
                                    // Each mask's text is appended with no separator, and the
                                    // rejection reason is overwritten on each pass. For masks [A,
                                    // B], the text is "AB" and the reason comes from B.
                                    for (TokenTransferBitMask sendTokenBitMask : tokenSendStatusDetails.SendTokenStatus.StatusDescriptionList) {
                                        strTransactionState.append(sendTokenBitMask.toString());
                                        utrnRejectionDTO.UtrnRejectionReason= Shared.getApiTokenRejectionReason(sendTokenBitMask);
                                    }
                                    // When every token was attempted, success is judged by whether
                                    // Transaction_Successful appears anywhere in the list, not by
                                    // its position.
                                    if (tokenSendStatusDetails.AreAllTokensAttempted) {
                                        if (tokenSendStatusDetails.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                // The balance line is added only when IHD data gave
                                                // a non-empty balance, formatted as label, currency,
                                                // space, then the display value.
                                                if (!Shared.isNullOrEmpty(strCurrentMeterBalance)) {
                                                    final String currency = mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance);
                                                    strTransactionState.append(Constants.LINE_SEPARATOR);
                                                    strTransactionState.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                    strTransactionState.append(currency);
                                                    strTransactionState.append(" ");
                                                    strTransactionState.append(Utils.getValueForDisplay(strCurrentMeterBalance));
                                                }
                                                // Adds a message chosen from the row's operation
                                                // type and mode, skipped when the shared helper
                                                // returns nothing.
                                                final String strAccepted=Shared.GetSupplyControlTokenAcceptedString(getContext(),mTokenInfoTable.getOperationType(),mTokenInfoTable.getMode());
                                                if (!Shared.isNullOrEmpty(strAccepted)){
                                                    strTransactionState.append(Constants.LINE_SEPARATOR);
                                                    strTransactionState.append(strAccepted);
                                                }
                                                // Publishes the accepted status and the final
                                                // message through static fields on
                                                // BaseSessionActivity, where other code outside this
                                                // fragment can read them.
                                                BaseSessionActivity.gInitTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = strTransactionState.toString();
                                                callSuccess = true;
                                            } catch (Exception e) {
                                                Timber.e(e);
                                            }
                                        } else {
                                            //Subsequent transaction failure
                                            if (tokenSendStatusDetails.CurrentPendingTokenSequence == 1) {
                                                //First transaction is failed so it is fully failure
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                // A failure on the first token in the sequence marks
                                                // the whole send as rejected.
                                                callSuccess = false;
                                            } else {
                                                // For later tokens, Shared.AllowNextToken decides
                                                // the outcome. If allowed, the row is marked
                                                // accepted and callSuccess stays true. Otherwise it
                                                // is rejected and the sequence is appended; for
                                                // example, sequence 3 adds " [3]".
                                                boolean isTransactionAllowed = Shared.AllowNextToken(tokenSendStatusDetails.SendTokenStatus);
                                                if (isTransactionAllowed) {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                } else {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                    strTransactionState.append(MessageFormat.format(" [{0}]", tokenSendStatusDetails.CurrentPendingTokenSequence));
                                                    callSuccess = false;
                                                }
                                            }
                                        }
                                    } else {
                                        //Transaction is not complete
                                        if (tokenSendStatusDetails.CurrentPendingTokenSequence != 1) {
                                            // When not all tokens were attempted, the row is
                                            // always rejected. The sequence is appended unless it
                                            // is 1, so sequence 2 adds " [2]".
                                            strTransactionState.append(MessageFormat.format(" [{0}]", tokenSendStatusDetails.CurrentPendingTokenSequence));
                                        }
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        callSuccess = false;
                                    }
                                } else {
                                    // With no status masks, the row is not updated. The meter's
                                    // error text, or the generic comms error, is shown with the
                                    // sequence appended.
                                    if (!Shared.isNullOrEmpty(tokenSendStatusDetails.SendTokenStatus.ErrorMessage)) {
                                        strTransactionState.append(tokenSendStatusDetails.SendTokenStatus.ErrorMessage);
                                        strTransactionState.append(MessageFormat.format(" [{0}]", tokenSendStatusDetails.CurrentPendingTokenSequence));
                                    } else {
                                        strTransactionState.append(getString(R.string.comms_error));
                                        strTransactionState.append(MessageFormat.format(" [{0}]", tokenSendStatusDetails.CurrentPendingTokenSequence));
                                    }
                                    callSuccess = false;
                                }
                                // The refund-code hint is appended only on success. Both prompts
                                // redraw the list when dismissed, so the newly saved status
                                // becomes visible.
                                if (callSuccess) {
                                    strTransactionState.append(getString(R.string.hint_check_for_refund_code));
                                    Shared.displaySuccessPrompt(getContext(), strTransactionState.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                } else {
                                    Shared.displayErrorPrompt(getContext(), strTransactionState.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            } else {
                                // A missing status code is reported as a comms error with the
                                // sequence; the stored row keeps its previous status.
                                strTransactionState.append(getString(R.string.comms_error));
                                strTransactionState.append(MessageFormat.format(" [{0}]", tokenSendStatusDetails.CurrentPendingTokenSequence));
                                Shared.displayErrorPrompt(getContext(), strTransactionState.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            // With no send status at all, no sequence is appended, and the prompt
                            // is posted to the UI thread instead of being shown directly as in the
                            // other branches.
                            strTransactionState.append(getString(R.string.comms_error));

                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), strTransactionState.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Exceptions while parsing the result are only printed, so no prompt is
                        // shown and the list is not redrawn on that path.
                        e.printStackTrace();
                    }
                }
            }
        },isIHD);
    }

    //endregion Bluetooth methods




}
