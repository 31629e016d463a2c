package com.ixrinia.liberty.online.paymentGateway;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.io.Serializable;

/**
 * Outcome of a gateway payment, handed from the payment options screen to the payment status
 * screen. The gateway's transaction id is the merchant transaction id the vend is asked for with.
 */
public class PaymentParameters implements Serializable {

    /**
     * As the class is Serializable, every field type has to stay Serializable or writing the
     * object fails.
     */
    private String Status;
    private String OrderID;
    private String BankRefNo;
    private String MerchantTransactionID;
    /**
     * TransactionAmount and PgID are boxed and read null until set; the primitive PaymentGatewayId
     * reads 0 instead.
     */
    private Double TransactionAmount;
    private String CurrencyDesc;
    private Integer PgID;
    private int PaymentGatewayId;
    private String KNumber;
    private String AppVersion;
    private String ConnectedDeviceName;
    private String NotifyUrl;
    private ApiEnums.TransactionPaymentMode PaymentMode;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getBankRefNo() {
        return BankRefNo;
    }

    public void setBankRefNo(String bankRefNo) {
        BankRefNo = bankRefNo;
    }

    /**
     * The options screen stores the gateway's transaction id; the status screen reads it back as
     * the merchant transaction id.
     */
    public void setTransactionID(String transactionID) {
        MerchantTransactionID = transactionID;
    }

    public String getMerchantTransactionID() {
        return MerchantTransactionID;
    }

    public Double getTransactionAmount() {
        return TransactionAmount;
    }

    /**
     * The setter takes a primitive, so a set amount cannot be put back to null.
     */
    public void setTransactionAmount(double transactionAmount) {
        TransactionAmount = transactionAmount;
    }

    public String getCurrencyDesc() {
        return CurrencyDesc;
    }

    public void setCurrencyDesc(String currencyDesc) {
        CurrencyDesc = currencyDesc;
    }

    public Integer getPgID() {
        return PgID;
    }

    public void setPgID(int pgID) {
        PgID = pgID;
    }

    public int getPaymentGatewayId() {
        return PaymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        PaymentGatewayId = paymentGatewayId;
    }

    public String getKNumber() {
        return KNumber;
    }

    public void setKNumber(String KNumber) {
        this.KNumber = KNumber;
    }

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

    public String getNotifyUrl() {
        return NotifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        NotifyUrl = notifyUrl;
    }

    public ApiEnums.TransactionPaymentMode getPaymentMode() {
        return PaymentMode;
    }

    /**
     * Takes the mode as its code (Shared.getPaymentMode), e.g. "3" for a debit card; an unknown
     * code leaves the mode unset.
     */
    public void setPaymentMode(String paymentModeCode) {
        // A null code (NullPointerException) or a non-numeric one also ends in the catch and
        // clears any earlier mode. Example: " 3 " trims to 3.
        try {
            PaymentMode = ApiEnums.TransactionPaymentMode.valueOf(Integer.parseInt(paymentModeCode.trim()));
        } catch (Exception ex) {
            PaymentMode = null;
        }
    }
}
