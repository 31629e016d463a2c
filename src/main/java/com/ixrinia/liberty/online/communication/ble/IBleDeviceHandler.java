/*
 * Callback through which a BLE scanner hands each discovered device, with optional scan data, to
 * its owner.
 */
package com.ixrinia.liberty.online.communication.ble;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IBleDeviceHandler {
    public void OnDeviceDiscovered(@NonNull final Object scanResult, @Nullable final Object scanData);
}
