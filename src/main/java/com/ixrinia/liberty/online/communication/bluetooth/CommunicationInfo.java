package com.ixrinia.liberty.online.communication.bluetooth;

import com.ixrinia.liberty.online.common.Enums;

/***
 * This class will be used to store
 * the packet information that we receive
 * after parsing it.
 */

public class CommunicationInfo {
    /**
     * Set only when an incoming packet matched one of the requested identifiers, false on timeout
     * or broken pipe.
     */
    public boolean isValidResponseReceived;
    public String displayPacket;
    public String dataFrame;
    /**
     * Taken from the second nibble of the second byte, or -1 after a timeout.
     */
    public Integer numberOfPacketRemaining;
    public Enums.ResultState state;
}
