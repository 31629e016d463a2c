/*
 * Holds a versioned array of UTRN entries read from the meter.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataUTRNHistoryOut extends DlmsOut {
    public Short version = null;

    public UTRNInfo[] utrn_information;
}
