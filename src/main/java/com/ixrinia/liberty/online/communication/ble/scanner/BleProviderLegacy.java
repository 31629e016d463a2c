/*
 * Scans through the older BluetoothAdapter.startLeScan call with no filter, resetting
 * BLECommunicationHandler's shared device list, wait flag and counter on both start and stop. Each
 * result is posted to the main thread and handed to the initializer when one was given, otherwise
 * to the fragment.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.IBleDeviceHandler;

import java.util.List;

public class BleProviderLegacy extends BleProvider {

    public BleProviderLegacy(Fragment fragment, BluetoothAdapter adapter) {
        super(fragment, adapter);
    }
    public BleProviderLegacy(BLEInitializer initializer,BluetoothAdapter adapter) {
        super(initializer,adapter);
    }

    @Override
    public void StartScan(List<String> meterNumbers) {
        // The reset comes before the scan starts, so the shared list begins empty for this scan.
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        // The return value says whether the scan started, not whether a device was found; false
        // leads to the toast or the Error status below.
        boolean isDeviceFound = adapter.startLeScan(mLeScanCallback);
        if(!isDeviceFound && fragment != null){
            // The toast needs the fragment, which is null when this was built with an initializer.
            Toast.makeText(fragment.getContext(), "Unsuccessful", Toast.LENGTH_SHORT).show();
        } else if(!isDeviceFound && initializer != null){
            // As BleScanner does, the initializer learns of the failure.
            initializer.setScanStatus(ScanStatus.Error);
        }
    }

    @Override
    public void StopScan() {
        BLECommunicationHandler.tempDeviceList.clear();
        BLECommunicationHandler.isDeviceWaitTimeExpire = true;
        BLECommunicationHandler.count = 0;
        // Stopping needs the same callback instance that started the scan, which the final field
        // provides.
        adapter.stopLeScan(mLeScanCallback);
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Posting moves delivery to the main thread; with no initializer the fragment is cast,
            // so one that does not implement IBleDeviceHandler throws ClassCastException there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                   if(initializer!=null)
                       initializer.OnDeviceDiscovered(device, scanRecord);
                   else
                        ((IBleDeviceHandler)fragment).OnDeviceDiscovered(device, scanRecord);
                }
            });
        }
    };

}
