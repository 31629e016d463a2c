/*
 * Stand-in for the Paynimo (TechProcess) SDK's checkout model (the Paynimo SDK is not available to
 * this build): holds the request the app fills in and the response payload the payment screen
 * stand-in (PaymentModesActivity) writes back. Only the members the app calls.
 */
package com.paynimo.android.payment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Checkout implements Serializable {
    private String merchantIdentifier;
    private String transactionIdentifier;
    private String transactionReference;
    private String transactionType;
    private String transactionSubType;
    private String transactionCurrency;
    private String transactionAmount;
    private String transactionDateTime;
    private String cartDescription;
    private String consumerIdentifier;
    private String consumerEmailID;
    private String consumerMobileNumber;
    private String merchantResponse;
    private final List<String[]> cartItems = new ArrayList<>();
    private final MerchantResponsePayload merchantResponsePayload = new MerchantResponsePayload();

    public void setMerchantIdentifier(String value) { merchantIdentifier = value; }
    public void setTransactionIdentifier(String value) { transactionIdentifier = value; }
    public void setTransactionReference(String value) { transactionReference = value; }
    public void setTransactionType(String value) { transactionType = value; }
    public void setTransactionSubType(String value) { transactionSubType = value; }
    public void setTransactionCurrency(String value) { transactionCurrency = value; }
    public void setTransactionAmount(String value) { transactionAmount = value; }
    public void setTransactionDateTime(String value) { transactionDateTime = value; }
    public void setCartDescription(String value) { cartDescription = value; }
    public void setConsumerIdentifier(String value) { consumerIdentifier = value; }
    public void setConsumerEmailID(String value) { consumerEmailID = value; }
    public void setConsumerMobileNumber(String value) { consumerMobileNumber = value; }
    public void setMerchantResponse(String value) { merchantResponse = value; }

    public String getTransactionIdentifier() { return transactionIdentifier; }
    public String getTransactionAmount() { return transactionAmount; }

    public void addCartItem(String productIdentifier, String amount, String surchargeOrDiscountAmount, String skuCode,
                            String description, String providerIdentifier, String commissionAmount, String reference) {
        cartItems.add(new String[]{productIdentifier, amount, surchargeOrDiscountAmount, skuCode, description,
                providerIdentifier, commissionAmount, reference});
    }

    public List<String[]> getCartItems() { return cartItems; }

    public MerchantResponsePayload getMerchantResponsePayload() { return merchantResponsePayload; }

    public static class MerchantResponsePayload implements Serializable {
        private String merchantTransactionIdentifier;
        private final PaymentMethod paymentMethod = new PaymentMethod();

        public String getMerchantTransactionIdentifier() { return merchantTransactionIdentifier; }
        public void setMerchantTransactionIdentifier(String value) { merchantTransactionIdentifier = value; }
        public PaymentMethod getPaymentMethod() { return paymentMethod; }
    }

    public static class PaymentMethod implements Serializable {
        private String bankSelectionCode;
        private final PaymentTransaction paymentTransaction = new PaymentTransaction();

        public String getBankSelectionCode() { return bankSelectionCode; }
        public void setBankSelectionCode(String value) { bankSelectionCode = value; }
        public PaymentTransaction getPaymentTransaction() { return paymentTransaction; }
    }

    public static class PaymentTransaction implements Serializable {
        private String statusCode;
        private String amount;

        public String getStatusCode() { return statusCode; }
        public void setStatusCode(String value) { statusCode = value; }
        public String getAmount() { return amount; }
        public void setAmount(String value) { amount = value; }
    }
}
