/*
 * Plain holder for a meter reading record: a long AppRegistrationId followed by nine String
 * fields. These carry the meter serial number, three tokens, month, reading date and type, sync
 * status and reason. The class does no parsing or checks, so values such as Month and ReadingDate
 * stay in whatever text form the caller stores.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class MeterReadingTable {

    /**
     * A primitive long, so it is 0 after the no-arg constructor and can never be null.
     */
    private long AppRegistrationId;

    private String MeterSerialNumber;

    private String ABCToken;

    private String Month;

    private String SyncStatus;

    private String Reason;

    private String ReadingType;

    /**
     * Kept as a String rather than a date type, so comparing or sorting these values goes by text,
     * not by time.
     */
    private String ReadingDate;

    private String SettlementToken;

    private String RefundToken;


    /**
     * Arguments are assigned in field order, key first and then the nine strings. Swapping two
     * String arguments still compiles but stores the values in the wrong fields.
     */
    public MeterReadingTable(long appRegistrationId, String meterSerialNumber, String ABCToken, String month, String syncStatus, String reason, String readingType, String readingDate, String settlementToken, String refundToken) {
        AppRegistrationId = appRegistrationId;
        MeterSerialNumber = meterSerialNumber;
        this.ABCToken = ABCToken;
        Month = month;
        SyncStatus = syncStatus;
        Reason = reason;
        ReadingType = readingType;
        ReadingDate = readingDate;
        SettlementToken = settlementToken;
        RefundToken = refundToken;
    }

    public MeterReadingTable() {
    }

    public String getABCToken() {
        return ABCToken;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public String getMeterSerialNumber() {
        return MeterSerialNumber;
    }

    public String getMonth() {
        return Month;
    }

    public String getReadingDate() {
        return ReadingDate;
    }

    public String getReadingType() {
        return ReadingType;
    }

    public String getReason() {
        return Reason;
    }

    public String getRefundToken() {
        return RefundToken;
    }

    public String getSettlementToken() {
        return SettlementToken;
    }

    public String getSyncStatus() {
        return SyncStatus;
    }

    public void setABCToken(String ABCToken) {
        this.ABCToken = ABCToken;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        MeterSerialNumber = meterSerialNumber;
    }

    public void setMonth(String month) {
        Month = month;
    }

    public void setReadingDate(String readingDate) {
        ReadingDate = readingDate;
    }

    public void setReadingType(String readingType) {
        ReadingType = readingType;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setRefundToken(String refundToken) {
        RefundToken = refundToken;
    }

    public void setSettlementToken(String settlementToken) {
        SettlementToken = settlementToken;
    }

    public void setSyncStatus(String syncStatus) {
        SyncStatus = syncStatus;
    }
}
