/*
 * Holds one row of METER_CONNECTION_INFO_TABLE, as read and written by
 * MeterConnectionInfoTableDao, with AppRegistrationId as the primary key.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class MeterConnectionInfoTable {

    /**
     * A primitive long, so it is never null and is 0 after the no-arg constructor. The DAO stores
     * it in the _id column and sets it again from the row id after insert.
     */
    private long AppRegistrationId;

    private String MeterSerialNumber;

    private String DeviceName;

    private String DeviceMacID;

    /**
     * Mapped to a NOT NULL INTEGER column; it is 0 when the no-arg constructor is used.
     */
    private int CommunicationMode;


    /**
     * Parameter order follows column order, which is how readEntity maps cursor offsets 0 to 4
     * onto it.
     */
    public MeterConnectionInfoTable(long AppRegistrationId, String MeterSerialNumber,
            String DeviceName, String DeviceMacID, int CommunicationMode) {
        this.AppRegistrationId = AppRegistrationId;
        this.MeterSerialNumber = MeterSerialNumber;
        this.DeviceName = DeviceName;
        this.DeviceMacID = DeviceMacID;
        this.CommunicationMode = CommunicationMode;
    }

    public MeterConnectionInfoTable() {
    }


    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public int getCommunicationMode() {
        return CommunicationMode;
    }

    public String getDeviceMacID() {
        return DeviceMacID;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getMeterSerialNumber() {
        return MeterSerialNumber;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public void setCommunicationMode(int communicationMode) {
        CommunicationMode = communicationMode;
    }

    public void setDeviceMacID(String deviceMacID) {
        DeviceMacID = deviceMacID;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        MeterSerialNumber = meterSerialNumber;
    }
}
