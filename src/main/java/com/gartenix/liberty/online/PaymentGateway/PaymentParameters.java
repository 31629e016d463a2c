/*
 * Serializable bean that carries the data of one payment from screen to screen: order and
 * transaction identifiers, amount and status, meter-related values kept as text, currency settings
 * and a gateway id. Its accessors store and return values as given, with no validation or
 * conversion, so parsing the string fields and checking the boxed fields for null fall to the
 * callers.
 */
package com.gartenix.liberty.online.PaymentGateway;

import java.io.Serializable;

public class PaymentParameters implements Serializable {
    private String ConnectedDeviceName;
    private String AppVersion;
    /**
     * Boxed Double, so it is null until setId is called.
     */
    private Double id;
    private String OrderID;
    private String TransactionID;
    private String PaymentMode;
    /**
     * The amount paid in major units with its fraction, e.g. 12.75; the vend request scales it by
     * the currency multiplier.
     */
    private Double TransactionAmount;
    private String TransactionStatus;
    private String MsgToUser;

    /**
     * These meter-related amounts and statuses are kept as strings; parsing them into numbers is
     * left to whoever reads them.
     */
    private String FreeVendAmount;
    private String KNumber;
    private String Status;
    private String MeterCreditAmount;
    private String DebtDeduction;

    private String CurrencyDesc;
    /**
     * Kept as text, like Constants.DEFAULT_CURRENCY_MULTIPLIER "100", so it has to be parsed
     * before any arithmetic.
     */
    private String CurrencyMultiplier;
    /**
     * Boxed and nullable; PaymentGatewayType.valueOf(int) can map it to a gateway, but unboxing a
     * null PgID throws NullPointerException.
     */
    private Integer PgID;

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getConnectedDeviceName() {
        return ConnectedDeviceName;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        ConnectedDeviceName = connectedDeviceName;
    }

    public String getCurrencyDesc() {
        return CurrencyDesc;
    }

    public void setCurrencyDesc(String currencyDesc) {
        CurrencyDesc = currencyDesc;
    }

    public String getCurrencyMultiplier() {
        return CurrencyMultiplier;
    }

    public void setCurrencyMultiplier(String currencyMultiplier) {
        CurrencyMultiplier = currencyMultiplier;
    }

    public String getDebtDeduction() {
        return DebtDeduction;
    }

    public void setDebtDeduction(String debtDeduction) {
        DebtDeduction = debtDeduction;
    }

    public String getFreeVendAmount() {
        return FreeVendAmount;
    }

    public void setFreeVendAmount(String freeVendAmount) {
        FreeVendAmount = freeVendAmount;
    }

    /**
     * Unboxes id into a primitive, so calling this before setId throws NullPointerException.
     */
    public double getID() {
        return id;
    }

    /**
     * The primitive argument is autoboxed into the Double field, so this setter can never store
     * null.
     */
    public void setId(double id) {
        this.id = id;
    }

    public String getKNumber() {
        return KNumber;
    }

    public void setKNumber(String KNumber) {
        this.KNumber = KNumber;
    }

    public String getMeterCreditAmount() {
        return MeterCreditAmount;
    }

    public void setMeterCreditAmount(String meterCreditAmount) {
        MeterCreditAmount = meterCreditAmount;
    }

    public String getMsgToUser() {
        return MsgToUser;
    }

    public void setMsgToUser(String msgToUser) {
        MsgToUser = msgToUser;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public Integer getPgID() {
        return PgID;
    }

    public void setPgID(Integer pgID) {
        PgID = pgID;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        PaymentMode = paymentMode;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public Double getTransactionAmount() {
        return TransactionAmount;
    }

    /**
     * Accepts null, which getTransactionAmount then returns as is.
     */
    public void setTransactionAmount(Double transactionAmount) {
        TransactionAmount = transactionAmount;
    }

    public String getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(String transactionID) {
        TransactionID = transactionID;
    }

    public String getTransactionStatus() {
        return TransactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        TransactionStatus = transactionStatus;
    }


}
