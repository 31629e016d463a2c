/*
 * Stand-in for the BillDesk SDK's result callback interface (the BillDesk SDK is not available to
 * this build). Only the members the app implements.
 */
package com.billdesk.sdk;

import android.app.Activity;

public interface LibraryPaymentStatusProtocol {
    void paymentStatus(String status, Activity context);

    void onError(Exception error);

    void cancelTransaction();

    void tryAgain();
}
