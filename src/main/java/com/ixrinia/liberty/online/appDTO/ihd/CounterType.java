/*
 * Package-private counter kinds, each carrying a numeric code in its public value field: 0, 2, 3
 * and 4.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

enum CounterType {
    MeterModeChangeCounter (0),
    PaymentModeChangeCounter (2),
    PrepaymentParameterTransactionCounter (3),
    Reserved (4);
    public int value;
    CounterType(int value) {
        this.value = value;
    }
}
