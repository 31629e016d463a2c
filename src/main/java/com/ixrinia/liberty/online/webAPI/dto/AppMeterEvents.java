/*
 * Holds one flag per meter event; the flags are Boolean objects, so a missing flag is null rather
 * than false and callers must check before unboxing.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

/**
 * Meter events info DTO used across multiple objects
 */

public class AppMeterEvents {
    @Expose
    public Boolean IsMagnetTamper;
    @Expose
    public Boolean IsFrontCoverOpen;
    @Expose
    public Boolean IsMeterTilt;
    @Expose
    public Boolean IsMeterOverloaded;
    @Expose
    public Boolean IsValveLeak;
    @Expose
    public Boolean IsTimeDrift;
}
