/*
 * Byte-level link that sends or receives len bytes starting at offset in a buffer, each returning
 * a boolean, and can disconnect.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IConnection {
    void Disconnect();

    boolean Receive(byte[] buffer, int offset, int len);

    boolean Send(byte[] buffer, int offset, int len);
}
