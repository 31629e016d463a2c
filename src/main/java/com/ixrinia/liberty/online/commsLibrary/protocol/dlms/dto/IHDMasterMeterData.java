/*
 * Meter information snapshot made of a reading status enum value plus fifteen text sections, one
 * for each information group such as account, switch, counters and costs; ConnectSupplyResponse
 * and AcknowledgeEventResponse both embed it, so changing this class affects both.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.common.Enums;

public class IHDMasterMeterData {

    public Enums.IHDReadingStatus ReadingStatus;

    public String GeneralInfo;

    public String ElectricalInfo;

    public String SwitchInfo;

    public String UTRNHistoryInfo;

    public String AccountInfo;

    public String HANInfo;

    public String OutstandingDebt;

    public String CostOfConsumptionInfo;

    public String AuxiliaryCostOfConsumptionInformation;

    public String CounterInformation;

    public String ConsumerLoadLimitConfiguration;

    public String AccountingEnergyConsumptionInfo;

    public String AccountBalance;

    public String AuxiliaryAccountingEnergyConsumptionData;

    public String MeterGeneratedUTRNInfo;



}
