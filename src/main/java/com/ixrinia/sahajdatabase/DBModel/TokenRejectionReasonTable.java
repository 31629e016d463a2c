/*
 * Holds one rejection code with its reason text and a timestamp string, as a plain data object
 * with getters and setters that store values without checks or conversion.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class TokenRejectionReasonTable {

    private int RejectionCode;
    private String RejectionReason;
    private String Timestamp;

    public TokenRejectionReasonTable(int rejectionCode, String rejectionReason, String timestamp) {
        RejectionCode = rejectionCode;
        RejectionReason = rejectionReason;
        Timestamp = timestamp;
    }

    public int getRejectionCode() {
        return RejectionCode;
    }

    public String getRejectionReason() {
        return RejectionReason;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setRejectionCode(int rejectionCode) {
        RejectionCode = rejectionCode;
    }

    public void setRejectionReason(String rejectionReason) {
        RejectionReason = rejectionReason;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    /**
     * The no-argument constructor leaves RejectionCode at 0 and both strings null until the
     * setters are called.
     */
    public TokenRejectionReasonTable() {

    }
}
