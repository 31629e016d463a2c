/*
 * Stand-in for the PayU SDK's payment screen (the PayU SDK is not available to this build). No
 * money moves: a payment is cancelled (RESULT_CANCELED) unless a test first calls
 * approveNextPayment(mode); then the screen answers RESULT_OK with a "payu_response" JSON built
 * from the request (txnid, amount) and ids of its own.
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.payu.india.Model.PaymentParams;

import java.util.concurrent.atomic.AtomicLong;

public class PayUBaseActivity extends Activity {
    private static final AtomicLong nextPaymentId = new AtomicLong(403993715500000000L);
    private static String approvedMode;

    /**
     * Lets the next payment succeed with the given mode (e.g. "DC", "CC", "NB").
     */
    public static synchronized void approveNextPayment(String mode) {
        approvedMode = mode;
    }

    private static synchronized String takeApprovedMode() {
        String mode = approvedMode;
        approvedMode = null;
        return mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentParams params = getIntent().getParcelableExtra("payment_params");
        String mode = takeApprovedMode();
        if (params == null || mode == null) {
            setResult(RESULT_CANCELED);
        } else {
            long id = nextPaymentId.incrementAndGet();
            JsonObject response = new JsonObject();
            response.addProperty("id", id);
            response.addProperty("mode", mode);
            response.addProperty("status", "success");
            response.addProperty("bank_ref_no", Long.toString(id % 1000000000L));
            response.addProperty("txnid", params.get("txnid"));
            response.addProperty("amount", params.get("amount"));
            Intent result = new Intent();
            result.putExtra("payu_response", response.toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
