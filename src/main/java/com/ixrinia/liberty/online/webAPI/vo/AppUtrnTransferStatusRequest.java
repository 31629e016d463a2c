/*
 * Report of one transaction's UtrnCode transfer, giving when it happened, whether the meter
 * accepted it, the rejection reason, the account balance and an issue date.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class AppUtrnTransferStatusRequest extends MobileAppRequest {
    @Expose
    public long TransactionID;
    @Expose
    public Date UtrnTransferTime;
    @Expose
    public boolean IsUtrnAcceptedByMeter;
    /**
     * Reference fields such as this one and AccountBalance can be left null, but
     * IsUtrnAcceptedByMeter defaults to false.
     */
    @Expose
    public ApiEnums.UtrnRejectionReason RejectionReason;
    @Expose
    public Double AccountBalance;
    @Expose
    public Date IssueDate;
}
