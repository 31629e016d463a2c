/*
 * Adds a gateway transaction and a mobile consumer record to the XStatusLocal status fields. Both
 * are exposed only through getters, which return null when the JSON lacks them.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

public class RegisterVendResponse extends XStatusLocal {

	public PaymentGatewayTxnData getTransactionInfo() {
		return TransactionInfo;
	}

	public MobileConsumerInfo getConsumerInfo() {
		return ConsumerInfo;
	}
	@Expose	
	private PaymentGatewayTxnData TransactionInfo;
	@Expose
	private MobileConsumerInfo ConsumerInfo;
}
