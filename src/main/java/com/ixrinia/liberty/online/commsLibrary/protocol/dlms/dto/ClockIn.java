/*
 * Request input for clock writes that holds the time, zone and status, the daylight-saving window
 * and its settings, and a shift amount that ClockOut lacks.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ClockIn extends DlmsIn {
     public ClockIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId, clientSystemTitle, securityControl);
    }

     public ClockDateTime datetime;

     public int time_Zone;

     public byte status;

     public ClockDateTime daylight_begin;

     public ClockDateTime daylight_end;

     /**
      * Declared as char, so it holds an unsigned 16-bit value.
      */
     public char daylight_deviation;

     public byte daylight_enabled;

     public long shift_time;
}
