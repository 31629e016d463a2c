/*
 * Clock read result with the same fields as ClockIn except shift_time, and it takes no constructor
 * arguments.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ClockOut extends DlmsOut {

     public ClockDateTime datetime;

     public int time_Zone;

     public byte status;

     public ClockDateTime daylight_begin;

     public ClockDateTime daylight_end;

     public char daylight_deviation;

     public byte daylight_enabled;
}
