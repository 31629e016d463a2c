/*
 * Holds one meter-removal job record as plain fields, one for each column of the table that
 * InstallerMeterRemovalTableDao creates, with JobId stored as that table's _id primary key. The
 * DAO builds instances through the full constructor when reading rows, copies them back through
 * the getters when binding statements, and calls setJobId after an insert to store the row id.
 * String fields may stay null and are then written as NULL columns. The numeric fields are always
 * written, so an unset number is stored as 0.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

public class InstallerMeterRemovalTable {
    /**
     * Primary key of the row. The DAO binds it on every insert, so an unset value of 0 is stored
     * as _id 0 rather than a generated id.
     */
    private long JobId;

    private long AppRegistrationId;
    private String MeterNo;
    private String ServicePointNo;
    private int SupplyType;
    private long TCN;
    private String DecommissionUTRN;
    private int TransactionStatus;
    /**
     * Date-time values are kept as text, and nothing here checks or parses their format, so any
     * comparison happens on the string form.
     */
    private String TokenSendDateTime;
    private String SettlementUTRN;
    private String ReadDateTime;
    private long JobStatus;
    private int MeterRemovalState;
    private String LastModifiedServerDate;
    private int SettlementTokenSyncStatus;
    /**
     * A numeric id kept apart from JobId. It is a plain NOT NULL column, not the key, so the table
     * does not force it to be unique.
     */
    private long LocalId;

    /**
     * Parameter order matches the table's column order, and the DAO's readEntity passes cursor
     * values to it by position. Reordering the parameters without changing the DAO would put
     * values into the wrong fields, silently where the types match.
     */
    public InstallerMeterRemovalTable(long JobId, long appRegistrationId, String MeterNo, String ServicePointNo, int SupplyType, long TCN, String DecommissionUTRN, int TransactionStatus, String TokenSendDateTime, String SettlementUTRN, String ReadDateTime, long JobStatus, int MeterRemovalState, String LastModifiedServerDate, int SettlementTokenSyncStatus, long LocalId) {
        this.JobId = JobId;
        // The parameter is spelled in lower camel case, so this assignment reaches the field
        // without a this qualifier.
        AppRegistrationId = appRegistrationId;
        this.MeterNo = MeterNo;
        this.ServicePointNo = ServicePointNo;
        this.SupplyType = SupplyType;
        this.TCN = TCN;
        this.DecommissionUTRN = DecommissionUTRN;
        this.TransactionStatus = TransactionStatus;
        this.TokenSendDateTime = TokenSendDateTime;
        this.SettlementUTRN = SettlementUTRN;
        this.ReadDateTime = ReadDateTime;
        this.JobStatus = JobStatus;
        this.MeterRemovalState = MeterRemovalState;
        this.LastModifiedServerDate = LastModifiedServerDate;
        this.SettlementTokenSyncStatus = SettlementTokenSyncStatus;
        this.LocalId = LocalId;
    }

    /**
     * Leaves every String null and every number 0. The DAO's in-place readEntity can fill such an
     * instance from a cursor row.
     */
    public InstallerMeterRemovalTable() {
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public String getDecommissionUTRN() {
        return DecommissionUTRN;
    }

    public long getJobId() {
        return JobId;
    }

    public long getJobStatus() {
        return JobStatus;
    }

    public String getLastModifiedServerDate() {
        return LastModifiedServerDate;
    }

    public long getLocalId() {
        return LocalId;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public int getMeterRemovalState() {
        return MeterRemovalState;
    }

    public String getReadDateTime() {
        return ReadDateTime;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public int getSettlementTokenSyncStatus() {
        return SettlementTokenSyncStatus;
    }

    public String getSettlementUTRN() {
        return SettlementUTRN;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public long getTCN() {
        return TCN;
    }

    public String getTokenSendDateTime() {
        return TokenSendDateTime;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setDecommissionUTRN(String DecommissionUTRN) {
        this.DecommissionUTRN = DecommissionUTRN;
    }

    /**
     * Also called by the DAO after an insert, to store the row id that SQLite reports.
     */
    public void setJobId(long JobId) {
        this.JobId = JobId;
    }

    public void setJobStatus(long JobStatus) {
        this.JobStatus = JobStatus;
    }

    public void setLastModifiedServerDate(String LastModifiedServerDate) {
        this.LastModifiedServerDate = LastModifiedServerDate;
    }

    public void setLocalId(long LocalId) {
        this.LocalId = LocalId;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public void setMeterRemovalState(int MeterRemovalState) {
        this.MeterRemovalState = MeterRemovalState;
    }

    public void setReadDateTime(String ReadDateTime) {
        this.ReadDateTime = ReadDateTime;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public void setSettlementTokenSyncStatus(int SettlementTokenSyncStatus) {
        this.SettlementTokenSyncStatus = SettlementTokenSyncStatus;
    }

    public void setSettlementUTRN(String SettlementUTRN) {
        this.SettlementUTRN = SettlementUTRN;
    }

    public void setSupplyType(int SupplyType) {
        this.SupplyType = SupplyType;
    }

    public void setTCN(long TCN) {
        this.TCN = TCN;
    }

    public void setTokenSendDateTime(String TokenSendDateTime) {
        this.TokenSendDateTime = TokenSendDateTime;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }
}
