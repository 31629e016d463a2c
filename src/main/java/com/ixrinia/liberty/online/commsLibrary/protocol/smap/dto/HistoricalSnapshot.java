/*
 * Plain public fields with no logic; the two diagnostic bytes it inherits are decoded by the
 * DiagnosticFlags getters, as for the current snapshot.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import java.util.Date;

/**
 * One billing-period entry of a FAV session.
 */
public class HistoricalSnapshot extends DiagnosticFlags {
    public Date billingDateTime;
    public int historyIndex;
    public byte volumeScalingFactor;
    public double cumulativeVolume;
    public double billAmount;
    public double standingChargesDeducted;
    public boolean isTimeDrift;
    public int timeDrfitInSeconds;
    public Date timeDriftObservationDate;
}
