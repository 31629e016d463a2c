/*
 * Holds one row of the installation history table. Each row is a job keyed by JobId, together with
 * its registration id, service point and meter numbers, supply type, text status fields, a
 * forced-success flag, a process date and a WAN status number. InstallationHistoryTableDao fills
 * it through the eleven-argument constructor or the setters, and reads it back through the
 * getters.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * The field order here matches the DAO's column ordinals 0 to 10, with the key JobId second rather
 * than last.
 */
@Entity
public class InstallationHistoryTable {
    /**
     * The number and boolean fields are primitives, so a value that was never set is 0 or false
     * rather than null, and it is stored that way in its NOT NULL column.
     */
    @NotNull
    private long AppRegistrationId;

    /**
     * Row key kept in _id; as a primitive long it stays 0 until the constructor, setJobId or the
     * DAO's post-insert step sets it.
     */
    @Id(autoincrement = true)
    private long JobId;

    private String ServicePointNo;

    private String MeterNo;

    @NotNull
    private int SupplyType;

    private String JobStatus;

    private String StatusDescription;

    private String LastUpdateDate;

    /**
     * The DAO stores this flag as INTEGER 1 for true and 0 for false.
     */
    @NotNull
    private boolean IsForceNowanSuccess;

    private String ProcessDate;

    @NotNull
    private int WanStatus;

    /**
     * Arguments are in column order so that readEntity can pass cursor values by position;
     * swapping two arguments of the same type would swap their columns without a compile error.
     */
    public InstallationHistoryTable(long AppRegistrationId, long JobId, String ServicePointNo, String MeterNo,
            int SupplyType, String JobStatus, String StatusDescription, String LastUpdateDate,
            boolean IsForceNowanSuccess, String ProcessDate, int WanStatus) {
        this.AppRegistrationId = AppRegistrationId;
        this.JobId = JobId;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.JobStatus = JobStatus;
        this.StatusDescription = StatusDescription;
        this.LastUpdateDate = LastUpdateDate;
        this.IsForceNowanSuccess = IsForceNowanSuccess;
        this.ProcessDate = ProcessDate;
        this.WanStatus = WanStatus;
    }

    /**
     * All fields start at 0, false or null.
     */
    public InstallationHistoryTable() {
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public boolean getIsForceNowanSuccess() {
        return this.IsForceNowanSuccess;
    }

    public long getJobId() {
        return this.JobId;
    }

    public String getJobStatus() {
        return this.JobStatus;
    }

    public String getLastUpdateDate() {
        return this.LastUpdateDate;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public String getProcessDate() {
        return this.ProcessDate;
    }

    public String getServicePointNo() {
        return this.ServicePointNo;
    }

    public String getStatusDescription() {
        return this.StatusDescription;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public int getWanStatus() {
        return this.WanStatus;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    /**
     * Writes the same field as setIsForceNowanSuccess below, which is the setter the DAO calls.
     */
    public void setForceNowanSuccess(boolean IsForceNowanSuccess) {
        this.IsForceNowanSuccess = IsForceNowanSuccess;
    }

    public void setIsForceNowanSuccess(boolean IsForceNowanSuccess) {
        this.IsForceNowanSuccess = IsForceNowanSuccess;
    }

    public void setJobId(long JobId) {
        this.JobId = JobId;
    }

    public void setJobStatus(String JobStatus) {
        this.JobStatus = JobStatus;
    }

    public void setLastUpdateDate(String LastUpdateDate) {
        this.LastUpdateDate = LastUpdateDate;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public void setProcessDate(String ProcessDate) {
        this.ProcessDate = ProcessDate;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public void setStatusDescription(String StatusDescription) {
        this.StatusDescription = StatusDescription;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public void setWanStatus(int WanStatus) {
        this.WanStatus = WanStatus;
    }
}
