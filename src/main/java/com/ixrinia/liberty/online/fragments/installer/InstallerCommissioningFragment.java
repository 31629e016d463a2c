/*
 * Runs the installer's on-site commissioning of a device over BLE and then reports the outcome to
 * the server. onCreateView starts a delayed BLE scan, which opens a CommunicationHelper and goes
 * into startCommissioning for WAN commissioning. That step drives the progress bar, the
 * network-strength and module-test icons, and the antenna-type row. If the module reports an
 * antenna change, the installer can retry with an external antenna or go to no-WAN commissioning,
 * which uses a second scan callback and StartNoWANCommissioning. A successful WAN run records
 * local history and then sends gateway antenna info. A successful no-WAN run fetches this site's
 * job from the server and resubmits it as a forced no-WAN installation. Both submissions end in
 * modifyInstallationJobCallback, which sets the static status fields in BaseSessionActivity when
 * the app was launched by another app, and then returns to the home screen.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.kofigyan.stateprogressbar.StateProgressBar;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningResponse;
import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkQualityIndex;
import com.ixrinia.liberty.online.appDTO.ihd.StartCommissioningVO;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleStatusBitMask;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.CommissioningRuleEngine;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums.InstallationJobSubmitStatus;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommissioningCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.GatewayAntennaInfo;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.ixrinia.liberty.online.activity.BaseSessionActivity.gInstallationJobSubmitStatus;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.gJobId;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.gMessage;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.isCalledFromAnotherApp;
import static com.ixrinia.liberty.online.common.Shared.GetCommissioningStatusDescription;
import static com.ixrinia.liberty.online.common.Shared.appInstallationHistoryResponse;
import static com.ixrinia.liberty.online.common.Shared.displayErrorPrompt;
import static com.ixrinia.liberty.online.common.Shared.displaySuccessPrompt;
import static com.ixrinia.liberty.online.common.Shared.getDescriptionByXStatusCode;
import static com.ixrinia.liberty.online.common.Shared.isNullOrEmpty;
import static com.ixrinia.liberty.online.common.Shared.showAlertDialog;
import static com.ixrinia.liberty.online.common.Shared.showProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.showToastMsg;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InstallerCommissioningFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerCommissioningFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM_LOCAL_ID = "local_id";
    /**
     * Bundle key for the service point number; onCreate reads it back into mSiteId, which becomes
     * the commissioning site id and the server lookup key.
     */
    private static final String ARG_PARAM_MPAN = "service_point_no";
    /**
     * Replaced by a new instance on every scan start. The cancel runnables in both scan callbacks
     * stop whichever instance is current.
     */
    private BLEInitializer bleInitializer = null;
    private StateProgressBar stateProgressBar;
    private Button btnCancelCommissioning;
    private LinearLayoutCompat llExternalAntenna, llNetworkStrength, llModuleBitmask, ll_CommissioninganntenaType;
    private Button btnCommissioningWithExternalAntenna, btnRetryCommissioning;
    /**
     * Set only when a BLE channel has been opened. Until then cancelCommissioningProcess has
     * nothing to cancel and does nothing after its delay.
     */
    private CommunicationHelper mCommunicationHelper;
    private InstallerAppDTO mInstallerAppDto;
    private TextView tvNetworkStrength, tv_anntenaType;
    private ImageView ivNetworkStrength;
    /**
     * One icon per module self-test row plus the antenna-type row; updateUiAsPerNetworkParameters
     * sets each to the done or pending drawable.
     */
    private ImageView iv_check_anntenaType, iv_wan_comms, iv_fetch_sim_info, iv_get_ip, iv_network_registration, iv_wse_comms, iv_apn_conf, iv_dns_resolution, iv_check_gw_by_wse, iv_check_meter_by_wse;
    /**
     * Both drawables are loaded in onCreateView before any network parameters can arrive, because
     * setImageDrawable reads them.
     */
    private Drawable done;
    private Drawable pending;
    /**
     * Antenna type last reported by the module in its network parameters. It is copied into the
     * gateway antenna request after WAN success and stays null if no report carried a type.
     */
    DataEnums.WANAntennaType wanAntennaType;
    /**
     * Consumer record for mLocalId, the source of the meter number, encrypted BLE key, Bluetooth
     * protocol and supply type. It is loaded in onCreate and reloaded whenever commissioning
     * returns a response.
     */
    private InstallerConsumerInfoTable installerConsumerInfoTable;
    private Long mLocalId;
    private String mSiteId;
    /**
     * The installation job being reported. It is taken from the shared history list on WAN
     * success, or from the server's matching entry on the no-WAN path, and is read by the gateway
     * request and by the submit callback for gJobId.
     */
    private InstallationJob job;
    /**
     * Starts as the internal antenna and is switched to external only when the module answers
     * AntennaChanged. Nothing switches it back, so every later WAN or no-WAN attempt in this
     * fragment uses the external value.
     */
    private DataEnums.WANAntennaType mAntennaType = DataEnums.WANAntennaType.InternalAntenna;
    private OnFragmentInteractionListener mListener;
    /**
     * Index into the shared installation history list. It stays -1 when no arguments were
     * supplied.
     */
    private int position =-1;

    /**
     * The fragment framework recreates fragments through this no-argument constructor, so every
     * input must travel in the arguments bundle instead.
     */
    public InstallerCommissioningFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param localId         Local id of the consumer record.
     * @param servicePointMpan Service point number of the site.
     * @param position        Index of the job in the installation list.
     * @return A new instance of fragment InstallerCommissioningFragment.
     */
    public static InstallerCommissioningFragment newInstance(final Long localId, final String servicePointMpan, final int position) {
        // Inputs are stored as arguments rather than fields because the bundle survives recreation
        // of the fragment; onCreate reads them back. The "position" key is a literal that must
        // match the one read in onCreate.
        InstallerCommissioningFragment fragment = new InstallerCommissioningFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_LOCAL_ID, localId);
        args.putString(ARG_PARAM_MPAN, servicePointMpan);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialize and start the scan.
     */
    private void initiateScan() {

        // The scan needs the meter number and BLE key from the consumer record, so without a
        // record only an alert is shown. SupplyType.valueOf requires the stored text to be exactly
        // a constant's name; otherwise it throws.
        if (installerConsumerInfoTable != null) {
            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            // The WAN callback is passed here, so scan results arrive in
            // bleScanCallback.OnResponseReceived and lead to startCommissioning.
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, installerConsumerInfoTable.getMeterNo(),
                    getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType()));
            bleInitializer.init();
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Initialize and start the scan.
     */
    private void initiateNoWANScan() {

        // Identical to initiateScan except that results go to bleScanNoWANCallback, which leads to
        // StartNoWANCommissioning.
        if (installerConsumerInfoTable != null) {
            Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, installerConsumerInfoTable.getMeterNo(),
                    getActivity(), this, bleScanNoWANCallback, ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType()));
            bleInitializer.init();
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Initializes and starts the scan after a delay.
     */
    private void initiateBleScan() {
        // The no-argument Handler posts to the calling thread's looper, so the scan starts one
        // second (1000 ms) later on that thread, and initiateScan then shows the same progress
        // text again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                initiateScan();
            }
        }, 1000);
        // Shown immediately so the user sees progress during the one-second wait before the scan
        // actually starts.
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
    }

    /**
     * Initializes and starts the scan after a delay.
     */
    private void initiateBleNoWANScan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                initiateNoWANScan();
            }
        }, 1000);
        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
    }

    /**
     * Callback for the BLE scan used by WAN commissioning.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        // One Encryption object is created with this callback and reused for every scan result it
        // receives.
        private Encryption encryption = new Encryption ();

        @Override
        public void OnResponseReceived (Object objResponse) {
            try {
                // The scan result must be a BLEScanResponse. A wrong type, or a missing session or
                // record, throws inside this try and ends in the "try again" alert below.
                BLEScanResponse response = (BLEScanResponse) objResponse;
                // Opens the channel to the found device using the decrypted BLE key and the stored
                // protocol name. The helper is delivered later to the inner callback's
                // OnResponseReceived, not returned here.
                Common.GetCommunicationHelper(response.device, getContext(), mInstallerAppDto.appRequestId,
                        encryption.decrypt(installerConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()),
                        0, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify (String message, boolean displayMessage, boolean showCancel) {
                                // For this inner callback, displayMessage true means a progress
                                // update. False means a failure, so the retry button is shown
                                // together with the alert.
                                if (!isNullOrEmpty(message)) {
                                    if (displayMessage) {
                                        showProgressMessage(getContext(), message, showCancel);
                                    } else {
                                        toggleRetryButton(true);
                                        showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived (Object objResponse) {
                                // A null response means no helper was created. Nothing further
                                // happens until the user retries or leaves.
                                if (objResponse != null) {
                                    mCommunicationHelper = (CommunicationHelper) objResponse;
                                    // mAntennaType is passed rather than a fixed value, so a
                                    // rescan after the external-antenna confirmation commissions
                                    // with the external antenna.
                                    startCommissioning(mCommunicationHelper, mAntennaType);
                                }
                            }
                        }, response.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

        @Override
        public void OnNotify (String message, boolean displayMessage, boolean showCancel) {

            // Empty messages are ignored. Progress messages get a cancel button only when
            // showCancel is set, and failure messages raise an alert and the retry button.
            if (!isNullOrEmpty(message)) {
                if (displayMessage) {
                    // A null cancel label is passed when no cancel option is wanted.
                    String cancelText = null;
                    if (showCancel) {
                        cancelText = getString(R.string.cancel);
                    }

                    showProgressMessage(getContext(), message, null, cancelText, false, null, new Runnable() {
                        @Override
                        public void run () {
                            // Cancelling from the progress dialog closes it and stops the scan
                            // that is currently running, if one exists.
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    showAlertDialog(getContext(), message);
                    toggleRetryButton(true);
                }

            }

        }
    };

    /**
     * Callback for the BLE scan used by no-WAN commissioning.
     */
    private final IResponseCallback bleScanNoWANCallback = new IResponseCallback() {

        // Follows the same path as bleScanCallback but builds a new Encryption per result and
        // hands the opened channel to StartNoWANCommissioning.
        @Override
        public void OnResponseReceived (Object objResponse) {
            try {
                Encryption encryption = new Encryption ();

                BLEScanResponse response = (BLEScanResponse) objResponse;
                Common.GetCommunicationHelper(response.device, getContext(), mInstallerAppDto.appRequestId,
                        encryption.decrypt(installerConsumerInfoTable.getBleKey()),
                        ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()),
                        0, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify (String message, boolean displayMessage, boolean showCancel) {
                                if (!isNullOrEmpty(message)) {
                                    if (displayMessage) {
                                        showProgressMessage(getContext(), message, showCancel);
                                    } else {
                                        toggleRetryButton(true);
                                        showAlertDialog(getContext(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived (Object objResponse) {
                                if (objResponse != null) {
                                    mCommunicationHelper = (CommunicationHelper) objResponse;
                                    // The no-WAN path also passes mAntennaType, so it carries the
                                    // external value if an antenna change was reported earlier.
                                    StartNoWANCommissioning(mCommunicationHelper, mAntennaType);
                                }
                            }
                        }, response.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }

        @Override
        public void OnNotify (String message, boolean displayMessage, boolean showCancel) {

            if (!isNullOrEmpty(message)) {
                if (displayMessage) {
                    String cancelText = null;
                    if (showCancel) {
                        cancelText = getString(R.string.cancel);
                    }

                    showProgressMessage(getContext(), message, null, cancelText, false, null, new Runnable() {
                        @Override
                        public void run () {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    showAlertDialog(getContext(), message);
                    toggleRetryButton(true);
                }

            }

        }
    };

    /**
     * Gets called when getInstallationJob service succeeds.
     */
    private final IAnonymousCallback<Void, AppInstallationHistoryResponse> getInstallationJobSuccessTCNCallback = new IAnonymousCallback<Void, AppInstallationHistoryResponse>() {
        // Looks for the first server entry whose ServicePointNo equals mSiteId ignoring case, and
        // submits only that one. For example, with mSiteId "AB12" and entries "cd34" and "ab12",
        // the second entry is submitted and the loop stops. If no entry matches, nothing is
        // submitted and no message is shown.
        @Override
        public Void execute (AppInstallationHistoryResponse response) {
            try {
                if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    // InstallationHistoryCallback has already stored this filtered list as the
                    // shared history response, so the job is taken from the matching entry here,
                    // not by the original list position.
                    if (response.getInstallationList() != null && response.getInstallationList().size() != 0) {

                        for (int i = 0; i < response.getInstallationList().size(); i++) {
                            Timber.v("For site id : " + mSiteId + "Service Point No is " + response.getInstallationList().get(i).ServicePointNo + " and TCN is" + response.getInstallationList().get(i).TCN);
                            if (response.getInstallationList().get(i).ServicePointNo.equalsIgnoreCase(mSiteId)) {
                                Timber.v("For site id : " + mSiteId + "Update TCN value is " + response.getInstallationList().get(i).TCN);
                                submitNoWanInstallationJob(response.getInstallationList().get(i));
                                break;
                            }
                        }

                    } else {
                        // A successful reply with no jobs for this site means there is nothing to
                        // resubmit.
                        Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
                    }
                } else {
                    // Any return code other than Success ends the no-WAN submission here with a
                    // generic alert.
                    Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                }
            } catch (Exception e) {
                // Exceptions here, for example from an entry with a null ServicePointNo, are only
                // printed, and no dialog is shown.
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Gets called when "getInstallationJobFailureTCNCallback" service fails.
     */
    private final Runnable getInstallationJobFailureTCNCallback = new Runnable() {
        @Override
        public void run () {
            try {
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds the lookup from the logged-in session's registration id and phone number and filters
     * by site. The request is sent only when a site id exists, and its result arrives in the two
     * callbacks above.
     */
    private void CallGetInstallationJob () {
        AppInstallationHistoryRequest appInstallationHistoryRequest = new AppInstallationHistoryRequest();
        appInstallationHistoryRequest.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
        appInstallationHistoryRequest.setPhoneNo(mInstallerAppDto.phoneNo);
        Timber.v("Get job Info for TCN update for site id : " + mSiteId);
        if (!isNullOrEmpty(mSiteId)) {
            appInstallationHistoryRequest.setServicePointNo(mSiteId);
            AppController.GetInstallationJob(this.getActivity(), appInstallationHistoryRequest, getInstallationJobSuccessTCNCallback, getInstallationJobFailureTCNCallback);
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Hides the cancel button at once so it cannot be pressed twice. One second later it asks the
     * helper to cancel. True shows the "cancelled by user" status as an error; false shows a toast
     * and brings the button back. With no helper, the button simply stays hidden.
     */
    private void cancelCommissioningProcess () {
        btnCancelCommissioning.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                if (mCommunicationHelper != null) {
                    Boolean result = mCommunicationHelper.CancelCommissioning();
                    if (result) {
                        displayErrorPrompt(getContext(), GetCommissioningStatusDescription (getContext(), CommissioningStatus.CancelledByUser));
                    } else {
                        showToastMsg(getContext(), "Unable to cancel process.");
                        btnCancelCommissioning.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);
    }

    /**
     * The "yes" action hides the external-antenna section and restarts the WAN scan, which now
     * uses the external antenna because mAntennaType was switched on AntennaChanged. "No" has no
     * action, so the dialog just closes.
     */
    private void confirmIsAntennaAttached () {
        Shared.showAlertDialog(getContext(), getString(R.string.confirmation_external_antenna_attached),
                getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run () {
                        llExternalAntenna.setVisibility(View.GONE);
                        initiateBleScan();
                    }
                }, null);
    }

    /**
     * Updates the states of UI icons
     * @param source    icon to update
     * @param isPending true to show the pending icon, false to show the done icon
     */
    private void setImageDrawable (ImageView source, boolean isPending) {
        // The pending state uses the error icon and the done state uses the accepted icon.
        if (isPending) {
            source.setImageDrawable(pending);
        } else {
            source.setImageDrawable(done);
        }
    }

    /**
     * Marks the server's job as a forced no-WAN installation and stamps it with the local meter
     * number before submitting it. The job is kept in the field so modifyInstallationJobCallback
     * can copy its JobID into gJobId.
     */
    private void submitNoWanInstallationJob(InstallationJob matchedJob) {
        if (installerConsumerInfoTable != null) {
            try {
                // The job is the server's entry for this site, which already carries its TCN.
                job = matchedJob;
                job.IsForceNoWanInstallation = true;
                job.MeterNo = installerConsumerInfoTable.getMeterNo();
                AppController.ModifyInstallationJob(this.getActivity(), job, modifyInstallationJobCallback, false, null);
            } catch (Exception e) {
                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
            }
        } else {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }


    /**
     * Uses the same result callback as the no-WAN submission, so both paths share the success,
     * expiry and authentication handling.
     */
    private void submitWanInstallationJob(AppGatewayAntennaRequest antennaRequest) {
        try {
            AppController.updateGatewayAntennaInformation(this.getActivity(), modifyInstallationJobCallback, antennaRequest);
        } catch (Exception e) {
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Instantiates the UI elements.
     */
    private void setupInitialUi () {
        // Starts with the progress bar at its first state and hides the network section and all
        // three action buttons. The commissioning callbacks reveal each of them only when it
        // applies.
        setupStateProgressBar();
        toggleNetworkParamSection(false);
        llExternalAntenna.setVisibility(View.GONE);
        btnCancelCommissioning.setVisibility(View.GONE);
        btnRetryCommissioning.setVisibility(View.GONE);
    }

    /**
     * Sets the state description text to the StateProgressBar.
     */
    private void setupStateProgressBar () {
        // Four labels for four states: the bar moves to TWO on StartCommissioningSuccess, to THREE
        // on ModuleReadyForCommissioning, and is marked all completed on a successful end.
        String[] stateDescriptionData = {"Prepare", "Ready", "Verify", "Complete"};
        stateProgressBar.setStateDescriptionData(stateDescriptionData);
        stateProgressBar.setStateDescriptionTypeface("fonts/KohinoorDevanagari-Regular.otf");
        stateProgressBar.setStateNumberTypeface("fonts/KohinoorDevanagari-Regular.otf");
        stateProgressBar.enableAnimationToCurrentState(true);
        stateProgressBar.setMaxStateNumber(StateProgressBar.StateNumber.FOUR);
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
    }

    /**
     * Updates the UI elements as per the network parameters.
     * @param networkParameters network parameters reported by the module
     */
    private void updateUiAsPerNetworkParameters (NetworkParameters networkParameters) {
        // The raw quality index is mapped to a band by the rule engine. A null band leaves the
        // text and icon unchanged, and any band other than poor, medium or good shows as unknown.
        if (networkParameters != null && networkParameters.getNetwork_Quality_Index() != null) {
            NetworkQualityIndex index = CommissioningRuleEngine.GetNetworkQualityIndex(networkParameters.getNetwork_Quality_Index().intValue());
            if (index != null) {
                switch (index) {
                    case PoorNetwork:
                        tvNetworkStrength.setText(getString(R.string.poor_network));
                        ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_poor_signal));
                        break;
                    case MediumNetwork:
                        tvNetworkStrength.setText(getString(R.string.medium_network));
                        ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_medium_signal));
                        break;
                    case GoodNetwork:
                        tvNetworkStrength.setText(getString(R.string.good_network));
                        ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_good_signal));
                        break;
                    default:
                        tvNetworkStrength.setText(getString(R.string.unknown_network));
                        ivNetworkStrength.setImageDrawable(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_no_signal));
                        break;
                }
            }
        }
        // Update antenna type.
        if(networkParameters != null && networkParameters.getWan_Antenna_Type()!=null){
            wanAntennaType = networkParameters.getWan_Antenna_Type();
            tv_anntenaType.setText(networkParameters.getWan_Antenna_Type().toString());
            setImageDrawable(iv_check_anntenaType, false);
       }else {
            setImageDrawable(iv_check_anntenaType, true);
        }

        // The bitmask is turned into a list of failed tests. A non-empty list marks each row
        // pending if its test is listed and done otherwise. For example, a list holding only
        // Gateway_failed_to_resolve_DNS leaves the DNS row pending and the other eight done. A
        // null or empty list marks every row done, and a null bitmask leaves the rows unchanged.
        if (networkParameters != null && networkParameters.getModule_Status_Bitmask() != null) {
           List<WanModuleStatusBitMask> pendingTests = CommissioningRuleEngine.GetPendingParameters(networkParameters.getModule_Status_Bitmask());
            if (pendingTests != null && pendingTests.size() > 0) {
                // Iterates every enum value rather than the failed list, so rows that now pass are
                // reset to done as well. Values without a row fall to default.
                for (WanModuleStatusBitMask wanModuleStatusBitMask: WanModuleStatusBitMask.values()) {
                    switch (wanModuleStatusBitMask) {
                        case Gateway_unable_to_communicate_with_WAN_engine:
                            setImageDrawable(iv_wan_comms, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Gateway_unable_to_fetch_SIM_info:
                            setImageDrawable(iv_fetch_sim_info, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Gateway_unable_to_get_IP_from_network:
                            setImageDrawable(iv_get_ip, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Gateway_unable_to_register_on_network:
                            setImageDrawable(iv_network_registration, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Gateway_unable_to_communicate_with_WSE_on_UDP:
                            setImageDrawable(iv_wse_comms, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Wrong_APN_or_APN_not_configured:
                            setImageDrawable(iv_apn_conf, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Gateway_failed_to_resolve_DNS:
                            setImageDrawable(iv_dns_resolution, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Check_Gateway_by_WSE_failed:
                            setImageDrawable(iv_check_gw_by_wse, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        case Check_Meter_by_WSE_failed:
                            setImageDrawable(iv_check_meter_by_wse, pendingTests.contains(wanModuleStatusBitMask));
                            break;
                        default:
                            break;
                    }
                }
            } else {
                //No failure; so complete successful
                setImageDrawable(iv_wan_comms, false);
                setImageDrawable(iv_fetch_sim_info, false);
                setImageDrawable(iv_get_ip, false);
                setImageDrawable(iv_network_registration, false);
                setImageDrawable(iv_wse_comms, false);
                setImageDrawable(iv_apn_conf, false);
                setImageDrawable(iv_dns_resolution, false);
                setImageDrawable(iv_check_gw_by_wse, false);
                setImageDrawable(iv_check_meter_by_wse, false);
            }
        }
    }

    /**
     * Moves the progress bar to the given state.
     */
    private void updateStateProgressBar(StateProgressBar.StateNumber stateNumber) {
        stateProgressBar.setCurrentStateNumber(stateNumber);
    }

    /**
     * Runs through runOnUiThread so the scan callbacks can call it whatever thread they are on. It
     * throws if the fragment is no longer attached to an activity.
     */
    private void toggleRetryButton(boolean visible) {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    btnRetryCommissioning.setVisibility(View.VISIBLE);
                } else {
                    btnRetryCommissioning.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Initializes the commissioning process.
     */
    private void startCommissioning(CommunicationHelper communicationHelper, final DataEnums.WANAntennaType antennaType) {
        // Shows the cancel button on the UI thread first so the run can be aborted. The request
        // carries the site id and antenna type. The first callback receives log lines, errors and
        // the final response; the second receives intermediate statuses and network parameters.
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCancelCommissioning.setVisibility(View.VISIBLE);
            }
        });

        final StartCommissioningVO startCommissioningVO = new StartCommissioningVO();
        startCommissioningVO.siteId = mSiteId;
        startCommissioningVO.wanAntennaType = antennaType;
        communicationHelper.InitiateCommissioning(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                // Each progress line from the helper is both logged and shown to the user.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCode, String faultCode) {
                // On a communication error, the cancel button gives way to retry, and the prompt
                // text is built from the error code together with the device fault code.
                btnCancelCommissioning.setVisibility(View.GONE);
                btnRetryCommissioning.setVisibility(View.VISIBLE);
                String message = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCode, faultCode);
                displayErrorPrompt(getContext(), message);
             }

            @Override
            public void onSuccess(Object response) {
                // A null response is ignored. Otherwise the consumer record is reloaded from the
                // database before its meter number is used below.
                if (response != null) {
                    try {
                        btnCancelCommissioning.setVisibility(View.GONE);
                        installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        CommissioningResponse commissioningResponse = (CommissioningResponse) response;
                        if (commissioningResponse != null) {
                            // Success requires the Success status and a successful
                            // end-commissioning command. Success with a failed end command falls
                            // to the final else, which shows retry and an error.
                            if (commissioningResponse.commissioningStatus == CommissioningStatus.Success
                                    && commissioningResponse.isEndCommissioningCommandExecutedSuccessfully) {
                                // These static fields report the outcome back to the launching
                                // app.
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                gMessage = getString(R.string.commissioning_success);
                                if (installerConsumerInfoTable != null) {
                                    Encryption encryption = new Encryption();
                                    try {
                                        // Record the submitted job in the local installation history.
                                        job = appInstallationHistoryResponse.getInstallationList().get(position);
                                        job.MeterNo = installerConsumerInfoTable.getMeterNo();
                                        InstallationHistoryTable historyTable = new InstallationHistoryTable();
                                        historyTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                        historyTable.setProcessDate(job.ProcessDate);
                                        historyTable.setJobId(job.JobID);
                                        // The service point number is stored encrypted; the meter
                                        // number is stored as is.
                                        historyTable.setServicePointNo(encryption.encrypt(job.ServicePointNo));
                                        historyTable.setMeterNo(job.MeterNo);
                                        // Supply type is stored through its getValue code, while
                                        // WAN status is stored as its enum ordinal.
                                        historyTable.setSupplyType(job.SupplyType.getValue());
                                        historyTable.setLastUpdateDate(Utils.getCurrentDate());
                                        // The job status column holds the numeric Submitted value
                                        // as text, and the description holds the constant's name.
                                        historyTable.setJobStatus(Long.toString(ApiEnums.JobWorkflowStatus.Submitted.getValue()));
                                        historyTable.setStatusDescription(ApiEnums.JobWorkflowStatus.Submitted.toString());
                                        // False marks this record as a normal WAN installation
                                        // rather than a forced no-WAN one.
                                        historyTable.setIsForceNowanSuccess(false);
                                        historyTable.setWanStatus(job.WanStatus.ordinal());
                                        AppController.InsertInstallationJobRecord(historyTable);
                                    } catch (Exception e) {
                                        Timber.v("Error in logging installation history " + e.getMessage());
                                        Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                                    }
                                }
                                // Every state is marked completed before the success prompt is
                                // shown.
                                stateProgressBar.setAllStatesCompleted(true);
                                // The gateway antenna update is built and sent only from the
                                // runnable passed to the success prompt, not directly here.
                                displaySuccessPrompt(getContext(), getString(R.string.wancommissioning_success), new Runnable() {
                                    @Override
                                    public void run() {

                                            //Make callback to update gateway info.
                                            AppGatewayAntennaRequest gatewayAntennaRequest = new AppGatewayAntennaRequest();

                                            // job is assigned only in the history block above. If
                                            // installerConsumerInfoTable was null, or that lookup
                                            // threw, job may still be null here, so an error is
                                            // shown instead.
                                            if (job == null) {
                                                Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
                                                return;
                                            }
                                            // The gateway request is filled from the job chosen
                                            // above, so it describes the same job that was written
                                            // to local history.
                                            gatewayAntennaRequest.InstallationJobID = job.JobID;
                                            gatewayAntennaRequest.AntennaInfo = new GatewayAntennaInfo();
                                            gatewayAntennaRequest.AntennaInfo.MeterNo = job.MeterNo;
                                            gatewayAntennaRequest.AntennaInfo.ServicePointNo= job.ServicePointNo;
                                            gatewayAntennaRequest.AntennaInfo.WanStatus = job.WanStatus;
                                            gatewayAntennaRequest.AntennaInfo.GatewayNo = "";
                                            // The antenna type comes from the module's own report
                                            // (wanAntennaType), not from mAntennaType, and is null
                                            // if the module never reported one.
                                            gatewayAntennaRequest.AntennaInfo.AntennaType =wanAntennaType;
                                            //Call webservice
                                            submitWanInstallationJob(gatewayAntennaRequest);

                                    }
                                });
                            } else if (commissioningResponse.commissioningStatus == CommissioningStatus.AntennaChanged) {
                                // Shows the external-antenna section, whose button leads to
                                // confirmIsAntennaAttached, and switches later attempts to the
                                // external antenna. In the popup only "no" has an action: it hides
                                // the button and section and offers no-WAN commissioning instead.
                                llExternalAntenna.setVisibility(View.VISIBLE);
                                mAntennaType = DataEnums.WANAntennaType.ExternalAntenna;
                                showAlertDialog(getContext(), getString(R.string.message_attach_external_antenna_popup), getString(R.string.yes), getString(R.string.no), true, false, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        btnCommissioningWithExternalAntenna.setVisibility(View.GONE);
                                        llExternalAntenna.setVisibility(View.GONE);
                                        displayNoWanOptionPrompt();
                                    }
                                });
                            } else if (commissioningResponse.commissioningStatus == CommissioningStatus.AskForNoWanInstallation) {
                                // The module asks for no-WAN directly, so the installer is offered
                                // that option straight away.
                                displayNoWanOptionPrompt();
                            } else if (commissioningResponse.commissioningStatus == CommissioningStatus.MeterResestTokenRequired ||
                                    commissioningResponse.commissioningStatus == CommissioningStatus.DeviceAlreadyCommissioned) {
                                // For these two statuses an error is reported without showing the
                                // retry button, unlike the general failure branch below.
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.Error.getValue();
                                gMessage = GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                                Shared.displayErrorPrompt(getContext(), gMessage);
                            } else {
                                // Every other status, including Success with a failed end command,
                                // is reported as an error with retry available.
                                btnRetryCommissioning.setVisibility(View.VISIBLE);
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.Error.getValue();
                                gMessage = GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                                Shared.displayErrorPrompt(getContext(), gMessage);
                            }
                        }
                    } catch (Exception e) {
                        // A response of the wrong type, or any exception thrown in this handling,
                        // ends in the reading-failure prompt.
                        e.printStackTrace();
                        displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        }, startCommissioningVO, new ICommissioningCallback() {
            @Override
            public void OnCommissioningStatusChanged(CommissioningStatus commissioningStatus) {
                // Only two statuses move the progress bar, and others are just logged.
                // ModuleReadyForCommissioning also reveals the network section so that later
                // parameter updates are visible.
                if (commissioningStatus != null) {
                    Timber.v("OnCommissioningStatusChanged : %s", commissioningStatus);
                    switch (commissioningStatus) {
                        case StartCommissioningSuccess:
                            showToastMsg(getContext(), "Start commissioning success.");
                            updateStateProgressBar(StateProgressBar.StateNumber.TWO);
                            break;
                        case ModuleReadyForCommissioning:
                            showToastMsg(getContext(), "Module is ready for commissioning.");
                            updateStateProgressBar(StateProgressBar.StateNumber.THREE);
                            toggleNetworkParamSection(true);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void OnNetworkParamsChanged(NetworkParameters networkParameters) {
                // Each report refreshes the signal band, antenna type and self-test rows.
                updateUiAsPerNetworkParameters(networkParameters);
            }
        });
    }


    /**
     * Follows startCommissioning but calls InitiateNoWANCommissioning and ignores intermediate
     * callbacks. On success it writes no local history and sends no gateway request; instead the
     * success prompt leads to the server job lookup and the forced no-WAN resubmission.
     */
    private void StartNoWANCommissioning(CommunicationHelper communicationHelper, final DataEnums.WANAntennaType antennaType) {
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnCancelCommissioning.setVisibility(View.VISIBLE);
            }
        });
        final StartCommissioningVO startCommissioningVO = new StartCommissioningVO();
        startCommissioningVO.siteId = mSiteId;
        startCommissioningVO.wanAntennaType = antennaType;
        communicationHelper.InitiateNoWANCommissioning(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCode, String faultCode) {
                btnCancelCommissioning.setVisibility(View.GONE);
                btnRetryCommissioning.setVisibility(View.VISIBLE);
                String message = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCode, faultCode);
                displayErrorPrompt(getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    try {
                        btnCancelCommissioning.setVisibility(View.GONE);
                        // The reloaded record supplies the meter number that
                        // submitNoWanInstallationJob later stamps on the job.
                        installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        CommissioningResponse commissioningResponse = (CommissioningResponse) response;
                        if (commissioningResponse != null) {
                            // Only Success with a successful end command counts here. This path
                            // has no antenna-change or no-WAN branches; every other status shows
                            // retry and an error.
                            if (commissioningResponse.commissioningStatus == CommissioningStatus.Success
                                    && commissioningResponse.isEndCommissioningCommandExecutedSuccessfully) {
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                gMessage = getString(R.string.commissioning_success);
                                stateProgressBar.setAllStatesCompleted(true);
                                displaySuccessPrompt(getContext(), getString(R.string.nocommissioning_success), new Runnable() {
                                    @Override
                                    public void run() {
                                       // Starts the server lookup whose success callback finds
                                       // this site's job and resubmits it as no-WAN.
                                       CallGetInstallationJob();
                                    }
                                });
                            } else {
                                btnRetryCommissioning.setVisibility(View.VISIBLE);
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.Error.getValue();
                                gMessage = GetCommissioningStatusDescription(getContext(), commissioningResponse.commissioningStatus);
                                Shared.displayErrorPrompt(getContext(), gMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        }, startCommissioningVO, new ICommissioningCallback() {
            @Override
            public void OnCommissioningStatusChanged(CommissioningStatus commissioningStatus) {
               // Not used for no-WAN commissioning.
            }

            @Override
            public void OnNetworkParamsChanged(NetworkParameters networkParameters) {
                // Not used for no-WAN commissioning.
            }
        });
    }

    /**
     * Redirects the user back to the installer home screen.
     */
    private void redirectToHome () {
        // Replaces the installer container with the home fragment. Exceptions, including the one
        // thrown when no activity is attached, are only logged.
        try {
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.installer_container, InstallerHomeFragment.newInstance());
            ft.commit();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Shows/hides the UI element depending upon the supplied conditions.
     * @param showNetworkParams true to show the network parameter section, false to hide it
     */
    private void toggleNetworkParamSection (boolean showNetworkParams) {
        // The signal, module-test and antenna-type sections are always shown or hidden together.
        if (showNetworkParams) {
            llNetworkStrength.setVisibility(View.VISIBLE);
            llModuleBitmask.setVisibility(View.VISIBLE);
        ll_CommissioninganntenaType.setVisibility(View.VISIBLE);
        } else {
            llNetworkStrength.setVisibility(View.GONE);
            llModuleBitmask.setVisibility(View.GONE);
          ll_CommissioninganntenaType.setVisibility(View.GONE);
        }
    }

    /**
     * Retry always restarts the WAN scan with the current mAntennaType, including when the failure
     * came from the no-WAN path.
     */
    private void retryCommissioning() {
        btnRetryCommissioning.setVisibility(View.GONE);
        initiateBleScan();
    }

    /**
     * Prompts for commissioning the device without WAN.
     */
    private void displayNoWanOptionPrompt() {
        // "Yes" starts the no-WAN scan after the one-second delay; "no" abandons commissioning and
        // returns to the home screen.
        Shared.showAlertDialog(getContext(), getString(R.string.no_wan_installation_prompt), getString(R.string.yes),
                getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        initiateBleNoWANScan();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        redirectToHome();
                    }
                });
    }

    /**
     * Callback for the installation job submit result.
     */
    private final IAnonymousCallback<Void, ApiEnums.ReturnCodes> modifyInstallationJobCallback = new IAnonymousCallback<Void, ApiEnums.ReturnCodes>() {
        @Override
        public Void execute(ApiEnums.ReturnCodes result) {
            // A null result is ignored. On Success the static fields are set only when the app was
            // launched by another app, and gJobId is copied only when a job is known. The alert's
            // action then returns home.
            if (result != null) {
                try {
                    switch (result) {
                        case Success:
                            btnCancelCommissioning.setVisibility(View.GONE);
                            if (isCalledFromAnotherApp) {
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.SubmittedSuccessfully.getValue();
                                Timber.v("JOB_STATUS : %s", InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus).toString());
                                if(job != null)
                                    gJobId = job.JobID;

                                gMessage = getString(R.string.installation_job_success);
                            }
                            showAlertDialog(getContext(), getString(R.string.installation_job_success), new Runnable() {
                                @Override
                                public void run() {
                                    redirectToHome();
                                }
                            });
                            break;
                        // An expired account is first flagged locally, then falls through to the
                        // default branch for its message.
                        case Authentication_User_AC_Expired:
                            AppController.UpdateInstallerAccountExpiredStatus(AppController.GetActiveAppRegistrationID(), true);
                            // falls through to show the error message
                        default:
                            // The message is looked up from the return code's numeric value; the
                            // alert then returns home.
                            String message = getDescriptionByXStatusCode(getContext(), result.getValue());
                            if (isCalledFromAnotherApp) {
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus).toString());
                                gMessage = message;
                            }
                            showAlertDialog(getContext(), message, new Runnable() {
                                @Override
                                public void run() {
                                    redirectToHome();
                                }
                            });
                            break;
                        // Placing this case after default does not change matching, because Java
                        // selects by value and uses default only when no case matches. Default's
                        // break keeps it from running on into this case.
                        case Authentication_User_Not_Authentic:
                            final Runnable logoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The logout action removes the local installer registration
                                    // and then opens the dashboard activity.
                                    AppController.DeleteInstallerByAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                    startActivity(new Intent(getContext(), InstallerDashboardActivity.class));
                                }
                            };
                            if (isCalledFromAnotherApp) {
                                gInstallationJobSubmitStatus = InstallationJobSubmitStatus.Error.getValue();
                                Timber.v("JOB_STATUS : %s", InstallationJobSubmitStatus.valueOf(gInstallationJobSubmitStatus).toString());
                                gMessage = getString(R.string.error_user_not_authentic);
                            }
                            showAlertDialog(getContext(), getString(R.string.error_user_not_authentic), logoutRunnable);
                            break;
                    }
                } catch (Exception ex) {
                    // Any exception while handling the result is only logged, so no alert or
                    // navigation follows.
                    Timber.e(ex, "modifyInstallationJobCallback");
                }
            }
            return null;
        }
    };


    /**
     * The host activity must implement the listener. Otherwise attaching throws, and the fragment
     * cannot be used.
     */
    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position stays -1 and the id, site, record and session stay null, so
        // the scan started later only shows an alert. Bundle.getInt returns 0 when the "position"
        // key is missing.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            mLocalId = getArguments().getLong(ARG_PARAM_LOCAL_ID);
            mSiteId = getArguments().getString(ARG_PARAM_MPAN);
            installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            // The session supplies the app request id used when opening the channel, and the
            // registration id and phone number used for the job lookup.
            mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_installer_commissioning, container, false);
        // The listener is set in onAttach, so the host receives this screen's title here.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_commissioning));
        }
        stateProgressBar = view.findViewById(R.id.commissioning_state_progress_bar);
        btnCancelCommissioning = view.findViewById(R.id.btn_cancel_commissioning);
        llExternalAntenna = view.findViewById(R.id.ll_external_antenna);
        btnCommissioningWithExternalAntenna = view.findViewById(R.id.btn_commissioning_with_external_antenna);
        btnRetryCommissioning = view.findViewById(R.id.btn_retry_commissioning);
        llNetworkStrength = view.findViewById(R.id.ll_network_strength);
        tvNetworkStrength = view.findViewById(R.id.tv_network_strength);
        ivNetworkStrength = view.findViewById(R.id.iv_network_strength);
        llModuleBitmask = view.findViewById(R.id.ll_module_bitmask);
        iv_wan_comms = view.findViewById(R.id.iv_wan_comms);
        iv_fetch_sim_info = view.findViewById(R.id.iv_fetch_sim_info);
        iv_get_ip = view.findViewById(R.id.iv_get_ip);
        iv_network_registration = view.findViewById(R.id.iv_network_registration);
        iv_wse_comms = view.findViewById(R.id.iv_wse_comms);
        iv_apn_conf = view.findViewById(R.id.iv_apn_conf);
        iv_dns_resolution = view.findViewById(R.id.iv_dns_resolution);
        iv_check_gw_by_wse = view.findViewById(R.id.iv_check_gw_by_wse);
        iv_check_meter_by_wse = view.findViewById(R.id.iv_check_meter_by_wse);
        ll_CommissioninganntenaType = view.findViewById(R.id.ll_anntenaType);
        tv_anntenaType = view.findViewById(R.id.tv_anntenaType);
        iv_check_anntenaType = view.findViewById(R.id.iv_check_anntenaType);
        // Icons are loaded before setupInitialUi and the first scan, so later network updates can
        // use them.
        done = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.ic_ux_accepted);
        pending = getActivity().getDrawable(R.drawable.ic_ux_error);

        btnCancelCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCommissioningProcess();
            }
        });
        btnCommissioningWithExternalAntenna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmIsAntennaAttached();
            }
        });

        btnRetryCommissioning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryCommissioning();
            }
        });

        // Every time the view is created, the initial UI is reset and a new WAN scan is started
        // automatically.
        setupInitialUi();
        initiateBleScan();

        return view;
    }

    @Override
    public void onDetach () {
        super.onDetach();
        // The listener is cleared so no reference to the detached host is kept.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the screen title shown by the host.
         */
        void onFragmentInteraction(String title);
    }

}
