/*
 * Formats one auxiliary last-bill entry for display. It shows the bill date as day, abbreviated
 * month and year, and the consumption scaled by
 * MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER with its unit appended.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;

class LastBillAuxiliaryData {

    private Date auxiliary_bill_date_time;
    private Double auxiliary_consumption;
    private AuxiliaryAccountingEnergyConsumptionUnit auxiliary_accounting_energy_consumption_unit;

    public String getBill_date_time() {
        return auxiliary_bill_date_time != null ? Utils.formatDateTime(auxiliary_bill_date_time,"dd MMM yyyy") : "--";
    }

    public String getConsumptionWithUnit() {
        // Both the amount and the unit must be non-null, or "--" is returned. The result has the
        // form "amount unit", with the scaled amount passed through
        // Utils.getNumericValueForDisplay.
        return auxiliary_consumption != null && auxiliary_accounting_energy_consumption_unit != null ? MessageFormat.format("{0} {1}", Utils.getNumericValueForDisplay(BigDecimal.valueOf(auxiliary_consumption / MeterDataElectricalParameters.ELECTRIC_PARAM_DIVIDER).toPlainString()), auxiliary_accounting_energy_consumption_unit.getUnit()) : "--";
    }
}
