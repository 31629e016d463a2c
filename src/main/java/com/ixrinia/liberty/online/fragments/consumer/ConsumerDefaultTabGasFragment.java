/*
 * Shows the default gas tab for the logged-in consumer: the account balance with low-credit
 * colouring, the last successful recharge, the connection state and service point, and figures
 * from the last stored meter reading (days left, cost per day, valve status, device program name).
 * onCreate caches the session user and default consumer, then onCreateView binds the views, wires
 * the recharge button and calls setMenu and UpdateUI, so the values are read once each time the
 * view is built. UpdateUI runs displayAccountBalance first because that method reloads appUserDTO
 * and consumerAppDTO, which every later step reads. The recharge button swaps this fragment for
 * the token-entry fragment, and the host context must implement the listener interface or
 * attaching throws.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ConsumerDefaultTabGasFragment extends Fragment {

    private Button btnRecharge;
    private TextView tvConnectionState, tvBalance, tvCurrencyBalance, tvKNumber, tvLastRechargeOn, tvLastRechargeAmount
            , tvCurrencyLastRecharge, tvLastUpdatedOn, tvCaptionKNumber, tvEstDaysLeft, tvEstCostPerDay, tvCurrencyCostPerDay;
    private RelativeLayout rlLastRecharge, rlValveStatus;
    private OnFragmentInteractionListener mListener;
    private AppUserDTO appUserDTO;
    private ConsumerAppDTO consumerAppDTO;
    private FavSessionResponse lastMeterReading;
    private TextView tvValveStatus;
    private TextView tvFirmwareVersion;
    /**
     * Shared by every tap on the valve-status row: the time of the previous tap and the count of
     * taps that followed their predecessor within a second.
     */
    private Date lastClickTime = new Date();
    private int clickCounter = 0;

    public ConsumerDefaultTabGasFragment() {
        // Required empty public constructor
    }

    /**
     * Fills every data-driven view from the session and the stored meter reading. Any exception is
     * caught and printed, so a failure part way through leaves the remaining views as the layout
     * inflated them.
     */
    private void UpdateUI() {
        try {
            displayAccountBalance();
            displayLastRechargeDetails();

            // Both the timestamp and the supplier format are needed; otherwise tvLastUpdatedOn
            // keeps its layout text. The fixed pattern and the supplier format are both handed to
            // DateUtil to build the relative text.
            if (consumerAppDTO.lastAccountBalanceUpdatedOn != null && consumerAppDTO.supplierDateTimeFormat != null) {
                final String relativeTimeSpanString = DateUtil.getRelativeTimeSpanString(consumerAppDTO.lastAccountBalanceUpdatedOn, "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat);
                tvLastUpdatedOn.setText(relativeTimeSpanString);
            }


            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
            }

            // A null status or Active hides the banner; any other status shows its localized
            // description.
            if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active) {
                tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
                tvConnectionState.setVisibility(View.VISIBLE);
            } else {
                tvConnectionState.setVisibility(View.GONE);
            }
            tvKNumber.setText(consumerAppDTO.servicePointNumber);

            lastMeterReading = AppController.GetLastMeterReading(AppController.GetActiveAppRegistrationID());
            if (lastMeterReading != null && lastMeterReading.currentSnapshot != null) {
                // The snapshot reports a missing value as the literal "No data" (compared ignoring
                // case), which is swapped for the localized string; any other text is shown as is.
                if (lastMeterReading.currentSnapshot.GetDaysLeftForDisplay().equalsIgnoreCase("No data"))
                    tvEstDaysLeft.setText(R.string.no_data);
                else
                    tvEstDaysLeft.setText(lastMeterReading.currentSnapshot.GetDaysLeftForDisplay());

                // When the cost is "No data" neither the cost nor its currency label is touched,
                // so both keep whatever the layout gives them.
                if (!lastMeterReading.currentSnapshot.GetAverageCostPerDay().equalsIgnoreCase("No data")) {
                    tvCurrencyCostPerDay.setVisibility(View.VISIBLE);
                    tvCurrencyCostPerDay.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
                    tvEstCostPerDay.setText(lastMeterReading.currentSnapshot.GetAverageCostPerDay());
                }

                CommonEnum.ValveStatus vs = lastMeterReading.currentSnapshot.GetValveStatus();
                // Only Fault and Leak turn the text red; the colour is never set back, which holds
                // only because views are rebuilt with each onCreateView.
                if (vs == CommonEnum.ValveStatus.Fault || vs == CommonEnum.ValveStatus.Leak) {
                    tvValveStatus.setTextColor(Color.parseColor("#D10429"));
                }
                tvValveStatus.setText(vs.toString());

                //noinspection ConstantConditions
                rlValveStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Seconds come from integer division of milliseconds, so a gap of 999 ms
                        // counts as 0 and extends the run, while 1000 ms counts as 1 and resets
                        // it. The first tap usually comes long after lastClickTime was set at
                        // creation and resets the counter to 0; 24 further quick taps bring it to
                        // 24. Every later quick tap shows the dialog again, because the counter
                        // stays at or above 24.
                        Date newTime = new Date();

                        long differenceInSec = (newTime.getTime() - lastClickTime.getTime()) / 1000L;
                        if (differenceInSec < 1) {
                            clickCounter++;
                        } else {
                            clickCounter = 0;
                        }

                        lastClickTime = new Date();

                        // lastMeterReading is the field, read at tap time, so it reflects the most
                        // recent UpdateUI rather than the reading present when the listener was
                        // set.
                        if (clickCounter >= 24 && lastMeterReading != null) {
                            String message = "";

                            message += "Diagnostic information:\n\n";
                            message += "Battery left: " + lastMeterReading.currentSnapshot.estimatedRemainingBatteryDays;
                            message += "\nMagnetTamper: " + lastMeterReading.currentSnapshot.IsMagnetTamper();
                            message += "\nMeterTilt: " + lastMeterReading.currentSnapshot.IsMeterTilt();
                            message += "\nOverloaded: " + lastMeterReading.currentSnapshot.IsOverloaded();

                            message += "\nFrontCoverOpen: " + lastMeterReading.currentSnapshot.IsFrontCoverOpen();
                            message += "\nBatteryStatus: " + lastMeterReading.currentSnapshot.GetBatteryStatus();
                            message += "\nValveStatus: " + lastMeterReading.currentSnapshot.GetValveStatusWithoutLeak();
                            message += "\nIsValveLeak: " + lastMeterReading.currentSnapshot.IsValveLeak();

                            // A clock status of 0 is shown as Healthy and any other value as
                            // Invalid.
                            message += "\nClockStatus: " + (lastMeterReading.currentSnapshot.GetClockStatus() == 0 ? "Healthy" : "Invalid");

                            Shared.showAlertDialog(getContext(), message);
                        }
                    }
                });

                tvFirmwareVersion.setText(lastMeterReading.deviceInformation.deviceProgramName);
            } else {
                // Without a snapshot only the cost currency is hidden. Days left, valve status,
                // firmware text and the diagnostic tap listener are all left unset.
                tvCurrencyCostPerDay.setVisibility(View.GONE);
            }

            Shared.dismissProgressMessage(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the session user and its default consumer on every call, overwriting the fields set
     * in onCreate; a null user throws into UpdateUI's catch. The balance is shown only when it is
     * non-null, non-empty and free of "--". It is then parsed with Double.valueOf for the
     * low-credit test, so non-numeric text throws after tvBalance has already been filled.
     */
    private void displayAccountBalance() {
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        String lastAccountBalance = consumerAppDTO.lastAccountBalance;
        Double lowCreditThreshold = Shared.GetConsumerLowCreditThresholdAmount(consumerAppDTO.appRegistrationId);

        if (lastAccountBalance != null && !lastAccountBalance.isEmpty() && !lastAccountBalance.contains("--")) {
            tvCurrencyBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(Utils.getValueForDisplay(lastAccountBalance));

            // Low credit paints both the amount and its currency red; otherwise the colours are
            // left as inflated.
            if (Shared.IsLowCredit(lowCreditThreshold, Double.valueOf(lastAccountBalance)
                    , consumerAppDTO.getVendCurrencyMode(), consumerAppDTO.currencyMultiplier)) {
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
     * Reads consumerAppDTO as refreshed by displayAccountBalance, so it must run after it. With no
     * successful recharge logged, rlLastRecharge keeps its layout visibility.
     */
    private void displayLastRechargeDetails() {
        ConsumerLastRechargeDTO lastRecharge = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
        if (lastRecharge != null) {
            rlLastRecharge.setVisibility(View.VISIBLE);
            tvLastRechargeOn.setText(Utils.formatDateTime(lastRecharge.SentOn, consumerAppDTO.supplierDateTimeFormat));
            tvLastRechargeAmount.setText(Utils.getValueForDisplay(lastRecharge.Amount));
            tvCurrencyLastRecharge.setText(lastRecharge.Currency);
            tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
        }
    }

    public static ConsumerDefaultTabGasFragment newInstance() {
        ConsumerDefaultTabGasFragment fragment = new ConsumerDefaultTabGasFragment();
        return fragment;
    }

    /**
     * Replaces whatever occupies online_container with a token-entry fragment whose arguments
     * carry current_task set to the Offline value. No back-stack entry is added. requireNonNull
     * throws if the fragment has no activity.
     */
    private void redirectToRecharge() {
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).
                getSupportFragmentManager().
                beginTransaction();

        Fragment f = ConsumerEnterTokenFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("current_task", Enums.CurrentTask.Offline.getValue());
        f.setArguments(bundle);

        transaction.replace(R.id.online_container, f);
        transaction.commit();
    }

    /**
     * Shows the recharge button only when the menu holds OfflineRecharge or VendingOnMobileApp. A
     * null or empty menu leaves its layout visibility unchanged. A null appUserDTO throws here,
     * and onCreateView's catch then skips UpdateUI as well.
     */
    private void setMenu() {
        List<Enums.AppMenu> menu = appUserDTO.getAppMenu();
        if (menu != null && menu.size() > 0) {
            btnRecharge.setVisibility(menu.contains(Enums.AppMenu.OfflineRecharge) || menu.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other context makes attaching fail
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards the action to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(String action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // With no logged-in user, consumerAppDTO stays null until displayAccountBalance reloads
        // it.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_default_tab_gas, container, false);

        btnRecharge = (Button) view.findViewById(R.id.btn_recharge);
        tvConnectionState = (TextView) view.findViewById(R.id.tvConnectionState);
        tvCaptionKNumber = (TextView) view.findViewById(R.id.tvCaptionServicePointNo);
        tvKNumber = (TextView) view.findViewById(R.id.tvServicePointNo);
        tvCurrencyBalance = (TextView) view.findViewById(R.id.tvCurrencySymbol);
        tvBalance = (TextView) view.findViewById(R.id.tvBalance);
        tvLastRechargeOn = (TextView) view.findViewById(R.id.tvLastRechargeDate);
        tvLastRechargeAmount = (TextView) view.findViewById(R.id.tvLastRechargeAmount);
        tvCurrencyLastRecharge = (TextView) view.findViewById(R.id.tvLastRechargeCurrency);
        rlLastRecharge = (RelativeLayout) view.findViewById(R.id.rl_last_recharge);
        tvLastUpdatedOn = (TextView) view.findViewById(R.id.tvLastUpdatedOn);

        tvEstDaysLeft = (TextView) view.findViewById(R.id.tv_est_days_left);
        tvEstCostPerDay = (TextView) view.findViewById(R.id.tv_cost);
        tvCurrencyCostPerDay = (TextView) view.findViewById(R.id.tv_cost_unit);
        rlValveStatus = (RelativeLayout) view.findViewById(R.id.rl_valve_status);
        tvValveStatus = (TextView) view.findViewById(R.id.tv_valve_status);
        tvFirmwareVersion = (TextView) view.findViewById(R.id.tv_fw_version);

        //noinspection ConstantConditions
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToRecharge();
            }
        });

        // setMenu runs before UpdateUI. An exception from either is caught so that the inflated
        // view is still returned.
        try {
            setMenu();
            UpdateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the hosting context to receive action strings from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String action);
    }
}
