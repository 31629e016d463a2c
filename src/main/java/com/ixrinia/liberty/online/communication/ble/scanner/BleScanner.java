/*
 * Scans through BluetoothLeScanner in low-latency, aggressive-match mode, optionally limited to
 * given device addresses. StartScan prepares the scanner, settings and filters, resets
 * BLECommunicationHandler's shared list, flag and counter, then starts; StopScan does the same
 * reset and stops with the same callback. Results, single or batched, are posted to the main
 * thread and sent to the initializer if present, otherwise to the fragment. Scan failures set the
 * initializer's scan status to Error.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.IBleDeviceHandler;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@TargetApi(21)
public class BleScanner extends BleProvider {

    private ScanSettings settings = null;
    private BluetoothLeScanner mLEScanner = null;
    private ArrayList<ScanFilter> filters;
    /**
     * Refers to the same object as the base class's initializer but is set only by the initializer
     * constructor, and is used only to report scan failure.
     */
    private BLEInitializer mBleInitializer;

    public BleScanner(Fragment fragment, BluetoothAdapter adapter) {
        super(fragment, adapter);
    }

    public BleScanner(BLEInitializer initializer,BluetoothAdapter adapter) {
        super(initializer,adapter);
        mBleInitializer = initializer;
    }

    /**
     * The scanner and settings are created once and reused, while the filters are rebuilt on every
     * call. Each string is passed as a Bluetooth device address, so a value not in the form
     * 00:11:22:33:44:55 makes the builder throw IllegalArgumentException. A null or empty list
     * yields no filters, and the scan then reports every device.
     */
    private void AssignBleScanner(List<String> meterNumbers){

        if (mLEScanner == null)
            mLEScanner = adapter.getBluetoothLeScanner();

        if(settings == null) {
            settings =  new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .build();
        }

        filters = new ArrayList<>();
        //Use this code to restrict only to specific MAC addresses
        //Need to pass the list of the MAC addresses
        if(meterNumbers != null && meterNumbers.size() > 0) {
            for (String uuid : meterNumbers){

                ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(uuid).build();
                filters.add(filter);
            }
        }
    }

    public void StartScan(List<String> meterNumbers){

        AssignBleScanner(meterNumbers);
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        Timber.v("[Scan start]");
        // Uses the filters and settings built above, with the same final callback that StopScan
        // passes.
        mLEScanner.startScan(filters, settings, mScanCallback);
    }

    public void StopScan(){
        try {
            Timber.v("[Scan stop]");
            BLECommunicationHandler.tempDeviceList.clear();
            BLECommunicationHandler.isDeviceWaitTimeExpire = true;
            BLECommunicationHandler.count = 0;

            if(mLEScanner!=null)
                mLEScanner.stopScan(mScanCallback);
        } catch (IllegalStateException e) {
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, final ScanResult scanResult) {

            // Each result is posted separately to the main looper, so the handler runs on the UI
            // thread in arrival order.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(initializer!=null)
                        initializer.OnDeviceDiscovered(scanResult.getDevice(),scanResult.getScanRecord());
                    else
                        ((IBleDeviceHandler)fragment).OnDeviceDiscovered(scanResult.getDevice(),scanResult.getScanRecord());
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

            // The whole batch is delivered in one main-thread task, in list order.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ScanResult sr : results) {
                        if(initializer!=null)
                            initializer.OnDeviceDiscovered(sr.getDevice(), sr.getScanRecord());
                        else
                            ((IBleDeviceHandler)fragment).OnDeviceDiscovered(sr.getDevice(), sr.getScanRecord());
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {

            // Only a scanner built with an initializer reports the failure; the error codes are
            // only logged.
            if(mBleInitializer!=null)
                mBleInitializer.setScanStatus(ScanStatus.Error);

            if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                Timber.v("SCAN_FAILED_ALREADY_STARTED");
            } else if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                Timber.v("SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");
            } else if (errorCode == SCAN_FAILED_INTERNAL_ERROR) {
                Timber.v("SCAN_FAILED_INTERNAL_ERROR");
            } else if (errorCode == SCAN_FAILED_FEATURE_UNSUPPORTED) {
                Timber.v("SCAN_FAILED_FEATURE_UNSUPPORTED");
            } else {
                Timber.v("Scan failed error code : %d", errorCode);
            }
        }
    };
}
