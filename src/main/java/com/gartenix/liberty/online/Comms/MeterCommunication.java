/*
 * Runs a background receiver that reads the meter's Bluetooth socket one byte at a time and
 * appends each byte to the shared static queue as two uppercase hex digits, while the static
 * sendMessage methods write hex-text commands to a socket. The queue, responseString and
 * brokenPipe are static, so every instance and ProcessMeterData share one copy. sendMessage
 * empties the queue before writing, so a reply is read from a fresh buffer. The task stops at end
 * of stream or on a read IOException.
 */
package com.gartenix.liberty.online.Comms;

import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import com.gartenix.liberty.online.Shared.Common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MeterCommunication extends AsyncTask<Void, String, Void> {

    String emptyText = "";

    private final OutputStream _btOutStream;
    public InputStream _btInStream;
    /**
     * Set by either sendMessage on any exception; getValidResponse stops polling and reports
     * COMMS_FAIL once it is true.
     */
    public static boolean brokenPipe = false;

    public static volatile String queue = "";


    private final BluetoothSocket _btSocket;
    /**
     * If a stream getter throws, the trace is printed and both stream fields stay null.
     */
    public MeterCommunication(BluetoothSocket socket){
        _btSocket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        }catch (IOException ex){
            ex.printStackTrace();
        }

        _btInStream = tmpIn;
        _btOutStream = tmpOut;
    }
    private void loopReceiver(){
        queue = "";
        while (true){
            try{
                // read() blocks until a byte arrives; at end of stream it returns -1, which
                // ends the loop and the task.
                int data = _btInStream.read();
                if (data == -1) {
                    break;
                }
                // Uses the same class monitor as the static synchronized clearBuffer, so a clear
                // cannot interleave with an append.
                synchronized (MeterCommunication.class) {
                    queue = queue + String.format("%02X", data);
                    // Once 55CC0133 is seen, the text from the first 55CC through the first 0133
                    // after it becomes responseString and the queue is reset.
                    if(queue.contains("55CC0133")){
                        // Example: the queue AA55CC0133 gives start 2, end 6 and responseString
                        // 55CC0133; the leading AA is dropped with the reset.
                        int start_index = queue.indexOf("55CC");
                        int end_index = queue.indexOf("0133", start_index);
                        String string = queue.substring(start_index, end_index + 4);
                        responseString = string;
                        queue = "";
                    }
                }
            }catch(IOException ex){

                break;
            }
        }

    }


    public static synchronized void clearBuffer()
    {
        queue = "";
    }

    public static String responseString;

    public static String getBuffer()
    {
        return queue;
    }
    public static void sendMessage(BluetoothSocket socket, String Message, int delay){
        try{
            Thread.sleep(delay);
            sendMessage(socket, Message);
        }catch (Exception ex)
        {
            Log.d("BLUETOOTH_COMMS", ex.getMessage());
            brokenPipe = true;
        }
    }

    public static void sendMessage(BluetoothSocket socket, String Message)
    {
        try {
            clearBuffer();
            socket.getOutputStream().write(Common.hexStringToByteArray(Message));
        }catch (Exception ex){
            Log.d("BLUETOOTH_COMMS", ex.getMessage());
            brokenPipe = true;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        loopReceiver();
        return null;
    }
}
