/*
 * Request input that carries a token byte array and its declared size, which start as null and
 * zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ActionTokenIn extends DlmsIn {
    public byte token_size = 0;

    public byte[] token = null;

    public ActionTokenIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId, clientSystemTitle, securityControl);
    }
}
