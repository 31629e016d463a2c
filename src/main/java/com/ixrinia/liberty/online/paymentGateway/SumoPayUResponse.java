package com.ixrinia.liberty.online.paymentGateway;

/**
 * The part of PayU's "payu_response" JSON the app reads after a PayU payment.
 */
public class SumoPayUResponse {
    /**
     * Field names mirror the JSON keys, snake_case included.
     */
    public long id;
    public String mode;
    public String status;
    public String bank_ref_no;
    public String txnid;
}
