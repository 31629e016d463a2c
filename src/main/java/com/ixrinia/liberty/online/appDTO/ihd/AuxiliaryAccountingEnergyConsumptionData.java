/*
 * Holds auxiliary energy consumption for display: a version, per-bill records and totals for
 * today, yesterday, the previous seven days and this month. Setters store the raw numbers. The
 * period getters divide them by MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER and return
 * plain decimal text, or "--" when a value is absent. The last-bill helpers project each
 * LastBillAuxiliaryData record into arrays of dates and of consumption text, where index i in both
 * arrays describes the same bill.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import java.math.BigDecimal;

public class AuxiliaryAccountingEnergyConsumptionData {

    public Short Version;

    /**
     * Holds one entry per past bill, read by getLastBillingDate and
     * getLastBillConsumptionInformationWithUnit.
     */
    private LastBillAuxiliaryData[] LastBillAuxiliaryConsumptionInformation;

    private Double Today_Auxiliary_Energy_Consumption;

    private Double Yesterday_Auxiliary_Energy_Consumption;

    private Double Previous_7_Days_Auxiliary_Energy_Consumption;

    private Double This_Month_Auxiliary_Energy_Consumption;

    public Short getVersion() {
        return Version;
    }

    public void setVersion(Short version) {
        Version = version;
    }

    public LastBillAuxiliaryData[] getLastBillAuxiliaryConsumptionInformation() {
        return LastBillAuxiliaryConsumptionInformation;
    }

    public void setLastBillAuxiliaryConsumptionInformation(LastBillAuxiliaryData[] lastBillAuxiliaryConsumptionInformation) {
        LastBillAuxiliaryConsumptionInformation = lastBillAuxiliaryConsumptionInformation;
    }

    /**
     * Returns null, not an empty array, when there are no bill records, so callers must check for
     * null. Otherwise the result has one date string per record, in record order.
     */
    public String[] getLastBillingDate() {
        if (LastBillAuxiliaryConsumptionInformation == null || LastBillAuxiliaryConsumptionInformation.length <= 0)
            return null;
        String[] lastBillingDateArray = new String[LastBillAuxiliaryConsumptionInformation.length];
        for (int index = 0; index < LastBillAuxiliaryConsumptionInformation.length; index++) {
            lastBillingDateArray[index] = LastBillAuxiliaryConsumptionInformation[index].getBill_date_time();
        }
        return lastBillingDateArray;

    }

    /**
     * Same shape and null rule as getLastBillingDate, but takes each record's consumption text
     * with its unit. The two arrays line up by index.
     */
    public String[] getLastBillConsumptionInformationWithUnit() {
        if (LastBillAuxiliaryConsumptionInformation == null || LastBillAuxiliaryConsumptionInformation.length <= 0)
            return null;
        String[] consumptionInformationArray = new String[LastBillAuxiliaryConsumptionInformation.length];
        for (int index = 0; index < LastBillAuxiliaryConsumptionInformation.length; index++) {
            consumptionInformationArray[index] = LastBillAuxiliaryConsumptionInformation[index].getConsumptionWithUnit();
        }
        return consumptionInformationArray;
    }

    /**
     * Scales the raw reading by the shared divider and builds the text through BigDecimal.valueOf,
     * which uses the double's shortest decimal form. toPlainString then keeps the text out of
     * exponent notation. A null reading shows as "--".
     */
    public String getToday_Auxiliary_Energy_Consumption() {
        return Today_Auxiliary_Energy_Consumption != null ? BigDecimal.valueOf(Today_Auxiliary_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public void setToday_Auxiliary_Energy_Consumption(Double today_Auxiliary_Energy_Consumption) {
        Today_Auxiliary_Energy_Consumption = today_Auxiliary_Energy_Consumption;
    }

    /**
     * Uses the same divider scaling and "--" fallback as today's value.
     */
    public String getYesterday_Auxiliary_Energy_Consumption() {
        return Yesterday_Auxiliary_Energy_Consumption != null ? BigDecimal.valueOf(Yesterday_Auxiliary_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public void setYesterday_Auxiliary_Energy_Consumption(Double yesterday_Auxiliary_Energy_Consumption) {
        Yesterday_Auxiliary_Energy_Consumption = yesterday_Auxiliary_Energy_Consumption;
    }

    /**
     * Uses the same divider scaling and "--" fallback as today's value, applied to the previous
     * seven days.
     */
    public String getPrevious_7_Days_Auxiliary_Energy_Consumption() {
        return Previous_7_Days_Auxiliary_Energy_Consumption != null ? BigDecimal.valueOf(Previous_7_Days_Auxiliary_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public void setPrevious_7_Days_Auxiliary_Energy_Consumption(Double previous_7_Days_Auxiliary_Energy_Consumption) {
        Previous_7_Days_Auxiliary_Energy_Consumption = previous_7_Days_Auxiliary_Energy_Consumption;
    }

    /**
     * Uses the same divider scaling and "--" fallback as today's value, applied to the current
     * month.
     */
    public String getThis_Month_Auxiliary_Energy_Consumption() {
        return This_Month_Auxiliary_Energy_Consumption != null ? BigDecimal.valueOf(This_Month_Auxiliary_Energy_Consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public void setThis_Month_Auxiliary_Energy_Consumption(Double this_Month_Auxiliary_Energy_Consumption) {
        This_Month_Auxiliary_Energy_Consumption = this_Month_Auxiliary_Energy_Consumption;
    }


}
