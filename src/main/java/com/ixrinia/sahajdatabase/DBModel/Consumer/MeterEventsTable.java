/*
 * Plain data holder for one row of meter events: a numeric registration id, a sequence number and
 * three text values, with a constructor taking every field, a no-argument constructor, and a
 * getter and setter for each field.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class MeterEventsTable {
    /**
     * MeterEventsTableDao stores this as the table's integer primary key and binds it on every
     * insert. When an insert supplies it that way, the row id SQLite reports is the same value.
     */
    private long AppRegistrationId;
    private int SequenceNumber;
    private String Timestamp;
    /**
     * Held as one string; nothing in this class splits it into separate values.
     */
    private String EventIdCsv;
    private String MeterNo;
    public MeterEventsTable(long AppRegistrationId, int SequenceNumber,
            String Timestamp, String EventIdCsv, String MeterNo) {
        this.AppRegistrationId = AppRegistrationId;
        this.SequenceNumber = SequenceNumber;
        this.Timestamp = Timestamp;
        this.EventIdCsv = EventIdCsv;
        this.MeterNo = MeterNo;
    }
    public MeterEventsTable() {
    }
    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }
    public String getEventIdCsv() {
        return this.EventIdCsv;
    }
    public String getMeterNo() {
        return this.MeterNo;
    }
    public int getSequenceNumber() {
        return this.SequenceNumber;
    }
    public String getTimestamp() {
        return this.Timestamp;
    }
    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }
    public void setEventIdCsv(String EventIdCsv) {
        this.EventIdCsv = EventIdCsv;
    }
    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }
    public void setSequenceNumber(int SequenceNumber) {
        this.SequenceNumber = SequenceNumber;
    }
    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }


}
