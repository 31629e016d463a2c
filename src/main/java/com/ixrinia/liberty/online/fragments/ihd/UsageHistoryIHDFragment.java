/*
 * Shows energy consumption and cost summaries and billing history for the meter of the logged-in
 * user's default consumer session, with separate sections for mains and auxiliary supply. On view
 * creation it loads the last stored reading from the app database and fills the views through
 * setupUI. The refresh icon starts a BLE scan through BLEInitializer; bleScanCallback turns the
 * found device into a CommunicationHelper, readMeter reads every register, and the result is
 * saved, read back from the database and drawn again. mConsumerAppDTO must be set in onCreate or
 * onResume before a refresh, and the views must be bound in onCreateView before setupUI writes to
 * them.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.ihd.UsageHistoryAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryAccountingEnergyConsumptionData;
import com.ixrinia.liberty.online.appDTO.ihd.AuxiliaryConsumptionCostInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountingEnergyConsumption;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataConsumptionCost;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.text.MessageFormat;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class UsageHistoryIHDFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Default consumer session of the logged-in user. It supplies the registration id, meter
     * number, supply type, BLE key, protocol, currency and date format used below. It stays null
     * when no user is logged in, and onResume tries again.
     */
    private ConsumerAppDTO mConsumerAppDTO;
    /**
     * Shows how long ago the mains energy consumption timestamp was; setupUI writes it from that
     * timestamp only.
     */
    private TextView tvLastUpdatedOn;

    /**
     * Mains summary cells; each holds either the "--" placeholder or a value with its unit or
     * currency.
     */
    private TextView tvTodayConsumption;
    private TextView tvTodayCost;
    private TextView tvYesterdayConsumption;
    private TextView tvYesterdayCost;
    private TextView tvLast7DaysConsumption;
    private TextView tvLast7DaysCost;
    private TextView tvThisMonthConsumption;
    private TextView tvThisMonthCost;
    /**
     * Auxiliary summary cells, inside the ll_aux_consumption container, which onCreateView shows
     * only when the reading has a supply source.
     */
    private TextView auxTvTodayConsumption;
    private TextView auxTvTodayCost;
    private TextView auxTvYesterdayConsumption;
    private TextView auxTvYesterdayCost;
    private TextView auxTvLast7DaysConsumption;
    private TextView auxTvLast7DaysCost;
    private TextView auxTvThisMonthConsumption;
    private TextView auxTvThisMonthCost;

    /**
     * Mains billing history views: header, list, empty-state label and note.
     */
    private RelativeLayout rlBillingHistoryHeader;
    private RecyclerView rvUsageHistory;
    private TextView tvNoBillingHistory;
    private TextView tvNote;

    /**
     * Auxiliary counterparts of the billing history views, inside the aux_billing_history
     * container.
     */
    private RelativeLayout auxRlBillingHistoryHeader;
    private RecyclerView auxRvUsageHistory;
    private TextView auxTvNoBillingHistory;
    private TextView auxTvNote;

    /**
     * Last reading loaded from the app database; setupUI does nothing while it is null.
     */
    private MeterDataRes meterDataRes;
    /**
     * Created anew on each refresh and kept so the scan dialog's cancel action can stop the scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Loads the stored reading for the session's registration id. It is skipped when there is no
     * session, and any exception is printed and swallowed, so meterDataRes keeps its previous
     * value.
     */
    private void getMeterReadingFromAppDb() {
        try {
            if (mConsumerAppDTO != null) {
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerAppDTO.appRegistrationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UsageHistoryIHDFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all data comes from the session read in onCreate and the stored reading.
     */
    public static UsageHistoryIHDFragment newInstance() {
        return new UsageHistoryIHDFragment();
    }

    /**
     * Needs a non-null mConsumerAppDTO. The supply type string goes through Enum.valueOf, which
     * throws for a name that matches no constant. The new initializer gets this fragment and
     * bleScanCallback, so scan progress and the found device come back through that callback.
     */
    private void readHistory() {
        bleInitializer = new BLEInitializer(AdvertisingType.IHD, mConsumerAppDTO.meterNo, getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(mConsumerAppDTO.supplyType));
        bleInitializer.init();
    }

    /**
     * Receives scan progress messages and, once a device is found, its BLEScanResponse.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgressBar, boolean showCancelButton) {
            // Empty messages are ignored. With a progress bar, a progress dialog is shown whose
            // cancel label is passed only when showCancelButton is set; otherwise the message
            // appears as an alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressBar) {
                    String cancelButtonLabel = showCancelButton ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null,
                            cancelButtonLabel, false, null, new Runnable() {
                                @Override
                                public void run() {
                                    // The cancel action dismisses the dialog first, then stops the
                                    // running scan if an initializer exists.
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
                // The response is cast to BLEScanResponse. Its device and isIHD flag, together
                // with the session's request id, encrypted BLE key and protocol, go to
                // Common.GetCommunicationHelper. A failed cast or any exception here ends in the
                // generic try-again alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mConsumerAppDTO.appRequestId, mConsumerAppDTO.encryptedBleKey, mConsumerAppDTO.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean showProgressBar, boolean showCancelButton) {
                        // Same message handling as the scan callback, but the cancel flag goes
                        // straight to the progress dialog and no cancel action is attached.
                        if (!Shared.isNullOrEmpty(message)) {
                            if (showProgressBar) {
                                Shared.showProgressMessage(getContext(), message, showCancelButton);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        // The response is the ready CommunicationHelper; a null response ends the
                        // flow without reading and without a message.
                        if (response != null) {
                            CommunicationHelper commsHelper = (CommunicationHelper) response;
                            readMeter(commsHelper);

                        }
                    }
                }, bleScanResponse.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    private void readMeter(CommunicationHelper commsHelper) {

        // Reads with DLMSReadType.All. Log lines go to Timber at verbose level and also replace
        // the progress text. Errors are turned into user text by
        // Shared.getCommunicationErrorMessage and shown as an error prompt.
        commsHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                String message = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.displayErrorPrompt(getContext(), message);
            }

            @Override
            public void onSuccess(Object result) {

                // A null result shows nothing and leaves the progress message as it is.
                if (result != null) {
                    IHDMasterMeterData iUtilBMeterData = (IHDMasterMeterData) result;

                    // The reading is saved first and then read back, so the UI shows the stored
                    // reading rather than the raw result. Reversing the order would reload the
                    // previous reading.
                    Shared.saveIHDData(iUtilBMeterData, mConsumerAppDTO.appRegistrationId, mConsumerAppDTO.appUserType, 0, mConsumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    getMeterReadingFromAppDb();
                    setupUI();

                    // Any other status shows no prompt at all.
                    if (iUtilBMeterData.ReadingStatus == Enums.IHDReadingStatus.Success)
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    else if (iUtilBMeterData.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead)
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    else if (iUtilBMeterData.ReadingStatus == Enums.IHDReadingStatus.Failure)
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                }
            }
        });
    }

    /**
     * Each section of the reading is handled on its own. A missing section leaves its views with
     * their earlier text, so after a refresh they can show values from an older reading.
     */
    private void setupUI() {
        if (meterDataRes != null) {

            MeterDataElectricalParameters electricalParameters = meterDataRes.ElectricalParameters;

            // Units default to empty when ElectricalParameters is missing. The "{0} {1}" pattern
            // then leaves a trailing space; with a unit of "kWh" and a display value of "12.5",
            // the text is "12.5 kWh".
            String unit = "";
            String auxiliaryUnit = "";
            if (electricalParameters != null) {
                unit = electricalParameters.getAccounting_energy_consumption_unit();
                auxiliaryUnit = electricalParameters.getAuxiliaryAccountingEnergyConsumptionUnit();
            }

            MeterDataAccountingEnergyConsumption energyConsumption = meterDataRes.AccountingEnergyConsumption;
            if (energyConsumption != null) {

                // The "--" placeholder, compared ignoring case, is shown as it stands, without
                // going through getValueForDisplay and without a unit, so no "-- kWh" appears.
                if (energyConsumption.getToday_Energy_Consumption().equalsIgnoreCase("--"))
                    tvTodayConsumption.setText("--");
                else
                    tvTodayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(energyConsumption.getToday_Energy_Consumption()), unit));

                if (energyConsumption.getYesterday_Energy_Consumption().equalsIgnoreCase("--"))
                    tvYesterdayConsumption.setText("--");
                else
                    tvYesterdayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(energyConsumption.getYesterday_Energy_Consumption()), unit));

                if (energyConsumption.getPrevious_7_Days_Energy_Consumption().equalsIgnoreCase("--"))
                    tvLast7DaysConsumption.setText("--");
                else
                    tvLast7DaysConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(energyConsumption.getPrevious_7_Days_Energy_Consumption()), unit));

                if (energyConsumption.getThis_Month_Energy_Consumption().equalsIgnoreCase("--"))
                    tvThisMonthConsumption.setText("--");
                else
                    tvThisMonthConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(energyConsumption.getThis_Month_Energy_Consumption()), unit));

                // The timestamp is formatted through DateUtil with the fixed pattern and the
                // supplier's date-time format from the session.
                tvLastUpdatedOn.setText(DateUtil.getRelativeTimeSpanString(energyConsumption.timestamp, "dd MMM yyyy hh:mm:ss a", mConsumerAppDTO.supplierDateTimeFormat));
            }

            // Auxiliary consumption follows the same rule as mains but uses the auxiliary unit
            // from ElectricalParameters.
            AuxiliaryAccountingEnergyConsumptionData auxiliaryAccountingEnergyConsumptionData = meterDataRes.auxiliaryAccountingEnergyConsumptionData;
            if (auxiliaryAccountingEnergyConsumptionData != null) {

                if (auxiliaryAccountingEnergyConsumptionData.getToday_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvTodayConsumption.setText("--");
                else
                    auxTvTodayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getToday_Auxiliary_Energy_Consumption()), auxiliaryUnit));

                if (auxiliaryAccountingEnergyConsumptionData.getYesterday_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvYesterdayConsumption.setText("--");
                else
                    auxTvYesterdayConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getYesterday_Auxiliary_Energy_Consumption()), auxiliaryUnit));

                if (auxiliaryAccountingEnergyConsumptionData.getPrevious_7_Days_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvLast7DaysConsumption.setText("--");
                else
                    auxTvLast7DaysConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getPrevious_7_Days_Auxiliary_Energy_Consumption()), auxiliaryUnit));

                if (auxiliaryAccountingEnergyConsumptionData.getThis_Month_Auxiliary_Energy_Consumption().equalsIgnoreCase("--"))
                    auxTvThisMonthConsumption.setText("--");
                else
                    auxTvThisMonthConsumption.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(auxiliaryAccountingEnergyConsumptionData.getThis_Month_Auxiliary_Energy_Consumption()), auxiliaryUnit));
            }

            // The currency comes from the meter's account information. The session's MeterBalance
            // currency is used instead when that section is missing or its value contains "--"
            // anywhere, since the check is contains and not an equality test.
            MeterDataAccountInformation accountInfo = meterDataRes.AccountInformation;
            String accountCurrency = "";
            if (accountInfo != null) {
                accountCurrency = accountInfo.getAccount_currency();
                if (accountCurrency.contains("--"))
                    accountCurrency = mConsumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
            } else {
                accountCurrency = mConsumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance);
            }

            // Cost text puts the currency before the value, the reverse of consumption: currency
            // "USD" and value "3.20" give "USD 3.20".
            MeterDataConsumptionCost consumptionCost = meterDataRes.ConsumptionCost;
            if (consumptionCost != null) {

                if (consumptionCost.getToday_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvTodayCost.setText("--");
                else
                    tvTodayCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(consumptionCost.getToday_Cost_of_Consumption())));

                if (consumptionCost.getYesterday_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvYesterdayCost.setText("--");
                else
                    tvYesterdayCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(consumptionCost.getYesterday_Cost_of_Consumption())));

                if (consumptionCost.getPrevious_7_Days_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvLast7DaysCost.setText("--");
                else
                    tvLast7DaysCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(consumptionCost.getPrevious_7_Days_Cost_of_Consumption())));

                if (consumptionCost.getThis_Month_Cost_of_Consumption().equalsIgnoreCase("--"))
                    tvThisMonthCost.setText("--");
                else
                    tvThisMonthCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(consumptionCost.getThis_Month_Cost_of_Consumption())));
            }

            // Auxiliary costs use the same currency as mains costs; there is no separate auxiliary
            // currency.
            AuxiliaryConsumptionCostInformation auxiliaryConsumptionCostInformation = meterDataRes.auxiliaryConsumptionCostInformation;
            if (auxiliaryConsumptionCostInformation != null) {

                if (auxiliaryConsumptionCostInformation.getToday_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvTodayCost.setText("--");
                else
                    auxTvTodayCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getToday_Auxiliary_Cost_of_Consumption())));

                if (auxiliaryConsumptionCostInformation.getYesterday_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvYesterdayCost.setText("--");
                else
                    auxTvYesterdayCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getYesterday_Auxiliary_Cost_of_Consumption())));

                if (auxiliaryConsumptionCostInformation.getPrevious_7_Days_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvLast7DaysCost.setText("--");
                else
                    auxTvLast7DaysCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getPrevious_7_Days_Auxiliary_Cost_of_Consumption())));

                if (auxiliaryConsumptionCostInformation.getThis_Month_Auxiliary_Cost_of_Consumption().equalsIgnoreCase("--"))
                    auxTvThisMonthCost.setText("--");
                else
                    auxTvThisMonthCost.setText(MessageFormat.format("{0} {1}", accountCurrency, Utils.getValueForDisplay(auxiliaryConsumptionCostInformation.getThis_Month_Auxiliary_Cost_of_Consumption())));
                }

            // Each history array stays null when its source section is missing, and the adapter
            // receives that null.
            String[] consumptionInfo = null;
            String[] costInfo = null;
            String[] lastBillingDate = null;

            if (energyConsumption != null)
                consumptionInfo = energyConsumption.getLastBillConsumptionInformationWithUnit();

            if (consumptionCost != null) {
                if (consumptionCost.getLastBillCostInformationWithoutUnit() != null)
                    costInfo = consumptionCost.getLastBillCostInformationWithoutUnit();
            }

            // The billing dates decide below whether the note or the empty-state label is shown.
            if (energyConsumption != null)
                lastBillingDate = energyConsumption.getLastBillingDate();

            if (energyConsumption != null)
                tvLastUpdatedOn.setText(DateUtil.getRelativeTimeSpanString(energyConsumption.timestamp, "dd MMM yyyy hh:mm:ss a", mConsumerAppDTO.supplierDateTimeFormat));

            // Rows use the lightest grey colour from resources. The mains header is made visible
            // whenever a reading exists, even when all three arrays are null.
            UsageHistoryAdapter adapter = new UsageHistoryAdapter(consumptionInfo, costInfo, accountCurrency, lastBillingDate, getResources().getColor(R.color.lightest_grey));
            rvUsageHistory.setAdapter(adapter);
            rlBillingHistoryHeader.setVisibility(View.VISIBLE);

            // The note is shown and the empty label hidden only when billing dates exist;
            // otherwise only the empty label is made visible.
            if (lastBillingDate != null) {
                tvNote.setVisibility(View.VISIBLE);
                tvNoBillingHistory.setVisibility(View.GONE);
            } else {
                tvNoBillingHistory.setVisibility(View.VISIBLE);
            }

            String[] auxConsumptionInfo = null;
            String[] auxCostInfo = null;
            String[] auxLastBillingDate = null;

            // Auxiliary history uses the same rules as mains, with its own arrays.
            if (auxiliaryAccountingEnergyConsumptionData != null)
                auxConsumptionInfo = auxiliaryAccountingEnergyConsumptionData.getLastBillConsumptionInformationWithUnit();

            if (auxiliaryConsumptionCostInformation != null) {
                if (auxiliaryConsumptionCostInformation.getLastBillCostInformationWithoutUnit() != null)
                    auxCostInfo = auxiliaryConsumptionCostInformation.getLastBillCostInformationWithoutUnit();
            }

            if (auxiliaryAccountingEnergyConsumptionData != null)
                auxLastBillingDate = auxiliaryAccountingEnergyConsumptionData.getLastBillingDate();

            // When auxiliary data is present, the mains energy consumption section must also be
            // present; otherwise requireNonNull throws NullPointerException. The text written is
            // the same mains timestamp as above.
            if (auxiliaryAccountingEnergyConsumptionData != null)
                tvLastUpdatedOn.setText(DateUtil.getRelativeTimeSpanString(Objects.requireNonNull(energyConsumption).timestamp, "dd MMM yyyy hh:mm:ss a", mConsumerAppDTO.supplierDateTimeFormat));

            // The auxiliary adapter also receives the mains currency.
            UsageHistoryAdapter auxAdapter = new UsageHistoryAdapter(auxConsumptionInfo, auxCostInfo, accountCurrency, auxLastBillingDate, getResources().getColor(R.color.lightest_grey));
            auxRvUsageHistory.setAdapter(auxAdapter);
            auxRlBillingHistoryHeader.setVisibility(View.VISIBLE);

            // Same note and empty-label rule as mains, applied to the auxiliary billing dates.
            if (auxLastBillingDate != null) {
                auxTvNote.setVisibility(View.VISIBLE);
                auxTvNoBillingHistory.setVisibility(View.GONE);
            } else {
                auxTvNoBillingHistory.setVisibility(View.VISIBLE);
            }
            // When both auxiliary sections are missing, the header made visible above ends up
            // hidden.
            if(auxiliaryAccountingEnergyConsumptionData == null && auxiliaryConsumptionCostInformation == null) {
                auxRlBillingHistoryHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rejects any host that does not implement the listener, with a RuntimeException naming the
     * host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the uri only while a listener is attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is enabled, and the session is read once here. If no user is logged in,
        // mConsumerAppDTO stays null until onResume finds one.
        setHasOptionsMenu(true);
        AppUserDTO appUser = BaseSessionActivity.getLoggedInUserInfo();
        if (appUser != null) {
            mConsumerAppDTO = appUser.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment framework adds
        // it.
        View view = inflater.inflate(R.layout.fragment_usage_history_ihd, container, false);

        tvLastUpdatedOn = view.findViewById(R.id.label_last_updated_on);
        ImageView ivRefresh = view.findViewById(R.id.iv_refresh);

        tvTodayConsumption = view.findViewById(R.id.today_consumption);
        tvTodayCost = view.findViewById(R.id.today_cost);
        tvYesterdayConsumption = view.findViewById(R.id.yesterday_consumption);
        tvYesterdayCost = view.findViewById(R.id.yesterday_cost);
        tvLast7DaysConsumption = view.findViewById(R.id.last_7_days_consumption);
        tvLast7DaysCost = view.findViewById(R.id.last_7_days_cost);
        tvThisMonthConsumption = view.findViewById(R.id.this_month_consumption);
        tvThisMonthCost = view.findViewById(R.id.this_month_cost);

        TextView tvMainsConsumptionHistory = view.findViewById(R.id.tv_mains_consumption_history);
        TextView tvMainsBillingHistory = view.findViewById(R.id.tv_mains_billing_history);

        LinearLayout llAuxConsumption = view.findViewById(R.id.ll_aux_consumption);
        auxTvTodayConsumption = view.findViewById(R.id.aux_today_consumption);
        auxTvTodayCost = view.findViewById(R.id.aux_today_cost);
        auxTvYesterdayConsumption = view.findViewById(R.id.aux_yesterday_consumption);
        auxTvYesterdayCost = view.findViewById(R.id.aux_yesterday_cost);
        auxTvLast7DaysConsumption = view.findViewById(R.id.aux_last_7_days_consumption);
        auxTvLast7DaysCost = view.findViewById(R.id.aux_last_7_days_cost);
        auxTvThisMonthConsumption = view.findViewById(R.id.aux_this_month_consumption);
        auxTvThisMonthCost = view.findViewById(R.id.aux_this_month_cost);

        rlBillingHistoryHeader = view.findViewById(R.id.header_billing_history);
        rvUsageHistory = view.findViewById(R.id.usage_recycler_view);
        // Both lists get a vertical LinearLayoutManager before setupUI sets their adapters.
        rvUsageHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvNoBillingHistory = view.findViewById(R.id.no_billing_history);
        tvNote = view.findViewById(R.id.note);

        LinearLayout llAuxBillingHistory = view.findViewById(R.id.aux_billing_history);

        auxRlBillingHistoryHeader = view.findViewById(R.id.aux_header_billing_history);
        auxRvUsageHistory = view.findViewById(R.id.aux_usage_recycler_view);
        auxRvUsageHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        auxTvNoBillingHistory = view.findViewById(R.id.aux_no_billing_history);
        auxTvNote = view.findViewById(R.id.aux_note);

        // The progress message appears at once, and the scan starts 1000 ms later through a
        // Handler on the thread that handled the click. Each click schedules its own readHistory,
        // which replaces bleInitializer with a new one.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readHistory();
                    }
                }, 1000);
                Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
            }
        });

        // The stored reading is loaded before the layout mode is chosen because the choice depends
        // on it.
        getMeterReadingFromAppDb();
        // A supply source in GeneralInformation switches on both auxiliary sections and renames
        // the mains titles. This is decided only here, so a later refresh that adds or drops the
        // supply source does not change these views.
        if (meterDataRes != null && meterDataRes.GeneralInformation != null && meterDataRes.GeneralInformation.getSupply_source() != null) {
            llAuxConsumption.setVisibility(View.VISIBLE);
            llAuxBillingHistory.setVisibility(View.VISIBLE);
            tvMainsConsumptionHistory.setText(R.string.label_mains_consumption_history);
            tvMainsBillingHistory.setText(R.string.label_mains_billing_history);
        } else {
            llAuxConsumption.setVisibility(View.GONE);
            llAuxBillingHistory.setVisibility(View.GONE);
            tvMainsConsumptionHistory.setText(R.string.label_consumption_history);
            tvMainsBillingHistory.setText(R.string.label_billing_history);
        }

        // Must come after all views are bound, since setupUI writes to the view fields without
        // checks.
        setupUI();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps onButtonPressed from calling a host that is gone.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only fills a missing session; it neither reloads the stored reading nor redraws the
        // views.
        if (mConsumerAppDTO == null) {
            AppUserDTO appUser = BaseSessionActivity.getLoggedInUserInfo();
            if (appUser != null) {
                mConsumerAppDTO = appUser.getDefaultConsumerSession();
            }
        }

    }

    /**
     * Implemented by the host activity to receive a string uri from the fragment through
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
