/*
 * Cost totals for four periods as nullable Long values, plus a primitive long array of last-bill
 * costs.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataCostOfConsumptionInformationOut extends DlmsOut {
    public Short version=null;
    public Long Today_Cost_of_Consumption=null;
    public Long Yesterday_Cost_of_Consumption=null;
    public Long Previous_7_Days_Cost_of_Consumption=null;
    public Long This_Month_Cost_of_Consumption=null;

    public long[] LastBillCostInformation;
}
