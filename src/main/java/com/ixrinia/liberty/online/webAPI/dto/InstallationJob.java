/*
 * Holds one installation job as a flat set of fields that Gson fills from or writes to JSON, with
 * each field name as its key, on top of whatever VO inherits. Every field is a reference type, so
 * a value absent from the reply stays null and callers must check it before unboxing. Dates come
 * in two forms: ProcessDate, CreationDate and LastModifiedDate stay raw strings, while the
 * temporary connection start and end are Date objects.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.VO;

import java.util.Date;

/**
 * Installation job
 */

public class InstallationJob extends VO {

    @Expose
    public Long JobID;
    @Expose
    public Long TCN;
    @Expose
    public Integer MeterVariantID;
    @Expose
    public Long SumoID;
    @Expose
    public ApiEnums.ConnectionMode ConnectionMode;
    @Expose
    public ApiEnums.WanStatus WanStatus;
    @Expose
    public String Address4;
    @Expose
    public String Address3;
    @Expose
    public String Address2;
    @Expose
    public String Address1;
    @Expose
    public String HouseNo;
    @Expose
    public String PostCode;
    @Expose
    public String ProfileConfigCode;
    @Expose
    public ApiEnums.JobWorkflowStatus Status;
    @Expose
    public Long FileRefNo;
    /**
     * Typed as ApiEnums.ReturnCodes, the same enum as the return code in the base DTO class, and
     * sits beside the free-text ErrorDetails.
     */
    @Expose
    public ApiEnums.ReturnCodes ErrorCode;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public String ConsumerID;
    @Expose
    public String Email;
    @Expose
    public String Phone1;
    @Expose
    public String Phone2;
    @Expose
    public String FirstName;
    @Expose
    public String LastName;
    @Expose
    public Long ConsumerMsgNotifyRefNo;
    @Expose
    public Long InstallerMsgNotifyRefNo;
    @Expose
    public String InstallerUserId;
    @Expose
    public String ServicePointNo;
    @Expose
    public String LastModifiedByUser;
    @Expose
    public Long LastModifiedBy;
    @Expose
    public String FileName;
    @Expose
    public Long ConnectionRefNo;
    @Expose
    public Integer FileRecordID;
    @Expose
    public String ReadingScheduleCode;
    /**
     * Kept as a raw string, so no date parsing happens here and callers must parse it themselves.
     */
    @Expose
    public String ProcessDate;
    @Expose
    public String Remarks;
    @Expose
    public String TariffCode;
    @Expose
    public String TariffDescription;
    @Expose
    public String Title;
    @Expose
    public Long RequestedBy;
    @Expose
    public String CreationDate;
    @Expose
    public Boolean IsAutoSkeleton;
    @Expose
    public Boolean IsDisconnectAllowed;
    @Expose
    public Integer RetryCount;
    @Expose
    public Long RetryID;
    @Expose
    public Boolean IsRetryPending;
    @Expose
    public String LastModifiedDate;
    @Expose
    public String ConnectionGroupCode;
    @Expose
    public String HeatMeterSerialNo;
    @Expose
    public Double VendAmount;
    @Expose
    public Double CurrentLimit;
    @Expose
    public String EventConfigCode;
    @Expose
    public ApiEnums.InstallationJobReason JobReason;
    @Expose
    public String InstallerDescription;
    @Expose
    public String ErrorDetails;
    @Expose
    public String Fax;
    @Expose
    public Double LowCreditAlarmThreshold;
    @Expose
    public Integer TempConnectionPeriod;
    @Expose
    public Double EmergencyCreditThreshold;
    @Expose
    public Double LoadLimit;

    @Expose
    public Double EmgCreditLimit;
    @Expose
    public ApiEnums.AccountingMode AccountingMode;

    @Expose
    public String PaymentCardID;

    @Expose
    public String MeterNo;

    @Expose
    public Double MaxCreditLimit;

    @Expose
    public Integer TempConnectionDayMode;

    @Expose
    public Boolean IsRuleBasedMonetaryLimits;

    @Expose
    public Double RecoveryRate;

    @Expose
    public Integer UtilityRefNo;

    @Expose
    public Integer DebtAccountType;

    @Expose
    public Integer MBusPollingInterval;

    @Expose
    public Double SanctionedLoad;

    @Expose
    public Boolean IsForceNoWanInstallation;

    /**
     * Unlike the string dates above, this and TempConnectionStartDate are parsed into Date objects
     * by whatever Gson reads the job.
     */
    @Expose
    public Date TempConnectionEndDate;

    @Expose
    public Date TempConnectionStartDate;

    /**
     * Named ServiceID but typed as ApiEnums.SpecServiceType, so it holds an enum constant, not a
     * number.
     */
    @Expose
    public ApiEnums.SpecServiceType ServiceID;

    @Expose
    public Double DebtAmount;

    @Expose
    public Double LoadLimitBelowCutOff;

    @Expose
    public Double DomesticUsagePercentage;

    /**
     * Holds text its name marks as JSON, but as a String field Gson keeps it unparsed; callers
     * must decode it themselves.
     */
    @Expose
    public String WorkflowStateJson;
}
