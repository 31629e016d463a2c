/*
 * Describes a switch command: version, which switch, intended status, and originator.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class SwitchInformation {
    public short version ;
    public DataEnums.SwitchIdentifier switchIdentifier;
    public DataEnums.SwitchStatus intendedSwitchStatus ;
    public DataEnums.OriginatorIdentifer originatorIdentifer;
}
