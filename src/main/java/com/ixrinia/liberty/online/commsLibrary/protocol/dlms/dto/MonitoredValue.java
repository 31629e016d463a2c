/*
 * Identifies one monitored attribute by class id, OBIS code string and attribute index.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class MonitoredValue {
    public DataEnums.ClassId class_id;
    public String obisCode;
    public byte AttributeId;
}
