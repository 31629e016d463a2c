/*
 * Caption texts the mobile app shows for card, credit account, service point and meter debt
 * fields. Most fields are private with getters only and are filled by reflection. The three
 * MeterDebtAccount fields are public and also have setters.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class MobileSupplierCaptions {

	private String PaymentCardID;
	private String CreditAccount1;
	private String CreditAccount2;
	private String CreditAccount3;
	private String ServicePointNo;
	public String getMeterDebtAccount1() {
		return MeterDebtAccount1;
	}
	public void setMeterDebtAccount1(String meterDebtAccount1) {
		this.MeterDebtAccount1 = meterDebtAccount1;
	}
	public String getMeterDebtAccount2() {
		return MeterDebtAccount2;
	}
	public void setMeterDebtAccount2(String meterDebtAccount2) {
		this.MeterDebtAccount2 = meterDebtAccount2;
	}
	public String getMeterDebtAccount3() {
		return MeterDebtAccount3;
	}
	public void setMeterDebtAccount3(String meterDebtAccount3) {
		this.MeterDebtAccount3 = meterDebtAccount3;
	}
	public String MeterDebtAccount1;
	public String MeterDebtAccount2;
	public String MeterDebtAccount3;
	private String SettlementCreditAccount;
	private String RefundCreditAccount;
	public String getCreditAccount1() {
		return CreditAccount1;
	}
	public String getCreditAccount2() {
		return CreditAccount2;
	}
	public String getCreditAccount3() {
		return CreditAccount3;
	}
	public String getPaymentCardID() {
		return PaymentCardID;
	}
	public String getRefundCreditAccount() {
		return RefundCreditAccount;
	}
	public String getServicePointNo() {
		return ServicePointNo;
	}
	public String getSettlementCreditAccount() {
		return SettlementCreditAccount;
	}
	
}
