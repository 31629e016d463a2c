/*
 * Read selectors without explicit codes. All is ordinal 0 and CustomRead is ordinal 10, so
 * reordering changes any ordinal.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSReadType {
    All,
    GeneralInformation,
    ElectricalParameters,
    AccountInformation,
    UTRNHistory,
    MeterGeneratedUTRN,
    SwitchSupplyInformation,
    HANDiagnosticInformation,
    ConsumptionAccountingEnergy,
    ConsumptionCost,
    CustomRead
}
