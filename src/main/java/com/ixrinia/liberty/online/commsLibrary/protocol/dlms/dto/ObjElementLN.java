/*
 * Describes one object in a logical-name object list: class id, version byte, OBIS code string and
 * access rights.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ObjElementLN {
    public DataEnums.ClassId classId;
    public byte version = 0x00;
    public String obisCode = null;
    /**
     * Each instance starts with its own AccessRight object, so it is never null unless it is
     * reassigned.
     */
    public AccessRight access_right = new AccessRight();
}
