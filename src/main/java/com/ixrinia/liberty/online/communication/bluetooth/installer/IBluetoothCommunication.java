/*
 * Contract for a link to one Bluetooth device: preparing the adapter with an optional completion
 * callback, connecting and disconnecting, sending string commands, and a response buffer that
 * callers read and clear between commands.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import androidx.annotation.Nullable;

public interface IBluetoothCommunication {
    void clearResponseBuffer();

    boolean connect() throws Exception;

    boolean disconnect() throws Exception;

    String getDeviceAddress();

    String getDeviceName();

    String getResponseBuffer();

    void initialize(@Nullable Runnable runnable) throws Exception;

    void initialize(boolean forcePost, @Nullable Runnable runnable);

    boolean isConnected();

    void sendCommand(String str) throws Exception;

    void sendCommand(String str, @Nullable Runnable runnable) throws Exception;
}
