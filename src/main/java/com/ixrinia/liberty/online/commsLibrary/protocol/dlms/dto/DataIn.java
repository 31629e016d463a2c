/*
 * Request input that carries one VarValue to write, built through the DlmsIn constructor.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class DataIn extends DlmsIn {
    public VarValue value;

    public DataIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId, clientSystemTitle, securityControl);
    }
}
