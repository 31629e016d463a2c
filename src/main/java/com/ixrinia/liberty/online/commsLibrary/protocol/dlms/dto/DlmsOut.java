/*
 * Base for results, holding a class id, an OBIS code as plain text and an attribute id.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class DlmsOut  {
     public DataEnums.ClassId class_id;
     public String obisCode;
     public byte AttributeId;
}
