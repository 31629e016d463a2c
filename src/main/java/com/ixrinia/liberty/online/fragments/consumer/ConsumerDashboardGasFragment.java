/*
 * Lists the logged-in user's gas connections and handles taps on each row. A tap makes that
 * connection the default session and may open ConsumerHomeGasFragment, or it reads the meter over
 * Bluetooth. A read goes from readMeter through BLEInitializer and bleScanCallback to
 * Common.GetCommunicationHelper, and then to CommunicationHelper.ReadMeter. On success the
 * reading, balance and billing history are saved and the list is rebuilt. The fields
 * appRegistrationId and consumerAppDTO are set by markAsDefault and read later by the Bluetooth
 * callbacks, so the last connection marked default is the one a finished read is stored against.
 * When opened with a meter_no argument, the fragment resolves that meter's registration and marks
 * it default with a redirect.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerConnectionRecyclerViewAdapterGas;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerDashboardGasFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private AppUserDTO appUserDTO;
    private RelativeLayout gasEmptyLayout;
    private RecyclerView gasConnectionRecyclerView;

    /**
     * Zero means no registration is chosen. onCreateView sets it from meter_no, markAsDefault
     * overwrites it, and the read success handler uses it to update the balance.
     */
    private long appRegistrationId = 0;
    /**
     * Filled by markAsDefault and onCreateOptionsMenu; readMeter and the scan callback read the
     * meter number, request id, BLE key and protocol from it.
     */
    private ConsumerAppDTO consumerAppDTO;

    //region BLE Related variables
    private int success_counter = 0;
    /**
     * total_counter counts readMeter attempts and success_counter counts readings saved; both are
     * only logged. For example, after three attempts and two successes the log says 2 out of 3.
     */
    private int total_counter = 0;
    /**
     * Kept in a field so the cancel button in the scan progress dialog can stop the scan.
     */
    private BLEInitializer bleInitializer = null;
    //endregion

    public ConsumerDashboardGasFragment() {
    }

    /**
     * Marks the connection default without redirecting, then starts a read; readMeter calls
     * markAsDefault itself as well.
     */
    private void connectDevice(long appRegistrationId) {
        try {
            markAsDefault(appRegistrationId, false, Enums.CurrentTask.ConnectDevice);
            readMeter(appRegistrationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the stored user type for the registration, records it as the active app, then
     * clears and rebuilds the session so the chosen connection becomes the default. The status API
     * runs only when Shared.ConsumerCallCheckStatusApi says so, or when isStatusNotCheckedToday is
     * true, and only with network. With loadDashboard set, the redirect waits for the status
     * response on that path and happens at once otherwise.
     */
    private void markAsDefault(long appRegistrationId, boolean loadDashboard, Enums.CurrentTask currentTask) {
        this.appRegistrationId = appRegistrationId;
        long appUserType = AppController.GetDBConsumerModel(this.appRegistrationId).getAppUserType();
        Enums.AppUserType appUser = Enums.AppUserType.valueOf(appUserType);
        AppController.UpdateAppInfo(appUser, this.appRegistrationId);

        //This will make as default and refresh session
        BaseSessionActivity.clearLoggedInUserInfo(true);
        // Must follow clearLoggedInUserInfo, so the session is read from the refreshed user info
        // and not the old copy.
        this.consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId);
        boolean isStatusCallCompleted;
        if (this.consumerAppDTO.isStatusNotCheckedToday()) {
            isStatusCallCompleted = true;
        } else {
            isStatusCallCompleted = Shared.ConsumerCallCheckStatusApi(consumerAppDTO);
        }

        // With no network the status check is skipped entirely and the dashboard still loads from
        // local data.
        if (isStatusCallCompleted && Utils.isNetworkAvailable(getContext())) {
            APIClientWorker.checkAppStatusAtLaunch(getActivity(), this.consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, null, status -> {
                Shared.dismissProgressMessage(getContext());
                if (loadDashboard) {
                    redirectToHome(currentTask);
                }
                return null;
            });
        }else{
            if (loadDashboard) {
                redirectToHome(currentTask);
            }
        }


    }

    public static ConsumerDashboardGasFragment newInstance() {
        return new ConsumerDashboardGasFragment();
    }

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

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting in makes onCreateOptionsMenu run, which reloads consumerAppDTO from the default
        // session.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (appUserDTO == null) {
            appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        }

        // Without a session the user is sent to the login screen instead of keeping a null
        // consumerAppDTO.
        if (appUserDTO == null) {
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        } else {
            consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_gas, container, false);
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }

        // A meter_no argument means the dashboard should open that meter directly, so its
        // registration id is resolved here and used below.
        if (getArguments() != null && getArguments().getString("meter_no") != null) {
            if (appUserDTO == null) {
                Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
            } else {
                appRegistrationId = appUserDTO.getAppRegistrationIdByMeterNumber(getArguments().getString("meter_no"));
            }
        }

        gasEmptyLayout = view.findViewById(R.id.empty_layout_gas);
        gasConnectionRecyclerView = view.findViewById(R.id.connection_recycler_view_gas);
        gasConnectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list is built before any redirect, so it is already in place if the user comes back
        // to this screen.
        refreshRecyclerView();

        // Only a registration found for the meter number triggers the default switch, with a
        // redirect tagged PushNotification.
        if (appRegistrationId > 0) {
            markAsDefault(appRegistrationId, true, Enums.CurrentTask.PushNotification);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume makes the list show balances and connections changed while the
        // fragment was off screen.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            refreshRecyclerView();
        }
    }

    /**
     * Replaces the activity's online_container with the gas home screen. Only Offline, Online and
     * PushNotification are passed on as a current_task argument; Home and ConnectDevice open it
     * with no arguments. readMeter passes a null task but with loadDashboard false, so that null
     * never reaches this method.
     */
    private void redirectToHome(@NonNull Enums.CurrentTask currentTask) {
        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment fragmentToLoad = ConsumerHomeGasFragment.newInstance();

        if (currentTask == Enums.CurrentTask.Offline
                || currentTask == Enums.CurrentTask.Online
                || currentTask == Enums.CurrentTask.PushNotification) {
            Bundle bundle = new Bundle();
            bundle.putInt("current_task", currentTask.getValue());
            fragmentToLoad.setArguments(bundle);
        }

        transaction.replace(R.id.online_container, fragmentToLoad);
        transaction.commit();
    }

    /**
     * A new adapter and listener are built on every call, so a refresh always shows the current
     * session's gas connections.
     */
    private void refreshRecyclerView() {
        AppUserDTO currentAppUser = BaseSessionActivity.getLoggedInUserInfo();
        // With no gas connections the empty layout is shown. Without a session nothing changes.
        if (currentAppUser != null ) {
            List<ConsumerAppDTO> connectionList = currentAppUser.getFuelSpecificConsumers(ApiEnums.SupplyType.Gas);
            if (connectionList != null && connectionList.size() > 0) {
                gasEmptyLayout.setVisibility(View.GONE);
                gasConnectionRecyclerView.setVisibility(View.VISIBLE);

                ConsumerConnectionRecyclerViewAdapterGas adapter = new ConsumerConnectionRecyclerViewAdapterGas(
                        Objects.requireNonNull(this.getContext()), getActivity(), connectionList);
                adapter.setListener(new ConsumerConnectionRecyclerViewAdapterGas.ClickListener() {
                    @Override
                    public void onClickEvent(long appRegistrationId, Enums.CurrentTask currentTask) {
                        // Row taps and header taps both switch the default and redirect; only the
                        // task passed on differs.
                        ConsumerDashboardGasFragment.this.markAsDefault(appRegistrationId, true, currentTask);
                    }

                    @Override
                    public void onConnectDeviceButtonClick(long appRegistrationId) {
                        connectDevice(appRegistrationId);
                    }

                    @Override
                    public void onConnectionHeaderClick(long appRegistrationId) {
                        markAsDefault(appRegistrationId, true, Enums.CurrentTask.Home);
                    }

                    @Override
                    public void onGetBalanceButtonClick(long appRegistrationId) {
                        // Enforces a wait between reads: with no stored reading, or when
                        // Common.getNextReadingTime returns null, the meter is read at once.
                        // Otherwise the pair gives the next allowed time and a string resource for
                        // the message prefix, so the message reads prefix + time + hours text, for
                        // example prefix + 14:05:00 + the text_hours string.
                        try {
                            FavSessionResponse response = AppController.GetLastMeterReading(appRegistrationId);
                            if (response != null) {
                                Pair<Date, Integer> nextReadingTimePair = Common.getNextReadingTime(response.LastUpdatedOn, appRegistrationId);
                                if (nextReadingTimePair == null) {
                                    readMeter(appRegistrationId);
                                } else {
                                    String message = getString(nextReadingTimePair.second) + new SimpleDateFormat("HH:mm:ss").format(nextReadingTimePair.first) + getString(R.string.text_hours);
                                    Shared.showAlertDialog(getContext(), message);
                                }
                            } else {
                                readMeter(appRegistrationId);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                gasConnectionRecyclerView.setAdapter(adapter);
            } else {
                gasEmptyLayout.setVisibility(View.VISIBLE);
                gasConnectionRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    private void readMeter(long appRegistrationId) {
        try {
            // The attempt is counted before anything can fail, so failed scans still appear in the
            // total.
            total_counter++;

            // Refreshes consumerAppDTO to this registration before its meter number and supply
            // type are read below.
            markAsDefault(appRegistrationId, false, null);

            Timber.tag("BLE").i("appRegistrationId: " + appRegistrationId + ", meterNo: " + this.consumerAppDTO.meterNo + ", Attempts: " + total_counter);
            // The scan looks for the meter's number with IHD advertising; found devices and
            // messages come back through bleScanCallback.
            bleInitializer = new BLEInitializer(AdvertisingType.IHD, this.consumerAppDTO.meterNo, getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(this.consumerAppDTO.supplyType));
            bleInitializer.init();

        } catch (Exception ex) {
            ex.printStackTrace();
            Shared.showAlertDialog(getContext(), ex.getMessage());
        }
    }

    //region BLE LOAD BLE
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean cancellable, boolean showProgress) {
            // Empty messages are ignored. Cancellable messages open a progress dialog whose cancel
            // action stops the scan; the cancel label is set only when showProgress is true. Other
            // messages show as a plain alert.
            if (!Shared.isNullOrEmpty(message)) {
                if (cancellable) {
                    String cancelButtonName = null;
                    if (showProgress) {
                        cancelButtonName = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(), message, null, cancelButtonName, false, null, new Runnable() {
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
        public void OnResponseReceived(Object obj) {
            try {
                // The scan result carries the found device and whether it is an IHD, which are
                // needed to open the communication helper.
                BLEScanResponse bleResponse = (BLEScanResponse) obj;
                ICommunicationCallback callback = new ICommunicationCallback() {
                    @Override
                    public void log(String message) {
                        Shared.showProgressMessage(getContext(), message);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        try {
                            FavSessionResponse response = (FavSessionResponse) data;
                            if (response != null) {
                                // The reading is stored before the balance and history, which are
                                // derived from the same response.
                                AppController.InsertGasMeterReading(response);

                                if (response.currentSnapshot != null) {
                                    // toPlainString keeps the stored text free of exponent form;
                                    // for a double balance of 1.0E7 it yields 10000000, not
                                    // 1.0E+7.
                                    String fBalance = BigDecimal.valueOf(response.currentSnapshot.meterBalance).toPlainString();
                                    // The balance goes to the registration held in the field, that
                                    // is, the last one marked default.
                                    AppController.UpdateConsumerAccountBalance(appRegistrationId, fBalance, Utils.getCurrentDate());
                                }
                            }

                            if (response != null && response.historicalSnapshots != null && response.deviceInformation != null) {
                                // History is stored only when both snapshots and device
                                // information are present, and it is keyed by the active
                                // registration from AppController.
                                AppController.InsertGasMeterBillingHistory(Arrays.asList(response.historicalSnapshots), response.deviceInformation.deviceSerialNumber, AppController.GetActiveAppRegistrationID());
                            }
                            Gson gson = new Gson();
                            Timber.tag("TCP").i("With JSON parsing%s", gson.toJson(data));
                            // When data is null this throws, and the catch below shows the
                            // exception message as an alert.
                            Timber.tag("TCP").i(Objects.requireNonNull(data).toString());

                            success_counter++;
                            Timber.tag("TCP").i("Reading Success counter: " + success_counter + " out of: " + total_counter);
                            Shared.dismissProgressMessage(getContext());

                            // Rebuilding the list makes the new balance visible in the connection
                            // rows.
                            refreshRecyclerView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Shared.showAlertDialog(getContext(), e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Enums.CommunicationErrorCodes code, String message) {
                        Shared.showAlertDialog(getContext(), message);
                    }
                };

                IResponseCallback responseCallback = new IResponseCallback() {
                    @Override
                    public void OnResponseReceived(Object obj) {
                        // The helper arrives asynchronously; a null one ends the read with a
                        // helper error alert instead of trying to read.
                        if (obj != null) {
                            CommunicationHelper helper = (CommunicationHelper) obj;
                            helper.ReadMeter(DLMSReadType.All, callback);
                        } else {
                            Shared.showAlertDialog(getContext(), getString(R.string.helper_error));
                        }
                    }

                    @Override
                    public void OnNotify(String message, boolean showLoading, boolean isCancel) {
                        // Loading messages show as a progress dialog with the given cancel flag;
                        // all others show as an alert.
                        if (showLoading)
                            Shared.showProgressMessage(getContext(), message, isCancel);
                        else
                            Shared.showAlertDialog(getContext(), message);
                    }
                };

                // The helper is opened with the request id, encrypted BLE key and protocol of the
                // session marked default in readMeter.
                Common.GetCommunicationHelper(bleResponse.device, getContext(),
                        consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol,
                        0, getActivity(), responseCallback, bleResponse.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while setting up the helper shows a generic retry message, not the
                // exception text.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

}
