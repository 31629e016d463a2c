/*
 * Request input that carries a secret byte array and its length, where the secret starts null and
 * the length starts at zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AssociationLnIn extends DlmsIn {
    public AssociationLnIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId, clientSystemTitle, securityControl);
    }

    public byte secret_length;

    public byte[] secret=null;
}
