/*
 * Shows the meter's supply-switch state and electrical readings, taken from the meter data cached
 * by DashboardIHDFragment, and lets the user reconnect the supply over BLE when the switch is in
 * ARM mode. onCreateView binds every view and then calls setSwitchData and setElectricalInfoData.
 * Each returns early and leaves the layout defaults when no meter data is cached. The reconnect
 * path runs from a confirmation dialog to a BLEInitializer scan, then
 * Common.GetCommunicationHelper, then connectSupply. Its success handler saves the returned IHD
 * data and replaces this screen with a fresh DashboardIHDFragment. The consumerAppDTO field is
 * shared by setSwitchData, setElectricalInfoData and that success handler.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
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

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ElectricalParamInfoIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private TextView tvLastUpdateOnSwitch;
    private TextView tvSwitchStatus;
    private TextView labelSwitchOffReason;
    private TextView tvOffReason;
    private Button btnConnectSupply;

    private TextView tvLastUpdateOn;
    private TextView tvInstantaneousLoad;
    private TextView tvAccountingEnergyConsumptionName;
    private TextView tvAccountingEnergyConsumption;
    private TextView tvAccountingMD;
    private TextView tvAccountingMDDateTime;
    private TextView tvV1;
    private TextView tvV2;
    private TextView tvV3;
    private TextView cTvV2;
    private TextView cTvV3;



    /**
     * Default consumer session. setSwitchData assigns it, and setElectricalInfoData assigns it
     * only if it is still null. connectSupply's success handler reads its registration id, user
     * type and meter number. It is set whenever that handler can run, because the button leading
     * to connectSupply is wired only after setSwitchData has assigned it.
     */
    private ConsumerAppDTO consumerAppDTO;

    public ElectricalParamInfoIHDFragment() {
    }

    /**
     * Shared end step of a successful connect-supply exchange. It runs either straight away or
     * through the status alert it is handed to. Either way, the user ends on a newly created
     * dashboard instead of this screen.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {

            relaunchIHDDashboard();

        }
    };

    /**
     * Swaps a new DashboardIHDFragment into online_container. commitAllowingStateLoss lets the
     * commit proceed even if the activity has already saved its state, at the cost that the swap
     * may be lost on restore. requireNonNull throws when the fragment has no activity, and the
     * catch only logs that case.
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

    /**
     * Sends the connect-supply command through a helper that is already connected. log messages
     * update the progress message. onError turns the error code and text into an alert. onSuccess
     * handles the reply, and a null payload changes nothing on screen.
     */
    private void connectSupply(CommunicationHelper cHelper) {
        cHelper.ConnectSupply(
                new ICommunicationCallback() {
                    @Override
                    public void log(String message) {
                        Timber.v(message);
                        Shared.showProgressMessage(getContext(), message);
                    }

                    @Override
                    public void onError(Enums.CommunicationErrorCodes exceptionCode, String errorMessage) {
                        String msg = Shared.getCommunicationErrorMessage(getContext(), exceptionCode, errorMessage);
                        Shared.showAlertDialog(getContext(), msg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (data != null) {
                            // Assumes ConnectSupply reports a ConnectSupplyResponse; any other
                            // payload type throws ClassCastException here.
                            ConnectSupplyResponse csd = (ConnectSupplyResponse) data;
                            IHDMasterMeterData meterData = csd.IHDMasterMeterData;
                            if (meterData != null) {
                                // Persists the returned meter snapshot against the default
                                // session's registration id, user type and meter number. This step
                                // is skipped when the reply carries no meter data.
                                Shared.saveIHDData(meterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                            }

                            // With a status, the status text is shown in an alert that is given
                            // connectSupplyCallback. Without one, the progress message is
                            // dismissed and the dashboard is relaunched at once.
                            if (csd.ConnectSupplyStatus != null) {
                                Shared.showAlertDialog(getContext(), csd.ConnectSupplyStatus.toString(), connectSupplyCallback);
                            } else {
                                Shared.dismissProgressMessage(getContext());

                                connectSupplyCallback.run();
                            }
                        }
                    }
                });
    }

    public static ElectricalParamInfoIHDFragment newInstance() {
        return new ElectricalParamInfoIHDFragment();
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

    /**
     * Views are bound before the two fill methods because those write straight into the fields.
     * setSwitchData runs first because it assigns consumerAppDTO, which setElectricalInfoData then
     * reuses instead of fetching again.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electrical_param_info_ihd, container, false);

        tvLastUpdateOnSwitch = view.findViewById(R.id.label_last_updated_on_switch);
        tvSwitchStatus = view.findViewById(R.id.tv_switch_status);
        labelSwitchOffReason = view.findViewById(R.id.label_off_reason);
        tvOffReason = view.findViewById(R.id.tv_off_reason);
        btnConnectSupply = view.findViewById(R.id.btn_connect_supply);

        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvInstantaneousLoad = view.findViewById(R.id.tv_inst_load);
        tvAccountingEnergyConsumptionName = view.findViewById(R.id.mains_reduced_load_limit_value);
        tvAccountingEnergyConsumption = view.findViewById(R.id.tv_acc_energy_consump_value);
        tvAccountingMD = view.findViewById(R.id.tv_acc_md);
        tvAccountingMDDateTime = view.findViewById(R.id.tv_acc_md_date);
        tvV1= view.findViewById(R.id.v1_value);
        cTvV2= view.findViewById(R.id.v2_caption);
        tvV2= view.findViewById(R.id.v2_value);
        cTvV3= view.findViewById(R.id.v3_caption);
        tvV3= view.findViewById(R.id.v3_value);

        setSwitchData();
        setElectricalInfoData();

        return view;
    }

    /**
     * Styles the switch section by the status string. The string is compared case-insensitively
     * with each SwitchStatus constant's toString. When closed, the off-reason rows and the button
     * are hidden and the status turns success-coloured. When open, the numbered off reasons show
     * in error colour and the button stays hidden. ARM is shown like open, but the connect button
     * becomes visible and clickable. "--" or any unmatched status sets only the text and leaves
     * visibility and colours as the layout defines them.
     */
    private void setSwitchData() {
        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;

        // Assigned before the SupplySwitchInformation null check, so the session is available to
        // setElectricalInfoData and connectSupply even when switch info is missing.
        consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        MeterDataSupplySwitchInformation info = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;

        if (info == null) return;

        tvLastUpdateOnSwitch.setText(DateUtil.getRelativeTimeSpanString(info.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
        tvSwitchStatus.setText(info.getSwitch_status());
        // getSwitch_status must not return null, since equalsIgnoreCase is called on it directly.
        if (!info.getSwitch_status().equalsIgnoreCase("--")) {
            if (info.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchClosed.toString())) {
                labelSwitchOffReason.setVisibility(View.GONE);
                tvOffReason.setVisibility(View.GONE);

                tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.successColor));
                btnConnectSupply.setVisibility(View.GONE);
            } else if (info.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchOpen.toString())) {
                labelSwitchOffReason.setVisibility(View.VISIBLE);
                tvOffReason.setVisibility(View.VISIBLE);
                tvOffReason.setText(getSwitchOffReason(info.getSwitchOffReason()));

                tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.errorColor));
                btnConnectSupply.setVisibility(View.GONE);
            } else if (info.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchARM.toString())) {
                labelSwitchOffReason.setVisibility(View.VISIBLE);
                tvOffReason.setVisibility(View.VISIBLE);
                tvOffReason.setText(getSwitchOffReason(info.getSwitchOffReason()));

                tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.errorColor));
                btnConnectSupply.setVisibility(View.VISIBLE);

                // In ARM mode the supply can be reconnected over BLE after confirmation
                btnConnectSupply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BLE work starts only inside the Runnable passed to this confirmation
                        // dialog, so dismissing the dialog without confirming sends nothing to the
                        // meter.
                        Shared.showAlertDialog(getContext(), getString(R.string.arm_mode_supply_confirmation),
                                getString(R.string.alert_confirm), getString(R.string.cancel), true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));

                                        // This local shadows the field and re-reads the default
                                        // session at confirm time. The nested callbacks take
                                        // request id, encrypted key, protocol and supply type from
                                        // it, while connectSupply keeps using the field.
                                        ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

                                        // Scans for the meter advertising as IHD under the
                                        // session's meter number, with this fragment as host.
                                        // ApiEnums.SupplyType.valueOf throws
                                        // IllegalArgumentException if supplyType is not an exact
                                        // constant name, and that happens before init runs.
                                        BLEInitializer initializer = new BLEInitializer(AdvertisingType.IHD,
                                                BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().meterNo,
                                                getContext(),
                                                ElectricalParamInfoIHDFragment.this,
                                                new IResponseCallback() {
                                                    @Override
                                                    public void OnNotify(String message, boolean inProgress, boolean isCancelable) {
                                                        // Empty messages are dropped. In-progress messages
                                                        // update the progress message with the given
                                                        // cancelable flag, and any other message becomes an
                                                        // alert.
                                                        if (!Shared.isNullOrEmpty(message)) {
                                                            if (inProgress)
                                                                Shared.showProgressMessage(getContext(), message, isCancelable);
                                                            else
                                                                Shared.showAlertDialog(getContext(), message);
                                                        }
                                                    }

                                                    @Override
                                                    public void OnResponseReceived(Object success) {
                                                        // The scan result must be a BLEScanResponse; its
                                                        // device and isIHD flag feed the helper creation
                                                        // below.
                                                        BLEScanResponse response = (BLEScanResponse) success;
                                                        BluetoothDevice bluetoothDevice = response.device;
                                                        Context context = getContext();
                                                        // Builds a CommunicationHelper for the found device
                                                        // from the session's request id, encrypted BLE key
                                                        // and Bluetooth protocol. The ready helper arrives
                                                        // in the inner OnResponseReceived.
                                                        Common.GetCommunicationHelper(bluetoothDevice, context,
                                                                consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey,
                                                                consumerAppDTO.bluetoothProtocol, 0L, getActivity(), new IResponseCallback() {
                                                                    @Override
                                                                    public void OnNotify(String message, boolean inProgress, boolean isCancelable) {
                                                                        if (!Shared.isNullOrEmpty(message)) {
                                                                            if (inProgress)
                                                                                Shared.showProgressMessage(getContext(), message, isCancelable);
                                                                            else {
                                                                                Shared.showAlertDialog(getContext(), message);
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void OnResponseReceived(Object success) {
                                                                        // A null helper means no connection, so no
                                                                        // connect-supply command is sent.
                                                                        if (success != null) {
                                                                            CommunicationHelper ch = (CommunicationHelper) success;
                                                                            connectSupply(ch);
                                                                        }
                                                                    }
                                                                }, response.isIHD);
                                                    }
                                                },
                                                ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));

                                        // Only starts the process; every later step happens in the
                                        // callbacks above.
                                        initializer.init();
                                    }
                                }, null);
                    }
                });
            }
        }
    }

    /**
     * Turns the off reasons into numbered lines, each ending with the platform line separator. For
     * example, reasons A and B give "1. A", a newline, "2. B", and a trailing newline. A null or
     * empty list gives "--".
     */
    private String getSwitchOffReason(List<SupplyOffReason> items) {
        String result = "--";
        if (items != null && items.size() > 0) {
            StringBuilder content = new StringBuilder();
            int counter = 1;
            for (SupplyOffReason i : items) {
                content.append(counter).append(". ").append(i.toString()).append(System.getProperty("line.separator"));
                counter++;
            }

            return content.toString();
        }

        return result;
    }

    /**
     * Fills the electrical section from ElectricalParameters, returning early when either the
     * cached data or that block is null. consumerAppDTO is fetched here only when setSwitchData
     * returned before assigning it.
     */
    private void setElectricalInfoData() {

        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;


        if (consumerAppDTO == null)
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        MeterDataElectricalParameters model = DashboardIHDFragment.getMeterDataRes().ElectricalParameters;

        if (model == null) return;

        tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(model.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));

        // instantaneous load
        tvInstantaneousLoad.setText(MessageFormat.format("{0} {1}", model.getInstantaneous_load(), model.getInstantaneousLoadUnit()));

        // accounting energy consumption and MD
        tvAccountingEnergyConsumptionName.setText(model.getAccounting_energy_consumption_name());
        // When a value is a Number, MessageFormat applies locale grouping, so 12345 shows as
        // "12,345" in an English locale, followed by the unit.
        tvAccountingEnergyConsumption.setText(MessageFormat.format("{0} {1}", model.getAccounting_energy_consumption(), model.getAccounting_energy_consumption_unit()));

        tvAccountingMD.setText(model.getAccountingMDWithUnit());
        tvAccountingMDDateTime.setText(model.getAccounting_mD_datetime(consumerAppDTO.supplierDateTimeFormat));

        tvV1.setText(model.getV1WithUnit());
        // V1 is always shown. The V2 and V3 rows, captions included, are hidden whenever their
        // formatted value contains "--", and shown with the value otherwise. The getters must not
        // return null, since contains is called on their results.
        if(model.getV2WithUnit().contains("--")){
            cTvV2.setVisibility(View.GONE);
            tvV2.setVisibility(View.GONE);
        }else{
            cTvV2.setVisibility(View.VISIBLE);
            tvV2.setVisibility(View.VISIBLE);
            tvV2.setText(model.getV2WithUnit());
        }

        if(model.getV3WithUnit().contains("--")){
            cTvV3.setVisibility(View.GONE);
            tvV3.setVisibility(View.GONE);
        }else{
            cTvV3.setVisibility(View.VISIBLE);
            tvV3.setVisibility(View.VISIBLE);
            tvV3.setText(model.getV3WithUnit());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
