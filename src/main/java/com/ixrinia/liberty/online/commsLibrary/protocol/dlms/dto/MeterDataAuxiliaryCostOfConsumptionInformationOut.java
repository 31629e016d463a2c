/*
 * Auxiliary cost totals for each period as nullable Long values, while past-bill costs use a
 * primitive long array that itself starts null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAuxiliaryCostOfConsumptionInformationOut extends DlmsOut {
    public Short version=null;
    public Long Today_Auxiliary_Cost_of_Consumption=null;
    public Long Yesterday_Auxiliary_Cost_of_Consumption=null;
    public Long Previous_7_Days_Auxiliary_Cost_of_Consumption=null;
    public Long This_Month_Auxiliary_Cost_of_Consumption=null;

    public long[] LastBillAuxiliaryCostInformation;


}
