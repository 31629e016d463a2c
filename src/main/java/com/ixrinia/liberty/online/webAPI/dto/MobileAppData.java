/*
 * Bundles the user, consumer and supplier data and the payment gateway list sent to the mobile
 * app.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class MobileAppData {
	@Expose
	public MobileUserInfo AppUserInfo;
	
	@Expose
	public MobileConsumerInfo ConsumerInfo;
	
	@Expose
	public MobileSupplierInfo SupplierInfo;
	
	@Expose
	public PaymentGatewayInfo[] PaymentGateways;
}
