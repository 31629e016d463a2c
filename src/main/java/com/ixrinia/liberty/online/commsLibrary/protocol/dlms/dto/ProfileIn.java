/*
 * Input that carries the profile selectivity used when reading a profile.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileIn extends DlmsIn {

    public ProfileIn(int invokeId, byte[] bytes, byte errorCode) {
        super(invokeId, bytes, errorCode);
    }

    public ProfileSelectivity profileSelectivity;

}
