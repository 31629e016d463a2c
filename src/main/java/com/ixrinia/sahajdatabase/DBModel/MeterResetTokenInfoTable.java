/*
 * A plain data holder for one meter token record, made of private fields with matching getters and
 * setters plus two constructors. It has no validation or logic: each value is stored and returned
 * exactly as given.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

public class MeterResetTokenInfoTable {

    /**
     * Leaves every field at its Java default: 0 for the primitive numbers, false for
     * IsSyncedToServer, and null for the Long, String and Date fields. An unset int code therefore
     * cannot be told apart from an explicit 0.
     */
    public MeterResetTokenInfoTable() { }
    
    /**
     * Primitive long, so it can never be null and reads 0 until set.
     */
    private long AppRegistrationId;
    
    /**
     * Boxed Long, so null can stand for unset. Unboxing a null from getLocalId, getJobId or
     * getTransactionId into a long throws NullPointerException.
     */
    private Long LocalId;

    private Long JobId;

    private Long TransactionId;

    private String MeterNo;

    /**
     * These int codes accept any value, with no range check here.
     */
    private int SupplyType;

    private int MeterVariantId;

    private int ConnectionMode;

    private String Token;

    private int OperationType;

    /**
     * Date fields are held by reference. Getters return the stored object and setters keep the
     * caller's object, so changing that Date later also changes this record.
     */
    private Date IssueDate;

    private String Remark;

    private int TransactionStatus;

    private int TokenRejectCode;

    /**
     * Defaults to false until set by the setter or the full constructor.
     */
    private boolean IsSyncedToServer;
    
    private Date SyncedOn;

    private Date LastUpdatedOn;

    private Date SentToMeterDate;

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }


    public int getConnectionMode() {
        return this.ConnectionMode;
    }

    /**
     * The getter keeps the "Is" prefix in its name, giving getIsSyncedToServer rather than
     * isSyncedToServer.
     */
    public boolean getIsSyncedToServer() {
        return this.IsSyncedToServer;
    }

    public Date getIssueDate() {
        return this.IssueDate;
    }

    public Long getJobId() {
        return this.JobId;
    }

    public Date getLastUpdatedOn() {
        return this.LastUpdatedOn;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public String getMeterNo() {
        return this.MeterNo;
    }

    public int getMeterVariantId() {
        return this.MeterVariantId;
    }

    public int getOperationType() {
        return this.OperationType;
    }

    public String getRemark() {
        return this.Remark;
    }

    public Date getSentToMeterDate() {
        return this.SentToMeterDate;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public Date getSyncedOn() {
        return this.SyncedOn;
    }

    public String getToken() {
        return this.Token;
    }

    public int getTokenRejectCode() {
        return this.TokenRejectCode;
    }

    public Long getTransactionId() {
        return this.TransactionId;
    }

    public int getTransactionStatus() {
        return this.TransactionStatus;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        this.AppRegistrationId = appRegistrationId;
    }

    public void setConnectionMode(int connectionMode) {
        this.ConnectionMode = connectionMode;
    }

    public void setIsSyncedToServer(boolean isSyncedToServer) {
        this.IsSyncedToServer = isSyncedToServer;
    }

    public void setIssueDate(Date IssueDate) {
        this.IssueDate = IssueDate;
    }

    public void setJobId(Long JobId) {
        this.JobId = JobId;
    }

    public void setLastUpdatedOn(Date LastUpdatedOn) {
        this.LastUpdatedOn = LastUpdatedOn;
    }

    public void setLocalId(Long LocalId) {
        this.LocalId = LocalId;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public void setMeterVariantId(int MeterVariantId) {
        this.MeterVariantId = MeterVariantId;
    }

    public void setOperationType(int OperationType) {
        this.OperationType = OperationType;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setSentToMeterDate(Date SentToMeterDate) {
        this.SentToMeterDate = SentToMeterDate;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public void setSyncedOn(Date SyncedOn) {
        this.SyncedOn = SyncedOn;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setTokenRejectCode(int TokenRejectCode) {
        this.TokenRejectCode = TokenRejectCode;
    }

    public void setTransactionId(Long TransactionId) {
        this.TransactionId = TransactionId;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

    
    /**
     * Assigns all eighteen fields in declaration order without checking them. Several neighbouring
     * arguments share a type, such as SupplyType, MeterVariantId and ConnectionMode (all int), so
     * passing them in the wrong order still compiles and silently stores the wrong values.
     */
    public MeterResetTokenInfoTable(long AppRegistrationId, Long LocalId, Long JobId, Long TransactionId, String MeterNo, int SupplyType, int MeterVariantId, int ConnectionMode, String Token, int OperationType, Date IssueDate, String Remark, int TransactionStatus, int TokenRejectCode, boolean IsSyncedToServer, Date SyncedOn, Date LastUpdatedOn, Date SentToMeterDate) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.ConnectionMode = ConnectionMode;
        this.Token = Token;
        this.OperationType = OperationType;
        this.IssueDate = IssueDate;
        this.Remark = Remark;
        this.TransactionStatus = TransactionStatus;
        this.TokenRejectCode = TokenRejectCode;
        this.IsSyncedToServer = IsSyncedToServer;
        this.SyncedOn = SyncedOn;
        this.LastUpdatedOn = LastUpdatedOn;
        this.SentToMeterDate = SentToMeterDate;
    }
}
