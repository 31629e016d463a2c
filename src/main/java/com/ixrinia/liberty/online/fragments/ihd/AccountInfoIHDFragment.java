/*
 * Shows one consumer's in-home display meter snapshot in three sections (account and balance,
 * supply switch, electrical readings) and lets the user reconnect an armed supply. Every displayed
 * reading comes from the static meter response held by DashboardIHDFragment. The consumer session
 * found by that response's AppRegId supplies captions, the date-time format and the Bluetooth
 * parameters. onCreateView binds the views, chooses which optional layouts show, then fills the
 * sections in a fixed order. In the armed state, a confirmed button tap runs a BLE scan, then
 * communication-helper setup, then the connect-supply request, and a successful reply ends by
 * replacing this screen with a new dashboard fragment.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AccountingMeterState;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.ixrinia.liberty.online.appDTO.ihd.SupplyOffReason;
import com.ixrinia.liberty.online.appDTO.ihd.SwitchStatus;
import com.ixrinia.liberty.online.appDTO.ihd.TariffType;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Holds no meter data of its own: each fill method rereads DashboardIHDFragment.getMeterDataRes(),
 * so the screen shows whatever response is stored when the view is created.
 */
public class AccountInfoIHDFragment extends Fragment {
    private MobileSupplierCaptions captions;
    /**
     * The logged-in consumer's session for the shown meter; it briefly holds the captions object
     * during onCreateView, and setSwitchData and setElectricalInfoData replace a null value with
     * the default session.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Caption views such as labletvDebtRemaining2, labelSwitchOffReason, cTvV2 and cTvV3 are
     * hidden or shown together with their value views, so a caption never stands without its
     * value.
     */
    private TextView tvMeterSerialNo, tvMeterDateTime, tvCurrentTariffType, tvLastUpdateOnAccInfo, tvBalance, tvTotalCashAdded, tvEstDaysLeft, tvLastUpdateOnElecInfo,
            tvDebtRemaining, tvDebtRemaining2, labletvDebtRemaining, labletvDebtRemaining2, tvLastUpdateOnSwitch, tvSwitchStatus, tvEstCostPerHour, tvPricePerEnergyUnit, tvPricePerEnergyUnitAux,
            labelSwitchOffReason, cTvV2, cTvV3;
    private Button btnConnectSupply;
    private TextView tvInstantaneousLoad, tvAccountingEnergyConsumptionName, tvAccountingEnergyConsumption, tvOffReason,
            tvAccountingMD, tvAccountingMDDateTime, tvV1, tvV2, tvV3, tvAccountingEnergyConsumptionNameAux, tvAccountingEnergyConsumptionAux, tvAccountingMDAux, tvAccountingMDDateTimeAux;
    /**
     * Optional sections: the two auxiliary layouts show only when the session's meter data names a
     * supply source, and prepaidValuesLayout depends on the payment mode.
     */
    RelativeLayout auxAccountLayout, auxElectricalParamsLayout, prepaidValuesLayout;

    /**
     * Takes no arguments; all input is read from shared state when the view is created.
     */
    public static AccountInfoIHDFragment newInstance() {
        return new AccountInfoIHDFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_account_info_ihd, container, false);

        // Every view field is bound here before the fill methods run, and those methods use the
        // fields without null checks.
        tvMeterSerialNo = rootView.findViewById(R.id.tv_meter_s_no);
        tvMeterDateTime = rootView.findViewById(R.id.tv_meter_date_time);
        tvCurrentTariffType = rootView.findViewById(R.id.tv_tariff_type);

