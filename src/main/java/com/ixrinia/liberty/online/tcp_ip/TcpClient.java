package com.ixrinia.liberty.online.tcp_ip;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.utils.HexUtils;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import timber.log.Timber;

/**
 * Connects on construction to a fixed server and port, and exposes raw byte send and receive
 * through IConnection.
 */
public class TcpClient implements IConnection {

    private static final String SERVER_IP
            = "172.16.10.234"; //server IP address
    private static final int SERVER_PORT = 11111;
    // sends messages to the server
    private DataOutputStream mBufferOut;
    // reads messages from the server
    private InputStream mBufferIn;
    // set while the client is running
    private boolean mRun = false;
    // message received from server
    private String mServerMessage;

    /**
     * Constructor of the class. Connects to the server right away.
     */
    public TcpClient() {
        run();
    }

    /**
     * Opens the socket to the server and sets up the streams
     */
    private void run() {
        mRun = true;
        try {

            // Resolves the host first, so a lookup failure ends in the outer catch before any
            // socket is opened.
            InetAddress.getByName(SERVER_IP);
            Timber.tag("TCP").e("C: Connecting...");

            //create a socket to make the connection with the server
            Socket socket = new Socket(SERVER_IP, SERVER_PORT);
            // Reads block for at most 5000 ms and then throw, which Receive turns into false.
            socket.setSoTimeout(5000);

            try {
                Timber.tag("TCP").e("C: Connected");
                //sends the message to the server
                mBufferOut = new DataOutputStream(socket.getOutputStream());
                //receives the message which the server sends back
                mBufferIn = socket.getInputStream();
                Timber.e("Buffers set");
            } catch (Exception e) {
                Timber.e(e, "S: Error");
                // On failure the socket is closed and the streams stay null.
                socket.close();
            }
        } catch (Exception e) {

            Timber.d(e);
            Timber.tag("TCP").e(e, "C: Error");

        }
    }

    /**
     * Close the connection and release the members
     */
    private void stopClient() {
        Timber.tag("TCP").e("Disconnecting..");
        try {
            mRun = false;

            if (mBufferOut != null) {
                // Output is flushed before it is closed, so buffered bytes are not lost.
                mBufferOut.flush();
                mBufferOut.close();
            }

            mBufferIn = null;
            mBufferOut = null;
            mServerMessage = null;
        } catch (Exception e) {
            Timber.tag("TCP").e(e);
            e.printStackTrace();
        }
    }

    @Override
    public void Disconnect() {
        stopClient();
    }

    @Override
    public boolean Receive(final byte[] buffer, final int start, final int lengthToRead) {
        Timber.i("going to receive");
        try {
            // A fixed 700 ms wait lets the reply arrive, because a single read may return fewer
            // bytes than requested.
            Thread.sleep(700);
            //read the message received from server
            int n = 0;
            while (n < lengthToRead) {
                int r = mBufferIn.read(buffer, start + n, lengthToRead - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            Timber.i(HexUtils.byteArrayToHexString(buffer, n));
            // Reads repeat until lengthToRead bytes arrive; end of stream before that counts as
            // failure.
            if (n != lengthToRead) {
                throw new Exception("Timeout while reading from TCP channel");
            }
            return true;
        } catch (Exception e) {
            // read failed or was incomplete
        }
        return false;

    }

    @Override
    public boolean Send(final byte[] buffer, final int start, final int lengthToRead) {
        Timber.i("going to send");
        try {
            // Send buffer to the ethernet
            if (mBufferOut != null) {
                mBufferOut.write(buffer, start, lengthToRead);
                // Logs from index start up to lengthToRead, so only the whole buffer is logged
                // when start is 0.
                for (int i = start; i < lengthToRead; ++i) {
                    byte b = buffer[i];
                    Timber.tag("TCP").i("Send : %s", Integer.toString(b));
                }
                mBufferOut.flush();
            }
            // Reports failure when there is no output stream and nothing was written.
            return mBufferOut != null;
        } catch (Exception e) {
            Timber.tag("TCP").e(e);
            e.printStackTrace();
            return false;
        }
    }
}
