/*
 * Turns raw energy consumption readings into display strings by dividing by
 * MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER, with "--" for null readings. The last-bill
 * entries are LastBillData objects, and two getters walk that one array to build index-aligned
 * arrays of amounts and dates.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import java.math.BigDecimal;

public class MeterDataAccountingEnergyConsumption {

    private Double This_Month_Energy_Consumption;
    private Double Previous_7_Days_Energy_Consumption;
    private Double Today_Energy_Consumption;
    private Double Yesterday_Energy_Consumption;
    /**
     * Each entry supplies both a consumption string and a date string, so both array getters
     * depend on every entry being non-null.
     */
    private LastBillData[] LastBillConsumptionInformation;
    private Short version;
    public String timestamp;

    /**
     * A null or empty array gives null, not an empty array. Otherwise element i is entry i's
     * "amount unit" text, or "--" when its amount or unit is missing.
     */
    public String[] getLastBillConsumptionInformationWithUnit() {
        if (LastBillConsumptionInformation != null && LastBillConsumptionInformation.length > 0) {
            String [] lastBillConsumptionInformation = new String [LastBillConsumptionInformation.length];
            for (int i = 0; i < LastBillConsumptionInformation.length; i++) {
                lastBillConsumptionInformation[i] = LastBillConsumptionInformation[i].getConsumptionWithUnit();
            }
            return lastBillConsumptionInformation;
        }
        return null;
    }

    /**
     * Built from the same array in the same order as the consumption strings, so index i of both
     * results describes the same bill.
     */
    public String[] getLastBillingDate() {
        if (LastBillConsumptionInformation != null && LastBillConsumptionInformation.length > 0) {
            String [] lastBillingDate = new String [LastBillConsumptionInformation.length];
            for (int i = 0; i < LastBillConsumptionInformation.length; i++) {
                lastBillingDate[i] = LastBillConsumptionInformation[i].getBill_date_time();
            }
            return lastBillingDate;
        }
        return null;
    }

    public String getPrevious_7_Days_Energy_Consumption() {
        // The energy getters use the electrical divider, not the account-balance divider, and
        // unlike the last-bill amounts they are not passed through
        // Utils.getNumericValueForDisplay.
        return Previous_7_Days_Energy_Consumption != null ? BigDecimal.valueOf(Previous_7_Days_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getThis_Month_Energy_Consumption() {
        return This_Month_Energy_Consumption != null ? BigDecimal.valueOf(This_Month_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getToday_Energy_Consumption() {
        return Today_Energy_Consumption != null ? BigDecimal.valueOf(Today_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getYesterday_Energy_Consumption() {
        return Yesterday_Energy_Consumption != null ? BigDecimal.valueOf(Yesterday_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }
}
