/*
 * One last-bill auxiliary entry with a unit, a consumption and a Joda DateTime; all three default
 * to null, so a missing value can be told apart from zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class LastBillAuxiliaryData {
    public DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit auxiliary_accounting_energy_consumption_unit = null;
    public Integer auxiliary_consumption = null;
    public DateTime auxiliary_bill_date_time = null;

}
