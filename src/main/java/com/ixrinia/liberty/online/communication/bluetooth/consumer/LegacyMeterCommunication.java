/*
 * Reads bytes from a Bluetooth socket's input stream on an AsyncTask background thread and appends
 * each one as two uppercase hex characters to the static mQueue, which ProcessMeterData drains.
 * The static sendMessage writes a hex command after clearing the buffer, so only replies that
 * follow the command remain. When the transparent-mode response appears, the receiver copies it
 * into mResponseString and empties the buffer. A failed send sets the static mBrokenPipe flag,
 * which the polling loops check.
 */
package com.ixrinia.liberty.online.communication.bluetooth.consumer;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.ixrinia.liberty.online.communication.bluetooth.FreedomConstants;
import com.ixrinia.liberty.online.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class LegacyMeterCommunication extends AsyncTask<Void, String, Void> {
    /**
     * Set to true on any send failure; this class never sets it back to false.
     */
    public static boolean mBrokenPipe = false;
    public static volatile String mQueue = "";
    public static String mResponseString = "";
    private final InputStream mBluetoothInStream;

    public LegacyMeterCommunication(BluetoothSocket socket) {
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.mBluetoothInStream = inputStream;
    }

    public static void sendMessage(BluetoothSocket socket, String msgToSum, int toMillis) {
        try {
            // Waits toMillis before sending; an interrupted sleep also sets mBrokenPipe.
            Thread.sleep(toMillis);
            sendMessage(socket, msgToSum);
        } catch (Exception e) {
            Timber.e(e, "BLUETOOTH_COMMS");
            LegacyMeterCommunication.mBrokenPipe = true;
        }
    }

    /**
     * Synchronized on the class, the same lock the receiver thread holds while it appends to the
     * buffer.
     */
    public static synchronized void clearBuffer() {
        mQueue = "";
    }

    public static String getBuffer() {
        return mQueue;
    }

    @Override
    protected Void doInBackground(Void... params) {
        loopReceiver();
        return null;
    }

    private void loopReceiver() {
        int bytes;

        // Anything left over from before the receiver starts is discarded.
        mQueue = "";

        while (true) {
            try {
                // read() blocks, and it returns -1 at end of stream, which ends the loop, as does
                // an IOException.
                bytes = mBluetoothInStream.read();
                if (bytes == -1) {
                    break;
                }
                synchronized (LegacyMeterCommunication.class) {
                    // Each byte becomes two characters; for example, 13 is appended as "0D".
                    mQueue = String.format("%s%02X", mQueue, bytes);

                    if (mQueue.contains(FreedomConstants.FREEDOM_IN_TRANS_MODE_RESPONSE)) {
                        Timber.v("Response-1 : FREEDOM_IN_TRANS_MODE_RESPONSE : %s", mQueue);
                        // Searching only at even offsets keeps a match from straddling a byte
                        // boundary.
                        int i = indexOfAligned(mQueue, "55CC", 0);
                        // Finds the first byte-aligned 0133 after 55CC.
                        int j = indexOfAligned(mQueue, "0133", i);

                        try {
                            // Takes the span from 55CC through the end of 0133. A failed substring
                            // is caught, and the buffer is still cleared below.
                            mResponseString = mQueue.substring(i, j + 4);
                            Timber.v("Response-2 : FREEDOM_IN_TRANS_MODE_RESPONSE : %s", mResponseString);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Emptying the buffer stops the same response from matching again on the
                        // next byte.
                        mQueue = "";
                    }
                }

            } catch (IOException e) {
                break;
            }
        }
    }

    private static int indexOfAligned(String s, String token, int from) {
        int k = s.indexOf(token, from);
        // Odd offsets are skipped. In "A55CC1" the bytes are A5 5C C1, so the "55CC" at index 1 is
        // rejected.
        while (k >= 0 && k % 2 != 0) {
            k = s.indexOf(token, k + 1);
        }
        return k;
    }

    public static void sendMessage(BluetoothSocket socket, String msgToSum) {
        try {
            Timber.v("SEND: %s", msgToSum);
            // Clearing before the write drops stale bytes, so the pollers see only the reply to
            // this command.
            clearBuffer();
            socket.getOutputStream().write(Utils.hexStringToByteArray(msgToSum));
        } catch (Exception e) {
            Timber.e(e);
            LegacyMeterCommunication.mBrokenPipe = true;
        }
    }
}
