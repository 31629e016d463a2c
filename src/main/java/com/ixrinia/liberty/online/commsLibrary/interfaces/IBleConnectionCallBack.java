/*
 * Receives connection outcomes: connected with a status and an IConnection, disconnected with an
 * int reason, or an error with a ConnectionErrorReason.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.commsLibrary.connection.ConnectionErrorReason;

public interface IBleConnectionCallBack {
    void onConnected(boolean status, IConnection con);

    void onDisconnected(int reason);

    void onConnectionError(ConnectionErrorReason reason);
}
