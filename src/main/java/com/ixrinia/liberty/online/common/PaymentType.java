/*
 * Two payment kinds, each carrying a string identical to its constant name.
 */
package com.ixrinia.liberty.online.common;

public enum PaymentType {

    Prepaid("Prepaid"),
    Postpaid("Postpaid");

    private final String paymentType;
    PaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
    public String getType(){
        return paymentType;
    }
}
