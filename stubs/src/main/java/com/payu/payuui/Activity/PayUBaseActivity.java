/*
 * Stand-in for the PayU SDK's payment screen (the PayU SDK is not available to this build). No
 * money moves: a payment is cancelled (RESULT_CANCELED) unless a test first calls
 * approveNextPayment(mode); then the screen answers RESULT_OK with a "payu_response" JSON built
 * from the request (txnid, amount) and ids of its own, after posting the payment to the request's
 * notify URL as PayU's server tells the merchant's.
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.payu.india.Model.PaymentParams;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
            // Ids come from an in-process counter, not from PayU, so they restart with each run.
            long id = nextPaymentId.incrementAndGet();
            JsonObject response = new JsonObject();
            response.addProperty("id", id);
            response.addProperty("mode", mode);
            response.addProperty("status", "success");
            response.addProperty("bank_ref_no", Long.toString(id % 1000000000L));
            response.addProperty("txnid", params.get("txnid"));
            response.addProperty("amount", params.get("amount"));
            notifyMerchant(params.get("notifyurl"), "txnid=" + encode(params.get("txnid")) + "&amount=" + encode(params.get("amount"))
                    + "&status=success&mihpayid=" + id + "&bank_ref_num=" + (id % 1000000000L) + "&mode=" + encode(mode));
            Intent result = new Intent();
            result.putExtra("payu_response", response.toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /** Posts the form to the merchant's notify URL and waits for the reply (none when it is unset). */
    private static void notifyMerchant(final String url, final String form) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Thread post = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                // The merchant is not reachable: it learns of the payment only by enquiry.
            }
        });
        post.start();
        try {
            // The post finishes before the result is set; PayU's own server notifies apart from
            // the app.
            post.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
