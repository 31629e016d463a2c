/*
 * Result of a mobile app vend: job state, payment registration date, merchant transaction id and
 * the vend log, added to XStatusLocal's fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.Date;

public class MobileAppVendResponse extends XStatusLocal {

	@Expose
	public ApiEnums.MobileAppVendJobState Status;
	
	@Expose
	public Date PaymentRegistrationDate;
	
	@Expose
	public String MerchantTransId;
	
	@Expose 
	public VendingHistoryLog VendResponse;

}
