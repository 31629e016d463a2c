/*
 * Auxiliary form of the consumption result, with the same four nullable period totals and an array
 * of LastBillAuxiliaryData entries for past bills, where the array also starts null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAuxiliaryAccountingEnergyConsumptionDataOut extends DlmsOut {
    public Short version=null;
    public Integer Today_Auxiliary_Energy_Consumption=null;
    public Integer Yesterday_Auxiliary_Energy_Consumption=null;
    public Integer Previous_7_Days_Auxiliary_Energy_Consumption=null;
    public Integer This_Month_Auxiliary_Energy_Consumption=null;

    public LastBillAuxiliaryData[] LastBillAuxiliaryConsumptionInformation;

}
