/*
 * One meter reset entry: who requested it and from which source, the job and transaction ids,
 * meter details, dates and the UtrnCode.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MeterResetLog {


	@Expose 
	public ApiEnums.RequestSource RequestSource;

	@Expose 
	public String RequestedBy;
	
	@Expose 
	public String Remarks;
	
	/**
	 * Primitive ids read as 0, not null, when absent from the JSON.
	 */
	@Expose 
	public long JobID;
	
	@Expose 
	public long  TransactionID;
	
	@Expose
	public ApiEnums.SupplyType SupplyType;
	
	@Expose 
	public int MeterVariantID;
	
	@Expose
	public String MeterNo;

	@Expose
	public Date LastModifiedDate;
	
	@Expose
	public Date IssueDate;

	@Expose
	public String UtrnCode;
	
	@Expose 
	public int MseID;
	
	@Expose
	public long  MseTransID;


}
