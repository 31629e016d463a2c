/*
 * Shows a single consumer meter's reset token to an installer, fetches token history or a new
 * token from the server, stores the results locally, and sends the chosen token to the meter over
 * BLE. onCreate reads the logged-in user and the "local_id" argument, and onCreateView loads the
 * consumer row and fills the header. onViewCreated starts a history fetch, and each server
 * callback stores rows and then rebuilds the list from the local store. The send button records
 * the row in mTokenInfoTable and starts a BLE scan; the scan callback opens a communication
 * helper, and submitToken writes the outcome to the token row and to static fields on
 * BaseSessionActivity.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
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
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterResetTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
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
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetLog;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise.
 */
public class InstallerMeterResetFragment extends Fragment {

    /**
     * Installer session taken from the logged-in user; it supplies the phone number, the supplier
     * date-time format and the app request id used when sending.
     */
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Read once in onCreate; while it is null, neither server request is made.
     */
    private AppUserDTO mAppUserDTO;

    /**
     * Consumer row looked up by mLocalId; while it is null, the empty layout is shown and no
     * server request is made.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    /**
     * Row picked by the send button; the BLE callbacks and saveTokenStatus read this field rather
     * than a parameter, so it must be set before sendToken runs.
     */
    private MeterResetTokenInfoTable mTokenInfoTable;
    /**
     * Comes from the "local_id" argument and stays 0 when there is no arguments bundle, since a
     * long field defaults to 0.
     */
    private long mLocalId;

    /**
     * Shown instead of the list whenever there is no token row to display.
     */
    private TextView emptyLayout;
    /**
     * Header whose background colour follows the supply type.
     */
    private RelativeLayout rlHeader;
    private RecyclerView vendHistoryRecyclerView;

    private TextView textServicePointNumber;
    private TextView textSupplyType;
    private TextView textMeterNo;
    private TextView textMeterState;
    private ImageView ivSupplyType;

