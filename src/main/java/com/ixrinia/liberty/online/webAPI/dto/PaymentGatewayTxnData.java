/*
 * Holds one payment-gateway transaction as read from JSON: gateway and merchant identifiers,
 * amounts, currency, callback URLs, a request signature, five free-form user fields, a set of hash
 * strings and a payment mode. Fields are private and there are only getters, so values arrive
 * through Gson reflection rather than through any code in this class. RegisterVendResponse carries
 * one of these as its TransactionInfo.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class PaymentGatewayTxnData {

	@Expose
	private String PaymentRegistrationDate;
	@Expose
	private int PGInterfaceType;
	@Expose
	private int PaymentGatewayId;
	@Expose
	private String MerchantAccessKey;
	@Expose
	private String MerchantTransId;
	@Expose
	private String AuthId;
	@Expose
	private double RequestVendAmount;
	@Expose
	private String GatewayVendAmount;
	@Expose
	private String Currency;
	@Expose
	private String SuccessUrl;
	@Expose
	private String FailureUrl;
	@Expose
	private String NotifyUrl;
	@Expose
	private String RequestSignature;
	@Expose
	private String Udf1;
	@Expose
	private String Udf2;
	@Expose
	private String Udf3;
	@Expose
	private String Udf4;
	@Expose
	private String Udf5;
	@Expose
	private String BillUrl;
	@Expose
	private String PaymentDetailsForMobileSdkHash;
	@Expose
	private String SaveUserCardHash;
	@Expose
	private String UserCardsHash;
	@Expose
	private String DeleteUserCardCVVHash;
	@Expose
	private String VasMobileSdkHash;
	@Expose
	private String DeleteUserCardHash;
	@Expose
	private String EditUserCardHash;
	@Expose
	private ApiEnums.TransactionPaymentMode PaymentMode;
	
	public String getAuthId() {
		return AuthId;
	}
	public String getBillUrl() {
		return BillUrl;
	}
	public String getCurrency() {
		return Currency;
	}
	public String getDeleteUserCardCVVHash() {
		return DeleteUserCardCVVHash;
	}
	public String getDeleteUserCardHash() {
		return DeleteUserCardHash;
	}
	public String getEditUserCardHash() {
		return EditUserCardHash;
	}
	public String getFailureUrl() {
		return FailureUrl;
	}
	public String getGatewayVendAmount() {
		return GatewayVendAmount;
	}
	public String getMerchantAccessKey() {
		return MerchantAccessKey;
	}
	public String getMerchantTransId() {
		return MerchantTransId;
	}
	public String getNotifyUrl() {
		return NotifyUrl;
	}
	public int getPGInterfaceType() {
		return PGInterfaceType;
	}
	public String getPaymentDetailsForMobileSdkHash() {
		return PaymentDetailsForMobileSdkHash;
	}
	public int getPaymentGatewayId() {
		return PaymentGatewayId;
	}
	public ApiEnums.TransactionPaymentMode getPaymentMode() {
		return PaymentMode;
	}
	public String getPaymentRegistrationDate() {
		return PaymentRegistrationDate;
	}
	public String getRequestSignature() {
		return RequestSignature;
	}
	public double getRequestVendAmount() {
		return RequestVendAmount;
	}
	public String getSaveUserCardHash() {
		return SaveUserCardHash;
	}
	public String getSuccessUrl() {
		return SuccessUrl;
	}
	public String getUdf1() {
		return Udf1;
	}
	public String getUdf2() {
		return Udf2;
	}
	public String getUdf3() {
		return Udf3;
	}
	public String getUdf4() {
		return Udf4;
	}
	public String getUdf5() {
		return Udf5;
	}
	public String getUserCardsHash() {
		return UserCardsHash;
	}
	public String getVasMobileSdkHash() {
		return VasMobileSdkHash;
	}
}
