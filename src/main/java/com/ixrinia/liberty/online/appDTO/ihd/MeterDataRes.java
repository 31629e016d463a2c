/*
 * Aggregates one meter data response: an app registration id, one object per data section (such as
 * electrical parameters, general information, HAN diagnostics and UTRNs), an array of counter
 * details, and top-level balance, debt and serial fields. All fields are public, and the class has
 * no behaviour of its own.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public class MeterDataRes {

    public long AppRegId;

    public MeterDataAccountInformation AccountInformation;
    public MeterDataAccountingEnergyConsumption AccountingEnergyConsumption;
    public MeterDataConsumptionCost ConsumptionCost;
    public MeterDataElectricalParameters ElectricalParameters;
    public CounterDetails[] counterInformation;

    public MeterDataGeneralInformation GeneralInformation;
    public MeterDataHanDiagnosticInformation HANDiagnosticInformation;
    public MeterDataMeterGeneratedUtrn MeterGeneratedUTRN;
    public MeterDataSupplySwitchInformation SupplySwitchInformation;
    public MeterDataUtrnHistory UTRNHistory;
    public ConsumerLoadLimitConfiguration consumerLoadLimitConfiguration;

    public AuxiliaryConsumptionCostInformation auxiliaryConsumptionCostInformation;
    public AuxiliaryAccountingEnergyConsumptionData auxiliaryAccountingEnergyConsumptionData;

    public Long accountBalance;
    public Long outStandingDebt;
    public String manufacturingSerialNumber;

}
