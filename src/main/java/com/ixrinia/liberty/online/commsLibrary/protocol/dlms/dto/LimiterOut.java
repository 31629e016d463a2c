/*
 * Limiter result that holds the threshold both as an int and as a VarValue, plus the monitored
 * value.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class LimiterOut extends DlmsOut {

     public int threshold_normal;
     public VarValue limit_threshold_normal;
     public MonitoredValue monitered_value;

}