        tvLastUpdateOnAccInfo = rootView.findViewById(R.id.label_last_updated_on_acc);
        tvBalance = rootView.findViewById(R.id.tv_balance);
        tvTotalCashAdded = rootView.findViewById(R.id.tv_cash_added);
        tvEstDaysLeft = rootView.findViewById(R.id.tv_days_left);
        tvEstCostPerHour = rootView.findViewById(R.id.tv_cost_hour);
        tvPricePerEnergyUnit = rootView.findViewById(R.id.tv_price_energy_unit);
        tvPricePerEnergyUnitAux = rootView.findViewById(R.id.tv_price_energy_unit_aux);
        tvDebtRemaining = rootView.findViewById(R.id.tv_debt_remaining);
        tvDebtRemaining2 = rootView.findViewById(R.id.tv_debt_remaining_2);
        labletvDebtRemaining = rootView.findViewById(R.id.label_debt_remaining);
        labletvDebtRemaining2 = rootView.findViewById(R.id.label_debt_remaining_2);

        tvLastUpdateOnSwitch = rootView.findViewById(R.id.label_last_updated_on_switch);
        tvSwitchStatus = rootView.findViewById(R.id.tv_switch_status);
        labelSwitchOffReason = rootView.findViewById(R.id.label_off_reason);
        tvOffReason = rootView.findViewById(R.id.tv_off_reason);
        btnConnectSupply = rootView.findViewById(R.id.btn_connect_supply);

        tvLastUpdateOnElecInfo = rootView.findViewById(R.id.label_last_updated_on_elec_info);
        tvInstantaneousLoad = rootView.findViewById(R.id.tv_inst_load);
        tvAccountingEnergyConsumptionName = rootView.findViewById(R.id.mains_reduced_load_limit_value);
        tvAccountingEnergyConsumptionNameAux = rootView.findViewById(R.id.label_acc_energy_consump_name_aux);
        tvAccountingEnergyConsumption = rootView.findViewById(R.id.tv_acc_energy_consump_value);
        tvAccountingEnergyConsumptionAux = rootView.findViewById(R.id.tv_acc_energy_consump_value_aux);
        tvAccountingMD = rootView.findViewById(R.id.tv_acc_md);
        tvAccountingMDAux = rootView.findViewById(R.id.tv_acc_md_aux);
        tvAccountingMDDateTime = rootView.findViewById(R.id.tv_acc_md_date);
        tvAccountingMDDateTimeAux = rootView.findViewById(R.id.tv_acc_md_date_aux);
        tvV1 = rootView.findViewById(R.id.v1_value);
        cTvV2 = rootView.findViewById(R.id.v2_caption);
        tvV2 = rootView.findViewById(R.id.v2_value);
        cTvV3 = rootView.findViewById(R.id.v3_caption);
        tvV3 = rootView.findViewById(R.id.v3_value);
        auxAccountLayout = rootView.findViewById(R.id.aux_account);
        auxElectricalParamsLayout = rootView.findViewById(R.id.auxiliary_electrical_params);
        prepaidValuesLayout = rootView.findViewById(R.id.prepaid_values);

