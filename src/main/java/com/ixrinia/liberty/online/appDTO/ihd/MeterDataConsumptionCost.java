/*
 * Turns raw consumption-cost readings into display strings by dividing by
 * MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER and rendering with BigDecimal.toPlainString.
 * Null readings show "--". Only the last-bill cost array is also passed through
 * Utils.getNumericValueForDisplay.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;

public class MeterDataConsumptionCost {

    private Double This_Month_Cost_of_Consumption;
    private Double Previous_7_Days_Cost_of_Consumption;
    private Double Today_Cost_of_Consumption;
    private Double Yesterday_Cost_of_Consumption;
    private Double[] LastBillCostInformation;
    private Short version;
    public String timestamp;

    /**
     * A null or empty array returns null, while a null element inside the array becomes "--". For
     * example, {300000.0, null} yields the display form of "3.0" followed by "--".
     */
    public String[] getLastBillCostInformationWithoutUnit() {
        if (LastBillCostInformation != null && LastBillCostInformation.length > 0) {
            String[] lastBillCostInformation = new String[LastBillCostInformation.length];
            for (int i = 0; i < LastBillCostInformation.length; i++) {
                lastBillCostInformation[i] = LastBillCostInformation[i] != null ? Utils.getNumericValueForDisplay(BigDecimal.valueOf(LastBillCostInformation[i] / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString()) : "--";
            }
            return lastBillCostInformation;
        }
        return null;
    }

    public String getPrevious_7_Days_Cost_of_Consumption() {
        // Example: 1500000.0 / 100000 gives 15.0, which is returned as "15.0" without further
        // display formatting.
        return Previous_7_Days_Cost_of_Consumption != null ? BigDecimal.valueOf(Previous_7_Days_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getThis_Month_Cost_of_Consumption() {
        return This_Month_Cost_of_Consumption != null ? BigDecimal.valueOf(This_Month_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getToday_Cost_of_Consumption() {
        return Today_Cost_of_Consumption != null ? BigDecimal.valueOf(Today_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getYesterday_Cost_of_Consumption() {
        return Yesterday_Cost_of_Consumption != null ? BigDecimal.valueOf(Yesterday_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }
}
