/*
 * Holds one token transaction record for a meter, with one field for each column of the table that
 * MultiTokenInfoTableDao creates. TransactionNumber is that table's _id primary key. The DAO
 * builds instances through the full constructor when reading, and calls setTransactionNumber with
 * the row id after an insert.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import com.ixrinia.sahajdatabase.common.Enums;

public class MultiTokenInfoTable {
    private String MeterNumber;
    private String Token;
    /**
     * Primary key in the DAO. An unset value of 0 is bound as _id 0 like any other value.
     */
    private long TransactionNumber;
    /**
     * Amount is kept as text, so no numeric check or rounding happens here.
     */
    private String Amount;

    /**
     * Only the no-argument constructor keeps this Pending default. The full constructor and the
     * DAO's readEntity overwrite it with the given or stored value.
     */
    private int TransactionStatus= Enums.TokenTransactionStatus.Pending.getValue();
    private String Status;
    private String TransactionDateTime;
    private long AppRegistrationId;

    /**
     * Parameter order follows the table's column order, in which TransactionNumber comes third.
     * The DAO passes cursor values to it by position.
     */
    public MultiTokenInfoTable(String MeterNumber, String Token, long TransactionNumber, String Amount,
            int TransactionStatus, String Status, String TransactionDateTime,
            long AppRegistrationId) {
        this.MeterNumber = MeterNumber;
        this.Token = Token;
        this.TransactionNumber = TransactionNumber;
        this.Amount = Amount;
        this.TransactionStatus = TransactionStatus;
        this.Status = Status;
        this.TransactionDateTime = TransactionDateTime;
        this.AppRegistrationId = AppRegistrationId;
    }
    public MultiTokenInfoTable() {
    }
    public String getAmount() {
        return Amount;
    }
    public long getAppRegistrationId() {
        return AppRegistrationId;
    }
    public String getMeterNumber() {
        return MeterNumber;
    }
    public String getStatus() {
        return Status;
    }
    public String getToken() {
        return Token;
    }
    public String getTransactionDateTime() {
        return TransactionDateTime;
    }
    public long getTransactionNumber() {
        return TransactionNumber;
    }
    public int getTransactionStatus() {
        return TransactionStatus;
    }
    public void setAmount(String Amount) {
        this.Amount = Amount;
    }
    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }
    public void setMeterNumber(String MeterNumber) {
        this.MeterNumber = MeterNumber;
    }
    public void setStatus(String Status) {
        this.Status = Status;
    }
    public void setToken(String Token) {
        this.Token = Token;
    }
    public void setTransactionDateTime(String TransactionDateTime) {
        this.TransactionDateTime = TransactionDateTime;
    }
    public void setTransactionNumber(long TransactionNumber) {
        this.TransactionNumber = TransactionNumber;
    }
    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }
}
