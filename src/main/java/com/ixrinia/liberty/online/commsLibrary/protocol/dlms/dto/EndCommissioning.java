/*
 * Wraps a single WAN meter installation status enum value.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class EndCommissioning {

     public DataEnums.WANMeterInstallationStatus Meter_Installation_Status;
}
