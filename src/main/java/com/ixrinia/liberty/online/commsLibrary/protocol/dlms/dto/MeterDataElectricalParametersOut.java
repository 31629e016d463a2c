/*
 * Holds the electrical readings decoded from a meter: instantaneous load, accounting and auxiliary
 * accounting energy with their units, maximum-demand values with the time each was recorded, and
 * the voltage block in its own object.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class MeterDataElectricalParametersOut extends DlmsOut {
    public Short version = null;

    public Integer instantaneous_load = null;

    /**
     * The unit enum goes with the raw integer on the next line, so read the two together to get a
     * quantity.
     */
    public DataEnums1.AccountingEnergyConsumptionUnit accounting_energy_consumption_unit = null;
    public Integer accounting_energy_consumption = null;
    public Integer accounting_mD = null;
    public DateTime accounting_mD_datetime = null;
    public DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit auxiliary_accounting_energy_consumption_unit = null;
    public Integer auxiliary_accounting_energy_consumption = null;
    public Integer auxiliary_accounting_md = null;
    public DateTime auxiliary_accounting_mD_datetime = null;
    public Voltage_Parameters VoltageInformation;
}
