/*
 * Extends the session parameters with the meter's identity, snapshot and billing dates, tamper
 * flags and diagnostics, so one JSON object fills fields at both levels.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Session data response - DTO
 */
public class FavouriteSessionData extends FavouriteSessionParameters {

    @Expose
    public String CRC;
    @Expose
    public Integer HistoryIndex;
    @Expose
    public String MeterNo;
    @Expose
    public Date SnapshotDate;
    @Expose
    public Date BillingDate;
    @Expose
    public AppMeterEvents Tampers;
    @Expose
    public AppMeterDiagnosticInfo DiagnosticInfo;
}
