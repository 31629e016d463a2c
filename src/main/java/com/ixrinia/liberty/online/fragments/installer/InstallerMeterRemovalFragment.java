/*
 * Runs one meter-removal job in two token stages: it sends the job's stored decommission token to
 * the meter, then gets a settlement token (read from the meter or typed by hand) and submits it to
 * the server. onCreate loads the job row, consumer row and communication type from the "job_id"
 * and "local_id" arguments, and onCreateView binds the views and calls setupUI, which paints the
 * screen from mMeterRemovalTable and wires the buttons. For BLE, a BLEInitializer scan reports to
 * bleScanCallback (send the decommission token) or bleScanCallback2 (read the settlement token).
 * Each callback opens a CommunicationHelper and hands it on to submitDecommissionTokenToMeter or
 * getSettlementTokenFromMeter. Each result is written through AppController and the row is
 * reloaded, and okCallback reruns setupUI so the screen follows the stored state.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host Context must implement OnFragmentInteractionListener or onAttach throws. When
 * BaseSessionActivity.isCalledFromAnotherApp is set, outcomes are also copied into that class's
 * static g* fields as well as being shown in dialogs.
 */
public class InstallerMeterRemovalFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached;
     * every use checks for null first.
     */
    private OnFragmentInteractionListener mListener;
    private AppUserDTO mAppUserDto;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Both are read from the fragment arguments and stay 0 when there are no arguments. mJobId
     * keys the meter-removal row, while mLocalId keys the consumer info, the communication type
     * and the installer meter readings.
     */
    private long mJobId, mLocalId;
    /**
     * Supplies the encrypted BLE key, the Bluetooth protocol name and the registration and local
     * ids used when opening a meter session. It is loaded only when mLocalId is greater than 0.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    /**
     * The current job row. After every write it is replaced by a fresh read by mJobId, so later
     * steps and setupUI work from stored values and not from the in-memory copy.
     */
    private InstallerMeterRemovalTable mMeterRemovalTable;
    private TextView tvServicePointNo, tvOldMeterNo, tvMeterState, tvLastModifiedOn, tvSettlementTokenSyncStatus, tvDecommissionTokenSendToMeterStatus, tvDecommissionToken;
    private Button btnSendDecommissionToken, btnReadSettlementToken, btnProcessSettlementToken;
    private ImageView ivDecomTokenSendStatus, ivCopyDecomToken;
    private RelativeLayout cvSettlement;
    private ImageView ivSettlementTokenStatus, ivCopySettlementToken;

    private SumoEditText tvSettlementToken;
    /**
     * Holds the most recent scanner. Each send or read request replaces it, and the cancel
     * runnables in the scan callbacks use it to stop an active scan.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Starting colour for enabled buttons. setupUI overwrites it for Gas and Electricity jobs, and
     * every enabled button is painted with it.
     */
    private int themeColor = Color.parseColor("#4B8EAB");
    /**
     * Painted on buttons whenever setupUI or the settlement-sync check disables them, so disabled
     * state can be seen as well as enforced.
     */
    private final int disabledColor = Color.parseColor("#cfd1d6");
    /**
     * Chosen in onCreate from mLocalId, and it selects the Bluetooth, BLE or Unknown path in both
     * the send and read actions.
     */
    private Enums.CommunicationType mCommunicationTye;

    //Callback for read settlement from Meter
    private final IResponseCallback bleScanCallback2 = new IResponseCallback() {
        // Decrypts the stored BLE key before it is passed to the communication helper.
        private final Encryption encryption = new Encryption();


        @Override
        public void OnNotify(String message, boolean showProgress, boolean progressCancellable) {
            // Empty messages are ignored. A progress message gets a Cancel label only when the
            // sender marks it cancellable, and any other message becomes a plain alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    String cn = null;
                    if (progressCancellable)
                        cn = getString(R.string.cancel);
                    // The runnable runs when the user cancels. It closes the dialog and forces the
                    // scan to stop, and the null check covers a cancel before any scanner was
                    // created.
                    Shared.showProgressMessage(getContext(), message, null, cn, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Stop BLE scanning when user cancels it from UI
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null)
                                bleInitializer.forceStopScan();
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
                // The scan delivers a BLEScanResponse. A failed cast, key decryption or protocol
                // parse lands in the catch and shows the generic retry dialog.
                BLEScanResponse scanResponse = (BLEScanResponse) response;
                // Opens a session with the found device using the session's appRequestId, the
                // decrypted key and the protocol enum parsed from its stored name. The helper
                // comes back asynchronously through the inner callback below.
                Common.GetCommunicationHelper(scanResponse.device,
                        getContext(),
                        mAppUserDto.getDefaultInstallerSession().appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        0,
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean progressCancellable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        // Unlike the scan-stage notifier, progress here has no
                                        // cancel action, because the scan has already finished at
                                        // this point.
                                        Shared.showProgressMessage(getContext(), message, progressCancellable);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }

                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {
                                // A null response means no helper was produced, so nothing further
                                // happens and no message is shown.
                                if (response != null) {
                                    CommunicationHelper helper = (CommunicationHelper) response;

                                    // Read settlement token from meter
                                    getSettlementTokenFromMeter(helper);

                                }
                            }
                        }, scanResponse.isIHD);



            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Reads the whole meter with DLMSReadType.All and saves the result via Shared.saveIHDData. The
     * settlement token is then taken from the stored installer meter readings for mLocalId, not
     * from the read result itself, so it appears only if those stored readings hold one.
     */
    private void getSettlementTokenFromMeter(CommunicationHelper helper){
        // Read Meter Data and display result on UI
        helper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    Shared.saveIHDData((IHDMasterMeterData) result, mConsumerInfoTable.getAppRegistrationId(),
                            mAppUserDto.appUserType,
                            mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                    try {
                        // Lookup failures fall to the catch below, which only prints the stack
                        // trace and shows no dialog.
                        List<InstallerMeterReadingTable> meterReadingTableList =
                                AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        if (meterReadingTableList!= null && meterReadingTableList.size()> 0) {
                            // Only the first reading in the list is checked for a settlement
                            // token.
                            InstallerMeterReadingTable mr = meterReadingTableList.get(0);
                            if (mr.getSettlementToken() != null && !mr.getSettlementToken().isEmpty())
                            {
                                //  Persist settlement Token in Db
                                mMeterRemovalTable.setSettlementUTRN(mr.getSettlementToken());
                                // The reading's date is stored with the token so the job records
                                // when the token was taken from the meter.
                                mMeterRemovalTable.setReadDateTime(mr.getReadingDate());

                                // After the write the row is reloaded by mJobId, so okCallback's
                                // setupUI sees the saved token, shows the Process button and fills
                                // the token field.
                                AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);

                                //  Refresh UI after saving settlement token in Db
                                mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);

                                if(BaseSessionActivity.isCalledFromAnotherApp){
                                    // The calling app gets a fixed English message, while the
                                    // dialog uses the localised string resource.
                                    BaseSessionActivity.gMessage = "Settlement token read successfully";
                                }
                                Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_read_success), okCallback);
                            }
                            else{
                                if(BaseSessionActivity.isCalledFromAnotherApp){
                                    BaseSessionActivity.gMessage = "Settlement token not generated. Please try again in sometime";
                                }
                                // Shown when the first reading has a null or empty token; the job
                                // row is left unchanged.
                                Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_not_generated));
                            }
                        }
                        else{
                            if(BaseSessionActivity.isCalledFromAnotherApp){
                                BaseSessionActivity.gMessage = "Settlement token not generated. Please try again in sometime";
                            }
                            // Same outcome as a blank token, for a null or empty reading list.
                            Shared.showAlertDialog(getContext(), getString(R.string.settlement_token_not_generated));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Turns the comms error code and raw message into user text with
                // Shared.getCommunicationErrorMessage.
                String msg =  Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.showAlertDialog(getContext(), msg);
            }

            @Override
            public void log(String message) {
                // Each log line from the comms layer is both logged with Timber and shown as the
                // current progress text.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }
        });
    }


    // BLE Scan Callback for Meter Removal
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        // Works the same as bleScanCallback2 at the scan stage. The difference is in the session
        // callback: its progress messages also get a cancel action, and the helper goes to
        // submitDecommissionTokenToMeter.
        private final Encryption encryption = new Encryption();


        @Override
        public void OnNotify(String message, boolean showProgress, boolean progressCancellable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    String cn = null;
                    if (progressCancellable)
                        cn = getString(R.string.cancel);
                    Shared.showProgressMessage(getContext(), message, null, cn, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Stop BLE scanning when user cancels it from UI
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null)
                                bleInitializer.forceStopScan();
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
                // As in bleScanCallback2, any cast, decrypt or enum parse failure is caught and
                // ends in the generic retry dialog.
                BLEScanResponse scanResponse = (BLEScanResponse) response;
                Common.GetCommunicationHelper(scanResponse.device,
                        getContext(),
                        mAppUserDto.getDefaultInstallerSession().appRequestId,
                        encryption.decrypt(mConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()),
                        0,
                        getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgress, boolean progressCancellable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgress) {
                                        String cn = null;
                                        if (progressCancellable)
                                            cn = getString(R.string.cancel);
                                        // Cancelling here also stops the scanner, even though the
                                        // scan has already produced a device.
                                        Shared.showProgressMessage(getContext(), message, null, cn, false, null, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Stop BLE scanning when user cancels it from UI
                                                Shared.dismissProgressMessage(getContext());
                                                if (bleInitializer != null)
                                                    bleInitializer.forceStopScan();
                                            }
                                        }, false);
                                    } else {
                                        Shared.showAlertDialog(getContext(), message);
                                    }

                                }
                            }

                            @Override
                            public void OnResponseReceived(Object response) {
                                if (response != null) {
                                    CommunicationHelper helper = (CommunicationHelper) response;

                                    // Send decommission token
                                    submitDecommissionTokenToMeter(helper, mMeterRemovalTable.getDecommissionUTRN());

                                }
                            }
                        }, scanResponse.isIHD);



            } catch (Exception ex) {
                ex.printStackTrace();
                // requireNonNull makes the message lookup fail if the fragment is no longer
                // attached.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };


    // Refreshes the UI once a result dialog is acknowledged
    private final Runnable okCallback = new Runnable() {
        @Override
        public void run() {
            // Rebuilds the whole screen from mMeterRemovalTable. It is passed to result dialogs so
            // the refresh happens after the user acknowledges them.
            setupUI();
        }
    };

    // Callback after settlement token API call
    private final IAnonymousCallback<Void, Integer> processSettlementCallback = new IAnonymousCallback<Void, Integer>() {
        @Override
        public Void execute(Integer result) {
            try {
                ApiEnums.ReturnCodes returnCode = ApiEnums.ReturnCodes.valueOf(result);
                if (returnCode != null) {
                    if (returnCode == ApiEnums.ReturnCodes.Success) {
                        // Update Meter State and Job Sync Status in Job Table
                        mMeterRemovalTable.setMeterRemovalState(ApiEnums.MeterRemovalState.SettlementComplete.getValue());
                        mMeterRemovalTable.setSettlementTokenSyncStatus(Enums.SyncStatus.Sync.getValue());
                        AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                        //  Refresh UI after saving settlement token in Db
                        mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);

                        // Remove Consumer Info After Processing Job
                        AppController.DeleteInstallerConsumerInfo(AppController.GetActiveAppRegistrationID(), mLocalId);

                        // The dialog is shown before gMessage is set; both steps run in this same
                        // call.
                        Shared.showAlertDialog(getContext(), getString(R.string.settlement_complete), okCallback);

                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            BaseSessionActivity.gMessage = "Settlement token processed successfully";
                        }
                    } else {
                        // Update is Account Expired
                        if (returnCode == ApiEnums.ReturnCodes.Authentication_User_AC_Expired) {
                            // An expired-account code also records the expired flag for the active
                            // registration before the error text is shown.
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                        }
                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), result);
                        }
                        // The same status-code description goes to both the calling app and the
                        // dialog.
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), result));
                    }
                } else {
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        BaseSessionActivity.gMessage = Shared.getDescriptionByXStatusCode(getContext(), result);
                    }
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), result));
                }
            } catch (Exception ex) {
            }
            return null;
        }
    };

    public InstallerMeterRemovalFragment() {
        // Required empty public constructor
    }

    public static InstallerMeterRemovalFragment newInstance() {
        // Sets no arguments. The caller must attach a Bundle with "job_id" and "local_id" before
        // the fragment is created, or onCreate loads no job or consumer.
        return new InstallerMeterRemovalFragment();
    }

    /**
     * Builds an AppMeterSettlementRequest from the last stored iHD reading and the job row, checks
     * that the settlement field is not blank, and then sends it. The server result arrives in
     * processSettlementCallback.
     */
    private void processSettlementToken() {
        Encryption encryption = new Encryption();

        // Settlement API call for successful job completion
        // 1. Build model for API call
        AppMeterSettlementRequest settlementRequest = new AppMeterSettlementRequest();
        // Reading debts and account balance from the stored iHD reading
        IHDMeterReadingTable ihdMeterReading = AppController.GetIHDMeterReadingsByAppRegistrationId(mAppUserDto.getDefaultInstallerSession().appRegistrationId);
        // With no stored iHD reading the balance and debt fields keep the request's default
        // values.
        if (ihdMeterReading != null) {
            try {
                if (ihdMeterReading.getAccountInfo() != null) {
                    // Account info is stored as encrypted JSON, so it is decrypted first and then
                    // parsed with Gson.
                    MeterDataAccountInformation ac = new Gson().fromJson(encryption.decrypt(ihdMeterReading.getAccountInfo()), MeterDataAccountInformation.class);
                    if (ac != null) {
                        // "--" marks a value the meter did not report and is skipped. Other values
                        // are scaled by the session multiplier; for example, a balance "12.50"
                        // with multiplier 100 gives 1250.0.
                        Double currencyMultiplied = Double.valueOf(mAppUserDto.getDefaultInstallerSession().currencyMultiplier);
                        if(!ac.getAccount_balance().equals("--")){
                            settlementRequest.AccountBalance = Double.parseDouble(ac.getAccount_balance()) * currencyMultiplied;
                        }
                        if(!ac.getDebt_remaining().equals("--")){
                            settlementRequest.OutstandingDebt1 = Double.parseDouble(ac.getDebt_remaining()) * currencyMultiplied;
                        }
                        if(!ac.getDebt_2_remaining().equals("--")){
                            settlementRequest.OutstandingDebt2 = Double.parseDouble(ac.getDebt_2_remaining()) * currencyMultiplied;
                        }
                        if(!ac.getDebt_3_remaining().equals("--")){
                            settlementRequest.OutstandingDebt3 = Double.parseDouble(ac.getDebt_3_remaining()) * currencyMultiplied;
                        }

                    }
                }
            }
            catch (Exception ex) {
                // A parse failure keeps any amounts already set, and the request is still sent
                // with the rest at their defaults.
                ex.printStackTrace();
            }
        }


        settlementRequest.setAppRegistrationID(mAppUserDto.getDefaultInstallerSession().appRegistrationId);
        settlementRequest.JobID = mMeterRemovalTable.getJobId();
        settlementRequest.MeterNo = mMeterRemovalTable.getMeterNo();
        // The service point number is stored encrypted and is sent decrypted.
        settlementRequest.ServicePointNo = encryption.decrypt(mMeterRemovalTable.getServicePointNo());
        // Prefers the stored token read from the meter. When none is stored it uses whatever the
        // user typed into the settlement field.
        settlementRequest.SettlementUtrnCode = !Shared.isNullOrEmpty(mMeterRemovalTable.getSettlementUTRN())
                ? mMeterRemovalTable.getSettlementUTRN()
                : Objects.requireNonNull(tvSettlementToken.getText()).toString();
        // Supply type is stored as an int value and is mapped back to the API enum here.
        settlementRequest.SupplyType = ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType());
        settlementRequest.TCN = mMeterRemovalTable.getTCN();
        settlementRequest.IsForceSettlement = false;
        settlementRequest.Remarks = "Settlement token submitted from installer app.";

        // 2. UI Manipulation
        // Error handle for "Settlement Token" empty error
        boolean validationSuccess = true;
        // The field is the gate even when a stored token exists. In that case setupUI has already
        // filled it, so it passes unless the user cleared it.
        if (Shared.isNullOrEmpty(tvSettlementToken.getText().toString())) {
            validationSuccess = false;
            tvSettlementToken.setError(getString(R.string.error_enter_settlement_token));
        }

        if (validationSuccess) {
            // 3. call Settlement API
            AppController.ProcessMeterRemovalSettlementToken(getActivity(), settlementRequest, processSettlementCallback);
        }
    }

    /**
     * Bluetooth means manual entry: it enables Process and tells the user to read the token from
     * the meter by hand. BLE starts a scan whose result goes to bleScanCallback2. Any value not
     * matched by a case does nothing.
     */
    private void readSettlementTokenFromMeter() {
        switch (mCommunicationTye) {
            case Bluetooth:
                // Enable Settlement btn for manual read or proceed to manual settlement
                // Hook settlement btn click to "processSettlementToken" method
                btnProcessSettlementToken.setEnabled(true);
                btnProcessSettlementToken.setBackgroundColor(themeColor);
                // Replaces the click listener set in setupUI with the same action, so the manual
                // path submits whatever is in the settlement field.
                btnProcessSettlementToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processSettlementToken();
                    }
                });
                Shared.showAlertDialog(getActivity(), getString(R.string.manual_read_settlement));
                break;
            case BLE:
                // Read settlement token by scanning BLE devices in range
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                // Scans for the iHD advertiser matching the job's meter number and supply type,
                // and passes this fragment and the settlement-read callback to the scanner.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                        mMeterRemovalTable.getMeterNo(),
                        getContext(),
                        this,
                        bleScanCallback2,
                        ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType()));
                // The scanner must be initialised after it is stored in the field, so the cancel
                // runnable can stop this scan.
                bleInitializer.init();
                break;
            case Unknown:
                Shared.showAlertDialog(getActivity(), getString(R.string.unknown_communication_protocol));
                break;
        }
    }

    /**
     * Bluetooth only shows a message to enter the decommission token by hand. BLE scans and,
     * through bleScanCallback, sends the stored decommission UTRN to the meter.
     */
    private void sendDecommissionTokenToMeter() {
        // Decommissioning Process
        switch (mCommunicationTye) {
            case Bluetooth:
                // Show meter's manual message
                Shared.showAlertDialog(getActivity(), getString(R.string.manual_enter_decom));
                break;
            case BLE:
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                bleInitializer = new BLEInitializer(AdvertisingType.IHD,
                        mMeterRemovalTable.getMeterNo(),
                        getContext(),
                        this,
                        bleScanCallback,
                        ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType()));
                bleInitializer.init();
                break;
            case Unknown:
                Shared.showAlertDialog(getActivity(), getString(R.string.unknown_communication_protocol));
                break;
        }
    }

    /**
     * Paints the screen from mMeterRemovalTable and rewires the buttons, and does nothing when the
     * row is null. It runs from onCreateView and again after each result dialog through
     * okCallback.
     */
    private void setupUI() {
        Encryption encryption = new Encryption();
        if (mMeterRemovalTable != null) {
            try {
                // Picks the button colour from the supply type. Other supply types keep the
                // previous themeColor, and a parse failure skips the recolouring but not the rest
                // of the method.
                ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mMeterRemovalTable.getSupplyType());
                switch (supplyType) {
                    case Gas:
                        themeColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g);
                        break;
                    case Electricity:
                        themeColor = ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e);
                        break;
                }

                if (btnSendDecommissionToken != null)
                    btnSendDecommissionToken.setBackgroundColor(themeColor);

                if (btnReadSettlementToken != null)
                    btnReadSettlementToken.setBackgroundColor(themeColor);

                if (btnProcessSettlementToken != null)
                    btnProcessSettlementToken.setBackgroundColor(themeColor);
            } catch (Exception ignored) {
            }

            tvServicePointNo.setText(encryption.decrypt(mMeterRemovalTable.getServicePointNo()));
            tvOldMeterNo.setText(mMeterRemovalTable.getMeterNo());
            // Meter state is stored as an int and is shown as the MeterRemovalState enum's text.
            tvMeterState.setText(ApiEnums.MeterRemovalState.valueOf(mMeterRemovalTable.getMeterRemovalState()).toString());
            // Converts the stored server timestamp from the fixed pattern into the supplier's
            // configured date-time format.
            tvLastModifiedOn.setText(DateUtil.formatDateStringIntoSpecificFormat(mMeterRemovalTable.getLastModifiedServerDate(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat));

            // Without a decommission token nothing can be sent, so Send is disabled and the
            // settlement card and copy icon are hidden.
            if (mMeterRemovalTable.getDecommissionUTRN() == null || mMeterRemovalTable.getDecommissionUTRN().isEmpty()) {
                if (btnSendDecommissionToken != null) {
                    btnSendDecommissionToken.setEnabled(false);
                    btnSendDecommissionToken.setBackgroundColor(disabledColor);
                }
                cvSettlement.setVisibility(View.GONE);
                ivCopyDecomToken.setVisibility(View.GONE);
            } else {
                cvSettlement.setVisibility(View.VISIBLE);

                // The label shows the token's display form, while the copy listener below puts the
                // raw stored UTRN on the clipboard.
                tvDecommissionToken.setText(Utils.getDisplayToken(mMeterRemovalTable.getDecommissionUTRN()));
                ivCopyDecomToken.setVisibility(View.VISIBLE);
                if(BaseSessionActivity.isCalledFromAnotherApp){
                    BaseSessionActivity.gDecommissionToken = mMeterRemovalTable.getDecommissionUTRN();
                }
                ivCopyDecomToken.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip is labelled "vend" and carries the unformatted token.
                            android.content.ClipData clip = android.content.ClipData.newPlainText("vend", mMeterRemovalTable.getDecommissionUTRN());
                            Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                            Shared.showToastMsg(getContext(), "Copied");
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });


                // get decom token transaction status
                Enums.TokenTransactionStatus tokenTransactionStatus = Enums.TokenTransactionStatus.valueOf(mMeterRemovalTable.getTransactionStatus());
                tvDecommissionTokenSendToMeterStatus.setText(tokenTransactionStatus.toString());


                // Disable "Send To Meter" btn once accepted
                if (tokenTransactionStatus == Enums.TokenTransactionStatus.Accepted) {
                    // Accepted means the meter took the token, so the calling app is told
                    // Accepted, the settlement status icon is shown and Send is locked.
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Accepted.getValue();
                    }
                    ivSettlementTokenStatus.setVisibility(View.VISIBLE);
                    ivDecomTokenSendStatus.setImageResource(R.drawable.ic_ux_accepted);
                    if (btnSendDecommissionToken != null) {
                        btnSendDecommissionToken.setEnabled(false);
                        btnSendDecommissionToken.setBackgroundColor(disabledColor);
                    }
                } else {
                    // Pending is reported to the calling app as Unknown and Rejected as Rejected.
                    // Any other status leaves the reported value unchanged.
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        if(tokenTransactionStatus == Enums.TokenTransactionStatus.Pending){
                            BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Unknown.getValue();
                        }
                        else if(tokenTransactionStatus == Enums.TokenTransactionStatus.Rejected){
                            BaseSessionActivity.gDecommissionTokenSendToMeterStatus = ExternalAppEnums.TokenSendToMeterStatus.Rejected.getValue();
                        }
                    }
                    ivDecomTokenSendStatus.setImageResource(R.drawable.ic_ux_pending);
                    // A status that is not Accepted re-enables Send so the token can be sent
                    // again.
                    if (btnSendDecommissionToken != null) {
                        btnSendDecommissionToken.setEnabled(true);
                        btnSendDecommissionToken.setBackgroundColor(themeColor);
                    }
                }
            }

            // Hide settlement UI unless the user has the settlement menu
            if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.MeterRemovalSettlement)) {
                // With no settlement token stored, this branch makes only the Read button visible
                // and shows no copy icon.
                if (mMeterRemovalTable.getSettlementUTRN() == null || mMeterRemovalTable.getSettlementUTRN().isEmpty()) {
                    if (btnReadSettlementToken != null)
                        btnReadSettlementToken.setVisibility(View.VISIBLE);

                    ivCopySettlementToken.setVisibility(View.GONE);

                } else {
                    // With a stored token, Process is shown and the field is filled with the
                    // display form of the token. That is why processSettlementToken's blank check
                    // passes here.
                    if(BaseSessionActivity.isCalledFromAnotherApp){
                        BaseSessionActivity.gSettlementToken = mMeterRemovalTable.getSettlementUTRN();
                    }
                    if (btnProcessSettlementToken != null)
                        btnProcessSettlementToken.setVisibility(View.VISIBLE);

                    tvSettlementToken.setText(Utils.getDisplayToken(mMeterRemovalTable.getSettlementUTRN()));
                    ivCopySettlementToken.setVisibility(View.VISIBLE);

                    ivCopySettlementToken.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData.newPlainText("vend", mMeterRemovalTable.getSettlementUTRN());
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                Shared.showToastMsg(getContext(), "Copied");
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    });

                    // Get settlement token sync status
                    Enums.SyncStatus transactionStatus = Enums.SyncStatus.valueOf(mMeterRemovalTable.getSettlementTokenSyncStatus());
                    tvSettlementTokenSyncStatus.setText(transactionStatus.toString());

                    if (transactionStatus == Enums.SyncStatus.Sync) {
                        ivSettlementTokenStatus.setImageResource(R.drawable.ic_ux_accepted);

                        // disable settlement read and process btns
                        if (btnReadSettlementToken != null) {
                            btnReadSettlementToken.setEnabled(false);
                            btnReadSettlementToken.setBackgroundColor(disabledColor);
                        }
                        if (btnProcessSettlementToken != null) {
                            btnProcessSettlementToken.setEnabled(false);
                            btnProcessSettlementToken.setBackgroundColor(disabledColor);
                        }
                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            BaseSessionActivity.gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue();
                        }
                    } else {
                        if(BaseSessionActivity.isCalledFromAnotherApp){
                            BaseSessionActivity.gSettlementTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Unknown.getValue();
                        }
                        ivSettlementTokenStatus.setImageResource(R.drawable.ic_ux_pending);
                        if (btnReadSettlementToken != null) {
                            btnReadSettlementToken.setEnabled(true);
                            btnReadSettlementToken.setBackgroundColor(themeColor);
                        }
                        if (btnProcessSettlementToken != null) {
                            btnProcessSettlementToken.setEnabled(true);
                            btnProcessSettlementToken.setBackgroundColor(themeColor);
                        }
                    }
                }
            } else {
                // Without the menu permission the card is hidden even if a decommission token was
                // shown above.
                cvSettlement.setVisibility(View.GONE);
            }


            // Component Event Listeners
            // BTN "Send To Meter"
            if (btnSendDecommissionToken != null)
                btnSendDecommissionToken.setOnClickListener(v -> sendDecommissionTokenToMeter());

            if (btnReadSettlementToken != null)
                btnReadSettlementToken.setOnClickListener(v -> readSettlementTokenFromMeter());

            // BTN "Process Settlement"
            if (btnProcessSettlementToken != null)
                btnProcessSettlementToken.setOnClickListener(v -> processSettlementToken());
        }
    }

    /**
     * Sends the token and reads the per-bit transfer status. Any success or duplicate bit marks
     * the job Accepted, and any other non-empty status marks it Rejected. Both cases stamp the
     * send time, save and reload the row. A null or empty status list leaves the row untouched and
     * shows an empty dialog.
     */
    private void submitDecommissionTokenToMeter(CommunicationHelper helper, String token) {
        helper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        MultipleTokenSendStatusDTO statusDTO = (MultipleTokenSendStatusDTO) result;
                        if (statusDTO != null && statusDTO.SendTokenStatus != null) {
                            StringBuilder statusError = new StringBuilder();
                            if (statusDTO.SendTokenStatus != null) {
                                // Mapping to presentation
                                if (statusDTO.SendTokenStatus.StatusDescriptionList != null
                                        && statusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                    // Each status bit's toString() is appended back to back with
                                    // no separator, and the result is the dialog text.
                                    for (TokenTransferBitMask bitmaskResponse : statusDTO.SendTokenStatus.StatusDescriptionList) {
                                        statusError.append(bitmaskResponse.toString());
                                    }

                                    //  Update meter removal token transaction status

                                    // check if the token was accepted (successful or duplicate)
                                    if (statusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful) ||
                                            statusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering) ||
                                            statusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering)) {
                                        // successful
                                        mMeterRemovalTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        mMeterRemovalTable.setTokenSendDateTime(Utils.getCurrentDate());
                                    } else {
                                        // rejected
                                        mMeterRemovalTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                        mMeterRemovalTable.setTokenSendDateTime(Utils.getCurrentDate());
                                    }
                                    // Insert record in Db
                                    AppController.InsertUpdateMeterRemovalJob(mMeterRemovalTable);
                                    // Reloading makes setupUI, run by okCallback, show the stored
                                    // status and enable or disable Send.
                                    mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
                                }
                            } else {
                                statusError.append(getString(R.string.comms_error));
                            }
                            if(BaseSessionActivity.isCalledFromAnotherApp){
                                BaseSessionActivity.gMessage = statusError.toString();
                            }
                            // okCallback refreshes the screen once the user closes the status
                            // dialog.
                            Shared.showAlertDialog(getContext(), statusError.toString(), okCallback);
                        }
                    } catch (Exception ex) {
                        // Failures are only printed; no dialog is shown and the row stays as it
                        // was.
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Comms errors only show a message, and the transaction status is not changed.
                String msg =  Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.showAlertDialog(getContext(), msg);
            }

            @Override
            public void log(String message) {
                Timber.v(message);
                // Comms log lines also update the visible progress text while the token is sent.
                Shared.showProgressMessage(getContext(), message);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast on hosts that cannot take title updates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a message to the host only while attached.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as 0, and the lookups below are skipped for values that are not
            // positive.
            mJobId = getArguments().getLong("job_id");
            mLocalId = getArguments().getLong("local_id");
            if (mJobId > 0) {
                mMeterRemovalTable = AppController.GetMeterRemovalJobByJobId(AppController.GetActiveAppRegistrationID(), mJobId);
            }
            if (mLocalId > 0) {
                mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                // The communication type is stored per consumer, so it is looked up by local id
                // and not by job.
                mCommunicationTye = AppController.GetInstallerCommunicationType(mLocalId);
            }
        }
        // The session user supplies the installer session used for request ids, the currency
        // multiplier and the date format.
        mAppUserDto = BaseSessionActivity.getLoggedInUserInfo();
        mInstallerAppDto = mAppUserDto.getDefaultInstallerSession();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_meter_removal, container, false);

        if (mListener != null) {
            // Tells the host which title to show for this screen.
            mListener.onFragmentInteraction(getString(R.string.title_decom_token));
        }

        tvServicePointNo = view.findViewById(R.id.text_service_point_no);
        tvOldMeterNo = view.findViewById(R.id.text_old_meter_no);
        tvMeterState = view.findViewById(R.id.text_meter_state);
        tvLastModifiedOn = view.findViewById(R.id.text_last_modified);
        tvDecommissionToken = view.findViewById(R.id.text_decom_token);
        tvDecommissionTokenSendToMeterStatus = view.findViewById(R.id.text_decom_status);
        btnSendDecommissionToken = view.findViewById(R.id.btn_send_decom_token);
        ivDecomTokenSendStatus = view.findViewById(R.id.iv_decom_token_status);
        ivCopyDecomToken = view.findViewById(R.id.iv_decom_copy);

        // Settlement token views
        cvSettlement = view.findViewById(R.id.card_view_settlement);
        tvSettlementToken = view.findViewById(R.id.text_settlement_token);
        tvSettlementTokenSyncStatus = view.findViewById(R.id.text_settlement_status);
        btnReadSettlementToken = view.findViewById(R.id.btn_read_settlement);
        btnProcessSettlementToken = view.findViewById(R.id.btn_process_settlement);
        ivSettlementTokenStatus = view.findViewById(R.id.iv_settlement_token_status);
        ivCopySettlementToken = view.findViewById(R.id.iv_settlement_copy);

        // Must run after every view is bound, because setupUI dereferences most of these views
        // without null checks.
        setupUI();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops title callbacks once the host is gone.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the screen title text.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
