/*
 * Request input that carries a receive size limit and a challenge byte array, built through the
 * DlmsIn constructor.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AarqIn extends DlmsIn {
     public short MaxApduSizeRecv;

     public byte[] Challenge_C_to_S;
    public AarqIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId, clientSystemTitle, securityControl);
    }
}
