/*
 * Describes one retain credit record: amount, consumer details, meter and supply identifiers,
 * request source and user, and the resulting code and status. It shares the consumer and meter
 * fields of RefundCodeLog but has none of that class's address lines, cheque, payment mode or
 * credit balance fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class RetainCreditLog {

	@Expose
	public double Amount;
	@Expose
	public ApiEnums.ConnectionMode ConnectionMode;
	@Expose
	public String ConsumerID;
	@Expose
	public String ConsumerName;
	@Expose
	public String FirstName;
	@Expose
	public Date IssueDate;
	@Expose
	public long JobID;
	@Expose
	public Date LastModifiedDate;
	@Expose
	public String LastName;
	@Expose
	public String MeterNo;
	@Expose
	public int MeterVariantID;
	@Expose
	public int MseID;
	@Expose
	public long MseTransID;
	@Expose
	public String PaymentCardID;
	@Expose
	public String PostCode;
	@Expose
	public String Remarks;
	@Expose
	public ApiEnums.RequestSource RequestSource;
	@Expose
	public String RequestedBy;
	@Expose
	public String ServicePointNo;
	@Expose
	public ApiEnums.SupplyType SupplyType;
	@Expose
	public String SystemMessage;
	@Expose
	public String Title;
	@Expose
	public long TransactionID;
	@Expose
	public String UtrnCode;
	@Expose
	public ApiEnums.WanStatus WanStatus;

}
