/*
 * Consumption totals for today, yesterday, the previous seven days and this month, each null until
 * set, plus an array of LastBillData entries.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAccountingEnergyConsumptionDataOut extends DlmsOut {
    public Short version=null;
    public Integer Today_Energy_Consumption=null;
    public Integer Yesterday_Energy_Consumption=null;
    public Integer Previous_7_Days_Energy_Consumption=null;
    public Integer This_Month_Energy_Consumption=null;

    public LastBillData[] LastBillConsumptionInformation;

}
