/*
 * Plain holder for a PayU payment result, with one public field per value and no behavior. Field
 * names mix snake case, camel case and capitals, so any mapping by name must use them exactly as
 * written.
 */
package com.gartenix.liberty.online.DataContract;

public class PayUResponse {

    /**
     * id and is_seamless are long and default to 0 when unset; every other field is a String that
     * defaults to null.
     */
    public long id;
    public String key;
    public String txnid;
    public String amount;
    public String productinfo;
    public String firstname;
    public String email;
    public String phone;
    /**
     * The five udf fields use the same names as PayUUDFParams.
     */
    public String udf1;
    public String udf2;
    public String udf3;
    public String udf4;
    public String udf5;
    public String surl;
    public String furl;
    public long is_seamless;
    public String hash;
    public String status;
    public String error_code;
    public String bank_ref_no;
    public String ibibo_code;
    public String transaction_fee;
    public String additional_charges;
    public String Error_Message;
    public String discount;
    public String mode;
    public String PG_TYPE;
    public String addedon;
    public String payment_source;
    public String card_type;
    public String field1;
    public String field2;
    public String field3;
    public String field4;
    public String field5;
    public String field6;
    public String field7;
    public String field8;
    public String field9;
    public String name_on_card;
    public String cardCategory;
    public String issuing_bank;
    public String card_no;
    public String card_token;
    public String unmappedstatus;
}
