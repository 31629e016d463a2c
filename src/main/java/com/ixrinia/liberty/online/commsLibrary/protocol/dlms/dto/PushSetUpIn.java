/*
 * Input that carries the push destination and method to write.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

/**
 * Holds the push setup read back: captured objects, their count and the destination.
 */
public class PushSetUpIn extends DlmsIn {

    public PushSetUpIn(int invokeId, byte[] bytes, byte errorCode) {
        super(invokeId, bytes, errorCode);
    }

    public SendDestinationAndMethod SendDestinationAndMethod = null;

}
