/*
 * Holds the details of one reissued token as a plain mutable bean with getters, setters and an
 * all-fields constructor. Nothing in it parses, validates or persists the values.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class ReissueTokenInfoTable {
    /**
     * The ID, reference and counter fields are primitives, so a value that was never set reads as
     * 0 rather than null.
     */
    private long AppRegistrationID;
    private String ReissuedToken;
    /**
     * DateTime and Amount are kept as raw Strings; any parsing into a date or a number, and the
     * format it expects, is left to the code that uses them.
     */
    private String DateTime;
    private String Status;
    private String Amount;
    private long TransactionID;
    private int TokenCounterReIssue;
    private String CurrencyDescription;
    private long ConnectionRefNo;
    private String ServicePointNo;
    private int SupplyType;
    private String MeterSerialNo;

    public String getAmount() {
        return Amount;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public long getConnectionRefNo() {
        return ConnectionRefNo;
    }

    public String getCurrencyDescription() {
        return CurrencyDescription;
    }

    public String getDateTime() {
        return DateTime;
    }

    public String getMeterSerialNo() {
        return MeterSerialNo;
    }

    public String getReissuedToken() {
        return ReissuedToken;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public String getStatus() {
        return Status;
    }

    public int getSupplyType() {
        return SupplyType;
    }

    public int getTokenCounterReIssue() {
        return TokenCounterReIssue;
    }

    public long getTransactionID() {
        return TransactionID;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setAppRegistrationID(long appRegistrationID) {
        AppRegistrationID = appRegistrationID;
    }

    public void setConnectionRefNo(long connectionRefNo) {
        ConnectionRefNo = connectionRefNo;
    }

    public void setCurrencyDescription(String currencyDescription) {
        CurrencyDescription = currencyDescription;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public void setMeterSerialNo(String meterSerialNo) {
        MeterSerialNo = meterSerialNo;
    }

    public void setReissuedToken(String reissuedToken) {
        ReissuedToken = reissuedToken;
    }

    public void setServicePointNo(String servicePointNo) {
        ServicePointNo = servicePointNo;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setSupplyType(int supplyType) {
        SupplyType = supplyType;
    }

    public void setTokenCounterReIssue(int tokenCounterReIssue) {
        TokenCounterReIssue = tokenCounterReIssue;
    }

    public void setTransactionID(long transactionID) {
        TransactionID = transactionID;
    }

    /**
     * Leaves every string null and every number 0, so callers fill the object through the setters.
     */
    public ReissueTokenInfoTable() {
    }

    /**
     * Each parameter is copied into the field of the same name without checks, so null strings are
     * accepted and stored as null. Take care with the order: ReissuedToken, DateTime, Status and
     * Amount are adjacent Strings, and the compiler cannot catch them being swapped.
     */
    public ReissueTokenInfoTable(long AppRegistrationID, String ReissuedToken, String DateTime, String Status, String Amount, long TransactionID, int TokenCounterReIssue, String CurrencyDescription, long ConnectionRefNo, String ServicePointNo, int SupplyType, String MeterSerialNo) {
        this.AppRegistrationID = AppRegistrationID;
        this.ReissuedToken = ReissuedToken;
        this.DateTime = DateTime;
        this.Status = Status;
        this.Amount = Amount;
        this.TransactionID = TransactionID;
        this.TokenCounterReIssue = TokenCounterReIssue;
        this.CurrencyDescription = CurrencyDescription;
        this.ConnectionRefNo = ConnectionRefNo;
        this.ServicePointNo = ServicePointNo;
        this.SupplyType = SupplyType;
        this.MeterSerialNo = MeterSerialNo;
    }
}
