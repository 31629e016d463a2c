/*
 * Pairs a found Bluetooth device with a flag marking it as IHD.
 */
package com.ixrinia.liberty.online.appDTO;

import android.bluetooth.BluetoothDevice;

public class BLEScanResponse {

    public BluetoothDevice device;
    public boolean isIHD;
}
