/*
 * Shows the most recent supply-control token stored for one installer consumer, chosen by the
 * "local_id" argument, and lets the installer send that token to the meter over BLE. When the view
 * is created it first draws the locally stored rows. If a network is available it then fetches
 * token history from the server, starting from the latest stored token's issue date; on success
 * each returned log is stored before the list is redrawn, and on failure the list is simply
 * redrawn. A send tap on the list row saves the row in mTokenInfoTable, checks its operation type
 * and mode, asks for confirmation, then scans with BLEInitializer, opens a CommunicationHelper and
 * sends the token. The meter's reply decides whether the row is saved as Accepted or Rejected. It
 * also sets the static status and message fields on BaseSessionActivity, and then a prompt is
 * shown whose dismissal redraws the list.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.SupplyControlTokenRecyclerViewAdapter;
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
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InstallerSupplyControlFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InstallerSupplyControlFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerSupplyControlFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach, so every call through it is guarded
     * by a null check.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Consumer row looked up from the active registration and mLocalId; it supplies the supply
     * type, the encrypted service point and BLE key, the meter number and the Bluetooth protocol.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;

    /**
     * Kept as a field so that the cancel action on the scan progress dialog can stop the scan it
     * started.
     */
    private BLEInitializer bleInitializer = null;

    private TextView emptyLayout;

    private RecyclerView vendHistoryRecyclerView;

    /**
     * Consumer id taken from the "local_id" argument; it stays 0 when the fragment has no
     * arguments.
     */
    private long mLocalId;

    /**
     * Default installer session of the logged-in user, or null when no user is logged in; it
     * provides appRequestId, the fallback currency symbol and the date format for the list.
     */
    private InstallerAppDTO mInstallerAppDto;
    private AppUserDTO mAppUserDTO;

    /**
     * Token row picked by the last send tap. The confirmation callback, both BLE callbacks and
     * saveTokenStatus read this field rather than a parameter, so it is shared state across the
     * whole asynchronous send.
     */
    private SupplyControlTokenInfoTable mTokenInfoTable;

    /**
     * Header bar that setColorTheme paints according to the consumer's supply type.
     */
    private RelativeLayout rlHeader;

    public InstallerSupplyControlFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerSupplyControlFragment.
     */
    public static InstallerSupplyControlFragment newInstance() {
        // No arguments are set here, so the caller must attach a "local_id" argument or mLocalId
        // stays 0.
        return new InstallerSupplyControlFragment();
    }

    /**
     * The host receives the screen title string through this callback.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException, so
        // the fragment cannot be used without one.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the title to the host; after onDetach it does nothing.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once, at creation. The later fetch and send paths skip their work while
        // it is null.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supply_control_history, container, false);
        // Sets the screen title through the host each time the view is built.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_supply_control));
        }

        if (getArguments() != null) {
            // The argument is read again so the id is current right before the consumer lookup
            // below.
            mLocalId = getArguments().getLong("local_id");
        }
        // The lookup may return null. refreshRecyclerView retries it later and shows the empty
        // layout while it stays null.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mAppUserDTO != null)
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();

        emptyLayout = view.findViewById(R.id.empty_layout);
        rlHeader = view.findViewById(R.id.header_vend_list);
        ImageView refreshList = view.findViewById(R.id.iv_refresh_list);

        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh is not silent, so when offline it shows the no-internet alert
                // instead of doing nothing.
                getVendHistoryFromServer(false);
            }
        });

        if (mConsumerInfoTable != null) {
            // The stored supply type string must match an ApiEnums.SupplyType constant name
            // exactly, because valueOf throws otherwise.
            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            setColorTheme(supplyType);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cached list is drawn first so that rows appear while the server call is in flight;
        // the automatic fetch is silent, so offline shows no alert.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    /**
     * Needs both the user and the consumer and otherwise does nothing. isSilentUpdate is passed to
     * the controller and also suppresses the offline alert.
     */
    private void getVendHistoryFromServer(boolean isSilentUpdate) {
        Encryption encryption = new Encryption();
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            // The newest stored token limits the request to history that is not yet stored
            // locally.
            SupplyControlTokenInfoTable latestSupplyControlToken = AppController.GetLatestSupplyControlToken(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());
            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest appTransHistoryRequest = new AppTransHistoryRequest();
                appTransHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                // The service point number is stored encrypted and must be decrypted before it
                // goes into the request.
                appTransHistoryRequest.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
                appTransHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();
                if (latestSupplyControlToken != null) {
                    // FromDate is derived by Shared from the newest token's issue date. With no
                    // stored token, or a null result, the request keeps its own default FromDate.
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestSupplyControlToken.getIssueDate());
                    if (fromDate != null)
                        appTransHistoryRequest.FromDate = fromDate;
                }
                // Results come back through the successCallback and failureCallback fields
                // declared below.
                AppController.GetSupplyControlTokenHistory(getActivity(), appTransHistoryRequest, successCallback, failureCallback, isSilentUpdate);
            } else {
                if (!isSilentUpdate) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                }
            }
        }
    }

    /**
     * Stores the returned logs only when TotalRecords is above zero and the log list is non-empty.
     * For example, 3 logs give 3 inserts followed by one redraw, while TotalRecords 0 stores
     * nothing, even if logs are present.
     */
    private final IAnonymousCallback<Void, SupplyControlHistoryResponse> successCallback = new IAnonymousCallback<Void, SupplyControlHistoryResponse>() {
        @Override
        public Void execute(SupplyControlHistoryResponse result) {
            try {
                if (result != null && result.TotalRecords > 0 && result.SupplyControlLogs != null && result.SupplyControlLogs.size() > 0) {
                    long activeAppRegistrationId = AppController.GetActiveAppRegistrationID();
                    for (int i = 0; i < result.SupplyControlLogs.size(); i++) {
                        insertTokenInfo(result.SupplyControlLogs.get(i), activeAppRegistrationId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The redraw is outside the try, so even if an insert throws midway, the rows stored
            // so far are shown.
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * On a failed fetch the user still sees what is stored locally.
     */
    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void insertTokenInfo(SupplyControlLog supplyControlLog, long appRegistrationId) {
        // Links each server log to this consumer through mLocalId together with the given
        // registration id.
        Shared.InsertSupplyControlTokenInfo(supplyControlLog, appRegistrationId, mLocalId);
    }

    /**
     * Routes by operation type. ForceConnect, and ConnectDisconnect in Connect mode, ask for
     * connect confirmation; ConnectDisconnect in Disconnect mode asks for disconnect confirmation.
     * Any other type or mode, or a string that valueOf cannot match, dismisses the progress dialog
     * and shows an error prompt.
     */
    private void sendToken(SupplyControlTokenInfoTable supplyControlTokenInfoTable){
        try {
            ApiEnums.SupplyControlOperationType supplyControlOperationType = ApiEnums.SupplyControlOperationType.valueOf(supplyControlTokenInfoTable.getOperationType());

            switch (supplyControlOperationType) {
                case ForceConnect:
                    askConnectConfirmation();
                    break;
                case ConnectDisconnect:
                    // The mode is only parsed for ConnectDisconnect, so other operation types do
                    // not need a valid mode string.
                    ApiEnums.SupplyControlMode supplyControlMode = ApiEnums.SupplyControlMode.valueOf(supplyControlTokenInfoTable.getMode());
                    switch (supplyControlMode) {
                        case Disconnect:
                            askDisconnectConfirmation();
                            break;
                        case Connect:
                            askConnectConfirmation();
                            break;
                        default:
                            Shared.dismissProgressMessage(getContext());
                            Shared.displayErrorPrompt(getContext(), getString(R.string.supply_control_mode_not_supported));
                            break;
                    }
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

    private void askConnectConfirmation() {
        // Both confirmations share one callback and differ only in their message text.
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.arm_mode_supply_confirmation), userConfirmedToSendTokenCallback);
    }

    private void askDisconnectConfirmation() {
        Shared.displayCriticalConfirmation(getContext(), getString(R.string.supply_disconnect_confirmation), userConfirmedToSendTokenCallback);
    }

    /**
     * Sends whatever mTokenInfoTable holds when the user confirms, which is the row stored by the
     * latest send tap.
     */
    private final IAnonymousCallback<Void, Void> userConfirmedToSendTokenCallback = new IAnonymousCallback<Void, Void>() {
        @Override
        public Void execute(Void param) {
            sendSupplyControlToken(mTokenInfoTable);
            return null;
        }
    };

    /**
     * Picks the channel from the installer's communication type. Classic Bluetooth and unknown
     * types only show a not-supported prompt; BLE starts a scan. Nothing happens without a
     * consumer, and exceptions are only logged.
     */
    private void sendSupplyControlToken(SupplyControlTokenInfoTable supplyControlTokenInfoTable) {
        if (mConsumerInfoTable != null) {
            try {
                long appRegistrationId = mConsumerInfoTable.getLocalId();

                if (AppController.GetInstallerCommunicationType(appRegistrationId) == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (AppController.GetInstallerCommunicationType(appRegistrationId) == Enums.CommunicationType.BLE) {
                    // A progress dialog is shown before the scan starts; bleScanCallback later
                    // replaces it with scan progress or an alert.
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));

                    // The scan targets the token row's meter number with IHD advertising and the
                    // supply type parsed from the row, and reports through bleScanCallback.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, supplyControlTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(supplyControlTokenInfoTable.getSupplyType()));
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

    /**
     * Scan callback: notifications become progress dialogs or alerts, and a found device leads to
     * building a CommunicationHelper for the send.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String notification, boolean isProgress, boolean isCancellable) {
            // Empty notifications are ignored, so the current dialog stays on screen.
            if (!Shared.isNullOrEmpty(notification)) {
                if (isProgress) {
                    String cancelValue = null;
                    // A cancel button is offered only when the step is cancellable; pressing it
                    // dismisses the dialog and forces the scan to stop.
                    if (isCancellable)
                        cancelValue = getString(R.string.cancel);

                    Shared.showProgressMessage(getContext(), notification, null, cancelValue, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), notification);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object result) {
            try {
                Encryption encryption = new Encryption();
                // A result of another type makes the cast throw; the catch below turns that into a
                // try-again alert.
                BLEScanResponse response = (BLEScanResponse) result;

                // The helper is built from the found device, the session's appRequestId, the
                // decrypted BLE key, the consumer's protocol, the token row's transaction id and
                // the response's isIHD flag. The ready helper arrives in the inner
                // OnResponseReceived.
                Common.GetCommunicationHelper(response.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean isCancellable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        // Unlike the scan callback, this progress dialog has no
                                        // custom cancel action and only passes the cancellable
                                        // flag on.
                                        Shared.showProgressMessage(getContext(), message, isCancellable);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object result) {
                                // A null helper ends the flow here with no prompt.
                                if (result != null) {
                                    submitToken((CommunicationHelper) result, mTokenInfoTable.getToken());
                                }
                            }
                        }, response.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends the token string over the opened channel. Progress, errors and the final status all
     * come back through the callback below.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token) {
        communicationHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String msg) {
                Timber.v(msg);
                // Each log line is also shown as the current progress message.
                Shared.showProgressMessage(getContext(), msg);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes error, String errorMessage) {
                String message = Shared.getCommunicationErrorMessage(getContext(), error, errorMessage);

                // The outcome is published on BaseSessionActivity's static fields, so other code
                // can read the last supply-control result; a channel error always counts as
                // CommunicationError.
                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                BaseSessionActivity.gMessage = message;

                Shared.showAlertDialog(getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    boolean isSuccess = false;
                    MultipleTokenSendStatusDTO multiSendTokenStatusResponse;

                    // SMAP replies are converted into a MultipleTokenSendStatusDTO by Common,
                    // while other protocols are cast because they already deliver that type.
                    if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP)
                        multiSendTokenStatusResponse = Common.createMultiSendTokenStatusDTO(response, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    else
                        multiSendTokenStatusResponse = (MultipleTokenSendStatusDTO) response;

                    String ihdSummary = "";
                    // IHD data is saved when present, and the summary it returns is later shown as
                    // the updated balance.
                    if (multiSendTokenStatusResponse.IHDData != null) {
                        ihdSummary = Shared.saveIHDData(multiSendTokenStatusResponse.IHDData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    }

                    // One builder collects the text used both for the prompt and for
                    // BaseSessionActivity.gMessage.
                    StringBuilder messageBuilder = new StringBuilder();
                    try {

                        if (multiSendTokenStatusResponse.SendTokenStatus != null) {
                            if (multiSendTokenStatusResponse.SendTokenStatus.TokenTransactionStatusCode != null) {
                                if (multiSendTokenStatusResponse.SendTokenStatus.StatusDescriptionList != null && multiSendTokenStatusResponse.SendTokenStatus.StatusDescriptionList.size() > 0) {

                                    UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();

                                    // Every status is appended with no separator, and the
                                    // rejection reason is overwritten on each pass, so the last
                                    // status in the list wins. For example, statuses [A, B] give
                                    // the message "AB" and B's reason.
                                    for (TokenTransferBitMask val : multiSendTokenStatusResponse.SendTokenStatus.StatusDescriptionList) {
                                        messageBuilder.append(val.toString());
                                        utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(val);
                                    }

                                    // If all tokens were attempted and any status is
                                    // Transaction_Successful, the row is saved as Accepted.
                                    // Otherwise sequence 1 means Rejected; a later sequence is
                                    // Accepted if Shared.AllowNextToken allows it, and is saved as
                                    // Rejected with a CommunicationError outcome if not.
                                    if (multiSendTokenStatusResponse.AreAllTokensAttempted) {
                                        if (multiSendTokenStatusResponse.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            isSuccess = true;
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                if (!Shared.isNullOrEmpty(ihdSummary)) {
                                                    // Uses the meter's own currency when set and the
                                                    // session's high currency symbol otherwise, then
                                                    // converts it to its universal symbolic form for
                                                    // display.
                                                    String currentBalanceCurrency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                                                    currentBalanceCurrency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currentBalanceCurrency);

                                                    // The balance line is added only when the IHD
                                                    // summary is non-empty.
                                                    messageBuilder.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currentBalanceCurrency).append(" ").append(Utils.getValueForDisplay(ihdSummary));
                                                }

                                                // The accepted text depends on the token's operation
                                                // type and mode; it is appended only when non-empty.
                                                String message = Shared.GetSupplyControlTokenAcceptedString(getContext(), mTokenInfoTable.getOperationType(), mTokenInfoTable.getMode());
                                                if (!Shared.isNullOrEmpty(message))
                                                    messageBuilder.append(Constants.LINE_SEPARATOR).append(message);

                                                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = messageBuilder.toString();
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                        } else {
                                            if (multiSendTokenStatusResponse.CurrentPendingTokenSequence == 1) {
                                                // the first token is rejected. do not proceed to next stage and show message
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = messageBuilder.toString();
                                            } else if (Shared.AllowNextToken(multiSendTokenStatusResponse.SendTokenStatus)) {
                                                // This is also treated as success, but gMessage
                                                // holds only the Transaction_Successful text, while
                                                // the prompt shows the full builder text.
                                                isSuccess = true;
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                            } else {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                // For example, with sequence 2 and no next token
                                                // allowed, the message ends in " [2]" and the
                                                // outcome is CommunicationError even though the row
                                                // is saved as Rejected.
                                                messageBuilder.append(MessageFormat.format(" [{0}]", multiSendTokenStatusResponse.CurrentPendingTokenSequence));
                                                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                BaseSessionActivity.gMessage = messageBuilder.toString();
                                            }
                                        }
                                    } else if (multiSendTokenStatusResponse.CurrentPendingTokenSequence == 1) {
                                        // the first one is rejected. return failure at this point by showing popup
                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        // Same outcome as the first-token case above, reached when
                                        // not all tokens were attempted.
                                        BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                        BaseSessionActivity.gMessage = messageBuilder.toString();
                                    } else {
                                        // a later token in the sequence is rejected
                                        messageBuilder.append(MessageFormat.format(" [{0}]", multiSendTokenStatusResponse.CurrentPendingTokenSequence));

                                        saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = messageBuilder.toString();
                                    }
                                } else {
                                    // With no status descriptions, the token row is not saved. The
                                    // meter's error message, or the generic comms error, is shown
                                    // with the pending sequence, for example "X [3]" for message X
                                    // at sequence 3.
                                    if (!Shared.isNullOrEmpty(multiSendTokenStatusResponse.SendTokenStatus.ErrorMessage)) {
                                        messageBuilder.append(multiSendTokenStatusResponse.SendTokenStatus.ErrorMessage).append(MessageFormat.format(" [{0}]", multiSendTokenStatusResponse.CurrentPendingTokenSequence));
                                        BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = messageBuilder.toString();
                                    } else {
                                        messageBuilder.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", multiSendTokenStatusResponse.CurrentPendingTokenSequence));
                                        BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        BaseSessionActivity.gMessage = messageBuilder.toString();
                                    }
                                }
                            } else {
                                // A missing TokenTransactionStatusCode is treated as a comms error
                                // with the pending sequence appended; the row is not saved.
                                messageBuilder.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", multiSendTokenStatusResponse.CurrentPendingTokenSequence));
                                BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = messageBuilder.toString();
                            }

                            // The prompt type follows isSuccess, and dismissing either prompt
                            // redraws the list so the saved status appears.
                            if (isSuccess) {
                                Shared.displaySuccessPrompt(getContext(), messageBuilder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), messageBuilder.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            // A missing SendTokenStatus is reported on the UI thread. If the
                            // fragment has no activity, requireNonNull throws and the catch below
                            // only prints the error, so no prompt is shown.
                            messageBuilder.append(getString(R.string.comms_error));
                            BaseSessionActivity.gSupplyControlTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                            BaseSessionActivity.gMessage = messageBuilder.toString();
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), messageBuilder.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while reading the reply is only printed; fields already
                        // set on BaseSessionActivity keep their values.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing without a selected row or status. Otherwise it sets the status, the reject code
     * when a reason is given, and the sent-to-meter date for any status other than Pending, then
     * inserts or updates the row.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus tokenTransactionStatus, UtrnRejectionDTO utrnRejectionDTO) {
        if (mTokenInfoTable != null && tokenTransactionStatus != null) {
            mTokenInfoTable.setTransactionStatus(tokenTransactionStatus.getValue());

            if (utrnRejectionDTO != null) {
                if (utrnRejectionDTO.UtrnRejectionReason != null)
                    mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
            }

            if (tokenTransactionStatus != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }
            AppController.InsertUpdateSupplyControlTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Retries the consumer lookup if it failed earlier; without a consumer, or with no stored
     * rows, only the empty layout is shown.
     */
    private void refreshRecyclerView() {
        if (mConsumerInfoTable == null)
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

        if (mConsumerInfoTable != null) {
            List<SupplyControlTokenInfoTable> vendHistoryList = AppController.GetSupplyControlTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());
            if (vendHistoryList != null && vendHistoryList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);

                // Only the first row the controller returns is shown; dates are formatted with the
                // installer session's format, and colors follow the supply type.
                SupplyControlTokenRecyclerViewAdapter vendHistoryRecyclerViewAdapter = new SupplyControlTokenRecyclerViewAdapter(getContext(), Collections.singletonList(vendHistoryList.get(0)), mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                vendHistoryRecyclerViewAdapter.setListener(new SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(SupplyControlTokenInfoTable selectedTokenInfo) {
                        // The selected row is stored before dispatch because the confirmation and
                        // BLE callbacks read mTokenInfoTable later, not the argument.
                        mTokenInfoTable = selectedTokenInfo;
                        sendToken(mTokenInfoTable);
                    }
                });
                // A new adapter is created on every refresh, so the listener always refers to
                // freshly loaded rows.
                vendHistoryRecyclerView.setAdapter(vendHistoryRecyclerViewAdapter);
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
     * Electricity and Gas get fixed header colors; any other supply type keeps the layout's color,
     * and any error is ignored.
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
        } catch (Exception ignore) {
        }
    }

}
