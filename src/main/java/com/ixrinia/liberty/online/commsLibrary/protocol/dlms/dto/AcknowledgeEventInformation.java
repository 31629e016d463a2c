/*
 * Names an event to acknowledge by its identifier, version and originator, with defaults of zero
 * and null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class AcknowledgeEventInformation {
    public short eventIdentifier;

    public short version;

    public DataEnums.OriginatorIdentifer originatorIdentifer;
}
