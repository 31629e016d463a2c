/*
 * Background task over TcpClient arguments whose doInBackground returns null.
 */
package com.ixrinia.liberty.online.tcp_ip;

import android.os.AsyncTask;

class SendTCPTask extends AsyncTask<TcpClient, String, String> {
    @Override
    protected String doInBackground(final TcpClient... client) {
        return null;
    }
}
