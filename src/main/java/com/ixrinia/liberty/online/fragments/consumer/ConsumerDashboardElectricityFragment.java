/*
 * Lists the logged-in user's electricity connections and lets the user open one, connect to its
 * meter or read its balance. Every action first makes the chosen registration the default session
 * through markAsDefault. That method reloads the session, may run the launch status check, and can
 * then replace the screen in online_container with the home fragment. A balance read goes one of
 * two ways: over classic Bluetooth to the last connected device address, or through a BLE scan
 * whose callbacks build a communication helper, run a full DLMS read, save the IHD data and
 * refresh the list. consumerAppDTO is shared state: markAsDefault and onCreateOptionsMenu set it,
 * and the BLE scan and read callbacks read its meter number, keys and ids from it.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerConnectionRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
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
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach throws
 * otherwise.
 */
public class ConsumerDashboardElectricityFragment extends Fragment {

    private RecyclerView connectionRecyclerView;
    /**
     * Session of the registration most recently made default. It stays null until
     * onCreateOptionsMenu or markAsDefault sets it, and the BLE paths dereference it.
     */
    private ConsumerAppDTO consumerAppDTO;
    /**
     * Zero means no registration to open. Only the meter_no argument sets it, and onCreateView
     * opens the registration when it is above zero.
     */
    private long appRegistrationId = 0L;
    private RelativeLayout emptyLayout;
    private AppUserDTO appUserDTO;
    /**
     * Kept so the scan progress dialog's cancel action can stop scanning. Null until the first BLE
     * balance read.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Every call through it checks for
     * null first.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ConsumerDashboardElectricityFragment() {
    }

    /**
     * @return A new instance of fragment ConsumerDashboardElectricityFragment.
     */
    public static ConsumerDashboardElectricityFragment newInstance() {
        // No arguments are set here, so a caller that wants the meter_no behaviour must call
        // setArguments itself.
        ConsumerDashboardElectricityFragment fragment = new ConsumerDashboardElectricityFragment();
        return fragment;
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
        // Needed so that onCreateOptionsMenu is called, which is where the default consumer
        // session is loaded.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // Reuses the user loaded in onCreateView when there is one, and queries the session only
        // when there is not.
        if (appUserDTO == null) {
            appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        }

        if (appUserDTO == null) {
            // With no logged-in user this opens the consumer login screen, and consumerAppDTO
            // keeps its previous value.
            Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
        } else {
            // The default session becomes the consumerAppDTO used by the BLE balance path until
            // markAsDefault replaces it.
            this.consumerAppDTO = appUserDTO.getDefaultConsumerSession();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_electricity, container, false);
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }

        // When opened with a "meter_no" argument, for example from a push notification, the
        // matching registration is opened directly. With no logged-in user the argument is ignored.
        if (getArguments() != null) {
            if (getArguments().getString("meter_no") != null && appUserDTO != null) {
                this.appRegistrationId = appUserDTO.getAppRegistrationIdByMeterNumber(getArguments().getString("meter_no"));
            }
        }
        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        connectionRecyclerView = (RecyclerView) view.findViewById(R.id.connection_recycler_view);
        connectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must come after both view lookups, since refreshRecyclerView writes to emptyLayout and
        // connectionRecyclerView.
        refreshRecyclerView();

        Shared.checkBeaconService(getContext());

        if (this.appRegistrationId > 0) {
            // With redirect set to true, markAsDefault replaces this fragment with the home
            // fragment and passes the PushNotification task on as current_task.
            this.markAsDefault(this.appRegistrationId, true, Enums.CurrentTask.PushNotification);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Prevents title callbacks into an activity this fragment has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives the screen title, for example title_my_connections when the view is created.
         */
        void onFragmentInteraction(String title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is re-read on every resume so the list matches the current session. With no
        // user the list keeps what it last showed.
        appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            refreshRecyclerView();
        }
    }

