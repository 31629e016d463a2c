/*
 * Single-method callback that passes a token string to its implementer; the Keep annotation stops
 * code shrinking from removing it.
 */
package com.ixrinia.liberty.online.paymentGateway.IPGInterface;

import androidx.annotation.Keep;

@Keep
public interface SumoBillDeskDataListener {
    void onDataLoaded(String token);
}
