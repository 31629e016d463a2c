/*
 * Base for the two scanners: holds the adapter and one discovery target, either a fragment that
 * must implement IBleDeviceHandler or a BLEInitializer, chosen by the constructor, with the other
 * left null.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

import android.bluetooth.BluetoothAdapter;

import androidx.fragment.app.Fragment;

import com.ixrinia.liberty.online.communication.ble.BLEInitializer;

import java.util.List;

public abstract class BleProvider {

    Fragment fragment = null;
    final BluetoothAdapter adapter;
    BLEInitializer initializer = null;
    BleProvider(Fragment fragment, BluetoothAdapter adapter) {

        this.fragment = fragment;
        this.adapter = adapter;
    }

    BleProvider(BLEInitializer initializer,BluetoothAdapter adapter) {
        this.initializer = initializer;
        this.adapter = adapter;
    }

    public abstract void StartScan(List<String> meterNumbers);
    public abstract void StopScan();
}
