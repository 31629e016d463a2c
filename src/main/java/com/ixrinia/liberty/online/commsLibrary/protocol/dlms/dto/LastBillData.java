/*
 * One last-bill entry with a unit, a consumption and a Joda DateTime, each null until set, in the
 * same form as the auxiliary entry.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class LastBillData {
    public DataEnums1.AccountingEnergyConsumptionUnit accounting_energy_consumption_unit = null;
    public Integer consumption = null;
    public DateTime bill_date_time = null;

}
