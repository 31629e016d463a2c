/*
 * Holds the values of a payment gateway response as eleven public String fields and one Double.
 * Ten of the fields have a matching getter and setter that read or write the field directly, with
 * no checks, so callers may also assign the public fields without them.
 */
package com.ixrinia.webview;

public class PGWebViewResponseParams {
    public String BankReferenceNumber;
    public String currency;
    public String MerchantTransId;
    public String netAmountDebit;
    public String PaymentGatewayTransId;
    /**
     * This field has no getter or setter here, so it is read and written as a public field.
     */
    public String PaymentGatewayTransStatus;
    public String PaymentMode;
    public String ResponseCode;
    public String ResponseMessage;
    /**
     * The amount is held as text here and as a Double in TransAmount; setTrans_amt writes only
     * this string, so the two can differ.
     */
    public String trans_amt;
    public String trans_datetime;
    /**
     * A boxed Double with no accessor, so it stays null until it is assigned directly.
     */
    public Double TransAmount;

    public String getBankReferenceNumber() {
        return BankReferenceNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMerchantTransId() {
        return MerchantTransId;
    }

    public String getNetAmountDebit() {
        return netAmountDebit;
    }

    public String getPaymentGatewayTransId() {
        return PaymentGatewayTransId;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public String getTrans_amt() {
        return trans_amt;
    }

    public String getTrans_datetime() {
        return trans_datetime;
    }

    /**
     * Each setter stores the given reference as it is, so null or empty values pass through
     * unchanged.
     */
    public void setBankReferenceNumber(String sBankRefNo) {
        BankReferenceNumber = sBankRefNo;
    }

    public void setCurrency(String sCurrency) {
        currency = sCurrency;
    }

    public void setMerchantTransId(String sMerchantTransId) {
        MerchantTransId = sMerchantTransId;
    }

    public void setNetAmountDebit(String sNetAmountDebit) {
        netAmountDebit = sNetAmountDebit;
    }

    public void setPaymentGatewayTransId(String sPaymentGatewayTransId) {
        PaymentGatewayTransId = sPaymentGatewayTransId;
    }

    public void setPaymentMode(String sPaymentMode) {
        PaymentMode = sPaymentMode;
    }

    public void setResponseCode(String sResponseCode) {
        ResponseCode = sResponseCode;
    }

    public void setResponseMessage(String sResponseMessage) {
        ResponseMessage = sResponseMessage;
    }

    public void setTrans_amt(String sTrans_amt) {
        trans_amt = sTrans_amt;
    }

    public void setTrans_datetime(String sTrans_datetime) {
        trans_datetime = sTrans_datetime;
    }

}
