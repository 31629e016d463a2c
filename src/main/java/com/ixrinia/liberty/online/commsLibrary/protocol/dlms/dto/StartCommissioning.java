/*
 * Holds commissioning inputs: the site identifier as raw bytes and as text, the inactivity
 * timeout, and the antenna type.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class StartCommissioning {
    public byte[] SiteIdentifier;
    public String SiteIdentifierStr;
    public short InstallationInactivityTimeout;
    public DataEnums.WANAntennaType Antenna_Type;
}
