/*
 * Holds one payment transaction record in eleven fields, which PaymentTransactionTableDao stores
 * as the columns of PAYMENT_TRANSACTION_TABLE. The DAO creates instances through the all-arguments
 * constructor when loading rows and overwrites existing ones through the setters. It reads the
 * getters when binding insert and update statements. MerchantTransId is the field the DAO uses as
 * the primary key, so it must be set before the object is saved.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class PaymentTransactionTable {

    /**
     * Primary key in the DAO; its column is TEXT PRIMARY KEY NOT NULL, so a row with a null value
     * cannot be inserted.
     */
    private String MerchantTransId;

    private long AppRegistrationId;

    /**
     * Kept as a double and stored in a REAL column, so amounts carry floating-point precision
     * rather than a fixed number of decimals.
     */
    private double VendAmount;

    private String Token;

    private int PaymentGatewayId;

    private String PaymentGatewayTransId;

    private String BankReferenceNumber;

    private int PaymentMode;

    private int Status;

    /**
     * Dates are kept as plain strings with no parsing or format check here, and are written to
     * TEXT columns as given.
     */
    private String RequestDate;

    private String LastUpdatedDate;

    /**
     * The argument order matches the DAO's column order, which readEntity relies on when it passes
     * cursor values by position.
     */
    public PaymentTransactionTable(String MerchantTransId, long AppRegistrationId, double VendAmount,
                                   String Token, int PaymentGatewayId, String PaymentGatewayTransId,
                                   String BankReferenceNumber, int PaymentMode, int Status, String RequestDate,
                                   String LastUpdatedDate) {
        this.MerchantTransId = MerchantTransId;
        this.AppRegistrationId = AppRegistrationId;
        this.VendAmount = VendAmount;
        this.Token = Token;
        this.PaymentGatewayId = PaymentGatewayId;
        this.PaymentGatewayTransId = PaymentGatewayTransId;
        this.BankReferenceNumber = BankReferenceNumber;
        this.PaymentMode = PaymentMode;
        this.Status = Status;
        this.RequestDate = RequestDate;
        this.LastUpdatedDate = LastUpdatedDate;
    }

    /**
     * Leaves every String field null and every number zero until the setters are called.
     */
    public PaymentTransactionTable() {
    }

    public long getAppRegistrationId() {
        return AppRegistrationId;
    }

    public String getBankReferenceNumber() {
        return BankReferenceNumber;
    }

    public String getLastUpdatedDate() {
        return LastUpdatedDate;
    }

    public String getMerchantTransId() {
        return MerchantTransId;
    }

    public int getPaymentGatewayId() {
        return PaymentGatewayId;
    }

    public String getPaymentGatewayTransId() {
        return PaymentGatewayTransId;
    }

    public int getPaymentMode() {
        return PaymentMode;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public int getStatus() {
        return Status;
    }

    public String getToken() {
        return Token;
    }

    public double getVendAmount() {
        return VendAmount;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setBankReferenceNumber(String BankReferenceNumber) {
        this.BankReferenceNumber = BankReferenceNumber;
    }

    public void setLastUpdatedDate(String LastUpdatedDate) {
        this.LastUpdatedDate = LastUpdatedDate;
    }

    public void setMerchantTransId(String MerchantTransId) {
        this.MerchantTransId = MerchantTransId;
    }

    public void setPaymentGatewayId(int PaymentGatewayId) {
        this.PaymentGatewayId = PaymentGatewayId;
    }

    public void setPaymentGatewayTransId(String PaymentGatewayTransId) {
        this.PaymentGatewayTransId = PaymentGatewayTransId;
    }

    public void setPaymentMode(int PaymentMode) {
        this.PaymentMode = PaymentMode;
    }

    public void setRequestDate(String RequestDate) {
        this.RequestDate = RequestDate;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public void setVendAmount(double VendAmount) {
        this.VendAmount = VendAmount;
    }
}
