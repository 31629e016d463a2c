/*
 * Plain holder for one payment gateway's settings: identity, display text, keys, environment, and
 * the notify, return, bill, enquiry and refund URLs.
 */
package com.gartenix.liberty.online.DataContract;

public class PaymentGateway {
    public String Id;
    public String Name;
    public String DisplayText;
    public String Type;
    public String SigninKey;
    public String SignupKey;
    public String Environment;
    public String NotifyUrl;
    public String ReturnUrl;
    public String Vanity;
    public String BillUrl;
    public String EnquiryUrl;
    public String RefundUrl;
}
