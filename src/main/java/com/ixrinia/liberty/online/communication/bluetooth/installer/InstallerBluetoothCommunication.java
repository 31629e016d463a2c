/*
 * Holds one RFCOMM connection to a single Bluetooth device. connect opens the socket with a fixed
 * service UUID, takes its streams and starts this AsyncTask on the thread pool, where
 * doInBackground appends each received byte to a hex string buffer. sendCommand turns a hex string
 * into bytes and writes them, setting a broken flag on any failure, and isConnected combines that
 * flag with the connected flag. Callers poll getResponseBuffer and reset it with
 * clearResponseBuffer. The static initialize helpers use a new thread to optionally turn the
 * adapter off, switch it on, then run a callback.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import timber.log.Timber;

public class InstallerBluetoothCommunication extends AsyncTask<Void, String, Void> implements IBluetoothCommunication {
    /**
     * Shared by every instance; set once when the class loads and replaced whenever
     * getBluetoothAdapter is called.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private InputStream _btInStream;
    private OutputStream _btOutStream;
    /**
     * Set by any failed sendCommand; while true, sendCommand refuses to write until CommInit,
     * reached through connect, clears it.
     */
    private boolean _brokenPipe;
    private final BluetoothDevice _device;
    private boolean _isConnected;
    private BluetoothSocket _socket;
    private static final UUID CONNECTION_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String LOGTAG = "BLUETOOTH_COMMS";
    /**
     * Volatile so getResponseBuffer, which takes no lock, sees the latest whole string; appends
     * and clears happen under the lock on this object.
     */
    private volatile String queue;

    static {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public InstallerBluetoothCommunication(BluetoothDevice device) {
        this.queue = "";
        this._brokenPipe = false;
        this._device = device;
    }

    /**
     * Throws only when there is no socket; an IOException while taking the streams is printed and
     * swallowed, so a stream left null makes the receive loop return at once.
     */
    private void CommInit() throws Exception {
        if (this._socket == null) {
            throw new Exception("Bluetooth socket is null");
        }
        try {
            this._brokenPipe = false;
            this.queue = "";
            this._btInStream = this._socket.getInputStream();
            this._btOutStream = this._socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from close propagate, so in connect they end in its catch and connect returns
     * false.
     */
    private void streamSetToNull() throws Exception {
        if (this._btInStream != null) {
            this._btInStream.close();
            this._btInStream = null;
        }
        if (this._btOutStream != null) {
            this._btOutStream.close();
            this._btOutStream = null;
        }
    }

    /**
     * Each byte read becomes two uppercase hex characters, e.g. 0x0A gives "0A", so the buffer
     * length is always twice the byte count. read() returns -1 at end of stream, which ends the
     * loop.
     */
    private void loopReceiver() {
        this.queue = "";
        // Besides a cleared flag, the loop also ends on a missing or unconnected socket, a null
        // stream, end of stream or any exception.
        while (this._isConnected) {
            try {
                if (this._socket == null || !this._socket.isConnected() || this._btInStream == null) {
                    return;
                }
                int read = this._btInStream.read();
                if (read == -1) {
                    return;
                }
                synchronized (this) {
                    // The read of the old value and the write of the new one share the lock, so
                    // clearResponseBuffer cannot run between them; bytes 0x01 then 0xFF leave
                    // "01FF".
                    this.queue += "".format("%02X", Integer.valueOf(read));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Synchronized on this object, the same lock the receive thread holds while it appends.
     */
    public synchronized void clearResponseBuffer() {
        this.queue = "";
    }

    public boolean connect() throws Exception {
        // Reset first so every failure path below returns false.
        this._isConnected = false;
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            this._isConnected = false;
            throw new Exception("Bluetooth adapter either is not enable or not found");
        } else if (this._device == null) {
            this._isConnected = false;
            throw new Exception("Bluetooth device is null");
        } else {
            try {
                // A new socket is created on each call.
                this._socket = this._device.createRfcommSocketToServiceRecord(CONNECTION_UUID);
                if (this._socket != null) {
                    // Closes any streams left from an earlier connection on this instance.
                    streamSetToNull();
                    if (!this._socket.isConnected()) {
                        this._socket.connect();
                    }
                    if (this._socket.isConnected()) {
                        // Streams must exist before executeOnExecutor starts the receive loop, which
                        // returns at once on a null stream.
                        CommInit();
                        // Set before the receive loop starts, so the loop sees it at its first check.
                        this._isConnected = true;
                        // An AsyncTask may be executed only once, so on an instance that already
                        // ran, this throws, the catch below clears the flag and connect returns
                        // false.
                        executeOnExecutor(THREAD_POOL_EXECUTOR);
                    }
                }
            } catch (Exception e) {
                // Failures after the two checks above, such as a refused socket connect, give
                // false instead of an exception.
                this._isConnected = false;
                e.printStackTrace();
            }
            return this._isConnected;
        }
    }

    public boolean disconnect() throws Exception {
        // Cleared first so the receive loop stops at its next check.
        this._isConnected = false;
        try {
            streamSetToNull();
            try {
                if (this._socket != null) {
                    this._socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            throw e2;
        }
        // Reached only if every close succeeded; a close failure is rethrown before the task is
        // cancelled.
        cancel(true);
        return true;
    }

    public String getDeviceAddress() {
        // Empty string until connect has created a socket.
        return this._socket != null ? this._device.getAddress() : "";
    }

    public String getDeviceName() {
        return this._socket != null ? this._device.getName() : "";
    }

    public String getResponseBuffer() {
        return this.queue;
    }

    /**
     * Returns at once; the callback runs later on the worker thread, not the caller's.
     */
    public void initialize(@Nullable Runnable onSuccess) throws Exception {
        doCommonOnBluetooth(onSuccess);
    }

    public boolean isConnected() {
        // True only after a successful connect with no failed write since.
        return this._isConnected && !this._brokenPipe;
    }

    public void sendCommand(String command) throws Exception {
        sendCommand(command, null);
    }

    public void sendCommand(String command, @Nullable final Runnable onSuccess) throws Exception {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            this._isConnected = false;
            this._brokenPipe = true;
            throw new Exception("Bluetooth adapter either is not enable or not found");
        } else if (this._socket == null) {
            this._brokenPipe = true;
            throw new Exception("Bluetooth socket is null");
        } else {
            try {
                if (this._brokenPipe) {
                    throw new Exception("Bluetooth device is not connected");
                }
                this._brokenPipe = false;
                // The output stream is taken from the socket again on every send rather than
                // reusing the field.
                this._btOutStream = this._socket.getOutputStream();
                // The command is expected as hex text, matching the format of the response buffer.
                this._btOutStream.write(Utils.hexStringToByteArray(command));
                if (onSuccess != null) {
                    // Runs on the caller's thread; if it throws, the second catch marks the link
                    // broken and rethrows.
                    onSuccess.run();
                }
            } catch (IOException e) {
                Timber.e(e, LOGTAG, new Object[0]);
                e.printStackTrace();
                this._brokenPipe = true;
                // Any IOException is replaced by a generic exception, so callers see only the
                // message.
                throw new Exception("Bluetooth device is not connected");
            } catch (Exception e2) {
                Timber.e(e2, LOGTAG, new Object[0]);
                e2.printStackTrace();
                this._brokenPipe = true;
                throw e2;
            }
        }
    }

    /**
     * Does nothing when there is no adapter, and the callback is then never run.
     */
    private static void sync_doCommonOnBluetooth(boolean forcePowerSequences, @Nullable Runnable onSuccess) {
        if (bluetoothAdapter != null) {
            try {
                // With forcePowerSequences, an adapter that is on is first turned off, paused for
                // one second and polled up to 10001 times.
                if (forcePowerSequences && bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Busy-wait until the adapter reports it is off
                    for (int i = 0; bluetoothAdapter.isEnabled() && i <= 10000; i++) {
                    }
                }
                if (!bluetoothAdapter.isEnabled()) {
                    // Records that the app itself switched Bluetooth on.
                    SumoProgram.AppSwitchedOnBluetooth = true;
                    bluetoothAdapter.enable();
                    try {
                        // Polls up to 10001 times for the adapter to report on, then pauses one
                        // second.
                        for (int i2 = 0; !bluetoothAdapter.isEnabled() && i2 <= 10000; i2++) {
                        }
                        Thread.sleep(1000);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            } catch (Throwable th) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e322) {
                    e322.printStackTrace();
                }
                if (onSuccess != null) {
                    onSuccess.run();
                }
                throw th;
            }
            try {
                // Both the normal path and a caught Exception end here, so the callback runs even
                // if enabling failed.
                Thread.sleep(1000);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
            if (onSuccess == null) {
                return;
            }
            onSuccess.run();
        }
    }

    public void initialize(boolean forcePowerSequences, @Nullable Runnable onSuccess) {
        doCommonOnBluetooth(forcePowerSequences, onSuccess);
    }

    private static void doCommonOnBluetooth(boolean forcePowerSequences, @Nullable final Runnable onSuccess) {
        try {
            // Each call starts its own thread; the try covers only creating and starting it.
            new Thread(new Runnable() {
                public void run() {
                    InstallerBluetoothCommunication.sync_doCommonOnBluetooth(forcePowerSequences, onSuccess);
                }
            }).start();
        } catch (Exception exception) {
            Timber.e(exception);
            throw exception;
        }
    }

    private static void doCommonOnBluetooth(@Nullable Runnable onSuccess) {
        doCommonOnBluetooth(false, onSuccess);
    }

    public static BluetoothAdapter getBluetoothAdapter() throws Exception {
        // Updates the shared static adapter that connect and sendCommand check.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter;
        }
        throw new Exception("bluetooth adapter not found");
    }

    public static void async_doCommonOnBluetooth(@Nullable Runnable onSuccess) {
        doCommonOnBluetooth(onSuccess);
    }

    /**
     * Runs on the executor thread started by connect; the result is unused.
     */
    protected Void doInBackground(Void... strings) {
        loopReceiver();
        return null;
    }
}
