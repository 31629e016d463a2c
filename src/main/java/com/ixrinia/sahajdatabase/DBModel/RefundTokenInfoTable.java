/*
 * Holds one row of the refund token table as a mutable bean. Each private field mirrors a column,
 * and RefundTokenInfoTableDao reads and writes the fields through the getters, the setters and the
 * all-fields constructor. The no-argument constructor leaves every field at its Java default, so a
 * caller fills it through setters before saving. The seventeen-argument constructor is the one the
 * DAO calls when it builds an entity from a cursor row.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

public class RefundTokenInfoTable {
    /**
     * Primitive fields (this one, SupplyType, MeterVariantId, PaymentMode and IsRefundProcessed)
     * can never be null and default to 0 or false; they map to NOT NULL columns in the DAO's table
     * definition.
     */
    private long AppRegistrationId;
    /**
     * Boxed Long, Double and Date fields may be null, and a null value is stored as SQL NULL
     * because the DAO leaves its parameter unbound.
     */
    private Long LocalId;
    private String ServicePointNo;
    private String MeterNo;
    private int SupplyType;
    private int MeterVariantId;
    /**
     * The DAO uses Token as the primary key for lookups, updates and deletes, so it must be set,
     * and unique, before the entity is inserted.
     */
    private String Token;
    private int PaymentMode;
    private String Remarks;
    private Long JobId;
    private Long TransactionId;
    /**
     * Dates are persisted by the DAO as the epoch millisecond value from getTime, so no time zone
     * is kept with them.
     */
    private Date RefundIssueDate;
    private Date TransactionDate;
    private Double RefundAmount;
    private Double CreditAccountBalance;
    /**
     * Stored as 1 or 0; when it is read back, any non-zero value gives true.
     */
    private boolean IsRefundProcessed;
    private Date LastUpdatedOn;

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public Double getCreditAccountBalance() {
        return this.CreditAccountBalance;
    }

    /**
     * The DAO calls this getter by the name getIsRefundProcessed, so renaming it means changing
     * the DAO too.
     */
    public boolean getIsRefundProcessed() {
        return this.IsRefundProcessed;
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

    public int getPaymentMode() {
        return this.PaymentMode;
    }

    public Double getRefundAmount() {
        return this.RefundAmount;
    }

    public Date getRefundIssueDate() {
        return this.RefundIssueDate;
    }

    public String getRemarks() {
        return this.Remarks;
    }

    public String getServicePointNo() {
        return this.ServicePointNo;
    }

    public int getSupplyType() {
        return this.SupplyType;
    }

    public String getToken() {
        return this.Token;
    }

    public Date getTransactionDate() {
        return this.TransactionDate;
    }

    public Long getTransactionId() {
        return this.TransactionId;
    }

    public void setAppRegistrationId(long appRegistrationId) {
        AppRegistrationId = appRegistrationId;
    }

    public void setCreditAccountBalance(Double creditAccountBalance) {
        CreditAccountBalance = creditAccountBalance;
    }

    public void setIsRefundProcessed(boolean isRefundProcessed) {
        IsRefundProcessed = isRefundProcessed;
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

    public void setPaymentMode(int paymentMode) {
        PaymentMode = paymentMode;
    }

    public void setRefundAmount(Double refundAmount) {
        RefundAmount = refundAmount;
    }

    public void setRefundIssueDate(Date refundIssueDate) {
        RefundIssueDate = refundIssueDate;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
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

    public void setTransactionDate(Date transactionDate) {
        TransactionDate = transactionDate;
    }

    public void setTransactionId(Long transactionId) {
        TransactionId = transactionId;
    }

    public RefundTokenInfoTable() {
    }

    /**
     * Parameters follow the DAO's column order, property ordinals 0 to 16, and readEntity passes
     * cursor values by position. Reordering them would silently put values into the wrong fields
     * wherever the types coincide, for example the three Date parameters or the two Double
     * amounts.
     */
    public RefundTokenInfoTable(long AppRegistrationId, Long LocalId, String ServicePointNo, String MeterNo, int SupplyType, int MeterVariantId, String Token, int PaymentMode, String Remarks, Long JobId, Long TransactionId, Date RefundIssueDate, Date TransactionDate, Double RefundAmount, Double CreditAccountBalance, boolean IsRefundProcessed, Date LastUpdatedOn) {
        this.AppRegistrationId = AppRegistrationId;
        this.LocalId = LocalId;
        this.ServicePointNo = ServicePointNo;
        this.MeterNo = MeterNo;
        this.SupplyType = SupplyType;
        this.MeterVariantId = MeterVariantId;
        this.Token = Token;
        this.PaymentMode = PaymentMode;
        this.Remarks = Remarks;
        this.JobId = JobId;
        this.TransactionId = TransactionId;
        this.RefundIssueDate = RefundIssueDate;
        this.TransactionDate = TransactionDate;
        this.RefundAmount = RefundAmount;
        this.CreditAccountBalance = CreditAccountBalance;
        this.IsRefundProcessed = IsRefundProcessed;
        this.LastUpdatedOn = LastUpdatedOn;
    }
}
