/*
 * Plain data holder for one recharge record: a Long id, nine strings and two ints, exposed through
 * getters and setters and a twelve-argument constructor. Amounts, date-times and status are kept
 * as raw strings and are never parsed or checked here.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * Built either empty, leaving every String and the id null and both ints 0, or with all twelve
 * values at once.
 */
public class IxriniaRechargeInfoTable {
    /**
     * Nullable Long, so an object not yet stored can carry no id.
     */
    private Long RechargeInfoTableId;
    private String token;
    private String tokenReceiveDateTime;
    private String tokenSentDateTime;
    private String status;
    private String amount;
    private String transactionId;
    private String modeOfSendingToken;
    /**
     * Primitive, so it reads 0 until set and can never hold null.
     */
    private int tokenCounter;
    /**
     * Stored as an int, not a boolean, and used as given without any check on its range.
     */
    private int isClear;
    private String meterSerialNumber;
    private String currencyDescription;

    /**
     * Eight of the twelve parameters are Strings in a row, so any caller passing arguments in a
     * different order still compiles but fills the wrong fields; the order is id, token, receive
     * time, sent time, status, amount, transaction id, sending mode, counter, isClear, meter
     * serial, currency description.
     */
    public IxriniaRechargeInfoTable(Long RechargeInfoTableId, String token, String tokenReceiveDateTime, String tokenSentDateTime, String status, String amount, String transactionId, String modeOfSendingToken, int tokenCounter, int isClear, String meterSerialNumber, String currencyDescription) {
        this.RechargeInfoTableId = RechargeInfoTableId;
        this.token = token;
        this.tokenReceiveDateTime = tokenReceiveDateTime;
        this.tokenSentDateTime = tokenSentDateTime;
        this.status = status;
        this.amount = amount;
        this.transactionId = transactionId;
        this.modeOfSendingToken = modeOfSendingToken;
        this.tokenCounter = tokenCounter;
        this.isClear = isClear;
        this.meterSerialNumber = meterSerialNumber;
        this.currencyDescription = currencyDescription;
    }

    public IxriniaRechargeInfoTable() {
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyDescription() {
        return currencyDescription;
    }

    public int getIsClear() {
        return isClear;
    }

    public String getMeterSerialNumber() {
        return meterSerialNumber;
    }

    public String getModeOfSendingToken() {
        return modeOfSendingToken;
    }

    public Long getRechargeInfoTableId() {
        return RechargeInfoTableId;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getTokenCounter() {
        return tokenCounter;
    }

    public String getTokenReceiveDateTime() {
        return tokenReceiveDateTime;
    }

    public String getTokenSentDateTime() {
        return tokenSentDateTime;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }

    public void setIsClear(int isClear) {
        this.isClear = isClear;
    }

    public void setMeterSerialNumber(String meterSerialNumber) {
        this.meterSerialNumber = meterSerialNumber;
    }

    public void setModeOfSendingToken(String modeOfSendingToken) {
        this.modeOfSendingToken = modeOfSendingToken;
    }

    public void setRechargeInfoTableId(Long rechargeInfoTableId) {
        RechargeInfoTableId = rechargeInfoTableId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenCounter(int tokenCounter) {
        this.tokenCounter = tokenCounter;
    }

    public void setTokenReceiveDateTime(String tokenReceiveDateTime) {
        this.tokenReceiveDateTime = tokenReceiveDateTime;
    }

    public void setTokenSentDateTime(String tokenSentDateTime) {
        this.tokenSentDateTime = tokenSentDateTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
