/*
 * Carries a Bluetooth scan result: match and IHD flags, a full reading or WBR mode flag, the
 * device and its communication handler.
 */
package com.ixrinia.liberty.online.appDTO;

import android.bluetooth.BluetoothDevice;

import com.ixrinia.liberty.online.communication.ble.BLECommunicationHandler;

public class BLEScanResponseCallback {
    public boolean isMatch;
    public boolean isIHD;
    public boolean isMeterInFullReadingOrWBRMode;
    public BluetoothDevice bleDevice;
    public BLECommunicationHandler handler ;
}
