/*
 * Holds one rejection entry made of a nullable Long id, an integer code and a reason text;
 * IxriniaTokenRejectionReasonTableDao maps it to a table row.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

public class IxriniaTokenRejectionReasonTable {

    /**
     * Stays null until an id is assigned, and the DAO treats a null id as not yet keyed.
     */
    private Long TokenRejectionReasonTableId;
    /**
     * A primitive int, so the no-argument constructor leaves it at 0 rather than null, and the DAO
     * always stores it.
     */
    private int rejectionCode;
    private String rejectionReason;

    public IxriniaTokenRejectionReasonTable(Long TokenRejectionReasonTableId, int rejectionCode, String rejectionReason) {
        this.TokenRejectionReasonTableId = TokenRejectionReasonTableId;
        this.rejectionCode = rejectionCode;
        this.rejectionReason = rejectionReason;
    }

    public int getRejectionCode() {
        return this.rejectionCode;
    }

    public String getRejectionReason() {
        return this.rejectionReason;
    }

    public Long getTokenRejectionReasonTableId() {
        return this.TokenRejectionReasonTableId;
    }

    public void setRejectionCode(int rejectionCode) {
        this.rejectionCode = rejectionCode;
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

    public void setTokenRejectionReasonTableId(Long TokenRejectionReasonTableId) {
        this.TokenRejectionReasonTableId = TokenRejectionReasonTableId;
    }

    public IxriniaTokenRejectionReasonTable() {
    }
}
