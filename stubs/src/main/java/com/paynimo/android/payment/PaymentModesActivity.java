/*
 * Stand-in for the Paynimo (TechProcess) SDK's payment screen (the Paynimo SDK is not available to
 * this build). No money moves: a payment is cancelled (RESULT_CANCELED) unless a test first calls
 * approveNextPayment(bankCode); then the screen answers RESULT_OK with the "checkoutData" it was
 * given, its response payload filled in: status "0300", the request's transaction id and amount,
 * and the bank selection code, which the app reads as the payment mode (e.g. "NET_BANKING",
 * "DEBIT_CARD", "CREDIT_CARD", "WALLET").
 */
package com.paynimo.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paynimo.android.payment.model.Checkout;

public class PaymentModesActivity extends Activity {
    private static String approvedBankCode;

    public static synchronized void approveNextPayment(String bankCode) {
        approvedBankCode = bankCode;
    }

    private static synchronized String takeApprovedBankCode() {
        String code = approvedBankCode;
        approvedBankCode = null;
        return code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishes at once without showing any payment options, unlike the SDK's screen.
        super.onCreate(savedInstanceState);
        Checkout checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        String bankCode = takeApprovedBankCode();
        if (checkout == null || bankCode == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Checkout.MerchantResponsePayload payload = checkout.getMerchantResponsePayload();
        payload.setMerchantTransactionIdentifier(checkout.getTransactionIdentifier());
        payload.getPaymentMethod().setBankSelectionCode(bankCode);
        payload.getPaymentMethod().getPaymentTransaction().setStatusCode("0300");
        payload.getPaymentMethod().getPaymentTransaction().setAmount(checkout.getTransactionAmount());
        setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
        finish();
    }
}
