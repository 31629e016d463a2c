/*
 * Plain data holder for one row keyed by a service point number. It carries a payment card id and
 * eight more text account values: refund, settlement, three credit accounts and three meter debt
 * accounts. It has a full constructor, a no-argument constructor, and a getter and setter for each
 * field, and MobileSupplierCaptionTableDao reads and writes it through those accessors.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class MobileSupplierCaptionTable {
    /**
     * MobileSupplierCaptionTableDao uses this as the table's text primary key. A row cannot be
     * stored while it is null, because the column is declared NOT NULL.
     */
    private String ServicePointNo;
    private String PaymentCardID;
    private String RefundCreditAccount;
    private String SettlementCreditAccount;
    private String CreditAccount1, CreditAccount2, CreditAccount3;
    /**
     * Unlike the other fields, these three are public and explicitly start as null, so callers can
     * read or change them directly without the setters.
     */
    public String MeterDebtAccount1 = null,  MeterDebtAccount2 = null, MeterDebtAccount3 = null;
    /**
     * All ten arguments are strings, so swapping two still compiles. The order matches the column
     * order that the DAO's readEntity passes them in.
     */
    public MobileSupplierCaptionTable(String ServicePointNo, String PaymentCardID,
            String RefundCreditAccount, String SettlementCreditAccount,
            String CreditAccount1, String CreditAccount2, String CreditAccount3,
            String MeterDebtAccount1, String MeterDebtAccount2,
            String MeterDebtAccount3) {
        this.ServicePointNo = ServicePointNo;
        this.PaymentCardID = PaymentCardID;
        this.RefundCreditAccount = RefundCreditAccount;
        this.SettlementCreditAccount = SettlementCreditAccount;
        this.CreditAccount1 = CreditAccount1;
        this.CreditAccount2 = CreditAccount2;
        this.CreditAccount3 = CreditAccount3;
        this.MeterDebtAccount1 = MeterDebtAccount1;
        this.MeterDebtAccount2 = MeterDebtAccount2;
        this.MeterDebtAccount3 = MeterDebtAccount3;
    }
    /**
     * Leaves every field null, including the key, so a key must be set before the object is
     * inserted.
     */
    public MobileSupplierCaptionTable() {
    }
    public String getCreditAccount1() {
        return this.CreditAccount1;
    }
    public String getCreditAccount2() {
        return this.CreditAccount2;
    }
    public String getCreditAccount3() {
        return this.CreditAccount3;
    }
    public String getMeterDebtAccount1() {
        return this.MeterDebtAccount1;
    }
    public String getMeterDebtAccount2() {
        return this.MeterDebtAccount2;
    }
    public String getMeterDebtAccount3() {
        return this.MeterDebtAccount3;
    }
    public String getPaymentCardID() {
        return this.PaymentCardID;
    }
    public String getRefundCreditAccount() {
        return this.RefundCreditAccount;
    }
    public String getServicePointNo() {
        return this.ServicePointNo;
    }
    public String getSettlementCreditAccount() {
        return this.SettlementCreditAccount;
    }
    public void setCreditAccount1(String CreditAccount1) {
        this.CreditAccount1 = CreditAccount1;
    }
    public void setCreditAccount2(String CreditAccount2) {
        this.CreditAccount2 = CreditAccount2;
    }
    public void setCreditAccount3(String CreditAccount3) {
        this.CreditAccount3 = CreditAccount3;
    }
    public void setMeterDebtAccount1(String MeterDebtAccount1) {
        this.MeterDebtAccount1 = MeterDebtAccount1;
    }
    public void setMeterDebtAccount2(String MeterDebtAccount2) {
        this.MeterDebtAccount2 = MeterDebtAccount2;
    }
    public void setMeterDebtAccount3(String MeterDebtAccount3) {
        this.MeterDebtAccount3 = MeterDebtAccount3;
    }
    public void setPaymentCardID(String PaymentCardID) {
        this.PaymentCardID = PaymentCardID;
    }
    public void setRefundCreditAccount(String RefundCreditAccount) {
        this.RefundCreditAccount = RefundCreditAccount;
    }
    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }
    public void setSettlementCreditAccount(String SettlementCreditAccount) {
        this.SettlementCreditAccount = SettlementCreditAccount;
    }

}
