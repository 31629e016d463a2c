/*
 * Creates a TcpClient, whose constructor opens the socket, on a background thread and hands it to
 * the callback on the UI thread.
 */
package com.ixrinia.liberty.online.tcp_ip;

import android.os.AsyncTask;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;

class ConnectTCPTask extends AsyncTask<IResponseCallback,
        String, IConnection> {
    private IResponseCallback callback = null;

    @Override
    protected IConnection doInBackground(final IResponseCallback... params) {
        // Kept in a field because onPostExecute needs it.
        callback = params[0];
        return new TcpClient();
    }

    @Override
    protected void onPostExecute(final IConnection result) {
        callback.OnResponseReceived(result);
    }
}
