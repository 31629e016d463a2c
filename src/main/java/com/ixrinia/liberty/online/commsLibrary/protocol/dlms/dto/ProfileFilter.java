/*
 * Describes how to select profile rows: by entry range, by sequence range, by value range, or by
 * start and end date.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.time.LocalDateTime;

public class ProfileFilter {

    public DataEnums.RangeSelectiveAccessType rangeSelectiveAccessType;
    public int FromEntry;
    public int ToEntry;
    public int FromSequence;
    public int ToSequence;
    public short FromValue;
    public short ToValue;
    public LocalDateTime StartRangeDate;
    public LocalDateTime EndRangeDate;

    public byte numSelValues = 0x00;
    /**
     * Final and null, so this field cannot be assigned and stays null.
     */
    public final ProfileCaptureObject[] SelectedValues = null;
    /**
     * The reference is final but its fields can be changed, so callers set the restricting
     * object's class, OBIS code and index in place.
     */
    public final ProfileCaptureObject restrictingObject = new ProfileCaptureObject();
    /**
     * Final, so the selectivity type stays None for each filter.
     */
    public final DataEnums.SelectivityType SelectivityType_2= DataEnums.SelectivityType.None;
}
