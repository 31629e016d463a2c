/*
 * Holds several credit account balances; the fields start in lower case, so with Gson's default
 * naming the JSON keys must too.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

/**
 * Consumer credit account info
 */
public class ConsumerCreditAccountInfo {

    @Expose
    public Double creditAccount1;

    @Expose
    public Double creditAccount2;

    @Expose
    public Double creditAccount3;

    @Expose
    public Double refundCreditAccount;

    @Expose
    public Double totalCreditAccount;

    @Expose
    public Double settlementCreditAccount;

}
