/*
 * Declares a one-method callback that hands an error-message string to its implementer.
 */
package com.gartenix.liberty.online.PaymentGateway.IPGInterface;

public interface BillDeskDataListener {
    void onDataLoaded(String errorMessage);
}