    /**
     * Builds a new adapter on each call from a freshly fetched user. The local appUserDTO hides
     * the field, so the field is not updated here. With no user the views are left as they are,
     * and a null or empty consumer list shows emptyLayout instead of the list.
     */
    private void refreshRecyclerView() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            List<ConsumerAppDTO> consumersList = appUserDTO.getFuelSpecificConsumers(ApiEnums.SupplyType.Electricity);
            if (consumersList != null && consumersList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                connectionRecyclerView.setVisibility(View.VISIBLE);
                // requireNonNull throws if the fragment has no context, for instance when a later
                // read callback calls this method after the fragment has been detached.
                ConsumerConnectionRecyclerViewAdapter consumerConnectionRecyclerViewAdapter = new ConsumerConnectionRecyclerViewAdapter(Objects.requireNonNull(this.getContext()), this.getActivity(), consumersList, false);
                // Item and header clicks make the registration default and open home, with the
                // adapter's task or Home. The connect and balance buttons make it default without
                // leaving this screen.
                consumerConnectionRecyclerViewAdapter.setListener(new ConsumerConnectionRecyclerViewAdapter.ClickListener() {
                    @Override
                    public void onClickEvent(long appRegistrationId, Enums.CurrentTask currentTask) {
                        markAsDefault(appRegistrationId, true, currentTask);
                    }

                    @Override
                    public void onConnectDeviceButtonClick(long appRegistrationId) {
                        connectDevice(appRegistrationId);
                    }

                    @Override
                    public void onGetBalanceButtonClick(long appRegistrationId) {
                        getMeterBalance(appRegistrationId);
                    }

                    @Override
                    public void onConnectionHeaderClick(long appRegistrationId) {
                        markAsDefault(appRegistrationId, true, Enums.CurrentTask.Home);
                    }
                });
                connectionRecyclerView.setAdapter(consumerConnectionRecyclerViewAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                connectionRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Connect device
     */
    private void connectDevice(long appRegistrationId) {
        // Any exception, including ones from markAsDefault's lookups, is printed and swallowed.
        // Communication types other than Bluetooth and BLE do nothing after the default is set.
        try {
            markAsDefault(appRegistrationId, false, Enums.CurrentTask.ConnectDevice);
            switch (AppController.GetCommunicationType(appRegistrationId)) {
                case Bluetooth:
                    // The Bluetooth path needs a stored, non-empty device address from an earlier
                    // connection. Without one the connect-device prompt is shown instead.
                    MeterConnectionInfoTable meterConnectionInfo = AppController.GetLastConnectedMeterInformation(appRegistrationId);
                    if (meterConnectionInfo != null && meterConnectionInfo.getDeviceMacID() != null && !meterConnectionInfo.getDeviceMacID().isEmpty()) {
                        BluetoothCommunicationHelper communicationHelper = new BluetoothCommunicationHelper();
                        // A non-cancelable progress dialog with the balance message is handed to
                        // the helper before the connection starts.
                        communicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        communicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        communicationHelper.mProgressDlg.setCancelable(false);
                        // Requests the GetAccountBalance task type. No completion callback is
                        // passed, so unlike getMeterBalance the list is not refreshed afterwards.
                        communicationHelper.makeConnection(null, null, meterConnectionInfo.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
                    } else {
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                    break;
                case BLE:
                    // A BLE connection request runs the same scan-and-read flow as a balance
                    // request.
                    getMeterBalance(appRegistrationId);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch meter balance
     */
    private void getMeterBalance(long appRegistrationId) {
        try {
            // No task is passed and there is no redirect. consumerAppDTO is still replaced
            // synchronously inside markAsDefault, before any status call, so the BLE branch below
            // already sees the chosen registration.
            markAsDefault(appRegistrationId, false, null);
            switch (AppController.GetCommunicationType(appRegistrationId)) {
                case Bluetooth:
                    MeterConnectionInfoTable meterConnectionInfo = AppController.GetLastConnectedMeterInformation(appRegistrationId);
                    if (meterConnectionInfo != null && meterConnectionInfo.getDeviceMacID() != null && !meterConnectionInfo.getDeviceMacID().isEmpty()) {
                        BluetoothCommunicationHelper communicationHelper = new BluetoothCommunicationHelper();
                        communicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        communicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
                        communicationHelper.mProgressDlg.setCancelable(false);
                        // When the balance token response arrives, the callback reloads the list
                        // so the new balance shows.
                        communicationHelper.makeConnection(null, null, meterConnectionInfo.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance), new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
                            @Override
                            public Void execute(FreedomTokenResponseCallback t) {
                                refreshRecyclerView();
                                return null;
                            }
                        }, true, true);
                    } else {
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
                    }
                    break;
                case BLE:
                    // Scans for IHD advertisements tied to the session's meter number and sends
                    // results to bleScanCallback. valueOf throws for an unknown supply type name,
                    // and the catch below absorbs that.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                    // Nothing is scanned until init is called on the new initializer.
                    bleInitializer.init();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BLE Scan Callback
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isCancelable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // A cancel label is passed only when the scan allows cancelling; otherwise
                    // null is passed.
                    final String strCancel = (isCancelable) ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, strCancel, false, null, new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling both closes the dialog and force-stops the scan, so no
                            // later scan result starts a read.
                            Shared.dismissProgressMessage(getContext());

                            // Stop ble scanning
                            if (bleInitializer != null)
                                bleInitializer.forceStopScan();
                        }
                    }, false);
                } else
                    Shared.showAlertDialog(getContext(), message);
            }
        }

        @Override
        public void OnResponseReceived(Object responseObject) {
            try {
                // The response is cast to BLEScanResponse. The session's request id, encrypted BLE
                // key and protocol are used to build a helper for the found device. A failed cast
                // or any other exception shows the error_try_again alert.
                BLEScanResponse bleScanResponse = (BLEScanResponse) responseObject;
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0, getActivity(),
                        new IResponseCallback() {
                            @Override
                            public void OnNotify(String message, boolean isProgress, boolean isCancelable) {
                                if (!Shared.isNullOrEmpty(message)) {
                                    if (isProgress)
                                        Shared.showProgressMessage(getContext(), message, isCancelable);
                                    else
                                        Shared.showAlertDialog(getContext(), message);
                                }
                            }

                            @Override
                            public void OnResponseReceived(Object responseObject) {
                                // A null helper is ignored, so no read starts.
                                if (responseObject != null) {
                                    CommunicationHelper communicationHelper = (CommunicationHelper) responseObject;
                                    readMeter(communicationHelper);
                                }
                            }
                        }, bleScanResponse.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Read meter
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        // Reads every DLMS item. Each log line is written to Timber at verbose level and also
        // shown as the progress text.
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    IHDMasterMeterData ihdMasterMeterData = (IHDMasterMeterData) data;
                    // The data is saved before its reading status is checked, so a failed reading
                    // is stored too, under the session's registration id, user type and meter
                    // number.
                    Shared.saveIHDData(ihdMasterMeterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0L, consumerAppDTO.meterNo);

                    Shared.dismissProgressMessage(getContext());

                    final Runnable okRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Runs the list refresh on the UI thread because it replaces views.
                            // requireNonNull throws if the fragment is no longer attached when OK
                            // is pressed.
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshRecyclerView();
                                }
                            });
                        }
                    };

                    // Success and PartiallyRead both sync the reading to the server and refresh
                    // the list after OK. Failure shows an error without syncing or refreshing, and
                    // any other status shows nothing.
                    if (ihdMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.Success) {
                        Shared.syncConsumerABCReadingToServer(consumerAppDTO.appRegistrationId, getActivity());
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success), okRunnable);
                    } else if (ihdMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead) {
                        Shared.syncConsumerABCReadingToServer(consumerAppDTO.appRegistrationId, getActivity());
                        Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success), okRunnable);
                    } else if (ihdMasterMeterData.ReadingStatus == Enums.IHDReadingStatus.Failure) {
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                // The shown text is built from both the error code and the helper's message.
                String errorMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), errorMessage);
            }
        });
    }

    /**
     * Updates the app info to the chosen registration, then clears and reloads the cached user so
     * that consumerAppDTO comes from the rebuilt session. It then either runs the launch status
     * check asynchronously or finishes at once. Either way the progress message is dismissed and,
     * if requested, home is opened.
     */
    private void markAsDefault(long appRegistrationId, boolean isRedirectToHome, Enums.CurrentTask currentTask) {
        Shared.showProgressMessage(getActivity(), getString(R.string.progress_processing));
        // Exceptions from these lookups propagate to the caller. connectDevice and getMeterBalance
        // catch them, while onCreateView and the list click handlers do not.
        Enums.AppUserType appUserType = Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(appRegistrationId).getAppUserType());
        AppController.UpdateAppInfo(appUserType, appRegistrationId);
        BaseSessionActivity.clearLoggedInUserInfo(true);
        this.consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegistrationId);

        // Not checked today: status stays true and the launch status check runs. Checked today:
        // it runs again only when ConsumerCallCheckStatusApi says a call is due (as in the gas screen).
        boolean status = true;
        if (!consumerAppDTO.isStatusNotCheckedToday()) {
            status = Shared.ConsumerCallCheckStatusApi(consumerAppDTO);
        }

        // The status check needs both a due status and an available network. Offline, the code
        // goes straight to the synchronous branch.
        if (status && Utils.isNetworkAvailable(getContext())) {
            APIClientWorker.checkAppStatusAtLaunch(getActivity(), consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, null, new IAnonymousCallback<Void, AppStatusCallback>() {
                @Override
                public Void execute(AppStatusCallback result) {
                    Shared.dismissProgressMessage(getContext());
                    // Here the redirect waits for the status callback, so home opens only after
                    // the check completes.
                    if (isRedirectToHome) {
                        redirectToHome(currentTask);
                    }
                    return null;
                }
            });
        } else {
            Shared.dismissProgressMessage(getContext());
            if (isRedirectToHome) {
                redirectToHome(currentTask);
            }
        }
    }

    /**
     * Redirect to Home page
     */
    private void redirectToHome(Enums.CurrentTask task) {
        // The container content is replaced without adding to the back stack, and commit schedules
        // the transaction rather than running it immediately.
        FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        ConsumerHomeElectricityFragment consumerHomeElectricityFragment = ConsumerHomeElectricityFragment.newInstance();
        // Only Offline, Online, Alerts and PushNotification are forwarded. Home, ConnectDevice and
        // null open the home fragment with no arguments.
        if (task == Enums.CurrentTask.Offline || task == Enums.CurrentTask.Online || task == Enums.CurrentTask.Alerts || task == Enums.CurrentTask.PushNotification) {
            Bundle bundle = new Bundle();
            // The task is stored under current_task as its getValue integer, not as its ordinal.
            bundle.putInt("current_task", task.getValue());
            consumerHomeElectricityFragment.setArguments(bundle);
        }
        ft.replace(R.id.online_container, consumerHomeElectricityFragment);
        ft.commit();
    }
}