    /**
     * Replaced on each BLE send and kept so that the cancel button on the scan progress dialog can
     * stop the scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Gives Electricity and Gas fixed header colours, while any other supply type keeps the
     * layout's colour; every exception, including the one a switch on a null enum throws, is
     * caught and ignored.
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

        } catch (Exception e) {

        }
    }

    /**
     * Set in onAttach and cleared in onDetach; the null checks stop title callbacks once the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    public InstallerMeterResetFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so mLocalId stays 0 unless a "local_id" bundle is supplied before
     * onCreate.
     */
    public static InstallerMeterResetFragment newInstance() {
        InstallerMeterResetFragment fragment = new InstallerMeterResetFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once; a user who logs in later is not seen by this instance.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        // Guards against a fragment built without arguments, where getArguments() returns null.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_meter_reset, container, false);

        // Reports the screen title to the host.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_meter_reset));
        }

        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }

        // Loaded for the active registration; the result may be null, and every later step checks
        // for that.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        // With no logged-in user, mInstallerAppDto stays null.
        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }

        emptyLayout = view.findViewById(R.id.empty_layout);
        rlHeader = view.findViewById(R.id.header_vend_list);

        ImageView btnRefreshList = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        // Lays the token list out as a vertical list.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        textServicePointNumber = view.findViewById(R.id.text_view_service_point_no);
        textSupplyType = view.findViewById(R.id.text_view_supply_type);
        textMeterNo = view.findViewById(R.id.text_view_meter_no);
        textMeterState = view.findViewById(R.id.text_view_meter_status);
        ivSupplyType = view.findViewById(R.id.image_view_supply_type);

        Button btnNewToken = view.findViewById(R.id.btn_new_resettoken);

        // Fills the header before the listeners are wired; it does nothing when the consumer row
        // is null.
        displayConsumerMeterInformation(mConsumerInfoTable);

        btnRefreshList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not silent, so the user sees an alert when there is no network.
                getMeterResetTokenHistoryFromServer(false);
            }
        });

        // The stored supply type must name a SupplyType constant, because valueOf throws
        // IllegalArgumentException otherwise.
        if (mConsumerInfoTable != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }

        btnNewToken.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the server for a new reset token; on success it is stored and the list is
                // redrawn.
                getNewMeterResetTokenFromServer(false);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so the listener cast can never fail later.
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
        // Drops the activity reference so that later callbacks do not reach a detached host.
        mListener = null;
    }

    /**
     * Forwards a title to the host, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Lets the host receive the title strings this fragment reports.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When online, the fetch runs asynchronously while the stored tokens are shown at once;
        // the fetch callbacks redraw the list again when the request ends. When offline, only
        // local data is shown.
        if (Utils.isNetworkAvailable(getContext())) {
            getMeterResetTokenHistoryFromServer(false);
            refreshRecyclerView();
        } else {
            refreshRecyclerView();
        }
    }

    /**
     * Shows the meter number as stored, the service point number after decryption, and the meter
     * status as the description that Shared maps from the DeviceStatus enum name. A null row
     * leaves every view untouched.
     */
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable consumerInfoTable) {

        Encryption encryption = new Encryption();

        if (consumerInfoTable != null) {
            String readableMeterNumber = consumerInfoTable.getMeterNo();
            textMeterNo.setText(readableMeterNumber);
            if (consumerInfoTable.getMeterStatus() != null) {
                // Passing the value through valueOf and then name() yields the same string but
                // throws if it is not a known DeviceStatus.
                textMeterState.setText(Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(consumerInfoTable.getMeterStatus()).name()));
            }
            if (consumerInfoTable.getServicePointNumber() != null) {
                // The service point number is stored encrypted and is decrypted here only for
                // display.
                String servicePointNumber = encryption.decrypt(consumerInfoTable.getServicePointNumber());
                textServicePointNumber.setText(servicePointNumber);
            }

            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(consumerInfoTable.getSupplyType());

            textSupplyType.setText(supplyType.toString());

            // Supply types other than these three leave the icon as the layout defines it.
            switch (supplyType) {
                case Electricity:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;
                case Gas:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
            }
        }
    }

    /**
     * Builds a history request from the supply type and meter number. When a token is already
     * stored, FromDate is derived from the latest issue date by
     * Shared.GetFromDateForVendingHistory. Results go to successCallback and failures to
     * failureCallback. isSilent is passed on and also suppresses the no-internet alert. Nothing
     * happens without both a user and a consumer row.
     */
    private void getMeterResetTokenHistoryFromServer(boolean isSilent) {
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            MeterResetTokenInfoTable latestMeterResetTokenInfoTable = AppController.GetLatestMeterResetToken(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());
            if (Utils.isNetworkAvailable(getActivity())) {
                AppMeterTransHistoryRequest appMeterTransHistoryRequest = new AppMeterTransHistoryRequest();
                appMeterTransHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                appMeterTransHistoryRequest.MeterNo = mConsumerInfoTable.getMeterNo();

                // With no stored token, or a null derived date, FromDate keeps its default value.
                if (latestMeterResetTokenInfoTable != null) {
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestMeterResetTokenInfoTable.getIssueDate());
                    if (fromDate != null) {
                        appMeterTransHistoryRequest.FromDate = fromDate;
                    }
                }

                AppController.GetMeterResetTokenHistory(getActivity(), appMeterTransHistoryRequest, successCallback, failureCallback, isSilent);
            } else {
                if (!isSilent) {
                    Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                }
            }
        }
    }

    /**
     * Builds a new-token request from the consumer's supply type, meter number and registration
     * id, plus the installer's phone number. Unlike the history fetch, it does no network check
     * first, and the response goes to newTokenSuccessCallback.
     */
    private void getNewMeterResetTokenFromServer(boolean isSilent) {
        if (mAppUserDTO != null && mConsumerInfoTable != null) {
            AppMeterResetRequest appMeterResetRequest = new AppMeterResetRequest();
            appMeterResetRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            appMeterResetRequest.MeterNo = mConsumerInfoTable.getMeterNo();
            appMeterResetRequest.setAppRegistrationID(mConsumerInfoTable.getAppRegistrationId());
            appMeterResetRequest.setPhoneNo(mInstallerAppDto.phoneNo);
            AppController.GetNewMeterResetToken(getActivity(), appMeterResetRequest, newTokenSuccessCallback, failureCallback, isSilent);
        }
    }

    /**
     * Stores each returned log locally under the active registration, but only when TotalRecords
     * is positive and the list is non-empty. For example, TotalRecords 3 with three logs inserts
     * three rows, while TotalRecords 0 inserts nothing even if logs are present.
     */
    private final IAnonymousCallback<Void, MeterResetHistoryResponse> successCallback = new IAnonymousCallback<Void, MeterResetHistoryResponse>() {
        @Override
        public Void execute(MeterResetHistoryResponse response) {
            try {
                if (response != null) {
                    if (response.TotalRecords > 0 && response.MeterResetLogs != null && response.MeterResetLogs.size() > 0) {
                        long appRegistrationID = AppController.GetActiveAppRegistrationID();
                        for (int i = 0; i < response.MeterResetLogs.size(); i++) {
                            insertTokenInfo(response.MeterResetLogs.get(i), appRegistrationID);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Placed outside the try, so rows stored before a failed insert are still shown.
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * Stores the single token in the Response field, if present, and then redraws the list.
     */
    private final IAnonymousCallback<Void, MeterResetResponse> newTokenSuccessCallback = new IAnonymousCallback<Void, MeterResetResponse>() {
        @Override
        public Void execute(MeterResetResponse meterResetResponse) {
            try {
                if (meterResetResponse != null) {
                    if (meterResetResponse.Response != null) {
                        long appRegistrationID = AppController.GetActiveAppRegistrationID();
                        insertTokenInfo(meterResetResponse.Response, appRegistrationID);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    /**
     * On failure, the list is redrawn from local data, so the screen shows whatever is already
     * stored.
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

    /**
     * Ties each stored row to the consumer through mLocalId and the given registration id.
     */
    private void insertTokenInfo(MeterResetLog meterResetLog, long appRegistrationId) {
        Shared.InsertMeterResetTokenInfo(meterResetLog, appRegistrationId, mLocalId);
    }

    /**
     * Rebuilds the list from the local store and shows only the first row that
     * GetMeterResetTokenList returns. A new adapter is created on every call, and its send
     * listener records the clicked row before sending it.
     */
    private void refreshRecyclerView() {

        // Retried here so that a consumer row missing when the view was built is picked up by a
        // later refresh.
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }

        if (mConsumerInfoTable != null) {
            List<MeterResetTokenInfoTable> meterResetTokenInfoTables = AppController.GetMeterResetTokenList(AppController.GetActiveAppRegistrationID(), mConsumerInfoTable.getLocalId());
            if (meterResetTokenInfoTables != null && meterResetTokenInfoTables.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Wraps only element 0, so for example five stored tokens still show as a one-row
                // list.
                InstallerMeterResetTokenRecyclerViewAdapter installerMeterResetTokenRecyclerViewAdapter = new InstallerMeterResetTokenRecyclerViewAdapter(getContext(), Collections.singletonList(meterResetTokenInfoTables.get(0)), mInstallerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                installerMeterResetTokenRecyclerViewAdapter.setListener(new InstallerMeterResetTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(MeterResetTokenInfoTable meterResetTokenInfoTable) {
                        // Stored first, because the scan and send callbacks read the token, its
                        // transaction id and its status target from this field.
                        mTokenInfoTable = meterResetTokenInfoTable;
                        sendToken(meterResetTokenInfoTable);
                    }
                });

                vendHistoryRecyclerView.setAdapter(installerMeterResetTokenRecyclerViewAdapter);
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
     * Picks the channel from the consumer's communication type. Classic Bluetooth and unknown
     * types get an unsupported-protocol prompt, while BLE starts an IHD-type scan for the token's
     * meter number, with results going to bleScanCallback. Exceptions are only logged.
     */
    private void sendToken(MeterResetTokenInfoTable meterResetTokenInfoTable) {
        if (mConsumerInfoTable != null) {
            try {
                long localId = mConsumerInfoTable.getLocalId();
                if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (AppController.GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {
                    // Shown before init so that progress is visible while the channel is set up;
                    // later messages come through bleScanCallback.
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, meterResetTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(meterResetTokenInfoTable.getSupplyType()));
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
     * Bridges the BLE scan to the token send. Notifications become progress dialogs or alerts, and
     * empty messages are ignored. A scan result opens a communication helper keyed by the
     * consumer's decrypted BLE key, its protocol and the token's transaction id. Once the helper
     * is ready, submitToken sends the token.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // One instance serves every scan result, and it is used to decrypt the stored BLE key.
        Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean isProcess, boolean allowCancel) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProcess) {
                    // The cancel title is null when the scan does not allow cancelling.
                    String btnTitle = allowCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, btnTitle, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling closes the dialog and stops the scan, if one was started.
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
        public void OnResponseReceived(Object response) {
            try {
                // A response of any other type throws ClassCastException, which the catch below
                // turns into a retry alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // Uses the consumer's BLE key and protocol, the token's transaction id and the
                // scanned device. The isIHD flag from the scan is passed through.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(mConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean isProcess, boolean allowCancel) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProcess) {
                                Shared.showProgressMessage(getContext(), message, allowCancel);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        if (response != null) {
                            // The helper comes back as the response, and the token text sent is
                            // taken from mTokenInfoTable.
                            submitToken((CommunicationHelper) response, mTokenInfoTable.getToken());
                        }
                    }
                }, bleScanResponse.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                // requireNonNull throws if the fragment has lost its context, and that exception
                // is not caught here.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Sends the token and turns the meter's reply into a stored status, static status fields on
     * BaseSessionActivity and a prompt. Log lines are shown as progress, and errors record
     * CommunicationError with the mapped message.
     */
    private void submitToken(CommunicationHelper communicationHelper, String token) {
        communicationHelper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String exceptionMessage) {
                String message = Shared.getCommunicationErrorMessage(getContext(), errorCode, exceptionMessage);
                // These static fields hold the last outcome for code outside this fragment.
                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                BaseSessionActivity.gMessage = message;
                Shared.showAlertDialog(getContext(), message);
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                    // SMAP results arrive raw and are converted; every other protocol already
                    // returns the DTO.
                    if (ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(result, mConsumerInfoTable.getAppRegistrationId(), mConsumerInfoTable.getMeterNo());
                    } else {
                        multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) result;
                    }

                    // IHD data is saved whatever the token outcome.
                    if (multipleTokenSendStatusDTO.IHDData != null) {
                        Shared.saveIHDData(multipleTokenSendStatusDTO.IHDData, mConsumerInfoTable.getAppRegistrationId(), mAppUserDTO.appUserType, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    }

                    boolean success = false;
                    StringBuilder message = new StringBuilder();
                    try {
                        if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                                // Status names are joined with no separator, and the rejection
                                // reason ends up taken from the last entry, since each pass
                                // overwrites it. For example, a list [A, B] gives the message "AB"
                                // and B's reason.
                                if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                    for (TokenTransferBitMask statusEnum : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                        message.append(statusEnum.toString());
                                        utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(statusEnum);
                                    }
                                    // When every token was attempted, the send succeeds only if
                                    // the list contains Transaction_Successful.
                                    if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                        if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            success = true;
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                BaseSessionActivity.gMessage = message.toString();
                                            } catch (Exception e) {
                                                Timber.e(e);
                                            }
                                        } else {
                                            // Sequence 1 still pending means the first token
                                            // failed, so it is recorded as Rejected.
                                            if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                                BaseSessionActivity.gMessage = message.toString();
                                            } else {
                                                // For later sequences, Shared.AllowNextToken decides
                                                // between Accepted and Rejected. Either way,
                                                // gMessage becomes the Transaction_Successful text,
                                                // not the built message.
                                                if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted;
                                                    success = true;
                                                } else {
                                                    saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                    // Appends the pending sequence, for example " [2]".
                                                    message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                                }
                                                BaseSessionActivity.gMessage = TokenTransferBitMask.Transaction_Successful.toString();
                                            }
                                        }
                                    } else {
                                        // When not every token was attempted, the token is always
                                        // saved as Rejected. Sequence 1 reports Rejected; any
                                        // later sequence reports CommunicationError and appends
                                        // the sequence.
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected;
                                        } else {
                                            message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                        }
                                        BaseSessionActivity.gMessage = message.toString();
                                    }
                                } else {
                                    // A status code with an empty status list leaves the token row
                                    // unsaved and reports the status error message, or the generic
                                    // communication error when that message is empty.
                                    if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                        message.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                    } else {
                                        message.append(getString(R.string.comms_error));
                                    }
                                    message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                    BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                    BaseSessionActivity.gMessage = message.toString();
                                }
                            } else {
                                // Without a status code, the token row is not updated and a
                                // generic error with the sequence number is reported.
                                message.append(getString(R.string.comms_error));
                                message.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                                BaseSessionActivity.gMessage = message.toString();
                            }

                            // Both prompts receive a runnable that redraws the list, so a saved
                            // status appears on screen.
                            if (success) {
                                Shared.displaySuccessPrompt(getContext(), message.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), message.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            // Without any send status, the error prompt is posted through
                            // runOnUiThread. A null activity makes requireNonNull throw, and the
                            // catch below absorbs that.
                            message.append(getString(R.string.comms_error));
                            BaseSessionActivity.gMeterResetTokenStatus = ExternalAppEnums.TokenSendToMeterStatus.CommunicationError;
                            BaseSessionActivity.gMessage = message.toString();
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Writes the status value onto mTokenInfoTable, adds the rejection code when a reason is
     * given, and stamps the sent-to-meter date for every status except Pending, then persists the
     * row. It does nothing when no token was chosen or the status is null.
     */
    private void saveTokenStatus(Enums.TokenTransactionStatus tokenTransactionStatus, UtrnRejectionDTO utrnRejectionDTO) {
        if (mTokenInfoTable != null && tokenTransactionStatus != null) {
            mTokenInfoTable.setTransactionStatus(tokenTransactionStatus.getValue());
            if (utrnRejectionDTO != null && utrnRejectionDTO.UtrnRejectionReason != null) {
                mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
            }
            if (tokenTransactionStatus != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }
            AppController.InsertUpdateMeterResetTokenInfo(mTokenInfoTable);
        }
    }

}
