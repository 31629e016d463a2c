/*
 * Holds raw auxiliary consumption-cost readings and turns them into display strings on read. The
 * setters store values unchanged, and all scaling happens in the getters. Each scalar getter
 * divides its Double by MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER (100000) and renders
 * the result with BigDecimal.toPlainString, or returns "--" when the reading is null. The
 * last-bill array getter scales each element the same way and also passes it through
 * Utils.getNumericValueForDisplay.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;

public class AuxiliaryConsumptionCostInformation {

    private Double This_Month_Auxiliary_Cost_of_Consumption;
    private Double Previous_7_Days_Auxiliary_Cost_of_Consumption;
    private Double Today_Auxiliary_Cost_of_Consumption;
    private Double Yesterday_Auxiliary_Cost_of_Consumption;
    private Double[] LastBillAuxiliaryCostInformation;
    private Short version;

    /**
     * Returns the stored array itself, unscaled, so callers see the raw readings rather than the
     * display values built below.
     */
    public Double[] getLastBillAuxiliaryCostInformation() {
        return LastBillAuxiliaryCostInformation;
    }

    /**
     * A null or empty array yields null rather than an empty array, so callers must null-check.
     * Each null element becomes "--" while its neighbours are still converted.
     */
    public String[] getLastBillCostInformationWithoutUnit() {
        if (LastBillAuxiliaryCostInformation != null && LastBillAuxiliaryCostInformation.length > 0) {
            String[] lastBillCostInformation = new String[LastBillAuxiliaryCostInformation.length];
            for (int i = 0; i < LastBillAuxiliaryCostInformation.length; i++) {
                // Example: 1234500.0 / 100000 gives 12.345, which BigDecimal.valueOf renders as
                // "12.345" before the display formatting in Utils is applied.
                lastBillCostInformation[i] = LastBillAuxiliaryCostInformation[i] != null ? Utils.getNumericValueForDisplay(BigDecimal.valueOf(LastBillAuxiliaryCostInformation[i] / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString()) : "--";
            }
            return lastBillCostInformation;
        }
        return null;
    }

    public String getPrevious_7_Days_Auxiliary_Cost_of_Consumption() {
        // The Double is divided by the Integer divider as a double, so 700000.0 gives 7.0, which
        // renders as "7.0". toPlainString keeps very small or very large amounts out of exponent
        // notation.
        return Previous_7_Days_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(Previous_7_Days_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getThis_Month_Auxiliary_Cost_of_Consumption() {
        return This_Month_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(This_Month_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";

    }

    public String getToday_Auxiliary_Cost_of_Consumption() {
        return Today_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(Today_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public Short getVersion() {
        return version;
    }


    public String getYesterday_Auxiliary_Cost_of_Consumption() {
        return Yesterday_Auxiliary_Cost_of_Consumption != null ? BigDecimal.valueOf(Yesterday_Auxiliary_Cost_of_Consumption / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public void setLastBillAuxiliaryCostInformation(Double[] lastBillAuxiliaryCostInformation) {
        LastBillAuxiliaryCostInformation = lastBillAuxiliaryCostInformation;
    }

    public void setPrevious_7_Days_Auxiliary_Cost_of_Consumption(Double previous_7_Days_Auxiliary_Cost_of_Consumption) {
        Previous_7_Days_Auxiliary_Cost_of_Consumption = previous_7_Days_Auxiliary_Cost_of_Consumption;
    }

    public void setThis_Month_Auxiliary_Cost_of_Consumption(Double this_Month_Auxiliary_Cost_of_Consumption) {
        This_Month_Auxiliary_Cost_of_Consumption = this_Month_Auxiliary_Cost_of_Consumption;
    }

    public void setToday_Auxiliary_Cost_of_Consumption(Double today_Auxiliary_Cost_of_Consumption) {
        Today_Auxiliary_Cost_of_Consumption = today_Auxiliary_Cost_of_Consumption;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public void setYesterday_Auxiliary_Cost_of_Consumption(Double yesterday_Auxiliary_Cost_of_Consumption) {
        Yesterday_Auxiliary_Cost_of_Consumption = yesterday_Auxiliary_Cost_of_Consumption;
    }

}
