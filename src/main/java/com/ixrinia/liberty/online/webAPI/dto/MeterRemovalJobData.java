/*
 * Request details for a meter removal: reason and dates, installer and new meter, payment, debt
 * and settlement figures, and temporary connection periods. MeterRemovalJob extends it, so a field
 * added here also appears in every job's JSON.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MeterRemovalJobData {
	
	
	@Expose
	public ApiEnums.MeterRemovalReason Reason;
	
	@Expose
	public Date DecommissionDate;

	@Expose
	public String InstallerUserId;

	@Expose
	public String NewMeterNo;
	
	@Expose
	public String NewTariffCode;

	/**
	 * Boolean wrapper, so null can mean not given. The primitive flags below default to false
	 * instead.
	 */
	@Expose
	public Boolean OldMeterHealthStatus;

	@Expose
	public String Remarks;
	
	@Expose
	public ApiEnums.ConnectionMode ConnectionMode;


	@Expose
	public ApiEnums.TransactionPaymentMode PaymentMode;
	
	@Expose
	public String BankName;
	
	@Expose
	public String ChequeDDNo;

	@Expose
	public Date ChequeExpiryDate;

	@Expose
	public String PaymentRemarks;

	
	@Expose
	public Date SysDebtReadingDate;

	/**
	 * Money fields are Double, so they may be null and hold binary floating-point values rather
	 * than exact decimals.
	 */
	@Expose
	public Double SystemOutstandingDebt;

	@Expose
	public Double SysDebtRecoveryRate;
	
	@Expose
	public Double SettlementAmount;
	
	@Expose
	public String SettlementRemarks;
	
	@Expose
	public Date SettlementDate;
	
	@Expose
	public String SettlementUtrnCode;

	@Expose
	public Double CreditAccount;

	@Expose
	public Date PaymentDate;
	
	@Expose
	public String DecommissionUtrnCode;

	@Expose
	public Boolean IsPaidUsingAccount;

	@Expose
	public Boolean IsPaidManually;
	
	@Expose
	public boolean IsForceRemoval;
	
	@Expose
	public boolean IsCreateNewMeterInstallationJob;
	
	@Expose
	public Integer TempConnectionDayMode;

	@Expose
	public Integer TempConnectionPeriod;
	
	@Expose
	public Date TempConnectionStartDate;
	
	@Expose
	public Date TempConnectionEndDate;
	
	@Expose
	public Double BalanceAmount;	
	
	@Expose
	public Double AmountPaid;
	
	@Expose
	public boolean IsForceSettlement;
}
