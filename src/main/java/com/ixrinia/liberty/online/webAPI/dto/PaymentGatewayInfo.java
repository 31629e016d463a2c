/*
 * Settings for one payment gateway: names, bill, enquiry, refund, return and notify URLs, sign-up,
 * sign-in, access and secret keys, environment, id and type. Fields are private with no setters or
 * @Expose, so values arrive by reflection.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class PaymentGatewayInfo {

	private String Name;
	private String Vanity;
	private String DisplayText;
	private String BillUrl;
	private String  EnquiryUrl;
	private String  RefundUrl;
	private String  ReturnUrl;
	private String  NotifyUrl;
	private String  SignupKey;
	private String  SigninKey;
	private String HostCode;
	private String Accesskey;
	private String Secretkey;
	private String Environment;
	/**
	 * Int fields read as 0 when absent from the data, not null.
	 */
	private int PaymentGatewayId;
	private int Type;
	private int UtilityRefNo;
	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @return the vanity
	 */
	public String getVanity() {
		return Vanity;
	}
	public String getDisplayText() {
		return DisplayText;
	}
	public String getBillUrl() {
		return BillUrl;
	}
	public String getEnquiryUrl() {
		return EnquiryUrl;
	}
	public String getRefundUrl() {
		return RefundUrl;
	}
	public String getReturnUrl() {
		return ReturnUrl;
	}
	public String getNotifyUrl() {
		return NotifyUrl;
	}
	public String getSignupKey() {
		return SignupKey;
	}
	public String getSigninKey() {
		return SigninKey;
	}
	/**
	 * Key strings are returned as stored, with no decoding here.
	 */
	public String getAccesskey() {
		return Accesskey;
	}
	public String getSecretkey() {
		return Secretkey;
	}
	public String getEnvironment() {
		return Environment;
	}
	public int getPaymentGatewayId() {
		return PaymentGatewayId;
	}
	
	public int getType() {
		return Type;
	}
}
