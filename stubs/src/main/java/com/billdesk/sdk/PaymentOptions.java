/*
 * Stand-in for the BillDesk SDK's payment screen (the BillDesk SDK is not available to this build).
 * No money moves: the payment is cancelled (callback.cancelTransaction(), RESULT_CANCELED) unless a
 * test first calls approveNextPayment() or approveNextPayment(txnType); then the callback gets the pipe-separated status
 * "merchantId|customerId|txnReferenceNo|bankReferenceNo|amount|bankId|bankMerchantId|txnType|
 * currency|itemCode|securityType|securityId|securityPassword|txnDate|0300" (the auth status at
 * index 14, where both the app's parsers read it) built from the request message
 * ("merchantId|customerId|...|amount|...|return url|checksum") and reference numbers of its own;
 * txnType is the way the payment was made as approved ("DC", "CC", "NB", "WALLET"; "01" when not
 * given). It is first posted as "msg" to the request's return URL, as BillDesk's server tells the merchant's.
 */
package com.billdesk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class PaymentOptions extends Activity {
    private static final AtomicLong nextReference = new AtomicLong(100000000L);
    private static boolean approved;
    private static String approvedTxnType = "01";

    public PaymentOptions() {
    }

    /**
     * Lets the next payment succeed.
     */
    public static synchronized void approveNextPayment() {
        approveNextPayment("01");
    }

    /**
     * Lets the next payment succeed, made the given way.
     */
    public static synchronized void approveNextPayment(String txnType) {
        approved = true;
        approvedTxnType = txnType;
    }

    private static String txnType = "01";

    private static synchronized boolean takeApproval() {
        boolean result = approved;
        approved = false;
        txnType = approvedTxnType;
        approvedTxnType = "01";
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable callbackExtra = getIntent().getParcelableExtra("callback");
        LibraryPaymentStatusProtocol callback = (callbackExtra instanceof LibraryPaymentStatusProtocol)
                ? (LibraryPaymentStatusProtocol) callbackExtra : null;
        String msg = getIntent().getStringExtra("msg");
        if (callback == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (msg == null || !takeApproval()) {
            callback.cancelTransaction();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String[] request = msg.split("\\|");
        String merchantId = request.length > 0 ? request[0] : "";
        String customerId = request.length > 1 ? request[1] : "";
        String amount = request.length > 3 ? request[3] : "";
        long reference = nextReference.incrementAndGet();
        String currency = request.length > 7 ? request[7] : "INR";
        String txnDate = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        String status = merchantId + "|" + customerId + "|U" + reference + "|" + (reference * 7 % 1000000000L)
                + "|" + amount + "|STB|NA|" + txnType + "|" + currency + "|NA|NA|NA|NA|" + txnDate + "|0300";
        String returnUrl = request.length > 2 ? request[request.length - 2] : "";
        if (returnUrl.startsWith("http")) {
            notifyMerchant(returnUrl, "msg=" + URLEncoder.encode(status, StandardCharsets.UTF_8));
        }
        // The callback finishes this screen, as the library's own screen is finished by it.
        callback.paymentStatus(status, this);
    }

    /** Posts the form to the merchant's URL and waits for the reply. */
    private static void notifyMerchant(final String url, final String form) {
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
            post.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
