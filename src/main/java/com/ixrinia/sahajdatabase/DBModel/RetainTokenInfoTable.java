/*
 * Holds one retained-token record as sixteen mutable fields, each with a plain getter and setter,
 * with no validation or persistence logic of its own. The full constructor copies its arguments
 * straight into the fields, while the no-argument one leaves every field at its Java default.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

public class RetainTokenInfoTable {
    /**
     * AppRegistrationId is a primitive long, so it can never be null and defaults to 0.
     */
    private long AppRegistrationId;
    private String Token;
    private Date IssueDate;
    /**
     * LocalId, JobId and TransactionId are boxed Long values, so unlike AppRegistrationId they can
     * hold null, and they do after the no-argument constructor.
     */
    private Long LocalId;
    private Long JobId;
    private Long TransactionId;
    private Date SentToMeterDate;
    private String ServicePointNo;
    private String MeterNo;
    private int SupplyType;
    private int MeterVariantId;
    /**
     * RetainAmount is a boxed Double and may be null; unboxing it into a double without a check
     * throws NullPointerException.
     */
    private Double RetainAmount;
    /**
     * These int fields default to 0 when never set, so a 0 here cannot be told apart from an
     * unassigned value.
     */
    private int TransactionStatus;
    private int TokenRejectCode;
    private int ConnectionMode;
    private Date LastUpdatedOn;

    /**
     * The parameter order differs from the field declaration order. For example, Token is the
     * twelfth parameter, after RetainAmount, though it is declared second, so callers must follow
     * this signature and not the field list.
     */
    public RetainTokenInfoTable(long AppRegistrationId, Long LocalId, Long JobId, Long TransactionId, Date IssueDate, Date SentToMeterDate, String ServicePointNo,
                                String MeterNo, int SupplyType, int MeterVariantId,Double RetainAmount, String Token,
                                int TransactionStatus, int TokenRejectCode, int ConnectionMode, Date LastUpdatedOn) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        // Date arguments are stored by reference, so later changes to the caller's Date object
        // show through the getters.
        this.IssueDate = IssueDate;
        this.SentToMeterDate = SentToMeterDate;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.RetainAmount = RetainAmount;
        this.Token = Token;
        this.TransactionStatus = TransactionStatus;
        this.TokenRejectCode = TokenRejectCode;
        this.ConnectionMode = ConnectionMode;
        this.LastUpdatedOn = LastUpdatedOn;
    }

    public RetainTokenInfoTable() {
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public int getConnectionMode() {
        return ConnectionMode;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that modifies it also changes
     * this object's state.
     */
    public Date getIssueDate() {
        return IssueDate;
    }

    public Long getJobId() {
        return JobId;
    }

    public Date getLastUpdatedOn() {
        return LastUpdatedOn;
    }

    public Long getLocalId() {
        return LocalId;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public int getMeterVariantId() {
        return MeterVariantId;
    }

    public Double getRetainAmount() {
        return RetainAmount;
    }

    public Date getSentToMeterDate() {
        return SentToMeterDate;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public String getToken() {
        return Token;
    }

    public int getTokenRejectCode() {
        return TokenRejectCode;
    }

    public Long getTransactionId() {
        return TransactionId;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    /**
     * The setters assign without any checks, and they accept null for every object-typed field.
     */
    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public void setConnectionMode(int connectionMode) {
        ConnectionMode = connectionMode;
    }

    public void setIssueDate(Date issueDate) {
        IssueDate = issueDate;
    }

    public void setJobId(Long jobId) {
        JobId = jobId;
    }

    public void setLastUpdatedOn(Date lastUpdatedOn) {
        LastUpdatedOn = lastUpdatedOn;
    }

    public void setLocalId(Long localId) {
        LocalId = localId;
    }

    public void setMeterNo(String meterNo) {
        MeterNo = meterNo;
    }

    public void setMeterVariantId(int meterVariantId) {
        MeterVariantId = meterVariantId;
    }

    public void setRetainAmount(Double retainAmount) {
        RetainAmount = retainAmount;
    }

    public void setSentToMeterDate(Date sentToMeterDate) {
        SentToMeterDate = sentToMeterDate;
    }

    public void setServicePointNo(String servicePointNo) {
        ServicePointNo = servicePointNo;
    }

    public void setSupplyType(int supplyType) {
        SupplyType = supplyType;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setTokenRejectCode(int tokenRejectCode) {
        TokenRejectCode = tokenRejectCode;
    }

    public void setTransactionId(Long transactionId) {
        TransactionId = transactionId;
    }

    public void setTransactionStatus(int transactionStatus) {
        TransactionStatus = transactionStatus;
    }
}
