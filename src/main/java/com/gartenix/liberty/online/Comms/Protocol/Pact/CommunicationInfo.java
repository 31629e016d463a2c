/*
 * Result of one getValidResponse wait: state, matched frame, reason text and remaining-packet
 * count.
 */
package com.gartenix.liberty.online.Comms.Protocol.Pact;

public class CommunicationInfo {
    public ResultState state;
    public String dataFrame;
    public boolean isValidResponseReceived;
    public String displayPacket;
    public Integer numberOfPacketRemaining;
}
