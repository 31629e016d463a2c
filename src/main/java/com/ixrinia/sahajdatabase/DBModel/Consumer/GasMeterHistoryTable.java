/*
 * Holds one gas meter history row as a plain object with seven fields, getters, setters and no
 * logic of its own. The nullable Long historyId is the row key, so a new object without one can be
 * inserted and receive its id afterwards.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Entity mapped to table "GAS_METER_HISTORY_TABLE".
 */
public class GasMeterHistoryTable {

    private java.util.Date snapshotTime;
    private String meterSerialNumber;
    /**
     * historyIndex and appRegistrationId are primitives and cannot be null, which matches their
     * NOT NULL columns. syncStatus is a Boolean, so it may be null as well as true or false.
     */
    private int historyIndex;
    private String data;
    private long appRegistrationId;
    private Boolean syncStatus;
    private Long historyId;


    /**
     * Arguments come in the same order as the table's columns, with historyId last.
     */
    public GasMeterHistoryTable(java.util.Date snapshotTime, String meterSerialNumber, int historyIndex, String data, long appRegistrationId, Boolean syncStatus, Long historyId) {
        this.snapshotTime = snapshotTime;
        this.meterSerialNumber = meterSerialNumber;
        this.historyIndex = historyIndex;
        this.data = data;
        this.appRegistrationId = appRegistrationId;
        this.syncStatus = syncStatus;
        this.historyId = historyId;
    }

    public long getAppRegistrationId() {
        return appRegistrationId;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        this.appRegistrationId = appRegistrationId;
    }
    
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }

    public int getHistoryIndex() {
        return historyIndex;
    }

    public void setHistoryIndex(int historyIndex) {
        this.historyIndex = historyIndex;
    }
    
    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        this.meterSerialNumber = meterSerialNumber;
    }
    
    public java.util.Date getSnapshotTime() {
        return snapshotTime;
    }

    public void setSnapshotTime(java.util.Date snapshotTime) {
        this.snapshotTime = snapshotTime;
    }
    
    public Boolean getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Leaves historyId and the other reference fields null, and historyIndex and appRegistrationId
     * at 0.
     */
    public GasMeterHistoryTable() {
    }


}
