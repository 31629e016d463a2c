/*
 * Carries the values of one reissue row between application code and IxriniaReissueTableDao. The
 * DAO builds instances through the full constructor or refreshes them through the setters, and
 * reads them back through the getters when binding an insert or update.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * Row of IXRINIA_REISSUE_TABLE. Field order here mirrors the column order that IxriniaReissueTableDao
 * reads and binds.
 */
public class IxriniaReissueTable {
    /**
     * Null until inserted; IxriniaReissueTableDao.updateKeyAfterInsert fills it with the row id.
     */
    private Long ReissueTableId;
    private String reissuedToken;
    private String dateTime;
    private String status;
    /**
     * Amount is held as text to match its TEXT column, so any numeric parsing is left to callers.
     */
    private String amount;
    private String transactionId;
    /**
     * Primitive int, so it cannot be null and starts at 0 under the no-argument constructor,
     * matching the NOT NULL column it is stored in.
     */
    private int tokenCounterReissue;
    private String currencyDescription;
    private String meterSerialNumber;

    /**
     * Parameter order is positional for IxriniaReissueTableDao.readEntity, which passes cursor
     * columns 0 to 8 in this sequence.
     */
    public IxriniaReissueTable(Long ReissueTableId, String reissuedToken,
            String dateTime, String status, String amount, String transactionId,
            int tokenCounterReissue, String currencyDescription,
            String meterSerialNumber) {
        this.ReissueTableId = ReissueTableId;
        this.reissuedToken = reissuedToken;
        this.dateTime = dateTime;
        this.status = status;
        this.amount = amount;
        this.transactionId = transactionId;
        this.tokenCounterReissue = tokenCounterReissue;
        this.currencyDescription = currencyDescription;
        this.meterSerialNumber = meterSerialNumber;
    }

    /**
     * Leaves the id null, so inserting this object lets SQLite generate the key; every String
     * field also starts null and is stored as SQL NULL unless set.
     */
    public IxriniaReissueTable() {
    }

    public String getAmount() {
        return this.amount;
    }
    public String getCurrencyDescription() {
        return this.currencyDescription;
    }
    public String getDateTime() {
        return this.dateTime;
    }
    public String getMeterSerialNumber() {
        return this.meterSerialNumber;
    }
    public Long getReissueTableId() {
        return this.ReissueTableId;
    }
    public String getReissuedToken() {
        return this.reissuedToken;
    }
    public String getStatus() {
        return this.status;
    }
    public int getTokenCounterReissue() {
        return this.tokenCounterReissue;
    }
    public String getTransactionId() {
        return this.transactionId;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setCurrencyDescription(String currencyDescription) {
        this.currencyDescription = currencyDescription;
    }
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
    public void setMeterSerialNumber(String meterSerialNumber) {
        this.meterSerialNumber = meterSerialNumber;
    }
    /**
     * A non-null id is bound at position 1 on insert, so setting it beforehand fixes the row's _id
     * instead of letting SQLite assign one.
     */
    public void setReissueTableId(Long ReissueTableId) {
        this.ReissueTableId = ReissueTableId;
    }
    public void setReissuedToken(String reissuedToken) {
        this.reissuedToken = reissuedToken;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setTokenCounterReissue(int tokenCounterReissue) {
        this.tokenCounterReissue = tokenCounterReissue;
    }
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

}
