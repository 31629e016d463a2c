/*
 * Formats one last-bill entry for display, giving the bill date as "dd MMM yyyy" and the
 * consumption scaled by MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER with its unit.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;

class LastBillData {

    private Date bill_date_time;
    private Double consumption;
    private AccountingEnergyConsumptionUnit accounting_energy_consumption_unit;

    public String getBill_date_time() {
        return bill_date_time != null ? Utils.formatDateTime(bill_date_time,"dd MMM yyyy") : "--";
    }

    public String getConsumptionWithUnit() {
        // Returns "--" unless both the amount and the unit are present. Otherwise it returns the
        // display-formatted scaled amount, a space, and the unit text.
        return consumption != null && accounting_energy_consumption_unit != null ? MessageFormat.format("{0} {1}", Utils.getNumericValueForDisplay(BigDecimal.valueOf(consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString()), accounting_energy_consumption_unit.getUnit()) : "--";
    }
}
