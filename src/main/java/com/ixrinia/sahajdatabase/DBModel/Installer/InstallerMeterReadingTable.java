package com.ixrinia.sahajdatabase.DBModel.Installer;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity(nameInDb = "INSTALLER_METER_READING_TABLE")
public class InstallerMeterReadingTable
{
    @Property(nameInDb = "_id")
    @Id(autoincrement = true)
    private Long LocalId;
    private long AppRegistrationId;
    private String MeterSerialNumber;
    private String ABCToken;
    private String Month;
    private String SyncStatus;
    private String Reason;
    private String ReadingType;
    private String ReadingDate;
    private String SettlementToken;
    private String RefundToken;

    @Generated(hash = 1687479518)
    public InstallerMeterReadingTable(Long LocalId, long AppRegistrationId,
                                      String MeterSerialNumber, String ABCToken, String Month, String SyncStatus,
                                      String Reason, String ReadingType, String ReadingDate, String SettlementToken,
                                      String RefundToken) {
        this.LocalId = LocalId;
        this.AppRegistrationId = AppRegistrationId;
        this.MeterSerialNumber = MeterSerialNumber;
        this.ABCToken = ABCToken;
        this.Month = Month;
        this.SyncStatus = SyncStatus;
        this.Reason = Reason;
        this.ReadingType = ReadingType;
        this.ReadingDate = ReadingDate;
        this.SettlementToken = SettlementToken;
        this.RefundToken = RefundToken;
    }

    @Generated(hash = 2116652013)
    public InstallerMeterReadingTable() {
    }

    public String getABCToken() {
        return this.ABCToken;
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public String getMeterSerialNumber() {
        return this.MeterSerialNumber;
    }

    public String getMonth() {
        return this.Month;
    }

    public String getReadingDate() {
        return this.ReadingDate;
    }

    public String getReadingType() {
        return this.ReadingType;
    }

    public String getReason() {
        return this.Reason;
    }

    public String getRefundToken() {
        return this.RefundToken;
    }

    public String getSettlementToken() {
        return this.SettlementToken;
    }

    public String getSyncStatus() {
        return this.SyncStatus;
    }

    public void setABCToken(String ABCToken) {
        this.ABCToken = ABCToken;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public void setMeterSerialNumber(String MeterSerialNumber) {
        this.MeterSerialNumber = MeterSerialNumber;
    }

    public void setMonth(String Month) {
        this.Month = Month;
    }

    public void setReadingDate(String ReadingDate) {
        this.ReadingDate = ReadingDate;
    }

    public void setReadingType(String ReadingType) {
        this.ReadingType = ReadingType;
    }

    public void setReason(String Reason) {
        this.Reason = Reason;
    }

    public void setRefundToken(String RefundToken) {
        this.RefundToken = RefundToken;
    }

    public void setSettlementToken(String SettlementToken) {
        this.SettlementToken = SettlementToken;
    }

    public void setSyncStatus(String SyncStatus) {
        this.SyncStatus = SyncStatus;
    }
}