        // Both lookups use the AppRegId of the stored meter response, so the captions and the
        // session belong to the displayed meter; the captions object is used only to relabel the
        // two debt rows.
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerCaptions(DashboardIHDFragment.getMeterDataRes().AppRegId);
            if (consumerAppDTO != null && consumerAppDTO.getCaptions() != null) {
                if (consumerAppDTO.getCaptions().MeterDebtAccount1 != null)
                    labletvDebtRemaining.setText(consumerAppDTO.getCaptions().MeterDebtAccount1);
                if (consumerAppDTO.getCaptions().MeterDebtAccount2 != null)
                    labletvDebtRemaining2.setText(consumerAppDTO.getCaptions().MeterDebtAccount2);

            }
            // The field is overwritten with the session object here, and the rest of the screen
            // reads this session, not the captions object.
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
        }

        // Exceptions while choosing layout visibility are printed and ignored, so the sections
        // below are still filled.
        try {
            // Only the presence of a supply source matters, not its value; a missing session,
            // meter data or general information hides both auxiliary layouts.
            if (consumerAppDTO != null && consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation!=null){
                if (consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null ) {
                    auxElectricalParamsLayout.setVisibility(View.VISIBLE);
                    auxAccountLayout.setVisibility(View.VISIBLE);
                } else {
                    auxElectricalParamsLayout.setVisibility(View.GONE);
                    auxAccountLayout.setVisibility(View.GONE);
                }
            } else {
                auxElectricalParamsLayout.setVisibility(View.GONE);
                auxAccountLayout.setVisibility(View.GONE);
            }
            // Prepaid values show for prepayment mode and hide for any other mode, but stay
            // visible when the session, meter data or payment mode is missing; e.g. a null payment
            // mode keeps the prepaid rows shown.
            if(consumerAppDTO != null && consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getPaymentmode()!=null){
                if(consumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())){
                    prepaidValuesLayout.setVisibility(View.VISIBLE);
                }else{
                    prepaidValuesLayout.setVisibility(View.GONE);
                }
            } else {
                prepaidValuesLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters: setData runs first and skips the account block when consumerAppDTO is
        // null, while the next two methods then substitute the default session and use its date
        // format for their timestamps.
        setData();
        setSwitchData();
        setElectricalInfoData();
        return rootView;
    }

    /**
     * Replaces this screen in online_container with a fresh dashboard. commitAllowingStateLoss
     * lets the swap go ahead even after the activity has saved its state; a detached fragment
     * makes requireNonNull throw, and that exception is logged rather than propagated.
     */
    private void relaunchIHDDashboard() {
        try {
            FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.online_container, DashboardIHDFragment.newInstance());
            ft.commitAllowingStateLoss();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Sends the connect-supply command over an already opened channel. A null success payload does
     * nothing; otherwise any returned master meter data is stored under the current consumer's
     * registration id, user type and meter number. The flow then ends at connectSupplyCallback,
     * either through the status alert or directly after the progress message is dismissed.
     */
    private void connectSupply(CommunicationHelper communicationHelper) {
        communicationHelper.ConnectSupply(new ICommunicationCallback() {
            @Override
            public void onSuccess(final Object data) {
                if (data != null) {
                    ConnectSupplyResponse connectSupplyResponse = (ConnectSupplyResponse) data;
                    if (connectSupplyResponse.IHDMasterMeterData != null) {
                        Shared.saveIHDData(connectSupplyResponse.IHDMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    }
                    // With a status, the dashboard relaunch is handed to the alert as its
                    // callback; without one, the progress message is closed here and the relaunch
                    // runs at once.
                    if (connectSupplyResponse.ConnectSupplyStatus != null)
                        Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), connectSupplyResponse.ConnectSupplyStatus.toString(), connectSupplyCallback);
                    else {
                        Shared.dismissProgressMessage(getContext());
                        connectSupplyCallback.run();
                    }
                }
            }

            @Override
            public void onError(final Enums.CommunicationErrorCodes errorCode, final String message) {
                final String errorMessage = Shared.getCommunicationErrorMessage(AccountInfoIHDFragment.this.getContext(), errorCode, message);
                Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), errorMessage);
            }

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(AccountInfoIHDFragment.this.getContext(), message);
            }
        });
    }

    /**
     * Shared by both success paths in connectSupply so that a finished command reloads the
     * dashboard.
     */
    private final Runnable connectSupplyCallback = new Runnable() {
        @Override
        public void run() {
            relaunchIHDDashboard();
        }
    };

    /**
     * Numbers each reason from 1 and ends every entry, the last one included, with the platform
     * line separator; e.g. reasons A and B give "1. A", newline, "2. B", newline. A null or empty
     * list gives "--", the same placeholder used by the other fields.
     */
    private String getSwitchOffReason(List<SupplyOffReason> supplyOffReasons) {
        StringBuilder switchOffReason = new StringBuilder();
        if (supplyOffReasons == null || supplyOffReasons.size() <= 0)
            return "--";

        int i = 1;
        for (SupplyOffReason item: supplyOffReasons) {
            switchOffReason.append(i++).append(". ").append(item.toString()).append(System.getProperty("line.separator"));
        }
        return switchOffReason.toString();
    }

    /**
     * Fills the general and account sections from the stored meter response. The meter date-time
     * is set only when the session has a supplier format. The account block needs both account
     * info and a session, because the session's date format is used for the last-update label.
     */
    private void setData() {
        MeterDataAccountInformation accountInfo;

        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;

        MeterDataGeneralInformation generalInformation = DashboardIHDFragment.getMeterDataRes().GeneralInformation;
        if (generalInformation != null) {
            tvMeterSerialNo.setText(generalInformation.getMeter_sr_no());

            if (this.consumerAppDTO != null && this.consumerAppDTO.supplierDateTimeFormat != null) {
                tvMeterDateTime.setText(generalInformation.getMeter_date_time(this.consumerAppDTO.supplierDateTimeFormat));
            }

            // A null tariff shows "--"; otherwise the enum's string is looked up as a description
            // under the TariffType group name.
            Enum tariff_type = generalInformation.getTariff_type();
            if (tariff_type == null) {
                tvCurrentTariffType.setText("--");
            } else
                tvCurrentTariffType.setText(Shared.getDescriptionByEnum(AccountInfoIHDFragment.this.getContext(), TariffType.class.getSimpleName(), tariff_type.toString()));
        }

        accountInfo = DashboardIHDFragment.getMeterDataRes().AccountInformation;

        if (accountInfo != null && consumerAppDTO!=null) {
            // A "--" currency becomes empty, so amounts print with only a leading space; e.g. a
            // formatted balance of "12.50" shows as " 12.50" instead of "-- 12.50".
            String currency = Objects.equals(accountInfo.getAccount_currency(), "--") ? "" : accountInfo.getAccount_currency();

            tvLastUpdateOnAccInfo.setText(DateUtil.getRelativeTimeSpanString(accountInfo.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));

            tvBalance.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(accountInfo.getAccount_balance())));
            tvTotalCashAdded.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(accountInfo.getTotal_cash_added())));
            tvEstDaysLeft.setText(accountInfo.getEstimated_days_left());
            tvEstCostPerHour.setText(MessageFormat.format("{0} {1}", currency, Utils.getValueForDisplay(accountInfo.getEstimated_cost_per_hour())));
            tvPricePerEnergyUnit.setText(MessageFormat.format("{0} {1}", currency, accountInfo.getCurrent_price_per_energyunit()));
            // Filled only when the session's meter data has a supply source, the same test that
            // shows the auxiliary layout in onCreateView; the test reads consumerAppDTO.meterData
            // while the value comes from the stored response.
            if(consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                tvPricePerEnergyUnitAux.setText(MessageFormat.format("{0} {1}", currency, accountInfo.getCurrent_auxiliary_price_per_auxiliary_energy_unit()));
            }

            tvDebtRemaining.setText(MessageFormat.format("{0} {1}", currency, accountInfo.getDebt_remaining()));
            // A "--" second debt hides both its value and its caption instead of showing a
            // placeholder amount with the currency.
            if (accountInfo.getDebt_2_remaining().equals("--")) {
                tvDebtRemaining2.setVisibility(TextView.GONE);
                labletvDebtRemaining2.setVisibility(TextView.GONE);
            } else
                tvDebtRemaining2.setText(MessageFormat.format("{0} {1}", currency, accountInfo.getDebt_2_remaining()));
        }
    }

    /**
     * Fills the electrical section. The default-session fallback comes first because the session's
     * date format is read without a null check for both timestamps.
     */
    private void setElectricalInfoData() {
        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;

        if (consumerAppDTO == null)
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        MeterDataElectricalParameters elecInfo = DashboardIHDFragment.getMeterDataRes().ElectricalParameters;

        if (elecInfo != null) {
            tvLastUpdateOnElecInfo.setText(DateUtil.getRelativeTimeSpanString(elecInfo.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
            tvInstantaneousLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(elecInfo.getInstantaneous_load()), elecInfo.getInstantaneousLoadUnit()));
            tvAccountingEnergyConsumptionName.setText(elecInfo.getAccounting_energy_consumption_name());
            tvAccountingEnergyConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(elecInfo.getAccounting_energy_consumption()), elecInfo.getAccounting_energy_consumption_unit()));
            tvAccountingMD.setText(elecInfo.getAccountingMDWithUnit());
            tvAccountingMDDateTime.setText(elecInfo.getAccounting_mD_datetime(consumerAppDTO.supplierDateTimeFormat));
            // Auxiliary readings follow the same supply-source rule as the auxiliary layout;
            // without a source those views keep their inflated text.
            if(consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation != null && consumerAppDTO.meterData.GeneralInformation.getSupply_source() != null) {
                tvAccountingEnergyConsumptionNameAux.setText(elecInfo.getAuxiliaryAccountingEnergyConsumptionName());
                tvAccountingEnergyConsumptionAux.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(elecInfo.getAuxiliary_accounting_energy_consumption()), elecInfo.getAuxiliaryAccountingEnergyConsumptionUnit()));
                tvAccountingMDAux.setText(elecInfo.getAuxiliaryAccountingMDWithUnit());
                tvAccountingMDDateTimeAux.setText(elecInfo.getAuxiliaryAccountingMDDateTime(consumerAppDTO.supplierDateTimeFormat));
            }
            tvV1.setText(elecInfo.getV1WithUnit());
            // V2 and V3 hide when the formatted value contains "--" anywhere, so a placeholder
            // with a unit attached still counts as missing; V1 is never hidden here.
            if (elecInfo.getV2WithUnit().contains("--")) {
                cTvV2.setVisibility(View.GONE);
                tvV2.setVisibility(View.GONE);
            } else {
                cTvV2.setVisibility(View.VISIBLE);
                tvV2.setVisibility(View.VISIBLE);
                tvV2.setText(elecInfo.getV2WithUnit());
            }

            if (elecInfo.getV3WithUnit().contains("--")) {
                cTvV3.setVisibility(View.GONE);
                tvV3.setVisibility(View.GONE);
            } else {
                cTvV3.setVisibility(View.VISIBLE);
                tvV3.setVisibility(View.VISIBLE);
                tvV3.setText(elecInfo.getV3WithUnit());
            }
        }
    }

    /**
     * Fills the switch section and, for the armed state, wires the reconnect button. Statuses are
     * compared case-insensitively with the SwitchStatus constants' strings; "--" or any unmatched
     * status leaves colors, off-reason rows and the button as inflated.
     */
    private void setSwitchData() {
        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;

        if (consumerAppDTO == null)
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

        MeterDataSupplySwitchInformation supplySwitchInfo = DashboardIHDFragment.getMeterDataRes().SupplySwitchInformation;
        // Without switch information the section keeps its inflated content.
        if (supplySwitchInfo == null)
            return;

        tvLastUpdateOnSwitch.setText(DateUtil.getRelativeTimeSpanString(supplySwitchInfo.timestamp, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
        tvSwitchStatus.setText(supplySwitchInfo.getSwitch_status());

        if (!supplySwitchInfo.getSwitch_status().equalsIgnoreCase("--")) {
            // Closed: the supply is on, so the off reasons and the button hide and the status
            // takes the success color.
            if (supplySwitchInfo.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchClosed.toString())) {
                labelSwitchOffReason.setVisibility(View.GONE);
                tvOffReason.setVisibility(View.GONE);
                tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(AccountInfoIHDFragment.this.getContext()), R.color.successColor));
                btnConnectSupply.setVisibility(View.GONE);
            } else {
                // Open: the numbered off reasons show and the status takes the error color, but no
                // reconnect button is offered.
                if (supplySwitchInfo.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchOpen.toString())) {
                    labelSwitchOffReason.setVisibility(View.VISIBLE);
                    tvOffReason.setVisibility(View.VISIBLE);
                    tvOffReason.setText(getSwitchOffReason(supplySwitchInfo.getSwitchOffReason()));
                    tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(AccountInfoIHDFragment.this.getContext()), R.color.errorColor));
                    btnConnectSupply.setVisibility(View.GONE);
                } else {
                    // Armed: same display as open, plus the reconnect button.
                    if (supplySwitchInfo.getSwitch_status().equalsIgnoreCase(SwitchStatus.SupplySwitchARM.toString())) {
                        labelSwitchOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setVisibility(View.VISIBLE);
                        tvOffReason.setText(getSwitchOffReason(supplySwitchInfo.getSwitchOffReason()));
                        tvSwitchStatus.setTextColor(ContextCompat.getColor(Objects.requireNonNull(AccountInfoIHDFragment.this.getContext()), R.color.errorColor));
                        btnConnectSupply.setVisibility(View.VISIBLE);

                        // A tap first asks for confirmation; only the Runnable passed to the
                        // dialog starts the Bluetooth work.
                        btnConnectSupply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), getString(R.string.arm_mode_supply_confirmation), getString(R.string.alert_confirm), getString(R.string.cancel), true, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress message opened here stays up through
                                        // scanning and channel setup and is updated by the notify
                                        // callbacks and by connectSupply's log lines.
                                        Shared.showProgressMessage(AccountInfoIHDFragment.this.getActivity(), getString(R.string.progress_initialize_channel));
                                        // The shown consumer's session is captured once and
                                        // supplies the meter number, the request id, the BLE key,
                                        // the protocol and the supply type.
                                        final ConsumerAppDTO cAppDTO = consumerAppDTO;
                                        // Scans for the IHD advertiser of this meter number.
                                        // ApiEnums.SupplyType.valueOf runs before construction and
                                        // throws IllegalArgumentException if the session's supply
                                        // type string is not a constant name.
                                        BLEInitializer BLEInitializer = new BLEInitializer(AdvertisingType.IHD, cAppDTO.meterNo, AccountInfoIHDFragment.this.getContext(), AccountInfoIHDFragment.this,
                                                new IResponseCallback() {
                                                    @Override
                                                    public void OnNotify(final String notification, final boolean isProgress, final boolean isCancellable) {
                                                        // Empty notifications are ignored; progress notes
                                                        // update the progress message, optionally
                                                        // cancellable, and other notes become alerts.
                                                        if (!Shared.isNullOrEmpty(notification)) {
                                                            if (isProgress)
                                                                Shared.showProgressMessage(AccountInfoIHDFragment.this.getContext(), notification, isCancellable);
                                                            else
                                                                Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), notification);
                                                        }
                                                    }

                                                    @Override
                                                    public void OnResponseReceived(final Object response) {
                                                        // The scan result supplies the device and the isIHD
                                                        // flag for building a communication helper with the
                                                        // captured session's request id, BLE key and
                                                        // protocol.
                                                        BLEScanResponse scanResponse = (BLEScanResponse) response;
                                                        Common.GetCommunicationHelper(scanResponse.device, AccountInfoIHDFragment.this.getContext(), cAppDTO.appRequestId, cAppDTO.encryptedBleKey, cAppDTO.bluetoothProtocol, 0L, AccountInfoIHDFragment.this.getActivity(), new IResponseCallback() {
                                                            @Override
                                                            public void OnNotify(final String notification, final boolean isProgress, final boolean isCancellable) {
                                                                if (!Shared.isNullOrEmpty(notification)) {
                                                                    if (isProgress)
                                                                        Shared.showProgressMessage(AccountInfoIHDFragment.this.getContext(), notification, isCancellable);
                                                                    else
                                                                        Shared.showAlertDialog(AccountInfoIHDFragment.this.getContext(), notification);
                                                                }
                                                            }

                                                            @Override
                                                            public void OnResponseReceived(final Object communicationHelper) {
                                                                // A null helper ends the flow without sending the
                                                                // connect command.
                                                                if (communicationHelper != null)
                                                                    connectSupply((CommunicationHelper) communicationHelper);
                                                            }
                                                        }, scanResponse.isIHD);
                                                    }
                                                }, ApiEnums.SupplyType.valueOf(cAppDTO.supplyType));
                                        // Nothing is scanned until init() is called.
                                        BLEInitializer.init();
                                    }
                                }, null);
                            }
                        });
                    }
                }
            }
        }
    }
}
