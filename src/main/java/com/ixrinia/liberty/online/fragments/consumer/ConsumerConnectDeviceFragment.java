/*
 * Finds a meter or in-home display over classic Bluetooth discovery or a BLE scan, lists found
 * devices, connects to the one the user picks, checks its serial number and starts a reading
 * before moving to the home screen. Every scan goes through initiateDeviceScan, which routes by
 * user type and communication type. On the classic path discoverDevicesReceiver fills
 * availableDeviceList, Connect pairs or opens an RFCOMM socket, and two posted runnables verify
 * the serial and choose the read. On the BLE path OnDeviceDiscovered, readDeviceResponse and
 * meterCrcCallback fill the same list and mBleDeviceMap, and bleScanCallback hands a
 * CommunicationHelper to readMeter.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerScanDeviceListRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.BLEScanResponseCallback;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.FileOperation;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.IBleDeviceHandler;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.ixrinia.liberty.online.communication.ble.scanner.BleProvider;
import com.ixrinia.liberty.online.communication.ble.scanner.BleProviderLegacy;
import com.ixrinia.liberty.online.communication.ble.scanner.BleScanner;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Implements IBleDeviceHandler so the BLE scanner or legacy provider built in assignBleProvider
 * can report each advertisement through OnDeviceDiscovered.
 */
public class ConsumerConnectDeviceFragment extends Fragment implements IBleDeviceHandler {
    /**
     * Key under which readWriteOperation stores the message of a failed RFCOMM connect.
     */
    private static final String STORE_LOG = "Store Log";
    /**
     * Set in onCreate and again when a classic scan starts; getInstance returns it, so it stays
     * null until the first instance reaches onCreate.
     */
    private static ConsumerConnectDeviceFragment consumerConnectDeviceFragment;
    /**
     * Static, so one handler is shared by every instance; it runs the classic connect follow-ups
     * and the 65 second BLE stop timer.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Backing list of the device adapter; both scan paths add to it and initiateDeviceScan clears
     * it before each new scan.
     */
    private ArrayList<BluetoothDevice> availableDeviceList;
    private RecyclerView deviceListRv;
    private OnFragmentInteractionListener mListener;
    private ConsumerScanDeviceListRecyclerViewAdapter consumerScanDeviceListRecyclerViewAdapter;
    /**
     * Holds the classic path's progress dialog and the meter serial number read after connecting,
     * next to the static adapter, device and socket fields of BluetoothCommunicationHelper.
     */
    private BluetoothCommunicationHelper common;
    private ConsumerInfoTable consumerInfoTable;
    private AppUserDTO mAppUserDTO;
    private FileOperation readWriteOperation;
    private Enums.AppUserType mAppUserType;
    private long mAppRegistrationId;
    /**
     * Session of the default consumer; loaded for BLE scans in initiateDeviceScan, in
     * startAdvertise, and lazily on the classic connect thread, because the offline and installer
     * routes never load it up front.
     */
    private ConsumerAppDTO consumerSession;
    /**
     * Chooses what the Connect button does: true looks the device up in mBleDeviceMap, false takes
     * the classic device at the tapped position.
     */
    private boolean mIsBle = false;
    /**
     * True only between StartScan and stopScan, so the provider is stopped at most once per scan
     * even when the timer and a match both call stopScan.
     */
    private boolean mScanning = false;
    private BleProvider mBleProvider = null;
    private BleAdvertiser mBleAdvertiser = null;
    /**
     * Addresses already passed to scan-response parsing in this scan, so a device that advertises
     * many times is parsed only once.
     */
    private final List<String> bleScanList = new ArrayList<>();
    /**
     * Maps a matched device address to the handler that parsed its scan response; the BLE Connect
     * branch does nothing when the tapped address has no entry.
     */
    private final HashMap<String, BLECommunicationHandler> mBleDeviceMap = new HashMap<>();
    /**
     * Set when the serial-mismatch alert is queued, which keeps isDGABCSupport from running for
     * that connection.
     */
    private boolean isAlertShown = false;
    /**
     * Month-year strings of stored main readings, filled by callBackSetupAvailableDeviceListResult
     * and compared with the current date string.
     */
    private final ArrayList<String> monthList = new ArrayList<>();
    /**
     * Same as monthList but for Aux readings; checked first when the consumer supports DG.
     */
    private final ArrayList<String> DG_monthList = new ArrayList<>();
    private Encryption encryption;
    /**
     * Created on each BLE Connect tap and kept here so the Cancel action of the progress message
     * can call forceStopScan on it.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Receives progress text and the final scan result from BLEInitializer; a result is turned
     * into a CommunicationHelper and then read by readMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String message, boolean showProgress, boolean showCancel) {
            // Empty messages are ignored; a progress message gets a Cancel action only when
            // showCancel is set, and that action closes the message and stops the initializer's
            // scan.
            if (!Shared.isNullOrEmpty(message)) {
                if (showProgress) {
                    String actionTitle = showCancel ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, actionTitle, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) bleInitializer.forceStopScan();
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
                // A response that is not a BLEScanResponse throws here and ends in the
                // error_try_again alert of the catch below, as does a null consumerSession.
                BLEScanResponse meterCommunicationHelper = (BLEScanResponse) response;
                // The session's request id, encrypted BLE key and protocol go with the device, and
                // the isIHD flag from the scan response is passed last.
                Common.GetCommunicationHelper(meterCommunicationHelper.device, getContext(), consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol, 0, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean showProgress, boolean showCancel) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (showProgress) {
                                Shared.showProgressMessage(getContext(), message, showCancel);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object helper) {
                        // A null helper means no channel was set up, so no reading is started.
                        if (helper != null) {
                            readMeter((CommunicationHelper) helper);
                        }
                    }
                }, meterCommunicationHelper.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Returns the instance last stored in the static field, not a new one; see newInstance for
     * that.
     */
    public static ConsumerConnectDeviceFragment getInstance() {
        return consumerConnectDeviceFragment;
    }

