/*
 * Holds one row of per-transaction token data: a registration id, a transaction number, a token
 * string, a status and a sequence number. Fields are set by the all-argument constructor or by
 * setters and are returned unchanged. Only SingleToken can be null; the numeric fields read 0 when
 * the no-argument constructor is used.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class ConsumerMultipleTokenInfoTable {

    private long AppRegistrationId;
    private long TransactionNo;
    private String SingleToken;
    private int TransactionStatus;
    private int SequenceNumber;

    /**
     * The DAO's readEntity calls this constructor positionally with columns 0 to 4, so reordering
     * these parameters would load values into the wrong fields.
     */
    public ConsumerMultipleTokenInfoTable(long AppRegistrationId,
            long TransactionNo, String SingleToken, int TransactionStatus,
            int SequenceNumber) {
        this.AppRegistrationId = AppRegistrationId;
        this.TransactionNo = TransactionNo;
        this.SingleToken = SingleToken;
        this.TransactionStatus = TransactionStatus;
        this.SequenceNumber = SequenceNumber;
    }

    /**
     * Leaves every number 0 and SingleToken null.
     */
    public ConsumerMultipleTokenInfoTable() {
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public int getSequenceNumber() {
        return this.SequenceNumber;
    }

    public String getSingleToken() {
        return this.SingleToken;
    }

    public long getTransactionNo() {
        return this.TransactionNo;
    }

    public int getTransactionStatus() {
        return this.TransactionStatus;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public void setSequenceNumber(int SequenceNumber) {
        this.SequenceNumber = SequenceNumber;
    }

    public void setSingleToken(String SingleToken) {
        this.SingleToken = SingleToken;
    }

    public void setTransactionNo(long TransactionNo) {
        this.TransactionNo = TransactionNo;
    }

    public void setTransactionStatus(int TransactionStatus) {
        this.TransactionStatus = TransactionStatus;
    }

}
