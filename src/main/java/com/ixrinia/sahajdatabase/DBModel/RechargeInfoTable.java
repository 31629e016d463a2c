/*
 * Holds one recharge record as plain mutable fields. It has an all-fields constructor whose 18
 * parameters follow the column order RechargeInfoTableDao reads, and a no-argument constructor for
 * filling the object in through setters. Getters and setters only copy values and do no validation
 * or conversion.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

public class RechargeInfoTable {
    /**
     * This is the primary key of the RECHARGE_INFO_TABLE row, and the DAO's CREATE TABLE declares
     * it NOT NULL, so it must be set before the entity is inserted.
     */
    private String Token;
    /**
     * Kept as text, unlike TokenSentDateTime and IssueDate, which are Date values the DAO stores
     * as epoch milliseconds; this string is stored and returned unchanged.
     */
    private String TokenReceiveDateTime;
    private Date TokenSentDateTime;
    private String Status;
    /**
     * int fields such as this one map to NOT NULL columns and hold 0 when never set.
     */
    private int TransactionStatus;
    /**
     * Money values are strings here and in UpdatedAccountBalance, so this class does no rounding
     * or numeric parsing.
     */
    private String Amount;
    /**
     * Boxed Long, so null can be kept and stored as a NULL column, unlike the primitive
     * AppRegistrationID.
     */
    private Long TransactionID;
    private String ModeOfSendingToken;
    /**
     * An int, not a boolean; any int value is kept and stored as given.
     */
    private int isClear;
    private int TokenCounter;
    private String MeterSerialNumber;
    private String CurrencyDescription;
    private long AppRegistrationID;
    private Date IssueDate;
    /**
     * A nullable Long with its own column; it is not the table key, which is Token.
     */
    private Long LocalId;
    private int BLETokenTransStatusCode;
    private String UpdatedAccountBalance;
    private int ApiRejectCode;

    /**
     * Parameter order matches the DAO's column indexes 0 to 17, which readEntity passes
     * positionally, so swapping two parameters of the same type, such as two Strings, would
     * silently swap fields.
     */
    public RechargeInfoTable(String token, String tokenReceiveDateTime, java.util.Date tokenSentDateTime, String status, int transactionStatus, String amount, Long transactionID, String modeOfSendingToken, int isClear, int tokenCounter, String meterSerialNumber, String currencyDescription, long appRegistrationID, Date issueDate, Long localId, int BLETokenTransStatusCode, String updatedAccountBalance, int apiRejectCode) {
        Token = token;
        TokenReceiveDateTime = tokenReceiveDateTime;
        TokenSentDateTime = tokenSentDateTime;
        Status = status;
        TransactionStatus = transactionStatus;
        Amount = amount;
        TransactionID = transactionID;
        ModeOfSendingToken = modeOfSendingToken;
        this.isClear = isClear;
        TokenCounter = tokenCounter;
        MeterSerialNumber = meterSerialNumber;
        CurrencyDescription = currencyDescription;
        AppRegistrationID = appRegistrationID;
        IssueDate = issueDate;
        LocalId = localId;
        this.BLETokenTransStatusCode = BLETokenTransStatusCode;
        UpdatedAccountBalance = updatedAccountBalance;
        ApiRejectCode = apiRejectCode;
    }

    /**
     * Leaves object fields null and numeric fields 0 until setters run.
     */
    public RechargeInfoTable() {
    }

    public String getAmount() {
        return this.Amount;
    }

    public int getApiRejectCode() {
        return this.ApiRejectCode;
    }

    public long getAppRegistrationID() {
        return this.AppRegistrationID;
    }

    public int getBLETokenTransStatusCode() {
        return this.BLETokenTransStatusCode;
    }

    public String getCurrencyDescription() {
        return this.CurrencyDescription;
    }

    /**
     * Returns the raw int rather than a flag, so values other than 0 and 1 come back as stored.
     */
    public int getIsClear() {
        return this.isClear;
    }

    public Date getIssueDate() {
        return this.IssueDate;
    }

    public Long getLocalId() {
        return this.LocalId;
    }

    public String getMeterSerialNumber() {
        return this.MeterSerialNumber;
    }

    public String getModeOfSendingToken() {
        return this.ModeOfSendingToken;
    }

    public String getStatus() {
        return this.Status;
    }

    public String getToken() {
        return this.Token;
    }

    public int getTokenCounter() {
        return this.TokenCounter;
    }

    public String getTokenReceiveDateTime() {
        return this.TokenReceiveDateTime;
    }

    public Date getTokenSentDateTime() {
        return this.TokenSentDateTime;
    }

    public Long getTransactionID() {
        return this.TransactionID;
    }

    public int getTransactionStatus() {
        return this.TransactionStatus;
    }

    public String getUpdatedAccountBalance() {
        return this.UpdatedAccountBalance;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public void setApiRejectCode(int apiRejectCode) {
        this.ApiRejectCode = apiRejectCode;
    }

    public void setAppRegistrationID(long appRegistrationID) {
        this.AppRegistrationID = appRegistrationID;
    }

    public void setBLETokenTransStatusCode(int BLETokenTransStatusCode) {
        this.BLETokenTransStatusCode = BLETokenTransStatusCode;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.CurrencyDescription = currencyDescription;
    }

    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }

    public void setIssueDate(Date issueDate) {
        this.IssueDate = issueDate;
    }

    public void setLocalId(Long localId) {
        this.LocalId = localId;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        this.MeterSerialNumber = meterSerialNumber;
    }

    public void setModeOfSendingToken(String modeOfSendingToken) {
        this.ModeOfSendingToken = modeOfSendingToken;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public void setTokenCounter(int tokenCounter) {
        this.TokenCounter = tokenCounter;
    }

    public void setTokenReceiveDateTime(String tokenReceiveDateTime) {
        this.TokenReceiveDateTime = tokenReceiveDateTime;
    }

    public void setTokenSentDateTime(java.util.Date tokenSentDateTime) {
        this.TokenSentDateTime = tokenSentDateTime;
    }

    public void setTransactionID(Long transactionID) {
        this.TransactionID = transactionID;
    }

    public void setTransactionStatus(int transactionStatus) {
        this.TransactionStatus = transactionStatus;
    }

    public void setUpdatedAccountBalance(String updatedAccountBalance) {
        this.UpdatedAccountBalance = updatedAccountBalance;
    }
}
