/*
 * Finds a nearby BLE meter or other device for one meter number by advertising and scanning at the
 * same time, then reports the first match to an IResponseCallback. init checks GPS and Bluetooth
 * through the hosting activity, loads the MAC address last stored for the same meter number,
 * resets the advertise and scan statuses, prepares the result lists and starts the scan; the start
 * waits 3000 ms when the adapter first has to be switched on. Each discovered device goes from
 * OnDeviceDiscovered through readDeviceResponse into its own BLECommunicationHandler, whose answer
 * comes back in meterCrcCallback. A match, a meter reported in full reading or WBR mode, the
 * scan-period timer or forceStopScan all end in stopScan, which decides what to report. The two
 * status fields are static, so they are shared by every instance.
 */
package com.ixrinia.liberty.online.communication.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.BLEScanResponseCallback;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.BLEConnectionTimeouts;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertiseStatus;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.ble.advertiser.BleAdvertiser;
import com.ixrinia.liberty.online.communication.ble.scanner.BleProvider;
import com.ixrinia.liberty.online.communication.ble.scanner.BleProviderLegacy;
import com.ixrinia.liberty.online.communication.ble.scanner.BleScanner;
import com.ixrinia.liberty.online.communication.ble.scanner.ScanStatus;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BLEInitializer implements IBleDeviceHandler {
    /**
     * Static, so stopScan reads whatever status was set last by any instance; init resets both
     * statuses to Unknown before each scan.
     */
    private static AdvertiseStatus mAdvertiseStatus;
    private static ScanStatus mScanStatus;
    /**
     * One handler for all instances; it carries the delayed stopScan that ends each scan after
     * SCAN_PERIOD_MS.
     */
    private static final Handler taskHandler = new Handler();
    private final AdvertisingType advertisingType;
    private final String meterNo;
    private final Context context;
    private final IResponseCallback responseCallback;
    private final ApiEnums.SupplyType supplyType;
    /**
     * Filled by init from the last connected meter info when its serial number equals meterNo;
     * results from this address are checked again on every advertisement instead of once per scan.
     */
    private String macId = "";
    private List<String> macIdList = null;
    private boolean isIHDDeviceFound = false;
    /**
     * Set right after StartScan and cleared in stopScan, so the result is reported once per scan;
     * later stopScan calls only stop advertising.
     */
    private boolean mScanning = false;
    /**
     * Matches in arrival order, with Pair.first holding the isIHD flag and Pair.second the device;
     * stopScan reports only the first entry.
     */
    private ArrayList<Pair<Boolean,BluetoothDevice>> availableDeviceList;
    /**
     * Addresses already handed to a BLECommunicationHandler in the current scan, so each device is
     * checked once.
     */
    private List<String> bleScanList;
    private BleProvider mBleProvider = null;
    public BleAdvertiser mBleAdvertiser = null;
    private boolean mIsMeterInFullReadingOrWBRMode = false;
    private String bTCubeNo = "";
    private String bleKey = "";
    /**
     * Cleared at every scan start; while it is true, OnDeviceDiscovered drops every result.
     */
    public boolean mIHDDeviceFound = false;
    /**
     * Set only by forceStopScan and never cleared here, so after a forced stop this instance
     * ignores later results and crc answers and skips the not-in-range message.
     */
    private boolean isForcedToStopScan = false;

    /**
     * With this constructor bTCubeNo and bleKey stay empty strings, and startAdvertise passes them
     * on as they are.
     */
    public BLEInitializer(@NonNull final AdvertisingType advertisingType, @NonNull final String meterNo, final Context context, final Fragment fragment, final IResponseCallback responseCallback, ApiEnums.SupplyType supplyType) {
        this.advertisingType = advertisingType;
        this.meterNo = meterNo;
        this.context = context;
        this.responseCallback = responseCallback;
        this.supplyType = supplyType;
    }

    /**
     * Also carries the BT cube number and key that startAdvertise hands to the advertiser.
     */
    public BLEInitializer(AdvertisingType advertisingType, String meterNo, String bTCubeNo, Context context, Fragment fragment, IResponseCallback responseCallback, String bleKey, ApiEnums.SupplyType supplyType) {
        this.advertisingType = advertisingType;
        this.meterNo = meterNo;
        this.bTCubeNo = bTCubeNo;
        this.context = context;
        this.responseCallback = responseCallback;
        this.bleKey = bleKey;
        this.supplyType = supplyType;
    }

    /*This method will assign the object of the scanner Library for bluetooth Scanning*/

    private void assignBleProvider() {
        try {
            // The provider is created once per instance, BleScanner on API 21 and later and
            // BleProviderLegacy below; both get this instance as device handler. A failure is only
            // logged and leaves mBleProvider null.
            if (mBleProvider == null) {
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.LOLLIPOP) {
                    mBleProvider = new BleScanner(this, BluetoothCommunicationHelper.bluetoothAdapter);
                } else {
                    mBleProvider = new BleProviderLegacy(this, BluetoothCommunicationHelper.bluetoothAdapter);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * True only when the context is a BaseSessionActivity and its startBluetooth returns true; any
     * other context makes init do nothing.
     */
    private boolean checkBluetooth() {
        if (context != null && context instanceof BaseSessionActivity)
            return ((BaseSessionActivity) context).
                    startBluetooth();
        else
            return false;
    }

    /**
     * The activity type to cast to depends on the app user type: Installer expects
     * InstallerDashboardActivity, RegisteredConsumer and SecondaryConsumer any
     * BaseSessionActivity. Other user types and a null context return false.
     */
    private boolean checkGps() {
        if (context != null) {
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                return ((InstallerDashboardActivity) context).
                        startGPS();
            } else if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                return ((BaseSessionActivity) context).
                        startGPS();
            }
        }
        return false;
    }

    /**
     * The lists are created only when an adapter exists; with no adapter they stay null, the clear
     * calls in initiateDeviceScan throw, and its outer catch shows the try-again alert.
     */
    private void initializeBluetoothAdapter() {
        if (BluetoothCommunicationHelper.getBluetoothAdapter() != null) {
            if (!BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                BluetoothCommunicationHelper.bluetoothAdapter.enable();
                // Records that the app, not the user, switched Bluetooth on.
                SumoProgram.AppSwitchedOnBluetooth = true;
            }
            availableDeviceList = new ArrayList<>();
            bleScanList = new ArrayList<>();
            mIsMeterInFullReadingOrWBRMode = false;
        }
    }

    private void initiateDeviceScan(final AdvertisingType advertisingType) {
        try {/*[To discover the nearby ble devices]*/
            availableDeviceList.clear();
            bleScanList.clear();
            mIHDDeviceFound = false;
            // Only IHD and BTCUBE advertising types start a scan; any other type only clears the
            // lists and the found flag.
            if (advertisingType == AdvertisingType.IHD || advertisingType == AdvertisingType.BTCUBE) {
                try {
                    if (BluetoothCommunicationHelper.bluetoothAdapter == null || !BluetoothCommunicationHelper.bluetoothAdapter.isEnabled())
                        Shared.showProgressMessage(context, context.getString(R.string.progress_switch_on_bluetooth));
                } catch (Exception e) {
                    Shared.showAlertDialog(context, e.getMessage());
                }
                // Start sequence: provider, stop timer, advertising, wait time, scan, then a
                // progress notice. The timer is armed before StartScan, so the scan ends after
                // SCAN_PERIOD_MS even when nothing matches.
                final Runnable runnable = new Runnable() {
                    public void run() {
                        try {
                            if (BluetoothCommunicationHelper.bluetoothAdapter != null) {
                                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                                    assignBleProvider();

                                    taskHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopScan();
                                        }
                                    }, BLECommunicationHandler.SCAN_PERIOD_MS);/*[stop the discovery of nearby ble devices after scanning for 65 seconds]*/

                                    // The stored status later tells stopScan whether to report not
                                    // supported, restart Bluetooth or not in range.
                                    setAdvertiseStatus(startAdvertise(BLECommunicationHandler.ADVERTISE_TIMEOUT_MS));
                                    Timber.v("mAdvertiseStatus after startAdvertise called: %s", mAdvertiseStatus.toString());
                                    // Set before StartScan so the value is in place before any
                                    // discovered device reaches a BLECommunicationHandler.
                                    BLECommunicationHandler.targetTimetoWaitForMeter = BLEConnectionTimeouts.waitTimeForPriorityDevice;
                                    mBleProvider.StartScan(null);
                                    mScanning = true;
                                    if (responseCallback != null)
                                        responseCallback.OnNotify(context.getString(R.string.progress_register_meter_scan), true, true);
                                } else {
                                    // If the adapter is off again, it is enabled and the whole
                                    // set-up restarts from the top. That call clears the lists,
                                    // finds the adapter still off and schedules this runnable
                                    // again after 3000 ms.
                                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                                    SumoProgram.AppSwitchedOnBluetooth = true;
                                    initiateDeviceScan(advertisingType);/*[waiting for bluetooth to get enabled]*/
                                }
                            } else
                                Shared.showProgressMessage(context, context.getString(R.string.progress_switch_on_bluetooth));
                        } catch (Exception e) {
                            Shared.showAlertDialog(context, e.getMessage());
                        }
                    }
                };
                // Runs at once when Bluetooth is already on; otherwise it enables the adapter and
                // runs the same start 3000 ms later on a new Handler.
                if (BluetoothCommunicationHelper.bluetoothAdapter.isEnabled()) {
                    runnable.run();
                } else {
                    BluetoothCommunicationHelper.bluetoothAdapter.enable();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runnable.run();

                        }
                    }, 3000);
                }
            }
        } catch (Exception e) {
            Shared.showAlertDialog(context, context.getString(R.string.error_try_again));
        }
    }

    /**
     * Example with macId AA and results AA, BB, AA, BB in order: handlers are created for AA, BB
     * and AA, because BB is then in bleScanList and AA is never added to it. The last argument to
     * getMeterCrcFromScanResponse tells the handler whether the device is the remembered one.
     */
    private void readDeviceResponse(Object scanResult, Object scanData) {
        try {
            if (!isForcedToStopScan) {
                // A scanResult that is not a BluetoothDevice throws here, and the catch below only
                // logs it.
                BluetoothDevice device = (BluetoothDevice) scanResult;
                String address = device.getAddress();
                if (!bleScanList.contains(address) || address.equalsIgnoreCase(macId)) {
                    if (!address.equalsIgnoreCase(macId))
                        bleScanList.add(address);
                    Timber.v("[Scan Result] : " + address + " |" + device.getName());

                    // Each checked device gets a new handler, which reports back through
                    // meterCrcCallback with the filled BLEScanResponseCallback.
                    BLECommunicationHandler mblecommunicationHandler = new BLECommunicationHandler(this);

                    BLEScanResponseCallback bleScanResponseCallback = new BLEScanResponseCallback();
                    bleScanResponseCallback.handler = mblecommunicationHandler;
                    bleScanResponseCallback.bleDevice = device;

                    mblecommunicationHandler.getMeterCrcFromScanResponse(scanData, meterNo, bleScanResponseCallback, meterCrcCallback, address.equalsIgnoreCase(macId));
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * synchronized on this callback object, so answers from several handlers are handled one at a
     * time. The IHD and meter branches both add the device and stop the scan; only their log text
     * differs. A non-matching meter in full reading or WBR mode only sets the flag and stops the
     * scan.
     */
    private final IAnonymousCallback<Void, BLEScanResponseCallback> meterCrcCallback = new IAnonymousCallback<Void, BLEScanResponseCallback>() {

        @Override
        public synchronized Void execute(BLEScanResponseCallback bleScanResponseCallback) {
            try {
                if (bleScanResponseCallback != null && !isForcedToStopScan) {

                    if (bleScanResponseCallback.isMatch) {
                        if (bleScanResponseCallback.isIHD) {
                            Timber.v("[IHD found]");
                            // The raw Pair keeps isIHD in first and the device in second, which is
                            // the order stopScan reads.
                            availableDeviceList.add(new Pair(bleScanResponseCallback.isIHD, bleScanResponseCallback.bleDevice));
                            stopScan();
                        } else {
                            Timber.v("[Meter found]");
                            availableDeviceList.add(new Pair(bleScanResponseCallback.isIHD, bleScanResponseCallback.bleDevice));
                            stopScan();
                        }
                    } else if (bleScanResponseCallback.isMeterInFullReadingOrWBRMode) {

                        mIsMeterInFullReadingOrWBRMode = true;
                        Timber.v("[Meter found. But it is in full reading or WBR mode]");
                        stopScan();
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            return null;
        }
    };


    /**
     * Reuses one BleAdvertiser per instance. An empty meterNo gives MeterNumberNotProvided and any
     * exception gives Error, so the caller always gets a status to store.
     */
    private AdvertiseStatus startAdvertise(int advertiseDuration) {
        try {
            if (!Shared.isNullOrEmpty(meterNo)) {
                if (mBleAdvertiser == null) {
                    mBleAdvertiser = new BleAdvertiser(BluetoothCommunicationHelper.bluetoothAdapter, this);
                }
                return mBleAdvertiser.startAdvertise(advertisingType, advertiseDuration, meterNo, bTCubeNo, bleKey, false);
            } else {
                return AdvertiseStatus.MeterNumberNotProvided;
            }
        } catch (Exception e) {
            return AdvertiseStatus.Error;
        }
    }

    /**
     * Called by the scan-period timer, by meterCrcCallback on each match or mode report, and by
     * forceStopScan. Advertising is stopped on every call, but the scan is stopped and the result
     * reported only while mScanning is true; before the scan has started, a call only stops
     * advertising.
     */
    private void stopScan() {
        if (mBleAdvertiser != null) {
            mBleAdvertiser.stopAdvertising();
        }
        if (mScanning) {
            if (mBleProvider != null) {
                mBleProvider.StopScan();
                mScanning = false;
                // Only the first stored device is reported, even if more matches arrived before
                // this call.
                if (availableDeviceList.size() > 0) {
                    final BluetoothDevice bluetoothDevice = availableDeviceList.get(0).second;
                    final boolean isIHD = availableDeviceList.get(0).first;

                    if (responseCallback != null) {
                        // The mode flag wins over a match: the user gets the other-reading-mode
                        // message and no scan response is delivered.
                        if (mIsMeterInFullReadingOrWBRMode) {
                            responseCallback.OnNotify(context.getString(R.string.meter_in_other_reading_mode), false, false);
                        } else {
                            if (isIHD) {
                                responseCallback.OnNotify(context.getString(R.string.progress_authenticating_ble_IHD), true, false);
                            } else {
                                responseCallback.OnNotify(context.getString(R.string.progress_authenticating_ble_meter), true, false);
                            }
                            try {
                                // Saves the chosen device as the last connected meter, so a later
                                // init for the same meter number picks up its MAC as macId. The
                                // name is stored encrypted, and any error here is printed without
                                // stopping the report.
                                MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();
                                meterConnectionInfoTable = meterConnectionInfoTable != null ? meterConnectionInfoTable : new MeterConnectionInfoTable();
                                Encryption encryption = new Encryption();
                                meterConnectionInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                                meterConnectionInfoTable.setCommunicationMode(Enums.CommunicationType.BLE.getValue());
                                meterConnectionInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
                                meterConnectionInfoTable.setDeviceName(encryption.encrypt(bluetoothDevice.getName()));
                                meterConnectionInfoTable.setMeterSerialNumber(meterNo);
                                AppController.UpdateLastConnectedMeterInformation(meterConnectionInfoTable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /* short pause before the scan result is handed to the callback */
                            BLEScanResponse scanResponse = new BLEScanResponse();
                            scanResponse.device = bluetoothDevice;
                            scanResponse.isIHD = availableDeviceList.get(0).first;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            responseCallback.OnResponseReceived(scanResponse);
                        }
                    }
                } else {
                    // With no match, the message is chosen in this order: advertising not
                    // supported, advertise or scan error, meter in other reading mode, then not in
                    // range unless the stop was forced.
                    if (responseCallback != null) {
                        Timber.v("ADVERTISE STATUS : %s", mAdvertiseStatus.toString());
                        if (mAdvertiseStatus == AdvertiseStatus.NotSupported) {
                            if (supplyType!=null){
                                // Electricity has its own text; Gas, Heat and a null supply type
                                // share the gas-meter text, and any other type sends nothing.
                                switch (supplyType){
                                    case Electricity:
                                        responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported), false, false);
                                        break;
                                    case Gas:
                                        responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported_gas_meter), false, false);
                                        break;
                                    case Heat:
                                        responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported_gas_meter), false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }else {
                                responseCallback.OnNotify(context.getString(R.string.advertisement_not_supported_gas_meter), false, false);
                            }
                        } else if (mAdvertiseStatus == AdvertiseStatus.Error || mScanStatus == ScanStatus.Error) {
                            responseCallback.OnNotify(context.getString(R.string.restart_ble), false, false);
                        } else {
                            if (mIsMeterInFullReadingOrWBRMode) {
                                responseCallback.OnNotify(context.getString(R.string.meter_in_other_reading_mode), false, false);
                            } else {
                                // A forced stop without a match ends with no message.
                                if (!isForcedToStopScan) {

                                    if (supplyType!=null){
                                        switch (supplyType){
                                            case Electricity:
                                                responseCallback.OnNotify(context.getString(R.string.ble_not_in_range), false, false);
                                                break;
                                            case Gas:
                                            case Heat:
                                                // For Gas and Heat, the gas text is used only while
                                                // Common.IsCurrentHourBet7To10 returns true;
                                                // otherwise the general not-in-range text is used.
                                                if (Common.IsCurrentHourBet7To10())
                                                    responseCallback.OnNotify(context.getString(R.string.ble_not_in_range_gas), false, false);
                                                else
                                                    responseCallback.OnNotify(context.getString(R.string.ble_not_in_range), false, false);
                                                break;
                                            default:
                                                break;
                                        }
                                    }else {
                                        responseCallback.OnNotify(context.getString(R.string.ble_not_in_range), false, false);
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }

    public void setAdvertiseStatus(AdvertiseStatus status) {
        // A null status throws in this log call before the field is set.
        Timber.v("setAdvertiseStatus called : %s", status.toString());
        mAdvertiseStatus = status;
    }

    public void setScanStatus(ScanStatus status) {
        Timber.v("setScanStatus called : %s", status.toString());
        mScanStatus = status;
    }


    @Override
    public void OnDeviceDiscovered(@NonNull Object scanResult, @Nullable Object scanData) {
        // Entry point the scanner calls for each result.
        if (!mIHDDeviceFound) {
            readDeviceResponse(scanResult, scanData);
        }
    }

    public void forceStopScan() {
        // The flag is set before stopScan, so that call skips the not-in-range message. Because it
        // is never reset, a later init on this instance still scans but ignores every result.
        isForcedToStopScan = true;
        stopScan();
    }

    public void init() {

        // The GPS check runs first, and Bluetooth is checked only if it passes; if either fails,
        // nothing starts and no callback is notified.
        if (this.checkGps() && this.checkBluetooth()) {

            if (!Shared.isNullOrEmpty(meterNo)) {
                MeterConnectionInfoTable _meterDetail = AppController.GetLastConnectedMeterInformation();
                // The stored MAC is reused only when the last connected meter has this exact
                // serial number.
                if (_meterDetail != null && !Shared.isNullOrEmpty(_meterDetail.getMeterSerialNumber()) && _meterDetail.getMeterSerialNumber().equals(meterNo)) {
                    this.macId = _meterDetail.getDeviceMacID();
                    if (!Shared.isNullOrEmpty(this.macId)) {
                        this.macIdList = new ArrayList<>();
                        this.macIdList.add(macId);
                    }
                }

            }
            // Both statuses are static, so they are reset here to drop values left by an earlier
            // scan.
            this.setAdvertiseStatus(AdvertiseStatus.Unknown);
            this.setScanStatus(ScanStatus.Unknown);
            this.initializeBluetoothAdapter();
            this.initiateDeviceScan(this.advertisingType);
        }
    }

}
