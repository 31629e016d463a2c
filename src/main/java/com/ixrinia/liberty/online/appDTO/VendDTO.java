/*
 * Carries one vend transaction row (amount, currency, token, dates, status text and codes,
 * rejection code) and lets Android pass it between components as a Parcelable. writeToParcel
 * writes the ten fields in a fixed order, and the private Parcel constructor reads them back in
 * that same order, so the two must always change together. CREATOR is the hook Android uses to
 * rebuild single instances and arrays from a parcel. GroupVendDTO collects these rows under titles
 * for an expandable list.
 */
package com.ixrinia.liberty.online.appDTO;

import android.os.Parcel;
import android.os.Parcelable;

public class VendDTO implements Parcelable {

    private Long TransactionNo;
    private String TransactionAmount;
    private String Currency;
    private String TokenIssueDate;
    private String Token;
    private String Status;
    private String MeterNo;
    /**
     * A numeric status code kept alongside the Status text; both travel through the parcel
     * independently.
     */
    private int TransactionStatus;
    private String TokenReceivedDate;
    /**
     * A numeric rejection code stored as a plain int, so it needs no enum lookup when parcelled.
     */
    private int UtrnRejectionReason;
    /**
     * Android looks up this static CREATOR by name to unparcel VendDTO objects. createFromParcel
     * defers to the private Parcel constructor, and newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<VendDTO> CREATOR = new Creator<VendDTO>() {
        @Override
        public VendDTO createFromParcel(Parcel in) {
            return new VendDTO(in);
        }

        @Override
        public VendDTO[] newArray(int size) {
            return new VendDTO[size];
        }
    };

    public Long getTransactionNo() {
        return TransactionNo;
    }

    public String getTransactionAmount() {
        return TransactionAmount;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getTokenIssueDate() {
        return TokenIssueDate;
    }

    public String getToken() {
        return Token;
    }

    public String getStatus() {
        return Status;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public int getTransactionStatus() {
        return TransactionStatus;
    }

    public String getTokenReceivedDate() {
        return TokenReceivedDate;
    }

    public int getUtrnRejectionReason() {
        return UtrnRejectionReason;
    }

    public void setTransactionNo(Long TransactionNo) {
        this.TransactionNo = TransactionNo;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.TransactionAmount = transactionAmount;
    }

    public void setCurrency(String currency) {
        this.Currency = currency;
    }

    public void setTokenIssueDate(String tokenIssueDate) {
        this.TokenIssueDate = tokenIssueDate;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setMeterNo(String meterNo) {
        this.MeterNo = meterNo;
    }

    public void setTransactionStatus(int transactionStatus) {
        this.TransactionStatus = transactionStatus;
    }

    public void setTokenReceivedDate(String tokenReceivedDate) {
        this.TokenReceivedDate = tokenReceivedDate;
    }

    public void setUtrnRejectionReason(int utrnRejectionReason) {
        this.UtrnRejectionReason = utrnRejectionReason;
    }

    /**
     * Sets every field directly, with no checks or conversion. The amount and both dates stay as
     * the strings the caller supplies.
     */
    public VendDTO(Long transactionNo, String transactionAmount, String currency, String tokenIssueDate,
                   String token, String status, String meterNo, int transactionStatus, String tokenReceivedDate, int utrnRejectionReason) {
        this.TransactionNo = transactionNo;
        this.TransactionAmount = transactionAmount;
        this.Currency = currency;
        this.TokenIssueDate = tokenIssueDate;
        this.Token = token;
        this.Status = status;
        this.MeterNo = meterNo;
        this.TransactionStatus = transactionStatus;
        this.TokenReceivedDate = tokenReceivedDate;
        this.UtrnRejectionReason = utrnRejectionReason;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them: a long, six strings, an
     * int, a string, then an int. Adding or moving a field here without the same change in
     * writeToParcel shifts every later read onto the wrong field.
     */
    private VendDTO(Parcel in) {
        TransactionNo = in.readLong();
        TransactionAmount = in.readString();
        Currency = in.readString();
        TokenIssueDate = in.readString();
        Token = in.readString();
        Status = in.readString();
        MeterNo = in.readString();
        TransactionStatus = in.readInt();
        TokenReceivedDate = in.readString();
        UtrnRejectionReason = in.readInt();

    }

    /**
     * Reports no special contents, such as file descriptors, in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: TransactionNo as a long, six strings
        // through MeterNo, TransactionStatus, TokenReceivedDate, then UtrnRejectionReason.
        dest.writeLong(TransactionNo);
        dest.writeString(TransactionAmount);
        dest.writeString(Currency);
        dest.writeString(TokenIssueDate);
        dest.writeString(Token);
        dest.writeString(Status);
        dest.writeString(MeterNo);
        dest.writeInt(TransactionStatus);
        dest.writeString(TokenReceivedDate);
        dest.writeInt(UtrnRejectionReason);

    }
}
