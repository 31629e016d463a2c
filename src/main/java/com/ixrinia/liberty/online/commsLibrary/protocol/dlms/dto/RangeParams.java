/*
 * Holds range-selection parameters: the restricting object, the selected columns, and either
 * sequence bounds or typed from and to values.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class RangeParams {
    public byte numSelValues = 0x00;
    public ProfileCaptureObject[] selectedValues = null;
    public ProfileCaptureObject restrictingObject = new ProfileCaptureObject();
    public DataEnums.RangeSelectiveAccessType rangeSelectiveAccess;
    public int fromSequence;
    public int toSequence;
    public VarValue fromValue;
    public VarValue toValue;
}
