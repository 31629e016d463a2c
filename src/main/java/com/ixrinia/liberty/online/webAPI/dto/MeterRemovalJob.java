/*
 * Full meter removal job record. It inherits the request data from MeterRemovalJobData and adds
 * job identifiers, workflow status, retry and error details, meter and service data, and audit
 * dates. Every field carries @Expose, so a Gson built to require that annotation still reads and
 * writes all of them as one flat JSON object, inherited fields included.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MeterRemovalJob extends MeterRemovalJobData {

	@Expose
	public Long JobID ;

	// Tenent Customer Number
	@Expose
	public Long TCN ;
	
	/**
	 * Unlike the Long reference fields, this int reads as 0 rather than null when absent.
	 */
	@Expose
	public int UtilityRefNo;
	
	@Expose
	public Long UserRefNo;

	@Expose
	public Long ConnectionRefNo;
	
	
	@Expose
	public Long MsgNotifyRefNo;
	
	@Expose
	public Date ProcessDate;
	
	@Expose
	public ApiEnums.JobWorkflowStatus Status;

	@Expose
	public Long RetryID;
	@Expose
	public Integer RetryCount;
	
	@Expose
	//This is the StatusCode of the Workflow status, not jobstatus.
	public ApiEnums.ReturnCodes ErrorCode;
	
	@Expose
	public String ErrorDetails;

	@Expose
	public boolean IsRetryPending;
	
	@Expose
	public String OldMeterNo;
	
	@Expose
	public int MeterVariantID;
	
	@Expose
	public Integer NewMeterVariantID;
	

	@Expose
	public ApiEnums.SpecServiceType  ServiceID;
	

	@Expose
	public ApiEnums.SupplyType SupplyType;
	
	@Expose
	public String ServicePointNo;

	@Expose
	public String PaymentCardID;
	
	// These attributes are for the JobQueue - Data access object
	@Expose
	public Date LastModifiedDate;

	@Expose
	public String LastModifiedByUser;
	
	@Expose
	public Date CreationDate;
	
	@Expose
	public String WorkflowStateJson;
	
	@Expose
	//This is the  JobStatus.  
	public ApiEnums.MeterRemovalState JobState;
		
}
