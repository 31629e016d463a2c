/*
 * Groups a meter's diagnostic readings; every field is boxed, so each one is null when the reply
 * leaves it out, and callers must check before unboxing.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Meter Diagnostic info DTO used across multiple objects
 */

public class AppMeterDiagnosticInfo {
    @Expose
    public Integer BatteryDaysLeft;
    @Expose
    public Integer ValveStatus;
    @Expose
    public Integer BatteryStatus;
    @Expose
    public Integer AccountStatus;
    @Expose
    public Integer InternalClockStatus;
    @Expose
    public Date TimeDriftObservationDate;
    @Expose
    public Integer TimeDrift;

}
