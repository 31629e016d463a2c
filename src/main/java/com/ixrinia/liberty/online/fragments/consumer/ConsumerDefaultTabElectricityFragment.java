/*
 * Draws the default electricity tab for the logged-in consumer: service point, connection state,
 * stored balance and last recharge. Over BLE with the in-home display right, it also shows
 * estimated days left, cost per hour, load, voltages and alert count. onCreateView either
 * redirects to another fragment based on a "current_task" argument or calls setupUI, which fills
 * the views from the session's default consumer and wires listeners. Without a recorded device, a
 * connect button runs getMeterBalance. A BLE read flows through bleScanCallback,
 * Common.GetCommunicationHelper and readMeter, whose success saves the data and calls setupUI
 * again.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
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
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach enforces this when the
 * fragment is attached.
 */
public class ConsumerDefaultTabElectricityFragment extends Fragment {
    /**
     * Set in onAttach from the host and cleared in onDetach, so onButtonPressed forwards only
     * while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Recreated on every setupUI call. Only the Bluetooth branch of getMeterBalance uses it, and
     * that branch is reachable only through the connect button that setupUI wires, so it is set by
     * then.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private TextView tvCurrencyBalance, tvBalance, tvLastUpdatedOn, tvLastRechargeAmount, tvCurrencyLastRecharge, tvSupplySourceType, tvSupplySourceTypeValue, tvEstCostPerHour, tvCurrencyCostPerHour;
    /**
     * Copy of the session's lastAccountBalance string, refreshed by setupUI and
     * displayAccountBalance; null, empty or any value containing "--" is treated as no balance.
     */
    private String lastAccountBalance;
    /**
     * appUserDTO and consumerAppDTO hold the session user and its default consumer. onCreate,
     * setupUI and displayAccountBalance each re-read them from BaseSessionActivity, and the BLE
     * callbacks take meterNo, keys and ids from consumerAppDTO.
     */
    private AppUserDTO appUserDTO;
    private ConsumerAppDTO consumerAppDTO;
    private RelativeLayout rlLastRecharge, rlConnectMeter;
    private RelativeLayout cvInstLoad, cvMeterAlerts, cvEstDaysLeft, cvVoltageInfo, cvEstCostPerHour;
    private LinearLayout llVerticalMenu;
    private Button btnConnectDevice, btnRecharge;
    private TextView tvLastRechargeOn, tvKNumber, tvCaptionKNumber, tvConnectionState, tvEstDaysLeft, tvInstLoad;
    private TextView tvV1, tvV2, tvV3;
    private LinearLayout llV2, llV3;
    private TextView tvMeterAlertCount;
    private ImageView ivAlertSign;

    /**
     * Stays null until the BLE branch of getMeterBalance creates it; the cancel action of the scan
     * progress dialog checks for null before stopping the scan.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Sets no arguments, so onCreateView finds no "current_task" and goes straight to setupUI.
     */
    public static ConsumerDefaultTabElectricityFragment newInstance() {
        ConsumerDefaultTabElectricityFragment fragment = new ConsumerDefaultTabElectricityFragment();
        return fragment;
    }

    public ConsumerDefaultTabElectricityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host context does not implement the
        // listener, instead of silently having no one to forward interactions to.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks; onCreateOptionsMenu adds no items of its own.
        setHasOptionsMenu(true);
        // When no user is logged in, consumerAppDTO stays null and onCreateView starts the login
        // activity instead of drawing the tab.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            this.consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * All views are bound before any branch runs because setupUI, called at the end, writes to
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_default_tab_electricity, container, false);

        //Button
        btnRecharge = (Button) view.findViewById(R.id.btn_recharge);

        //TextView
        tvConnectionState = view.findViewById(R.id.tvConnectionState);
        tvCaptionKNumber = view.findViewById(R.id.tvCaptionServicePointNo);
        tvKNumber = view.findViewById(R.id.tvServicePointNo);
        tvCurrencyBalance = view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = view.findViewById(R.id.tvBalance);
        tvLastUpdatedOn = view.findViewById(R.id.tvLastUpdatedOn);
        tvSupplySourceType = view.findViewById(R.id.tvSourceSupplyType);
        tvSupplySourceTypeValue = view.findViewById(R.id.tvSourceSupplyTypeValue);
        cvEstDaysLeft = view.findViewById(R.id.rl_account);
        cvEstCostPerHour = view.findViewById(R.id.rl_cost_info);
        tvEstDaysLeft = view.findViewById(R.id.tv_est_days_left);
        tvEstCostPerHour = view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerHour = view.findViewById(R.id.tv_cost_unit);

        //Last Recharge
        tvLastRechargeOn = view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = view.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = view.findViewById(R.id.rl_last_recharge);
        llVerticalMenu = view.findViewById(R.id.vertical_menu);
        rlConnectMeter = view.findViewById(R.id.rl_connect_meter);
        btnConnectDevice = view.findViewById(R.id.btn_connect_device);

        //IHD view
        cvInstLoad = view.findViewById(R.id.rl_electric_info);
        tvInstLoad = view.findViewById(R.id.tv_inst_load);
        ivAlertSign = view.findViewById(R.id.iv_alert);
        tvMeterAlertCount = view.findViewById(R.id.tv_alert_count);
        cvMeterAlerts = view.findViewById(R.id.rl_alert_info);
        cvVoltageInfo = view.findViewById(R.id.rl_voltage);

        //Voltage
        tvV1 = view.findViewById(R.id.v1_value);
        llV2 = view.findViewById(R.id.ll_v2);
        tvV2 = view.findViewById(R.id.v2_value);
        llV3 = view.findViewById(R.id.ll_v3);
        tvV3 = view.findViewById(R.id.v3_value);

        // Zero means no target container; it is only set here when a "current_task" argument is
        // present.
        int containerId = 0;

        if (appUserDTO != null) {

            List<Enums.AppMenu> appMenu = appUserDTO.getAppMenu();

            // A missing bundle or a "current_task" of 0 both mean no pending task, and the tab is
            // simply drawn.
            if (getArguments() != null && getArguments().getInt("current_task") != 0) {
                Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));

                // Offline consumers use R.id.container and every other user type
                // R.id.online_container.
                if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    containerId = R.id.container;
                } else {
                    containerId = R.id.online_container;
                }

                // Each redirect replaces the container with another fragment and skips setupUI, so
                // this tab's views stay unfilled in those cases. Online and Alerts redirect only
                // when the menu rights include VendingOnMobileApp or AppIHDConnect respectively.
                // Example: task Alerts without AppIHDConnect in the menu falls through to setupUI
                // like any unmatched task.
                if (currentTask == Enums.CurrentTask.PushNotification) {
                    redirectToNotificationFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Online && appMenu != null && appMenu.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    redirectToBuyTokenFragment(containerId);
                } else if (currentTask == Enums.CurrentTask.Alerts && appMenu != null && appMenu.contains(Enums.AppMenu.AppIHDConnect)) {
                    redirectToIHDFragment(containerId);
                } else {
                    setupUI();
                }
            } else {
                setupUI();
            }
        } else {
            // With no logged-in user nothing is drawn; the inflated view is still returned while
            // the login activity is started.
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }

        return view;
    }

    /**
     * setting all the layout for IHD
     */
    private void setMeterData() {

        // Called only from setMenu when the communication type is BLE and the menu includes
        // AppIHDConnect. Each section is skipped when its part of meterData is null, leaving those
        // views as they were; the alert count below is computed even when meterData is null.
        if (consumerAppDTO.meterData != null) {
            if (consumerAppDTO.meterData.AccountInformation != null) {
                tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());
                // "--" is the placeholder for a missing value. It is shown as is with no currency
                // set beside it, while a real value is formatted by Utils.getValueForDisplay and
                // gets the meter-balance currency.
                if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {
                    tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                    tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                } else {
                    tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
                }
            }

            if (consumerAppDTO.meterData.ElectricalParameters != null) {

                if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                    // Joins the formatted load and its unit with one space; a load with unit "kW"
                    // displays as the formatted number, a space, then "kW".
                    tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
                } else {
                    tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
                }

                // V1 always shows, placeholder included. V2 and V3 rows are hidden whenever their
                // text contains "--" and made visible again otherwise, so a redraw after a new
                // read can bring them back.
                tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());

                if (consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--")) {
                    llV2.setVisibility(View.GONE);
                } else {
                    llV2.setVisibility(View.VISIBLE);
                    tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
                }

                if (consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--")) {
                    llV3.setVisibility(View.GONE);
                } else {
                    llV3.setVisibility(View.VISIBLE);
                    tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
                }

            }

        }
        // Active events are looked up by meter number, and the list parsed from the record's CSV
        // of event ids sets the badge. For example, three parsed events show "3" with the alert
        // icon, while no record or an empty list shows "0" without it.
        MeterEventsTable eventRecord = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
        if (eventRecord != null) {
            List<Enums.Event> eventsTypeList = Shared.getMeterEvent(eventRecord.getEventIdCsv());
            if (eventsTypeList != null && eventsTypeList.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale is.
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", eventsTypeList.size()));
            } else {
                ivAlertSign.setVisibility(View.GONE);
                tvMeterAlertCount.setText("0");
            }
        } else {
            ivAlertSign.setVisibility(View.GONE);
            tvMeterAlertCount.setText("0");
        }
    }

    /**
     * Displays the button according to AppRight
     */
    private void setMenu() {
        // When the menu list is null or empty, nothing here changes, so the IHD cards and the
        // recharge button keep whatever visibility the layout gives them.
        List<Enums.AppMenu> appMenu = appUserDTO.getAppMenu();
        if (appMenu != null && appMenu.size() > 0) {
            // IHD cards carry data only over BLE with the AppIHDConnect right; otherwise all five
            // cards are hidden rather than left showing empty values.
            if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE && appMenu.contains(Enums.AppMenu.AppIHDConnect)) {
                setMeterData();
            } else {
                cvEstDaysLeft.setVisibility(View.GONE);
                cvEstCostPerHour.setVisibility(View.GONE);
                cvInstLoad.setVisibility(View.GONE);
                cvMeterAlerts.setVisibility(View.GONE);
                cvVoltageInfo.setVisibility(View.GONE);
            }
            // The recharge button needs either offline-recharge or mobile-vending rights;
            // setListeners makes it open ConsumerEnterTokenFragment in both cases.
            btnRecharge.setVisibility(appMenu.contains(Enums.AppMenu.OfflineRecharge) || appMenu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        }
    }

    private void displayLastRechargeDetails() {
        // Looks up the last successful recharge for this registration; without one, the panel's
        // visibility is not touched. The date uses the supplier's date-time format and the amount
        // goes through getValueForDisplay.
        ConsumerLastRechargeDTO lastSuccessfulRecharge = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if (lastSuccessfulRecharge != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            tvLastRechargeOn.setText(Utils.formatDateTime(lastSuccessfulRecharge.SentOn, this.consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(lastSuccessfulRecharge.Amount));
            tvCurrencyLastRecharge.setText(lastSuccessfulRecharge.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }
    }

    private void displayAccountBalance() {
        // Re-reads the session user and default consumer before reading the balance, so it shows
        // the currently stored value rather than the one captured in onCreate.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        this.consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        this.lastAccountBalance = this.consumerAppDTO.lastAccountBalance;
        Double lowCreditThreshold = Shared.GetConsumerLowCreditThresholdAmount(this.consumerAppDTO.appRegistrationId);
        // Balance text is set only for a real value; null, empty or anything containing "--" hides
        // the currency symbol and leaves the balance text as it was.
        if (lastAccountBalance != null && !lastAccountBalance.isEmpty() && !lastAccountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(this.lastAccountBalance));

            // Double.valueOf needs a numeric string here. Shared.IsLowCredit compares it with the
            // consumer's threshold using the vend currency mode and multiplier, and only a low
            // result recolors both the symbol and the amount.
            if (Shared.IsLowCredit(lowCreditThreshold, Double.valueOf(lastAccountBalance), this.consumerAppDTO.getVendCurrencyMode(), this.consumerAppDTO.currencyMultiplier)) {
                tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
                tvBalance.setTextColor(Color.parseColor("#D10429"));
            }
            tvCurrencyBalance.setText(this.consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
        } else {
            tvCurrencyBalance.setVisibility(View.GONE);
        }

        // Runs on both branches, so any open progress message is closed once the balance section
        // is drawn.
        Shared.dismissProgressMessage(getContext());
    }

    private void setupUI() {
        // Re-reads the session on each call, so calling it again from readMeter's onSuccess
        // redraws the whole tab from whatever the session now holds. A null default consumer
        // leaves every view untouched.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        this.consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        if (this.consumerAppDTO != null) {
            // Caption and number are set together, and only when a service point description
            // exists.
            if (!Shared.isNullOrEmpty(this.consumerAppDTO.servicePointDescription)) {
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, this.consumerAppDTO.servicePointDescription));
                tvKNumber.setText(this.consumerAppDTO.servicePointNumber);
            }

            // A null status or Active hides the banner; any other status shows its description.
            if (this.consumerAppDTO.connectionStatus != null && this.consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), this.consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            } else {
                tvConnectionState.setVisibility(View.GONE);
            }

            // This flag from getLastConnectedDevice decides which branch runs at the end: the
            // stored balance or the connect-meter panel.
            boolean isWifiConnected = Shared.getLastConnectedDevice(this.consumerAppDTO.appRegistrationId);
            this.lastAccountBalance = this.consumerAppDTO.lastAccountBalance;
            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
            int containerId = 0;

            // Registered consumers, and sessions whose type is SecondaryConsumer, use the online
            // container, while offline consumers use R.id.container and lose the vertical menu.
            // Any other type keeps 0, and setListeners then wires nothing.
            if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                containerId = R.id.online_container;
            } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                containerId = R.id.container;
                llVerticalMenu.setVisibility(View.GONE);
            }
            //display supply source
            if (this.consumerAppDTO.meterData != null && this.consumerAppDTO.meterData.GeneralInformation != null
                    && this.consumerAppDTO.meterData.GeneralInformation.version == 0x01) {

                // Supply source is shown only for general-information version 0x01; a
                // supply_source of 0 shows "Main Supply" and any other value "DG Supply".
                MeterDataGeneralInformation generalInformation = this.consumerAppDTO.meterData.GeneralInformation;

                if (generalInformation.supply_source == 0)
                    tvSupplySourceTypeValue.setText("Main Supply");
                else
                    tvSupplySourceTypeValue.setText("DG Supply");
                tvSupplySourceType.setVisibility(View.VISIBLE);
                tvSupplySourceTypeValue.setVisibility(View.VISIBLE);
            } else {
                tvSupplySourceType.setVisibility(View.GONE);
                tvSupplySourceTypeValue.setVisibility(View.GONE);
            }

            //First set up the menu
            setMenu();
            //display details of Last Recharge
            displayLastRechargeDetails();

            // When true, the connect panel is hidden and the stored balance with its relative
            // update time is shown. The vertical menu is made visible here too, including for
            // offline consumers where it was hidden above.
            if (isWifiConnected) {
                rlConnectMeter.setVisibility(View.GONE);
                // Turns the stored update time into relative text through DateUtil, passing a
                // fixed pattern together with the supplier date-time format.
                String lastDatetime = DateUtil.getRelativeTimeSpanString(this.consumerAppDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", this.consumerAppDTO.supplierDateTimeFormat);
                tvLastUpdatedOn.setText(lastDatetime);

                displayAccountBalance();
                setListeners(containerId);
                llVerticalMenu.setVisibility(View.VISIBLE);
            } else {
                // Without a recorded device, the balance currency is hidden and the user must
                // connect the meter. Listeners are still wired so the cards and recharge button
                // keep working.
                tvCurrencyBalance.setVisibility(View.GONE);
                rlConnectMeter.setVisibility(View.VISIBLE);
                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The read is posted one second ahead while the progress message is shown
                        // right away, so the message is up before getMeterBalance starts. The
                        // no-argument Handler binds to the current thread's looper, which in a
                        // click handler is the main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMeterBalance();
                            }
                        }, 1000);
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    }
                });
                setListeners(containerId);
            }
        }
    }

    /**
     * A containerId of 0 wires nothing. Every target replaces the given container under the tag
     * "dialog" without adding to the back stack. Since setupUI can run more than once, each call
     * just replaces the previous listeners.
     */
    private void setListeners(final int containerId) {
        if (containerId != 0) {
            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alert card opens DashboardIHDFragment with no arguments, while the load,
                    // cost, days-left and voltage cards pass TARGET_FRAGMENT_ID AccountInfo.
                    Fragment fragment = new DashboardIHDFragment();
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(containerId, fragment, "dialog")
                            .commit();
                }
            });
            btnRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new ConsumerEnterTokenFragment();
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(containerId, fragment, "dialog")
                            .commit();
                }
            });
            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The cost, days-left and voltage cards each build the same bundle separately;
                    // changing the target here affects only the load card.
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(containerId, fragment, "dialog")
                            .commit();
                }
            });
            cvEstCostPerHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(containerId, fragment, "dialog")
                            .commit();
                }
            });
            cvEstDaysLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(containerId, fragment, "dialog")
                            .commit();
                }
            });
            cvVoltageInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(containerId, fragment, "dialog")
                            .commit();
                }
            });
        }
    }

    private void redirectToIHDFragment(int containerId) {
        // All four redirect methods follow this pattern: replace the container with a new
        // instance, with no tag and no back stack. requireNonNull throws if the fragment is no
        // longer attached to an activity.
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = DashboardIHDFragment.newInstance();
        ft.replace(containerId, fragment);
        ft.commit();
    }

    private void redirectToBuyTokenFragment(int containerId) {
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        // Reached for the Online task, and only when the menu allows mobile vending.
        Fragment fragment = ConsumerOnlineRechargeFragment.newInstance();
        ft.replace(containerId, fragment);
        ft.commit();
    }

    private void redirectToEnterTokenFragment(int containerId) {
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = ConsumerEnterTokenFragment.newInstance();
        ft.replace(containerId, fragment);
        ft.commit();
    }

    private void redirectToNotificationFragment(int containerId) {
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragment = ConsumerNotificationFragment.newInstance();
        ft.replace(containerId, fragment);
        ft.commit();
    }

    /**
     * Forwards to the host only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps a detached activity from being held by this fragment.
        mListener = null;
    }

    /**
     * Runs one second after the connect button is tapped. For BLE, it starts a scan through
     * BLEInitializer with this fragment and bleScanCallback, which takes over once a device is
     * found. For Bluetooth, it needs a stored MAC of the last connected meter; a null or empty MAC
     * shows the connect-device dialog instead. Other communication types do nothing, and any
     * exception is only printed.
     */
    private void getMeterBalance() {
        try {

            switch (AppController.GetCommunicationType()) {
                case BLE:
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    bleInitializer.init();
                    break;
                case Bluetooth:
                    MeterConnectionInfoTable lastConnectedMeterInformation = AppController.GetLastConnectedMeterInformation();
                    if (lastConnectedMeterInformation != null && lastConnectedMeterInformation.getDeviceMacID() != null && !lastConnectedMeterInformation.getDeviceMacID().isEmpty()) {
                        // A non-cancellable dialog is attached to the helper before
                        // makeConnection, which runs the GetAccountBalance task identified by its
                        // ordinal.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, null, lastConnectedMeterInformation.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                    } else {
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialized with the fragment, so it already exists when getMeterBalance passes it to
     * BLEInitializer. OnNotify turns scan messages into progress or alert dialogs, and
     * OnResponseReceived receives the chosen device.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
            // Empty or null messages are ignored, so no dialog is shown for them.
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    String strCancel = null;
                    // A cancel label is given only for cancellable steps; its action dismisses the
                    // progress and stops the scan if one was started.
                    if (isCancellable) {
                        strCancel = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(), message, null, strCancel, false, null, new Runnable() {
                        @Override
                        public void run() {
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
        public void OnResponseReceived(Object object) {
            try {
                // Expects a BLEScanResponse; any other object fails the cast and lands in the
                // catch, which shows the retry error.
                BLEScanResponse deviceToConnect = (BLEScanResponse) object;
                // Second stage: GetCommunicationHelper reports the connected CommunicationHelper
                // here, and a non-null helper goes straight into readMeter. Its messages use the
                // activity as context rather than the fragment's.
                IResponseCallback responseCallback = new IResponseCallback() {
                    @Override
                    public void OnResponseReceived(Object object) {
                        if (object != null) {
                            CommunicationHelper communicationHelper = (CommunicationHelper) object;
                            readMeter(communicationHelper);
                        }
                    }

                    @Override
                    public void OnNotify(String message, boolean isProgress, boolean isCancellable) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProgress) {
                                Shared.showProgressMessage(getActivity(), message, isCancellable);
                            } else {
                                Shared.showAlertDialog(getActivity(), message);
                            }
                        }
                    }
                };

                // Passes the session's request id, encrypted BLE key and protocol, along with the
                // device and whether it is an IHD.
                Common.GetCommunicationHelper(deviceToConnect.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0L, getActivity(), responseCallback, deviceToConnect.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * @param communicationHelper gets the DLMS object for communication
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        // Reads every data type (DLMSReadType.All); each log line is both logged at verbose level
        // and shown as the current progress message.
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {

            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // Maps the error code and raw message to display text before prompting.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(Object object) {
                // A null result is ignored, leaving any progress message open.
                if (object != null) {
                    IHDMasterMeterData ihdMasterMeterData = (IHDMasterMeterData) object;
                    // Saving happens before the progress is dismissed and setupUI redraws, so the
                    // redraw runs only after this reading is stored for the consumer.
                    Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    setupUI();
                    // Success and PartiallyRead show success prompts and Failure an error prompt;
                    // any other status shows nothing beyond the redraw.
                    Enums.IHDReadingStatus readingStatus = ihdMasterMeterData.ReadingStatus;
                    if (readingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                    } else if (readingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
                    } else if (readingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }

                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host; onButtonPressed passes its string here.
         */
        void onFragmentInteraction(String uri);
    }
}
