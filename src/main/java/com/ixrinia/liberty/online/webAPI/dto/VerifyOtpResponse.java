/*
 * Adds app user, consumer, payment gateway and supplier data to MobileAppsDTO. None of these
 * fields carries @Expose.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class VerifyOtpResponse extends MobileAppsDTO {

	public MobileUserInfo  AppUserInfo;
	public MobileConsumerInfo ConsumerInfo;
	public PaymentGatewayInfo[] PaymentGateways;
	public MobileSupplierInfo SupplierInfo;
}
