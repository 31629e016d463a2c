/*
 * Date and time split into separate fields, plus a deviation and a status; year and deviation are
 * ints and all other fields are bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ClockDateTime {
    public byte hour;

    public byte minute;

    public byte second;

    public byte hundredths;

    public byte dayOfWeek;

    public byte dayOfMonth;

    public byte month;

    public int year;

    public int  deviation;

    public byte clock_status;
}
