/*
 * Settlement request body for a meter that carries identifiers, a job ID and TCN, the account
 * balance, three outstanding debts, a settlement UtrnCode, remarks and a force flag.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterSettlementRequest extends MobileAppRequest {
    @Expose
    public String MeterNo;
    @Expose
    public String ServicePointNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    /**
     * The boxed Long and Double fields stay null until set, while the primitive IsForceSettlement
     * defaults to false.
     */
    @Expose
    public Long TCN;
    @Expose
    public Long JobID;
    @Expose
    public Double AccountBalance;
    @Expose
    public Double OutstandingDebt1;
    @Expose
    public Double OutstandingDebt2;
    @Expose
    public Double OutstandingDebt3;
    @Expose
    public String SettlementUtrnCode;
    @Expose
    public String Remarks;
    @Expose
    public boolean IsForceSettlement;
}
