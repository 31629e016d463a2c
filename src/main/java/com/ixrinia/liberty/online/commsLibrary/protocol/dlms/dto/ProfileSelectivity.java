/*
 * Chooses entry-based or range-based profile selection by type.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ProfileSelectivity {
    public DataEnums.SelectivityType SelectivityType_2 = DataEnums.SelectivityType.None;
    public EntryParams entryParams;
    /**
     * Final and null, so range parameters cannot be set through this type.
     */
    public final RangeParams rangeParams = null;

}
