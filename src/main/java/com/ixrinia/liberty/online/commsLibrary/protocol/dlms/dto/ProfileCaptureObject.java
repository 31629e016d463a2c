/*
 * Names one captured attribute by class, OBIS code (parsed and as text), attribute index and data
 * index.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ProfileCaptureObject {
    /**
     * Defaults to the profile class until the decoder sets the real class.
     */
    public DataEnums.ClassId classId = DataEnums.ClassId.Profile_class;
    public OBISCode ObisCode = null;
    public String ObisCodeStr = "";
    public byte AttrIndex = 0x00;
    public short DataIndex = 0x00;
}
