/*
 * Shows the supply switch status, its timestamp and the reasons the supply is off, using the meter
 * data response held statically by DashboardIHDFragment, and offers to close the switch when the
 * meter is armed. The control path runs from onCreateView to setData, then through a confirmation
 * dialog to BLEInitializer, which scans for the IHD by meter number. Common.GetCommunicationHelper
 * then opens a channel, and connectSupply sends the connect command. On success, connectSupply
 * saves any returned IHD data and replaces the container with a new DashboardIHDFragment. The
 * consumerAppDTO field, set at the start of setData, is read by every later callback in that
 * chain.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.ixrinia.liberty.online.appDTO.ihd.SupplyOffReason;
import com.ixrinia.liberty.online.appDTO.ihd.SwitchStatus;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SupplySwitchIHDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SupplySwitchIHDFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private TextView tvLastUpdateOn, tvSwitchStatus, tvOffReason;
    /**
     * Set in setData before any BLE callback is created; the nested callbacks and connectSupply
     * read the meter number, keys and registration data from it.
     */
    private ConsumerAppDTO consumerAppDTO;

    public SupplySwitchIHDFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SupplySwitchIHDFragment.
     */
    public static SupplySwitchIHDFragment newInstance() {
        SupplySwitchIHDFragment fragment = new SupplySwitchIHDFragment();
        return fragment;
    }

    private void setData() {
        // Uses the default consumer session, and this same session also drives the BLE connection
        // below.
        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            MeterDataSupplySwitchInformation dataSupplySwitchInformation = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;
            if (dataSupplySwitchInformation != null) {
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(dataSupplySwitchInformation.timestamp,
                        "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));

                tvSwitchStatus.setText(dataSupplySwitchInformation.getSwitch_status());
                // A "--" status means no value, so no branch runs and the off-reason view keeps
                // its layout state; a status matching none of the three SwitchStatus names is left
                // the same way.
                if (!dataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase("--")) {
                    if (dataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchClosed.toString())) {
                        // A closed switch means the supply is on, so no off reasons are shown.
                        tvOffReason.setVisibility(View.GONE);
                    } else if (dataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchOpen.toString())) {
                        // An open switch shows the numbered list of off reasons built by
                        // getSwitchOffReason.
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(dataSupplySwitchInformation.getSwitchOffReason()));
                    } else if (dataSupplySwitchInformation.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchARM.toString())) {
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(dataSupplySwitchInformation.getSwitchOffReason()));
                        // Meter is armed: ask the user to confirm, then connect over BLE and close the supply switch
                        Shared.showAlertDialog(getContext(), getString(R.string.arm_mode_supply_confirmation),
                                getString(R.string.alert_confirm), getString(R.string.cancel),
                                true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs only when the user confirms; the progress message
                                        // covers the asynchronous BLE scan that init starts.
                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                        // The supply type string is parsed with Enum.valueOf,
                                        // which throws IllegalArgumentException if it names no
                                        // ApiEnums.SupplyType constant.
                                        new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getContext(), SupplySwitchIHDFragment.this,
                                                new IResponseCallback() {
                                                    @Override
                                                    public void OnNotify(String message, boolean isInitialization, boolean isCancelable) {
                                                        // Null or empty messages are ignored; initialization
                                                        // messages go to a progress dialog whose
                                                        // cancelability follows the flag, and all others go
                                                        // to an alert.
                                                        if (!Shared.isNullOrEmpty(message)) {
                                                            if (isInitialization) {
                                                                Shared.showProgressMessage(getContext(), message, isCancelable);
                                                            } else {
                                                                Shared.showAlertDialog(getContext(), message);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void OnResponseReceived(Object data) {
                                                        // Assumes the scan callback delivers a
                                                        // BLEScanResponse carrying the found device and
                                                        // whether it is an IHD.
                                                        BLEScanResponse bleScanResponse = (BLEScanResponse) data;
                                                        // Opens the channel with the scanned device, the
                                                        // session's request id, encrypted BLE key and
                                                        // protocol, and the isIHD flag from the scan.
                                                        Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId,
                                                                consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol,
                                                                0L, getActivity(), new IResponseCallback() {
                                                                    @Override
                                                                    public void OnNotify(String message, boolean isInitialization, boolean isCancelable) {
                                                                        if (!Shared.isNullOrEmpty(message)) {
                                                                            if (isInitialization) {
                                                                                Shared.showProgressMessage(getContext(), message, isCancelable);
                                                                            } else {
                                                                                Shared.showAlertDialog(getContext(), message);
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void OnResponseReceived(Object data) {
                                                                        // Only a non-null result is used as the
                                                                        // CommunicationHelper; a null result sends no
                                                                        // command.
                                                                        if (data != null) {
                                                                            connectSupply((CommunicationHelper) data);
                                                                        }

                                                                    }
                                                                }, bleScanResponse.isIHD);
                                                    }
                                                }, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)).init();
                                    }
                                }, null);
                    }
                }
            }
        }
    }

    /**
     * Builds a numbered list with one reason per line, each ending in the system line separator,
     * including the last; for example, reasons A and B give "1. A", newline, "2. B", newline. A
     * null or empty list returns "--", the same placeholder used for a missing status.
     */
    private String getSwitchOffReason(List<SupplyOffReason> offReasonList) {
        if (offReasonList != null && offReasonList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int counter = 1;
            for (SupplyOffReason reason : offReasonList) {
                sb.append(counter++).append(". ").append(reason.toString()).append(System.getProperty("line.separator"));
            }

            return sb.toString();
        }

        return "--";
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_supply_switch_ihd, container, false);
        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvSwitchStatus = view.findViewById(R.id.tv_switch_status);
        tvOffReason = view.findViewById(R.id.tv_off_reason);
        setData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for communicating interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Runs in both success paths of connectSupply: after the user dismisses the status alert, or
     * directly when no status came back.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();
        }
    };

    /**
     * Sends the connect-supply command over an open channel; each log message is both written to
     * Timber and shown as progress, so the user sees every step.
     */
    private void connectSupply(CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorDetails) {
                // Shared turns the error code and its details into user-facing text, which is
                // shown in an alert.
                String errorMsg = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorDetails);
                Shared.showAlertDialog(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(Object connectSupplyResponse) {
                // A null success response is ignored, so neither the data save nor the relaunch
                // happens.
                if (connectSupplyResponse != null) {
                    ConnectSupplyResponse response = (ConnectSupplyResponse) connectSupplyResponse;
                    IHDMasterMeterData masterMeterData = response.IHDMasterMeterData;
                    if (masterMeterData != null) {
                        // Stores the returned master meter data before the dashboard is replaced.
                        Shared.saveIHDData(masterMeterData, consumerAppDTO.appRegistrationId,
                                consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    }

                    if (response.ConnectSupplyStatus != null) {
                        Shared.showAlertDialog(getContext(), response.ConnectSupplyStatus.toString(), connectSupplyCallback);
                    } else {
                        // With no status to report, the progress message is dismissed and the
                        // dashboard is relaunched at once.
                        Shared.dismissProgressMessage(getContext());
                        connectSupplyCallback.run();
                    }
                }
            }
        });
    }

    /**
     * Replaces whatever is in online_container with a new DashboardIHDFragment.
     * commitAllowingStateLoss lets the commit go through even if the activity has already saved
     * its state, which can happen when the BLE callback arrives late. If the fragment is detached,
     * requireNonNull throws, and the exception is caught and logged.
     */
    private void relaunchIHDDashboard() {
        try {
            FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.online_container, DashboardIHDFragment.newInstance());
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
