/*
 * Holds one gas meter reading as a plain object. It has a registration id, a meter serial number,
 * device information text and current snapshot text, three Date fields, a sync flag and a nullable
 * Long id. It offers an all-fields constructor, a no-argument constructor, and a getter and setter
 * for each field, with no validation or other logic.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class GasMeterReadingTable {

    /**
     * AppRegistrationId is a primitive long, so it is never null and is 0 on an object made by the
     * no-argument constructor.
     */
    private long AppRegistrationId;
    private String MeterSerialNo;
    private String DeviceInformation;
    /**
     * The three Date fields are set independently. Setting a snapshot does not touch any
     * timestamp, so callers must set each one themselves.
     */
    private java.util.Date DeviceInformationTimestamp;
    private String CurrentSnapshot;
    private java.util.Date CurrentSnapshotTimestamp;
    /**
     * IsCurrentSnapshotSynced is a primitive boolean with no unknown state, and it defaults to
     * false. Its getter is named getIsCurrentSnapshotSynced.
     */
    private boolean IsCurrentSnapshotSynced;
    private java.util.Date CurrentSnapshotSyncTimestamp;
    /**
     * ReadingId is the only boxed numeric field and may be null, unlike AppRegistrationId.
     */
    private Long ReadingId;


    /**
     * Parameters follow the field order. Several neighbouring parameters share the types String or
     * Date, so swapping them still compiles.
     */
    public GasMeterReadingTable(long AppRegistrationId, String MeterSerialNo, String DeviceInformation, java.util.Date DeviceInformationTimestamp, String CurrentSnapshot, java.util.Date CurrentSnapshotTimestamp, boolean IsCurrentSnapshotSynced, java.util.Date CurrentSnapshotSyncTimestamp, Long ReadingId) {
        this.AppRegistrationId = AppRegistrationId;
        this.MeterSerialNo = MeterSerialNo;
        this.DeviceInformation = DeviceInformation;
        this.DeviceInformationTimestamp = DeviceInformationTimestamp;
        this.CurrentSnapshot = CurrentSnapshot;
        this.CurrentSnapshotTimestamp = CurrentSnapshotTimestamp;
        this.IsCurrentSnapshotSynced = IsCurrentSnapshotSynced;
        this.CurrentSnapshotSyncTimestamp = CurrentSnapshotSyncTimestamp;
        this.ReadingId = ReadingId;
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }
    
    public String getCurrentSnapshot() {
        return CurrentSnapshot;
    }

    public void setCurrentSnapshot(String CurrentSnapshot) {
        this.CurrentSnapshot = CurrentSnapshot;
    }
    
    public java.util.Date getCurrentSnapshotSyncTimestamp() {
        return CurrentSnapshotSyncTimestamp;
    }

    public void setCurrentSnapshotSyncTimestamp(java.util.Date CurrentSnapshotSyncTimestamp) {
        this.CurrentSnapshotSyncTimestamp = CurrentSnapshotSyncTimestamp;
    }
    
    /**
     * Getters and setters hand out and store the same Date objects without copying, so changing a
     * returned Date changes this object.
     */
    public java.util.Date getCurrentSnapshotTimestamp() {
        return CurrentSnapshotTimestamp;
    }

    public void setCurrentSnapshotTimestamp(java.util.Date CurrentSnapshotTimestamp) {
        this.CurrentSnapshotTimestamp = CurrentSnapshotTimestamp;
    }
    
    public String getDeviceInformation() {
        return DeviceInformation;
    }

    public void setDeviceInformation(String DeviceInformation) {
        this.DeviceInformation = DeviceInformation;
    }
    
    public java.util.Date getDeviceInformationTimestamp() {
        return DeviceInformationTimestamp;
    }

    public void setDeviceInformationTimestamp(java.util.Date DeviceInformationTimestamp) {
        this.DeviceInformationTimestamp = DeviceInformationTimestamp;
    }
    
    public boolean getIsCurrentSnapshotSynced() {
        return IsCurrentSnapshotSynced;
    }

    public void setIsCurrentSnapshotSynced(boolean IsCurrentSnapshotSynced) {
        this.IsCurrentSnapshotSynced = IsCurrentSnapshotSynced;
    }
    
    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public void setMeterSerialNo(String MeterSerialNo) {
        this.MeterSerialNo = MeterSerialNo;
    }
    
    public Long getReadingId() {
        return ReadingId;
    }

    public void setReadingId(Long ReadingId) {
        this.ReadingId = ReadingId;
    }

    /**
     * Leaves every reference field null, AppRegistrationId at 0 and IsCurrentSnapshotSynced false.
     */
    public GasMeterReadingTable() {
    }


}
