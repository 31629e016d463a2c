/*
 * Holds the debt still remaining on the meter as a nullable long.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataOutstandingDebtOut extends DlmsOut {
    public Long debt_remaining = null;
}
