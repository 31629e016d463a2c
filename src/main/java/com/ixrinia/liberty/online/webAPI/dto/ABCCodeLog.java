/*
 * Holds one code activation record as Gson fills it from a JSON reply, with each field name used
 * as its JSON key, so renaming a field breaks the mapping. Boxed fields such as JobID, CreditUsed
 * and HealthStatus stay null when the key is absent, while the primitive ones read as zero.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

/**
 * Host App ABC Code Activation response
 */

public class ABCCodeLog {

    @Expose
    public int MseID;
    @Expose
    public long ConnectionRefNo;
    @Expose
    public int MseTransID;
    @Expose
    public long TransactionNo;
    @Expose
    public String UtrnCode;
    @Expose
    public Date TransactionDate;
    @Expose
    public Long JobID;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public ApiEnums.ConnectionMode ConnectionMode;
    @Expose
    public String RequestedBy;
    @Expose
    public Date LastModifiedDate;
    @Expose
    public String Remarks;
    @Expose
    public String ServicePointNo;
    @Expose
    public String MeterNo;
    @Expose
    public ApiEnums.WanStatus WanStatus;
    @Expose
    public String PostCode;
    @Expose
    public String ConsumerID;
    @Expose
    public String PaymentCardID;
    @Expose
    public Double CreditUsed;
    @Expose
    public String Title;
    @Expose
    public String FirstName;
    @Expose
    public String LastName;
    @Expose
    public Double Consumption;
    /**
     * Primitive, so a missing or null value reads as 0.0 and cannot be told apart from a true zero
     * reading, unlike the boxed Consumption above.
     */
    @Expose
    public double EnergyRegister;
    @Expose
    public Double OutstandingDebt;
    @Expose
    public Date ReadingDate;
    @Expose
    public Boolean HealthStatus;
    @Expose
    public Date ABCCodeIssueDate;

}
