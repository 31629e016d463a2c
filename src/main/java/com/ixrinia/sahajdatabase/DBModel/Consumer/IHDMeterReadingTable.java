/*
 * Holds one consumer reading record as a mutable bean: a primitive long AppRegistrationId plus 26
 * String fields, a no-argument constructor, an all-fields constructor, and a getter and setter for
 * every field. Nothing is parsed, checked or persisted here; every value, including the timestamps
 * and ReadingDate, is kept exactly as the caller supplied it, and any String field may be null.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class IHDMeterReadingTable {
    /**
     * A primitive long, so it is 0 rather than null when the no-argument constructor is used.
     */
    private long AppRegistrationId ;
    private String MeterSerialNo ;
    /**
     * The payload fields are plain Strings; their format is whatever the producer wrote, and this
     * class never inspects it.
     */
    private String GeneralInfo ;
    private String ElectricalInfo ;
    private String AccountInfo ;
    private String UTRNHistory ;
    private String SupplySwitchInfo ;
    private String MeterGeneratedUTRN ;
    private String HANDiagnosticInfo ;
    /**
     * Kept as a String, not a Date, so ordering or date arithmetic needs parsing first.
     */
    private String ReadingDate ;
    /**
     * Each Timestamp field pairs with the info field of the same stem, but the two are set
     * independently, so nothing keeps them in step.
     */
    private String GeneralInfoTimestamp ;
    private String ElectricalInfoTimestamp ;
    private String AccountInfoTimestamp ;
    private String UTRNHistoryTimestamp ;
    private String SupplySwitchInfoTimestamp ;
    private String MeterGeneratedUTRNTimestamp ;
    private String HANDiagnosticInfoTimestamp ;
    /**
     * Consumption and cost follow the same pattern: a value plus its own timestamp string, both
     * optional.
     */
    private String ConsumptionInfo ;
    private String CostInfo ;
    private String ConsumptionInfoTimestamp ;
    private String CostInfoTimestamp ;
    /**
     * This field and the ones after it have no timestamp partner in this class.
     */
    private String AccountBalance ;
    private String OutstandingDebt ;
    private String CounterInformation ;
    private String AuxiliaryAccountingEnergyConsumptionData ;
    private String AuxiliaryCostOfConsumptionInformation ;
    private String ConsumerLoadLimitConfiguration ;

    /**
     * Leaves every String field null and AppRegistrationId at 0; the record is then filled through
     * the setters.
     */
    public IHDMeterReadingTable() {
    }

    /**
     * Takes all 27 values in field declaration order. Every parameter after the first is a String,
     * so swapping two arguments still compiles and stores values in the wrong fields; call sites
     * must follow this order exactly.
     */
    public IHDMeterReadingTable(long appRegistrationId, String meterSerialNo, String generalInfo, String electricalInfo,
                                String accountInfo, String UTRNHistory, String supplySwitchInfo, String meterGeneratedUTRN,
                                String HANDiagnosticInfo, String readingDate, String generalInfoTimestamp,
                                String electricalInfoTimestamp, String accountInfoTimestamp, String UTRNHistoryTimestamp,
                                String supplySwitchInfoTimestamp, String meterGeneratedUTRNTimestamp,
                                String HANDiagnosticInfoTimestamp, String consumptionInfo, String costInfo,
                                String consumptionInfoTimestamp, String costInfoTimestamp, String accountBalance,
                                String outstandingDebt, String counterInformation, String auxiliaryAccountingEnergyConsumptionData,
                                String auxiliaryCostOfConsumptionInformation, String consumerLoadLimitConfiguration) {
        AppRegistrationId = appRegistrationId;
        MeterSerialNo = meterSerialNo;
        GeneralInfo = generalInfo;
        ElectricalInfo = electricalInfo;
        AccountInfo = accountInfo;
        // this. is required because the parameter has the same name as the field; without it the
        // parameter would be assigned to itself and the field would stay null.
        this.UTRNHistory = UTRNHistory;
        SupplySwitchInfo = supplySwitchInfo;
        MeterGeneratedUTRN = meterGeneratedUTRN;
        this.HANDiagnosticInfo = HANDiagnosticInfo;
        ReadingDate = readingDate;
        GeneralInfoTimestamp = generalInfoTimestamp;
        ElectricalInfoTimestamp = electricalInfoTimestamp;
        AccountInfoTimestamp = accountInfoTimestamp;
        this.UTRNHistoryTimestamp = UTRNHistoryTimestamp;
        SupplySwitchInfoTimestamp = supplySwitchInfoTimestamp;
        MeterGeneratedUTRNTimestamp = meterGeneratedUTRNTimestamp;
        this.HANDiagnosticInfoTimestamp = HANDiagnosticInfoTimestamp;
        ConsumptionInfo = consumptionInfo;
        CostInfo = costInfo;
        ConsumptionInfoTimestamp = consumptionInfoTimestamp;
        CostInfoTimestamp = costInfoTimestamp;
        AccountBalance = accountBalance;
        OutstandingDebt = outstandingDebt;
        CounterInformation = counterInformation;
        AuxiliaryAccountingEnergyConsumptionData = auxiliaryAccountingEnergyConsumptionData;
        AuxiliaryCostOfConsumptionInformation = auxiliaryCostOfConsumptionInformation;
        ConsumerLoadLimitConfiguration = consumerLoadLimitConfiguration;
    }

    /**
     * Getters and setters are listed alphabetically, not in declaration order; each getter returns
     * the stored value as it is, null for any String never assigned.
     */
    public String getAccountBalance() {
        return AccountBalance;
    }

    public String getAccountInfo() {
        return AccountInfo;
    }

    public String getAccountInfoTimestamp() {
        return AccountInfoTimestamp;
    }

    /**
     * Returns 0 if the id was never set.
     */
    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public String getAuxiliaryAccountingEnergyConsumptionData() {
        return AuxiliaryAccountingEnergyConsumptionData;
    }

    public String getAuxiliaryCostOfConsumptionInformation() {
        return AuxiliaryCostOfConsumptionInformation;
    }

    public String getConsumerLoadLimitConfiguration() {
        return ConsumerLoadLimitConfiguration;
    }

    public String getConsumptionInfo() {
        return ConsumptionInfo;
    }

    public String getConsumptionInfoTimestamp() {
        return ConsumptionInfoTimestamp;
    }

    public String getCostInfo() {
        return CostInfo;
    }

    public String getCostInfoTimestamp() {
        return CostInfoTimestamp;
    }

    public String getCounterInformation() {
        return CounterInformation;
    }

    public String getElectricalInfo() {
        return ElectricalInfo;
    }

    public String getElectricalInfoTimestamp() {
        return ElectricalInfoTimestamp;
    }

    public String getGeneralInfo() {
        return GeneralInfo;
    }

    public String getGeneralInfoTimestamp() {
        return GeneralInfoTimestamp;
    }

    public String getHANDiagnosticInfo() {
        return HANDiagnosticInfo;
    }

    public String getHANDiagnosticInfoTimestamp() {
        return HANDiagnosticInfoTimestamp;
    }

    public String getMeterGeneratedUTRN() {
        return MeterGeneratedUTRN;
    }

    public String getMeterGeneratedUTRNTimestamp() {
        return MeterGeneratedUTRNTimestamp;
    }

    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public String getOutstandingDebt() {
        return OutstandingDebt;
    }

    public String getReadingDate() {
        return ReadingDate;
    }

    public String getSupplySwitchInfo() {
        return SupplySwitchInfo;
    }

    public String getSupplySwitchInfoTimestamp() {
        return SupplySwitchInfoTimestamp;
    }

    public String getUTRNHistory() {
        return UTRNHistory;
    }

    public String getUTRNHistoryTimestamp() {
        return UTRNHistoryTimestamp;
    }

    /**
     * Setters assign without validation, so null or empty strings are accepted and overwrite any
     * earlier value.
     */
    public void setAccountBalance(String accountBalance) {
        AccountBalance = accountBalance;
    }

    public void setAccountInfo(String accountInfo) {
        AccountInfo = accountInfo;
    }

    public void setAccountInfoTimestamp(String accountInfoTimestamp) {
        AccountInfoTimestamp = accountInfoTimestamp;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public void setAuxiliaryAccountingEnergyConsumptionData(String auxiliaryAccountingEnergyConsumptionData) {
        AuxiliaryAccountingEnergyConsumptionData = auxiliaryAccountingEnergyConsumptionData;
    }

    public void setAuxiliaryCostOfConsumptionInformation(String auxiliaryCostOfConsumptionInformation) {
        AuxiliaryCostOfConsumptionInformation = auxiliaryCostOfConsumptionInformation;
    }

    public void setConsumerLoadLimitConfiguration(String consumerLoadLimitConfiguration) {
        ConsumerLoadLimitConfiguration = consumerLoadLimitConfiguration;
    }

    public void setConsumptionInfo(String consumptionInfo) {
        ConsumptionInfo = consumptionInfo;
    }

    public void setConsumptionInfoTimestamp(String consumptionInfoTimestamp) {
        ConsumptionInfoTimestamp = consumptionInfoTimestamp;
    }

    public void setCostInfo(String costInfo) {
        CostInfo = costInfo;
    }

    public void setCostInfoTimestamp(String costInfoTimestamp) {
        CostInfoTimestamp = costInfoTimestamp;
    }

    public void setCounterInformation(String counterInformation) {
        CounterInformation = counterInformation;
    }

    public void setElectricalInfo(String electricalInfo) {
        ElectricalInfo = electricalInfo;
    }

    public void setElectricalInfoTimestamp(String electricalInfoTimestamp) {
        ElectricalInfoTimestamp = electricalInfoTimestamp;
    }

    public void setGeneralInfo(String generalInfo) {
        GeneralInfo = generalInfo;
    }

    public void setGeneralInfoTimestamp(String generalInfoTimestamp) {
        GeneralInfoTimestamp = generalInfoTimestamp;
    }

    /**
     * Uses this. because the parameter shadows the field, as in the constructor.
     */
    public void setHANDiagnosticInfo(String HANDiagnosticInfo) {
        this.HANDiagnosticInfo = HANDiagnosticInfo;
    }

    public void setHANDiagnosticInfoTimestamp(String HANDiagnosticInfoTimestamp) {
        this.HANDiagnosticInfoTimestamp = HANDiagnosticInfoTimestamp;
    }

    public void setMeterGeneratedUTRN(String meterGeneratedUTRN) {
        MeterGeneratedUTRN = meterGeneratedUTRN;
    }

    public void setMeterGeneratedUTRNTimestamp(String meterGeneratedUTRNTimestamp) {
        MeterGeneratedUTRNTimestamp = meterGeneratedUTRNTimestamp;
    }

    public void setMeterSerialNo(String meterSerialNo) {
        MeterSerialNo = meterSerialNo;
    }

    public void setOutstandingDebt(String outstandingDebt) {
        OutstandingDebt = outstandingDebt;
    }

    /**
     * Accepts any string; no date format is enforced.
     */
    public void setReadingDate(String readingDate) {
        ReadingDate = readingDate;
    }

    public void setSupplySwitchInfo(String supplySwitchInfo) {
        SupplySwitchInfo = supplySwitchInfo;
    }

    public void setSupplySwitchInfoTimestamp(String supplySwitchInfoTimestamp) {
        SupplySwitchInfoTimestamp = supplySwitchInfoTimestamp;
    }

    /**
     * Same shadowing as setHANDiagnosticInfo; without this. the setter would leave the field
     * unchanged.
     */
    public void setUTRNHistory(String UTRNHistory) {
        this.UTRNHistory = UTRNHistory;
    }

    public void setUTRNHistoryTimestamp(String UTRNHistoryTimestamp) {
        this.UTRNHistoryTimestamp = UTRNHistoryTimestamp;
    }

}
