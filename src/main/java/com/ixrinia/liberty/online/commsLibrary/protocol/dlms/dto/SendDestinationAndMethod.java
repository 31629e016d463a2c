/*
 * Describes a push target: transport service, destination text and length, and message type.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class SendDestinationAndMethod {
    public DataEnums.PushTransportServiceType TransportService;
    /**
     * Set separately from Destination and not computed from the string.
     */
    public byte DestinationLength;
    public String Destination;
    public DataEnums.PushMessageType Message;
}