    /**
     * Unregisters both receivers before registering them again so a repeat call does not leave
     * duplicates; unregistering one that was never registered throws, which the first catch
     * swallows before any registration happens.
     */
    private void RegisterReceiver() {
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(discoverDevicesReceiver);
                getActivity().unregisterReceiver(pairReceiver);
                // Short pause on the calling thread between unregistering and registering again.
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same four actions that scanBluetoothDevice registers discoverDevicesReceiver for:
            // adapter state, found device and discovery start and finish.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, intentFilter);

            // pairReceiver gets bond-state changes only, which its onReceive checks for.
            IntentFilter pairingIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            getActivity().registerReceiver(pairReceiver, pairingIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the provider once and reuses it for later scans: BleScanner on API 23 and up,
     * BleProviderLegacy below; both get this fragment as the device handler and the shared static
     * adapter.
     */
    private void assignBleProvider() {
        try {
            if (mBleProvider == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBleProvider = new BleScanner(this, BluetoothCommunicationHelper.bluetoothAdapter);
                } else {
                    mBleProvider = new BleProviderLegacy(this, BluetoothCommunicationHelper.bluetoothAdapter);
                }
            }
        } catch (Exception e) {
            // On failure the provider stays null and the next scan attempt builds it again.
            Timber.e(e);
        }
    }

    /**
     * Clears the device list, the parsed-address set and the handler map so no result of an
     * earlier scan survives, then starts the scan that matches the user; user types with no case
     * here only get the clearing.
     */
    private void initiateDeviceScan(@Nullable final Runnable runnable) {
        availableDeviceList.clear();
        this.bleScanList.clear();
        this.mBleDeviceMap.clear();
        switch (mAppUserType) {
            // Offline consumers and installers always use classic discovery, whatever
            // communication type is configured.
            case OfflineConsumer:
            case Installer:
                scanBluetoothDevice(runnable);
                break;
            case SecondaryConsumer:
            case RegisteredConsumer:
                // The BLE path needs the session's meter number for advertising and for matching
                // scan responses, so it is loaded before the scan starts.
                consumerSession = mAppUserDTO.getDefaultConsumerSession();

                if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    mIsBle = true;
                    scanLeDevice(AdvertisingType.IHD);
                } else if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    mIsBle = false;
                    scanBluetoothDevice(runnable);
                } else {
                    // Neither BLE nor classic Bluetooth is configured, so no scan starts.
                    Shared.showAlertDialog(getActivity(), "Unknown communication protocol");
                }
                break;
        }
    }

    /**
     * Returns a fresh fragment; the static field is only set once this instance reaches onCreate.
     */
    public static ConsumerConnectDeviceFragment newInstance() {
        return new ConsumerConnectDeviceFragment();
    }

    /**
     * Starts bonding with the device through the createBond method looked up by name; the outcome
     * arrives later as ACTION_BOND_STATE_CHANGED at pairReceiver.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            // createBond is called through reflection
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            // A failed lookup or call is only printed, so no bonding event follows.
            e.printStackTrace();
        }
    }

    /**
     * Returns without doing anything while the list is empty; the first non-empty call builds the
     * adapter, its Connect listener, attaches it to the RecyclerView and registers pairReceiver,
     * and later calls only notify the existing adapter.
     */
    private void prepareAvailableDeviceList() {
        try {
            if (availableDeviceList.size() > 0) {
                if (consumerScanDeviceListRecyclerViewAdapter != null) {
                    consumerScanDeviceListRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    consumerScanDeviceListRecyclerViewAdapter = new ConsumerScanDeviceListRecyclerViewAdapter(availableDeviceList, getContext());
                    try {
                        consumerScanDeviceListRecyclerViewAdapter.setListener(new ConsumerScanDeviceListRecyclerViewAdapter.OnConnectButtonClickListener() {
                            @Override
                            public void onConnectButtonClick(int position, int deviceName, String deviceMac) {
                                if (mIsBle) {
                                    BLECommunicationHandler deviceHandler = mBleDeviceMap.get(deviceMac);
                                    if (deviceHandler != null) {
                                        Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                                        // The initializer advertises for the session's meter
                                        // number and the session's supply type, which must be a
                                        // constant name of ApiEnums.SupplyType; its results come
                                        // back to bleScanCallback.
                                        bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getActivity(), ConsumerConnectDeviceFragment.this, bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
                                        bleInitializer.init();
                                    }
                                } else {
                                    // The chosen device is kept in the static helper field, where
                                    // callbackSetupAvailableDeviceList later reads its address and
                                    // name.
                                    BluetoothCommunicationHelper.bluetoothDevice = availableDeviceList.get(position);
                                    // A bonded device is connected now; an unbonded one is only
                                    // paired, and a later tap on it, once bonded, takes this
                                    // connect branch.
                                    if (BluetoothCommunicationHelper.bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                        // Non-cancelable dialog that stays up until the serial
                                        // check or the reading flow dismisses it.
                                        common.mProgressDlg = new ProgressDialog(getActivity());
                                        common.mProgressDlg.setCancelable(false);
                                        common.mProgressDlg.setMessage(getString(R.string.connectingFreedom));
                                        common.mProgressDlg.show();
                                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    BluetoothCommunicationHelper.doCommonOnBluetooth();
                                                    // connect() blocks until the RFCOMM link on the
                                                    // fixed service UUID opens or throws.
                                                    BluetoothCommunicationHelper.bluetoothSocket = BluetoothCommunicationHelper.bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
                                                    BluetoothCommunicationHelper.bluetoothSocket.connect();
                                                } catch (Exception e) {
                                                    // A failed connect is written to the store log and
                                                    // logged, and the follow-up is still posted; its
                                                    // isConnected check then dismisses the dialog.
                                                    readWriteOperation.saveStringData(STORE_LOG, "--------First----------");
                                                    readWriteOperation.saveStringData(STORE_LOG, e.getMessage());
                                                    Timber.e(e);
                                                }
                                                // The serial check is posted on the shared handler
                                                // rather than run inline.
                                                mHandler.post(callbackSetupAvailableDeviceList);
                                            }
                                        });
                                    } else {
                                        BluetoothCommunicationHelper.doCommonOnBluetooth();
                                        // Tells the user pairing has started; the result is shown
                                        // as a toast by pairReceiver.
                                        common.toastMessage(getString(R.string.pairing), Objects.requireNonNull(getActivity()));
                                        pairDevice(BluetoothCommunicationHelper.bluetoothDevice);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    deviceListRv.setAdapter(consumerScanDeviceListRecyclerViewAdapter);
                    IntentFilter paringIntentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    Objects.requireNonNull(getActivity()).registerReceiver(pairReceiver, paringIntentFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * Handles each advertisement once per scan: a new address gets a fresh handler and callback,
     * and the handler parses the scan record with the session meter number, reporting through
     * meterCrcCallback.
     */
    private void readDeviceResponse(Object oBluetoothDevice, Object oScanResult) {
        try {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) oBluetoothDevice;
            String btAddress = bluetoothDevice.getAddress();
            if (!bleScanList.contains(btAddress)) {
                bleScanList.add(btAddress);
                BLECommunicationHandler deviceHandler = new BLECommunicationHandler(null);
                BLEScanResponseCallback callback = new BLEScanResponseCallback();
                callback.handler = deviceHandler;
                callback.bleDevice = bluetoothDevice;
                // The callback carries the device and its handler so meterCrcCallback can list the
                // device and map its address to the same handler.
                deviceHandler.getMeterCrcFromScanResponse(oScanResult, consumerSession.meterNo, callback, meterCrcCallback, false);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Reads all DLMS data from the BLE channel; each log line replaces the progress text, an error
     * code is turned into a user prompt, and a non-null result is stored before moving home.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.All, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String message) {
                message = Shared.getCommunicationErrorMessage(getContext(), errorCode, message);
                Shared.displayErrorPrompt(getContext(), message);
            }

            @Override
            public void onSuccess(Object response) {
                // A null result ends the read with the progress message still shown and no
                // navigation.
                if (response != null) {
                    try {
                        IHDMasterMeterData meterData = (IHDMasterMeterData) response;
                        // Stores the IHD data under the session's registration id, user type and
                        // meter number.
                        Shared.saveIHDData(meterData, consumerSession.appRegistrationId, consumerSession.appUserType, 0, consumerSession.meterNo);
                        Shared.dismissProgressMessage(getContext());
                        callHomeScreenFragment();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
                    }
                }
            }
        });
    }

    /**
     * Runs classic discovery behind a non-cancelable progress dialog whose Cancel button stops it;
     * on API 23 and up without fine location it only requests the permission with code 0, and
     * onRequestPermissionsResult starts the scan again once granted.
     */
    private void scanBluetoothDevice(@Nullable final Runnable runnable) {
        try {
            common.mProgressDlg = new ProgressDialog(getActivity());
            common.mProgressDlg.setMessage(getString(R.string.scan));
            common.mProgressDlg.setCancelable(false);
            common.mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel shows the location access popup with the current list, closes the
                    // dialog and stops discovery.
                    Common.showLocationAccessPopup(getContext(), getActivity(), availableDeviceList);
                    dialog.dismiss();
                    BluetoothCommunicationHelper.bluetoothAdapter.cancelDiscovery();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the permission the dialog is built but not shown and no receiver is
                // registered.
                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                } else {
                    // The adapter is fetched again on every scan and stored in the static helper
                    // field, which the BLE code and the receivers also read.
                    BluetoothCommunicationHelper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                        common.mProgressDlg.show();
                        BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                    } else {
                        // enable() returns before the radio is on, so discovery is started after a
                        // 3000 ms delay instead of now.
                        BluetoothCommunicationHelper.bluetoothAdapter.enable();
                        // Records that the app, not the user, turned Bluetooth on.
                        SumoProgram.AppSwitchedOnBluetooth = true;
                        common.mProgressDlg.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                            }
                        }, 3000);
                    }
                    // The receiver is registered after discovery is requested; found devices
                    // arrive through it and fill availableDeviceList.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    getActivity().registerReceiver(discoverDevicesReceiver, intentFilter);
                }
            } else {
                // Below API 23 no runtime permission is checked; the enable and delay logic
                // matches the branch above.
                BluetoothCommunicationHelper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    common.mProgressDlg.show();
                    BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                } else {
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    common.mProgressDlg.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothCommunicationHelper.bluetoothAdapter.startDiscovery();
                        }
                    }, 3000);
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                Objects.requireNonNull(getActivity()).registerReceiver(discoverDevicesReceiver, intentFilter);
            }
            // Makes this instance the one getInstance returns.
            consumerConnectDeviceFragment = this;
        } catch (Exception exp) {
            exp.printStackTrace();
            Utils.LogException(exp);
            // A failed setup skips the button styling below.
            return;
        }
        try {
            // getButton only returns the button once the dialog has been shown; in the permission
            // branch it returns null and the resulting exception is swallowed here.
            common.mProgressDlg.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ex) { }
    }

    /**
     * Only the IHD advertising type starts a scan; others do nothing. The progress message offers
     * Cancel, which stops the scan, waits 500 ms and closes the message.
     */
    private void scanLeDevice(final AdvertisingType advertisingType) {
        try {
            if (advertisingType == AdvertisingType.IHD) {
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_register_meter_scan), null, getString(R.string.cancel), false, null, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (BluetoothCommunicationHelper.bluetoothAdapter != null && BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                                try {
                                    stopScan();
                                    Thread.sleep(500);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // With no usable adapter Cancel only swaps in the
                                // adapter-not-found text, and the dismiss right after removes it.
                                Shared.showProgressMessage(getActivity(), getString(R.string.bluetoothAdapterNotFound));
                            }
                        } catch (Exception ex) {
                            Shared.showAlertDialog(getActivity(), ex.getMessage());
                        }
                        Shared.dismissProgressMessage(getActivity());
                    }
                }, false);

                // Starts one scan window when the adapter is on; otherwise it turns Bluetooth on
                // and enters scanLeDevice again, which shows the progress message and checks the
                // adapter anew.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (BluetoothCommunicationHelper.bluetoothAdapter != null) {
                                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                                    assignBleProvider();
                                    // 65000 ms both schedules stopScan and is passed as the
                                    // advertising time, so the advertisement is given the same
                                    // length as the scan window.
                                    int duration = 65000;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopScan();
                                            Shared.dismissProgressMessage(getContext());
                                        }
                                    }, duration);
                                    startAdvertise(duration);
                                    // The scan starts after the stop timer is scheduled, so the
                                    // window closes even if no device matches.
                                    mBleProvider.StartScan(null);
                                    mScanning = true;
                                } else {
                                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                                    SumoProgram.AppSwitchedOnBluetooth = true;
                                    scanLeDevice(advertisingType);
                                }
                            } else {
                                Shared.showProgressMessage(getActivity(), getString(R.string.bluetoothAdapterNotFound));
                            }
                        } catch (Exception ex) {
                            Shared.showAlertDialog(getActivity(), ex.getMessage());
                        }
                    }
                };
                // A null static adapter throws here and ends in the outer catch, which only logs
                // it.
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    runnable.run();
                } else {
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    // As in classic discovery, the scan starts 3000 ms after enable() to give the
                    // radio time to turn on.
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();
                        }
                    }, 3000);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Receives the parse result for each new advertisement; it switches to the UI thread before
     * touching the list and map, and the first match of either kind is listed, mapped to its
     * handler and ends the scan.
     */
    private final IAnonymousCallback<Void, BLEScanResponseCallback> meterCrcCallback = new IAnonymousCallback<Void, BLEScanResponseCallback>() {
        @Override
        public Void execute(final BLEScanResponseCallback callbackResult) {
            try {
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or one that does not match the meter number is dropped
                        // without stopping the scan.
                        if (callbackResult != null && callbackResult.isMatch) {
                            if (callbackResult.isIHD) {
                                Timber.v("[IHD found]");
                                availableDeviceList.add(callbackResult.bleDevice);
                                mBleDeviceMap.put(callbackResult.bleDevice.getAddress(), callbackResult.handler);
                                // stopScan also refreshes the adapter, which makes the matched
                                // device appear.
                                stopScan();
                            } else {
                                Timber.v("[Meter found]");
                                availableDeviceList.add(callbackResult.bleDevice);
                                mBleDeviceMap.put(callbackResult.bleDevice.getAddress(), callbackResult.handler);
                                stopScan();
                            }
                        }
                    }
            });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Advertises the session's meter number as an IHD for advertiseTime milliseconds; nothing
     * happens without a logged-in user or a default session, and the advertiser is built once and
     * reused.
     */
    private void startAdvertise(int advertiseTime) {
        try {
            if (mAppUserDTO != null) {
                consumerSession = mAppUserDTO.getDefaultConsumerSession();
                if (consumerSession != null) {
                    if (mBleAdvertiser == null) {
                        mBleAdvertiser = new BleAdvertiser(BluetoothCommunicationHelper.bluetoothAdapter);
                    }
                    mBleAdvertiser.startAdvertise(AdvertisingType.IHD, advertiseTime, consumerSession.meterNo, "", "", false);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Ends the BLE scan if one is running, then always refreshes the list and closes the progress
     * message, so it serves the timer, a match and the Cancel action alike.
     */
    private void stopScan() {
        if (this.mScanning) {
            if (mBleProvider != null) {
                mBleProvider.StopScan();
                mScanning = false;
            }
        }
        prepareAvailableDeviceList();
        Shared.dismissProgressMessage(getContext());
    }

    /**
     * Reacts to bond-state changes: with the adapter off it empties the list, otherwise it toasts
     * when a device goes from bonding to bonded or from bonded to none; the list is refreshed
     * after every event.
     */
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    if (BluetoothCommunicationHelper.bluetoothAdapter != null && !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                        // The new list is empty, so the prepareAvailableDeviceList call that
                        // follows returns at its size check.
                        availableDeviceList = new ArrayList<>();
                        prepareAvailableDeviceList();
                        Shared.dismissProgressMessage(getActivity());
                    } else {
                        try {
                            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                            int prevBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
                            // Other transitions, such as bonding to none, show nothing.
                            if (bondState == BluetoothDevice.BOND_BONDED && prevBondState == BluetoothDevice.BOND_BONDING) {
                                Shared.showToastMsg(getActivity(),getString(R.string.paired));
                                Shared.dismissProgressMessage(getActivity());
                            } else if (bondState == BluetoothDevice.BOND_NONE && prevBondState == BluetoothDevice.BOND_BONDED) {
                                Shared.showToastMsg(getActivity(),getString(R.string.un_paired));
                                Shared.dismissProgressMessage(getActivity());
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.LogException(e);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            } finally {
                // Runs after every event, errors included; with a non-empty list it notifies the
                // adapter.
                prepareAvailableDeviceList();
            }
        }
    };

    /**
     * Drives classic discovery: found devices are added once and shown, discovery finishing closes
     * the dialog, and the adapter turning off empties the list, unregisters this receiver and
     * closes the dialog.
     */
    private final BroadcastReceiver discoverDevicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A state change with the adapter on, for example after enable(), is ignored.
                    if (BluetoothCommunicationHelper.bluetoothAdapter != null && !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                        try {
                            availableDeviceList = new ArrayList<>();
                            prepareAvailableDeviceList();
                            if (getActivity() != null && discoverDevicesReceiver != null)
                                getActivity().unregisterReceiver(discoverDevicesReceiver);
                            // Short pause on the receiving thread after unregistering.
                            Thread.sleep(200);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        common.mProgressDlg.dismiss();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    Timber.tag("DELTA LOG").i("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    prepareAvailableDeviceList();
                    common.mProgressDlg.dismiss();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // The device object comes from the intent extra; null extras are skipped.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Timber.tag("DELTA LOG").i(device.getAddress());
                        // BluetoothDevice equality is by address, so a device reported again
                        // during the same discovery is not added twice.
                        if (availableDeviceList != null && !availableDeviceList.contains(device)) {
                            availableDeviceList.add(device);
                            prepareAvailableDeviceList();
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                Utils.LogException(exp);
                Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
            }
        }
    };

    /**
     * Replaces the container that matches the user type with the electricity home fragment;
     * installers have no case here, so an empty transaction is committed for them.
     */
    public void callHomeScreenFragment() {
        try {
            FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            ConsumerHomeElectricityFragment fragment = ConsumerHomeElectricityFragment.newInstance();
            switch (mAppUserType) {
                case OfflineConsumer:
                    fragmentTransaction.replace(R.id.container, fragment);
                    break;
                case RegisteredConsumer:
                case SecondaryConsumer:
                    fragmentTransaction.replace(R.id.online_container, fragment);
                    break;
            }
            fragmentTransaction.commit();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Posted after a classic connect attempt; it starts a worker thread that records the connected
     * device, reads the meter serial number from it and, when the serial fits the user, posts
     * callBackSetupAvailableDeviceListResult.
     */
    private final Runnable callbackSetupAvailableDeviceList = new Runnable() {
        @Override
        public void run() {
            try {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            isAlertShown = false;
                            // Without a connected socket only the dialog is closed before the
                            // serial checks below run.
                            if (BluetoothCommunicationHelper.bluetoothSocket.isConnected()) {
                                // Reuses the stored last-connection row when there is one,
                                // otherwise starts a new one, and overwrites its registration id,
                                // mode, MAC address and encrypted device name.
                                MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                                if (meterConnectionInfoTable == null)
                                    meterConnectionInfoTable = new MeterConnectionInfoTable();
                                meterConnectionInfoTable.setAppRegistrationId(mAppRegistrationId);
                                meterConnectionInfoTable.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
                                meterConnectionInfoTable.setDeviceMacID(BluetoothCommunicationHelper.bluetoothDevice.getAddress());
                                meterConnectionInfoTable.setDeviceName(encryption.encrypt(BluetoothCommunicationHelper.bluetoothDevice.getName()));
                                AppController.UpdateLastConnectedMeterInformation(meterConnectionInfoTable);

                                // Reads the serial number from the connected meter.
                                common.meterSerialNo = common.getMeterSerialNo(false);
                                if (mAppUserType == Enums.AppUserType.RegisteredConsumer || mAppUserType == Enums.AppUserType.SecondaryConsumer) {
                                    // A mismatch needs a non-empty serial that differs from the
                                    // consumer record ignoring case; for example a record of abc12
                                    // and a meter reporting ABC12 count as equal.
                                    if (common.meterSerialNo != null && !common.meterSerialNo.isEmpty() && !consumerInfoTable.getMeterNo().equalsIgnoreCase(common.meterSerialNo)) {
                                        final Runnable closeActivity = new Runnable() {
                                            @Override
                                            public void run() {
                                                callHomeScreenFragment();
                                            }
                                        };
                                        // The alert, dialog dismissal and disconnect run on the UI
                                        // thread; closing the alert opens the home screen.
                                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched), closeActivity);
                                                common.mProgressDlg.dismiss();
                                                common.disconnectFreedom();
                                            }
                                        });
                                        isAlertShown = true;
                                    }
                                    if (!isAlertShown) {
                                        common.isDGABCSupport(true);
                                    }
                                } else {
                                    // Offline consumers and installers call isDGABCSupport with
                                    // false, registered and secondary consumers with true when no
                                    // mismatch alert was queued.
                                    common.isDGABCSupport(false);
                                }
                                // Toasts freedomTransparent whenever the socket was connected,
                                // mismatch or not.
                                Shared.showToastMsg(getActivity(), getString(R.string.freedomTransparent));
                            } else {
                                common.mProgressDlg.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The offline and installer scan routes never load the session, so it is
                        // loaded here before its meter number is read.
                        if (consumerSession == null) {
                            consumerSession = mAppUserDTO.getDefaultConsumerSession();
                        }
                        // An empty serial ends the flow with the serial-not-found alert and a
                        // disconnect.
                        if (!common.meterSerialNo.isEmpty()) {
                            // Offline consumers skip the meter-number check and take the
                            // connected meter's number as theirs.
                            if (mAppUserType == Enums.AppUserType.OfflineConsumer || consumerSession.meterNo.equalsIgnoreCase(common.meterSerialNo)) {
                                if (mAppUserType == Enums.AppUserType.OfflineConsumer) {
                                    // The guest's meter is the one connected.
                                    consumerSession.meterNo = common.meterSerialNo;
                                    consumerInfoTable.setMeterNo(common.meterSerialNo);
                                    // The guest's consumer record is saved with the meter number
                                    // just read, so later checks compare against it.
                                    AppController.UpdateDBConsumerModel(consumerInfoTable);
                                }
                                // Posting hands the reading choice to the shared handler instead
                                // of running it on this worker thread.
                                mHandler.post(callBackSetupAvailableDeviceListResult);
                            } else {
                                // Raised when the session's meter number differs from the one read
                                // from the meter; the meter is disconnected.
                                Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotMatched));
                                common.mProgressDlg.dismiss();
                                common.disconnectFreedom();
                            }
                        } else {
                            Shared.showAlertDialog(getActivity(), getString(R.string.serialNumberNotFound));
                            common.mProgressDlg.dismiss();
                            common.disconnectFreedom();
                        }
                    }
                }.start();
            } catch (Exception exp) {
                exp.printStackTrace();
                common.mProgressDlg.dismiss();
            }
        }
    };

    /**
     * Chooses which data to fetch from the connected meter by whether stored readings already
     * cover the current month, after clearing the legacy broken-pipe flag.
     */
    private final Runnable callBackSetupAvailableDeviceListResult = new Runnable() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            try {
                LegacyMeterCommunication.mBrokenPipe = false;
                try {
                    // Main and Aux readings for the active registration; each month field is
                    // converted to the same month-year form that getABCDBDateString gives for
                    // today.
                    List<MeterReadingTable> mainList = DBHelper.GetMeterReadingsByReadingType(mAppRegistrationId, Enums.MeterReadingType.Main);
                    List<MeterReadingTable> auxList = DBHelper.GetMeterReadingsByReadingType(mAppRegistrationId, Enums.MeterReadingType.Aux);
                    String currentDate = Utils.getABCDBDateString();
                    for (int i = 0; i < mainList.size(); i++) {
                        MeterReadingTable model = mainList.get(i);
                        monthList.add(Utils.retrieveMonthYearFromABCMonth(model.getMonth()));
                    }

                    for (int i = 0; i < auxList.size(); i++) {
                        MeterReadingTable model = auxList.get(i);
                        DG_monthList.add(Utils.retrieveMonthYearFromABCMonth(model.getMonth()));
                    }
                    // With DG support the Aux month is checked first: no Aux reading for this
                    // month calls getABC with false; Aux present but Main missing calls getABC
                    // with true; both present fetch only the account balance.
                    if (consumerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
                        if (!DG_monthList.contains(currentDate)) {
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), false);
                        } else if (!monthList.contains(currentDate)) {
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), true);
                        } else {
                            common.getAccountBalance(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal());
                        }
                    } else {
                        // Without DG support only Main is checked: missing for this month calls
                        // getABC with true, present fetches the balance.
                        if (!monthList.contains(currentDate)) {
                            common.getABC(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal(), true);
                        } else {
                            common.getAccountBalance(getActivity(), Enums.FreedomTaskType.ConnectDevice.ordinal());
                        }
                    }
                } catch (Exception exp) {
                    // Any failure closes the dialog so the user is not left waiting.
                    common.mProgressDlg.dismiss();
                    exp.printStackTrace();
                }
            } catch (Exception exp) {
                common.mProgressDlg.dismiss();
                exp.printStackTrace();
            }
        }
    };

    /**
     * The host activity must implement OnFragmentInteractionListener; any other host makes
     * attaching throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener"
            );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Called by the BLE provider for each advertisement; the parsing is posted to the Looper of
     * the thread that delivers the callback.
     */
    @Override
    public void OnDeviceDiscovered(Object oBluetoothDevice, Object oScanResult) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                readDeviceResponse(oBluetoothDevice, oScanResult);
            }
        });
    }

    /**
     * Lets the host receive strings from this fragment, such as the screen title sent from
     * onCreateView.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
    /**
     * Forwards a string to the host, doing nothing while detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * Sets up the helpers and the user's identity, loads the consumer record for consumer types,
     * and starts a scan right away when location permission is present, or asks for it with
     * request code 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            common = new BluetoothCommunicationHelper();
            availableDeviceList = new ArrayList<>();
            consumerConnectDeviceFragment = this;
            readWriteOperation = new FileOperation(getContext());
            encryption = new Encryption();
            mAppUserType = BaseSessionActivity.getAppUserType();
            mAppRegistrationId = AppController.GetActiveAppRegistrationID();
            mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            switch (mAppUserType) {
                case OfflineConsumer:
                case RegisteredConsumer:
                case SecondaryConsumer:
                    // Installers leave consumerInfoTable null; the consumer record is used by the
                    // serial check and the reading choice.
                    consumerInfoTable = AppController.GetDBConsumerModel(mAppRegistrationId);
                    break;
                case Installer:
                    Timber.v("Installer");
                    break;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The same permission gate as the scan button, but with request code 0.
                if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                } else {
                    initiateDeviceScan(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                }
            } else {
                initiateDeviceScan(new Runnable() {
                    @Override
                    public void run() {
                        RegisterReceiver();
                    }
                });
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the device list layout, sends the title to the host, and wires the RecyclerView and
     * the scan button.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_connect_device, container, false);
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_connect_device));
        }
        this.deviceListRv = view.findViewById(R.id.device_recycler_view);
        this.deviceListRv.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        ((Button) view.findViewById(R.id.btn_scan)).setOnClickListener(this.mScanClickListener);
        return view;
    }

    /**
     * Starts a fresh scan from the button, asking for location permission first on API 23 and up
     * with request code 1.
     */
    private final View.OnClickListener mScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity() != null && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] permission = new String[2];
                    permission[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                    permission[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    // Fine and coarse location are requested together; only the fine location
                    // result is checked afterwards.
                    requestPermissions(permission, 1);
                } else {
                    initiateDeviceScan(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                }
            } else {
                initiateDeviceScan(new Runnable() {
                    @Override
                    public void run() {
                        RegisterReceiver();
                    }
                });
            }
        }
    };

    /**
     * Both request codes act the same: if the first permission, fine location, was granted, the
     * scan starts; otherwise a permission-denied alert is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    initiateDeviceScan(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
                break;
            case 1:
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    initiateDeviceScan(new Runnable() {
                        @Override
                        public void run() {
                            RegisterReceiver();
                        }
                    });
                } else {
                    Shared.showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
                break;
        }
    }
}
