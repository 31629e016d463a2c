/*
 * Result of an acknowledge-event call, made of a status enum value and a meter data holder that
 * may stay null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class AcknowledgeEventResponse {

    public DataEnums.AcknowledgeEventStatus AcknowledgeEventStatus;
    public IHDMasterMeterData IHDMasterMeterData;
}
