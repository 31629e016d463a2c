/*
 * Immutable pair of a month's date and its consumption, set once in the constructor and read
 * through getters.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import java.util.Date;

/**
 * One month of consumption for the usage-history chart.
 */
public class UsageHistoryDetails {
    private final Date historyDateTime;
    private final double monthConsumptionValue;

    public UsageHistoryDetails(Date historyDateTime, double monthConsumptionValue) {
        // The Date reference is kept as passed and is returned unchanged by the getter.
        this.historyDateTime = historyDateTime;
        this.monthConsumptionValue = monthConsumptionValue;
    }

    public Date getHistoryDateTime() {
        return historyDateTime;
    }

    public double getMonthConsumptionValue() {
        return monthConsumptionValue;
    }
}
