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
     * This static state is shared between the receiver thread and the parsing code, and nothing
     * resets it once a send fails.
     */
    public static boolean mBrokenPipe = false;
    /**
     * The buffer holds received bytes as an uppercase hex string, two characters per byte.
     */
    public static String mQueue = "";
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
            // The delay and the send both happen on the calling thread. If the sleep is
            // interrupted, it is also reported as a broken pipe.
            Thread.sleep(toMillis);
            sendMessage(socket, msgToSum);
        } catch (Exception e) {
            Timber.e(e, "BLUETOOTH_COMMS");
            LegacyMeterCommunication.mBrokenPipe = true;
        }
    }

    /**
     * Only this method is synchronized, while the receiver thread appends to the buffer without
     * locking.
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

        mQueue = "";

        while (true) {
            try {
                // read() blocks, and it returns -1 at end of stream, which would be appended as
                // FFFFFFFF and loop forever. Only an IOException ends the loop.
                bytes = mBluetoothInStream.read();
                mQueue = String.format("%s%02X", mQueue, bytes);

                if (mQueue.contains(FreedomConstants.FREEDOM_IN_TRANS_MODE_RESPONSE)) {
                    Timber.v("Response-1 : FREEDOM_IN_TRANS_MODE_RESPONSE : %s", mQueue);
                    int i = mQueue.indexOf("55CC");
                    // Finds the first 0133 anywhere in the buffer, which may come before 55CC and
                    // make substring throw.
                    int j = mQueue.indexOf("0133");

                    try {
                        mResponseString = mQueue.substring(i, j + 4);
                        Timber.v("Response-2 : FREEDOM_IN_TRANS_MODE_RESPONSE : %s", mResponseString);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // All buffered data is dropped after the transparent-mode reply is seen.
                    mQueue = "";
                }

            } catch (IOException e) {
                break;
            }
        }
    }

    public static void sendMessage(BluetoothSocket socket, String msgToSum) {
        try {
            Timber.v("SEND: %s", msgToSum);
            // The buffer is emptied before writing, so a reply only ever follows the last command
            // sent.
            clearBuffer();
            socket.getOutputStream().write(Utils.hexStringToByteArray(msgToSum));
        } catch (Exception e) {
            Timber.e(e);
            LegacyMeterCommunication.mBrokenPipe = true;
        }
    }
}
