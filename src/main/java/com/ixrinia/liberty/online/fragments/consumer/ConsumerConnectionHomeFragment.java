/*
 * Shows the home screen for the logged-in user's default consumer connection: balance, last
 * recharge, supply type, connection state and, for BLE users with IHD access, estimated days left,
 * cost per hour, load, voltages and alert count. onCreateView binds the views, then either runs
 * setupUI or, when a nonzero "current_task" argument is present, replaces the container with the
 * notification, enter-token, online-recharge or IHD dashboard screen. setupUI re-reads the
 * session, picks the container id from the user type, applies setMenu, and then shows either the
 * stored balance or a connect button that starts getMeterBalance. On BLE the chain runs from
 * bleScanCallback to Common.GetCommunicationHelper to readMeter, which saves the reading and calls
 * setupUI again. The shared appUserDTO and consumerAppDTO fields are reassigned by several
 * methods, so each redraw reflects the session as it is at that moment.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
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
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.fragments.ihd.UsageHistoryIHDFragment;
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
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise; onResume redraws through setupUI, so returning to this screen refreshes it.
 */
public class ConsumerConnectionHomeFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; used only to report the screen title to the host,
     * and every use checks it for null.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout llConnectionName;
    private TextView tvConnectionName;
    private ImageView ivSupplyType;

    private TextView tvBalance;
    private TextView tvCurrencyBalance;

    //IHD
    private RelativeLayout cvEstDaysLeft;
    private RelativeLayout cvEstCostPerHour;
    private TextView tvEstDaysLeft;
    private TextView tvEstCostPerHour;
    private TextView tvCurrencyCostPerHour;
    //IHD.

    private AppUserDTO appUserDTO;
    /**
     * The default consumer session, re-fetched by displayAccountBalance, displayConnectionName and
     * setupUI; the BLE callbacks read the request id, BLE key, protocol and meter number from
     * whichever value it holds when they fire.
     */
    private ConsumerAppDTO consumerAppDTO;

    private TextView tvLastRechargeOn;
    private TextView tvLastRechargeAmount;
    private TextView tvCurrencyLastRecharge;
    private RelativeLayout rlLastRecharge;

    private LinearLayout llVerticalMenu;
    private RelativeLayout rlConnectMeter;
    private Button btnConnectDevice;
    /**
     * Raw balance string from the session; an empty value or one containing "--" means no balance
     * is known and hides the currency label.
     */
    private String lastAccountBalance;
    private TextView tvConnectionState;
    /**
     * Replaced with a new instance on every setupUI run; getMeterBalance attaches its progress
     * dialog just before connecting.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;

    //IHD
    private RelativeLayout cvInstLoad;
    private TextView tvInstLoad;
    private ImageView ivAlertSign;
    private TextView tvMeterAlertCount;
    private RelativeLayout cvMeterAlerts;
    private RelativeLayout cvVoltageInfo;
    private TextView tvV1;
    private LinearLayout llV2;
    private TextView tvV2;
    private LinearLayout llV3;
    private TextView tvV3;
    private LinearLayout llEnterToken;
    private LinearLayout llHistory;
    private LinearLayout llUsage;
    //IHD.

    private BLEInitializer bleInitializer = null;
    /**
     * First stage of the BLE flow: relays scan messages to the UI and, once a device is found,
     * builds a communication helper for it and hands that helper to readMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {

        @Override
        public void OnNotify(String message, boolean showProgressDialog, boolean showConnectionIssue) {
            // Empty messages are ignored; showProgressDialog chooses a progress message over an
            // alert, and showConnectionIssue adds a cancel action to that progress message.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgressDialog) {
                    String actionText=null;
                    if(showConnectionIssue){
                        actionText=getString(R.string.cancel);
                    }
                    // The cancel action dismisses the progress message and stops the scan; the
                    // null check covers a tap that arrives when no initializer has been created.
                    Shared.showProgressMessage(getContext(), message,null,actionText,false,null,new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if(bleInitializer!=null){
                                bleInitializer.forceStopScan();
                            }
                        }
                    },false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object responseObject) {
            // The response is cast to BLEScanResponse; its device and isIHD flag, together with
            // the session's request id, encrypted BLE key and protocol, go to
            // Common.GetCommunicationHelper, and the nested callback passes the helper it produces
            // on to readMeter.
            try {
                Common.GetCommunicationHelper(((BLEScanResponse) responseObject).device,
                        getContext(), consumerAppDTO.appRequestId,
                        consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol,
                        0, getActivity(), new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean showProgressDialog, boolean showConnectionIssue) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (showProgressDialog) {
                                        // The nested callback shows its messages against the
                                        // activity, while the outer one uses the fragment's
                                        // context.
                                        Shared.showProgressMessage(getActivity(), message, showConnectionIssue);
                                    } else {
                                        Shared.showAlertDialog(getActivity(), message);
                                    }
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object o) {
                                // A null result means no helper was produced, so no reading is
                                // attempted.
                                if (o != null) {
                                    readMeter((CommunicationHelper) o);
                                }
                            }
                        }, ((BLEScanResponse) responseObject).isIHD);
            } catch (Exception e) {
                // Any failure while building the helper, such as a failed cast, ends in the
                // generic retry alert rather than propagating; requireNonNull throws if the
                // fragment is no longer attached.
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Re-reads the session, then shows the balance only when the string is non-null, non-empty and
     * free of "--". For example "12.50" is shown with its currency label, while "--" hides the
     * label. The progress message is dismissed in both branches, which closes any progress message
     * still showing.
     */
    private void displayAccountBalance() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        lastAccountBalance = consumerAppDTO.lastAccountBalance;
        Double creditThreshold = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);
        if (lastAccountBalance != null && !lastAccountBalance.isEmpty() && !lastAccountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(lastAccountBalance));
            // The balance is parsed with Double.valueOf and compared against the stored low-credit
            // threshold, taking the vend currency mode and currency multiplier into account; when
            // credit is low, both the amount and the currency label turn red.
            if (Shared.IsLowCredit(creditThreshold, Double.valueOf(lastAccountBalance), consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier)) {
                tvCurrencyBalance.setTextColor(Color.parseColor("#D10429"));
                tvBalance.setTextColor(Color.parseColor("#D10429"));
            }
            tvCurrencyBalance.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
        } else {
            tvCurrencyBalance.setVisibility(View.GONE);
        }
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Re-reads the session; an empty connection name leaves the text view as it was.
     */
    private void displayConnectionName() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        if (!Shared.isNullOrEmpty(consumerAppDTO.connectionName)) {
            tvConnectionName.setText(consumerAppDTO.connectionName);
        }
    }

    /**
     * Uses consumerAppDTO as last assigned and hides the whole last-recharge row when no
     * successful recharge log exists for the registration id.
     */
    private void displayLastRechargeDetails() {
        ConsumerLastRechargeDTO consumerLastRechargeDTO = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if (consumerLastRechargeDTO != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            // The send time is formatted with the supplier's date-time format from the session.
            tvLastRechargeOn.setText(Utils.formatDateTime(consumerLastRechargeDTO.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(consumerLastRechargeDTO.Amount));
            tvCurrencyLastRecharge.setText(consumerLastRechargeDTO.Currency);
        } else {
            rlLastRecharge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the icon for electricity, gas or heat; any other supply type leaves the icon unchanged.
     */
    private void displaySupplyType(ApiEnums.SupplyType supplyType) {
        switch (supplyType) {
            case Electricity:
                ivSupplyType.setImageResource(R.drawable.ux_electricity);
                break;
            case Gas:
                ivSupplyType.setImageResource(R.drawable.ux_gas);
                break;
            case Heat:
                ivSupplyType.setImageResource(R.drawable.ic_heat);
                break;
        }
    }

    /**
     * Starts a meter read over the configured channel. Bluetooth reconnects to the last stored MAC
     * address to fetch the account balance. BLE scans for the IHD-advertising meter with the
     * session's meter number, and the results arrive in bleScanCallback. Exceptions are printed
     * and swallowed, so the caller gets no signal that the read failed to start.
     */
    private void getMeterBalance() {
        try {
            Enums.CommunicationType communicationType = AppController.GetCommunicationType();
            switch (communicationType) {
                case Bluetooth:
                    MeterConnectionInfoTable meterConnInfo = AppController.GetLastConnectedMeterInformation();
                    // Without a stored, non-empty MAC address there is nothing to reconnect to, so
                    // the user is prompted to connect a device instead.
                    if (meterConnInfo != null && meterConnInfo.getDeviceMacID() != null && !meterConnInfo.getDeviceMacID().isEmpty()) {
                        // The dialog is attached to the helper before makeConnection so the
                        // connection can show the non-cancelable balance message while it runs.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        bluetoothCommunicationHelper.makeConnection(null, null, meterConnInfo.getDeviceMacID(),
                                getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                    } else {
                        //no last mac ID found, ask the user to connect a device
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                    break;
                case BLE:
                    // The supply type string from the session is turned into the enum with
                    // valueOf, so it has to match an enum constant name exactly.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback,
                            ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    // init starts the scan; the outcome comes back through bleScanCallback, not as
                    // a return value.
                    bleInitializer.init();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the fragment without arguments, so onCreateView takes the plain setupUI path.
     */
    public static ConsumerConnectionHomeFragment newInstance() {
        return new ConsumerConnectionHomeFragment();
    }

    /**
     * Reads every DLMS item. log mirrors each step into the progress message; onError turns the
     * error code into a message and shows an error prompt; onSuccess saves the data, dismisses
     * progress, redraws and prompts according to ReadingStatus.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String s) {
                Timber.v(s);
                Shared.showProgressMessage(getContext(), s);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes communicationErrorCode, String s) {
                s = Shared.getCommunicationErrorMessage(getContext(), communicationErrorCode, s);
                Shared.displayErrorPrompt(getContext(), s);
            }

            @Override
            public void onSuccess(Object o) {
                // A null success result leaves the progress message open and shows no prompt.
                if (o != null) {
                    IHDMasterMeterData masterMeterData = (IHDMasterMeterData) o;
                    // The data is saved before setupUI so the redraw runs only after the new
                    // reading has been stored.
                    Shared.saveIHDData(masterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0,
                            consumerAppDTO.meterNo);
                    Shared.dismissProgressMessage(getContext());
                    setupUI();
                    Enums.IHDReadingStatus readingStatus = masterMeterData.ReadingStatus;
                    // Success and PartiallyRead give success prompts with different text, Failure
                    // gives an error prompt, and any other status shows no prompt.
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
     * The four redirect methods replace the target container without adding to the back stack,
     * unlike the tiles wired in setListeners; requireNonNull throws if the fragment has no
     * activity.
     */
    private void redirectToBuyTokenFragment(int targetContainer) {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(targetContainer, ConsumerOnlineRechargeFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToEnterTokenFragment(int targetContainer) {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(targetContainer, ConsumerEnterTokenFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToIHDFragment(int targetContainer) {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(targetContainer, DashboardIHDFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void redirectToNotificationFragment(int targetContainer) {
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(targetContainer, ConsumerNotificationFragment.newInstance());
        fragmentTransaction.commit();
    }

    /**
     * Wires the tiles to open their screens in the given container, each replacing it with tag
     * "dialog" and adding to the back stack "reg_user_b", so Back returns here. A target of 0
     * means setupUI found neither an online nor an offline user type, and no listener is attached.
     */
    private void setListeners(int target) {
        if (target != 0) {
            // The alerts tile opens the IHD dashboard without arguments, while the load, cost,
            // days-left and voltage tiles pass AccountInfo as TARGET_FRAGMENT_ID.
            cvMeterAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(target, new DashboardIHDFragment(), "dialog")
                            .addToBackStack("reg_user_b")
                            .commit();
                }
            });

            llEnterToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(target, new ConsumerEnterTokenFragment(), "dialog")
                            .addToBackStack("reg_user_b")
                            .commit();
                }
            });

            llHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user type is checked when the tile is tapped: registered and secondary
                    // consumers get token history, offline consumers get recharge history, and any
                    // other type gets nothing.
                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer ||
                            BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(target, new ConsumerTokenHistoryFragment(), "dialog")
                                .addToBackStack("reg_user_b")
                                .commit();
                    } else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(target, new ConsumerRechargeHistoryFragment(), "dialog")
                                .addToBackStack("reg_user_b")
                                .commit();
                    }
                }
            });

            llUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(target, new UsageHistoryIHDFragment(), "dialog")
                            .addToBackStack("reg_user_b")
                            .commit();
                }
            });

            cvInstLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tile builds a fresh fragment and bundle on every tap, so no arguments
                    // are shared between opened screens.
                    Bundle bundle = new Bundle();
                    bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());

                    Fragment fragment = new DashboardIHDFragment();
                    fragment.setArguments(bundle);
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(target, fragment, "dialog")
                            .addToBackStack("reg_user_b")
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
                            .replace(target, fragment, "dialog")
                            .addToBackStack("reg_user_b")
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
                            .replace(target, fragment, "dialog")
                            .addToBackStack("reg_user_b")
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
                            .replace(target, fragment, "dialog")
                            .addToBackStack("reg_user_b")
                            .commit();
                }
            });
        }
    }

    /**
     * Shows or hides features according to the user's menu permissions. A null or empty menu list
     * changes nothing, leaving every visibility as the layout or an earlier run set it.
     */
    private void setMenu() {
        List<Enums.AppMenu> appMenus = appUserDTO.getAppMenu();
        if (appMenus != null && appMenus.size() > 0) {
            // The IHD tiles are filled only for BLE communication with AppIHDConnect granted;
            // setMeterData sets their values but not their visibility, so they keep whatever
            // visibility they already have.
            if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE &&
                    appMenus.contains(Enums.AppMenu.AppIHDConnect)) {
                setMeterData();
            } else {
                cvEstDaysLeft.setVisibility(View.GONE);
                cvEstCostPerHour.setVisibility(View.GONE);
                cvInstLoad.setVisibility(View.GONE);
                cvMeterAlerts.setVisibility(View.GONE);
                cvVoltageInfo.setVisibility(View.GONE);
            }
            llEnterToken.setVisibility(appMenus.contains(Enums.AppMenu.OfflineRecharge) ? View.VISIBLE : View.GONE);
            // History appears if any one of the reissue-token, recharge-history or ABC-code
            // transaction permissions is present.
            llHistory.setVisibility(appMenus.contains(Enums.AppMenu.ReissueVendTokenConsumerApp) ||
                    appMenus.contains(Enums.AppMenu.MeterRechargeHistory) || appMenus.contains(Enums.AppMenu.ABCCodeMobileAppTransaction) ? View.VISIBLE : View.GONE);
            llUsage.setVisibility(appMenus.contains(Enums.AppMenu.AppIHDConnect) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the IHD tiles from the session's cached meter data and the active meter events. A "--"
     * value from the getters is shown as-is, while any other value is formatted; the account and
     * electrical blocks are each skipped when their part of the data is null.
     */
    private void setMeterData() {
        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.AccountInformation != null) {
            tvEstDaysLeft.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_days_left());
            if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--")) {
                tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
                tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
            } else {
                tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
            }
        }

        if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.ElectricalParameters != null) {
            if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--")) {
                // For example a load value is shown as its display-formatted number, then a space,
                // then the load unit from the meter data.
                tvInstLoad.setText(MessageFormat.format("{0} {1}", Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()), consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
            } else {
                tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
            }

            // V1 is always shown; V2 and V3 rows are hidden when their text contains "--", so only
            // phases with a value appear.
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

        // The alert count comes from the event id CSV of the meter's active events; a missing row
        // or an empty list shows 0 and hides the warning sign.
        MeterEventsTable meterEventsTable = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
        if (meterEventsTable != null) {
            List<Enums.Event> currentMeterEvents = Shared.getMeterEvent(meterEventsTable.getEventIdCsv());
            if (currentMeterEvents != null && currentMeterEvents.size() > 0) {
                ivAlertSign.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale.
                tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", currentMeterEvents.size()));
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
     * Redraws the screen from the session. It needs appUserDTO to be non-null, which onCreateView
     * and onResume check before calling it. Connection state text appears only for a known status
     * other than Active. The container is online_container for registered or secondary consumers
     * and container for offline ones, and stays 0 for anyone else. setMenu runs before the balance
     * branch, and the branch then depends on whether a connected device is stored for the
     * registration.
     */
    private void setupUI() {
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        if (consumerAppDTO != null) {
            if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            } else {
                tvConnectionState.setVisibility(View.GONE);
            }

            boolean isConnectedDeviceInfoExist = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
            lastAccountBalance = consumerAppDTO.lastAccountBalance;
            // A fresh helper is created on every redraw, so getMeterBalance always works with the
            // latest one.
            bluetoothCommunicationHelper = new BluetoothCommunicationHelper();

            int container = 0;
            if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer ||
                    BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                container = R.id.online_container;
                llConnectionName.setVisibility(View.VISIBLE);
                displaySupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                displayConnectionName();
            } else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                container = R.id.container;
                displayConnectionName();
                // The vertical menu hidden here for offline users is shown again below when a
                // connected device is stored.
                llVerticalMenu.setVisibility(View.GONE);
            }

            setMenu();

            if (isConnectedDeviceInfoExist) {
                rlConnectMeter.setVisibility(View.GONE);
                // displayAccountBalance also dismisses any progress message, for example the one
                // left open after a BLE reading.
                displayAccountBalance();
                displayLastRechargeDetails();
                setListeners(container);
                llVerticalMenu.setVisibility(View.VISIBLE);
            } else //no last mac ID found
            {
                tvCurrencyBalance.setVisibility(View.GONE);
                rlLastRecharge.setVisibility(View.GONE);
                rlConnectMeter.setVisibility(View.VISIBLE);
                btnConnectDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress message appears at once and the read starts 1000 ms later
                        // on the Handler of the thread handling the click; each tap schedules
                        // another read.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                getMeterBalance();
                            }
                        }, 1000);
                        Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));

                    }
                });
                setListeners(container);
            }
        }
    }

    /**
     * Throws a RuntimeException if the host context does not implement
     * OnFragmentInteractionListener, so a host without the interface fails at attach time.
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
     * Forwards a title to the host; does nothing once detached.
     */
    public void onButtonPressed(String fragmentTitle) {
        if (mListener != null) {
            mListener.onFragmentInteraction(fragmentTitle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into options-menu callbacks, although onCreateOptionsMenu adds no items of its own.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_consumer_connection_home,
                container, false);

        // Reports the home title to the host before any content is set up.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_home));
        }

        //Connection name and supply type
        llConnectionName = (LinearLayout) view.findViewById(R.id.ll_connection);
        tvConnectionName = (TextView) view.findViewById(R.id.tvConnectionName);
        ivSupplyType = (ImageView) view.findViewById(R.id.iv_supply_type);

        tvConnectionState = view.findViewById(R.id.tvConnectionState);
        tvCurrencyBalance = view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = view.findViewById(R.id.tvBalance);

        //IHD
        cvEstDaysLeft = view.findViewById(R.id.rl_account);
        cvEstCostPerHour = view.findViewById(R.id.rl_cost_info);
        tvEstDaysLeft = view.findViewById(R.id.tv_est_days_left);
        tvEstCostPerHour = view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerHour = view.findViewById(R.id.tv_cost_unit);
        //IHD.

        tvLastRechargeOn = view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = view.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = view.findViewById(R.id.rl_last_recharge);

        llVerticalMenu = view.findViewById(R.id.vertical_menu);

        rlConnectMeter = view.findViewById(R.id.rl_connect_meter);
        btnConnectDevice = view.findViewById(R.id.btn_connect_device);

        //IHD
        cvInstLoad = view.findViewById(R.id.rl_electric_info);
        tvInstLoad = view.findViewById(R.id.tv_inst_load);
        ivAlertSign = view.findViewById(R.id.iv_alert);
        tvMeterAlertCount = view.findViewById(R.id.tv_alert_count);
        cvMeterAlerts = view.findViewById(R.id.rl_alert_info);
        cvVoltageInfo = view.findViewById(R.id.rl_voltage);
        tvV1 = view.findViewById(R.id.v1_value);
        llV2 = view.findViewById(R.id.ll_v2);
        tvV2 = view.findViewById(R.id.v2_value);
        llV3 = view.findViewById(R.id.ll_v3);
        tvV3 = view.findViewById(R.id.v3_value);
        llEnterToken = view.findViewById(R.id.ll_enter_token);
        llHistory = view.findViewById(R.id.ll_history);
        llUsage = view.findViewById(R.id.ll_usage_history);


        // A null user means no session, so the user is sent to the consumer login activity, though
        // the inflated view is still returned.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        int target;
        if (appUserDTO != null) {
            List<Enums.AppMenu> appMenus = appUserDTO.getAppMenu();
            // getInt returns 0 when the key is absent, so no arguments and an explicit 0 both mean
            // a normal home screen.
            if (getArguments() == null || getArguments().getInt("current_task") == 0) {
                setupUI();
            } else {
                Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
                // Here every non-offline user gets online_container, which is broader than
                // setupUI, where only registered and secondary consumers do.
                if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer) {
                    target = R.id.container;
                } else {
                    target = R.id.online_container;
                }
                if (currentTask == Enums.CurrentTask.PushNotification) {
                    redirectToNotificationFragment(target);
                } else if (currentTask == Enums.CurrentTask.Offline) {
                    redirectToEnterTokenFragment(target);
                } else if (currentTask == Enums.CurrentTask.Online && appMenus != null && appMenus.contains(Enums.AppMenu.VendingOnMobileApp)) {
                    redirectToBuyTokenFragment(target);
                } else if (currentTask == Enums.CurrentTask.Alerts && appMenus != null && appMenus.contains(Enums.AppMenu.AppIHDConnect)) {
                    redirectToIHDFragment(target);
                } else {
                    setupUI();
                }
            }
        } else {
            //Log out
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps onButtonPressed and onCreateView from calling a
        // detached activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first display, so setupUI runs twice then, and runs again on
        // each return to this screen.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            setupUI();
        }
    }

    /**
     * Implemented by the host activity to receive the title of the screen being shown.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
