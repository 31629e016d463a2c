/*
 * Holds one row of MULTI_QRSCAN_TOKEN_TABLE as a plain object with getters and setters, which
 * MultiQRScanTokenTableDao fills and reads; Token is the only field that can be null.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class MultiQRScanTokenTable
{
    private long TransactionNumber;

    private int TotalCount;

    private int TokenIndex;

    private String Token;

    private long AppRegId;

    private long LocalId;

    /**
     * Argument order matches the table's column order, which the DAO's readEntity relies on when
     * it calls this constructor.
     */
    public MultiQRScanTokenTable(long transactionNumber, int totalCount, int tokenIndex, String token, long appRegId, long localId) {
        TransactionNumber = transactionNumber;
        TotalCount = totalCount;
        TokenIndex = tokenIndex;
        Token = token;
        AppRegId = appRegId;
        LocalId = localId;
    }

    /**
     * Leaves every number at zero and Token null until the setters fill them.
     */
    public MultiQRScanTokenTable() {
    }

    public long getAppRegId() {
        return this.AppRegId;
    }
    public long getLocalId() {
        return this.LocalId;
    }
    public String getToken() {
        return this.Token;
    }
    public int getTokenIndex() {
        return this.TokenIndex;
    }
    public int getTotalCount() {
        return this.TotalCount;
    }
    public long getTransactionNumber() {
        return this.TransactionNumber;
    }
    public void setAppRegId(long AppRegId) {
        this.AppRegId = AppRegId;
    }
    public void setLocalId(long LocalId) {
        this.LocalId = LocalId;
    }
    public void setToken(String Token) {
        this.Token = Token;
    }
    public void setTokenIndex(int TokenIndex) {
        this.TokenIndex = TokenIndex;
    }
    public void setTotalCount(int TotalCount) {
        this.TotalCount = TotalCount;
    }
    public void setTransactionNumber(long TransactionNumber) {
        this.TransactionNumber = TransactionNumber;
    }
}
