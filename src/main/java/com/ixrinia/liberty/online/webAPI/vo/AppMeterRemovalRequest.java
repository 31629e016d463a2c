/*
 * Meter-removal request body that carries a job ID, a TCN, a service point number, a supply type
 * and a flag to skip the refund check.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterRemovalRequest extends MobileAppRequest {

    /**
     * Primitive boolean, so it is false unless set.
     */
    @Expose
    public boolean IsIgnoreRefundCheck;

    @Expose
    public long JobID;
    @Expose
    public String ServicePointNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public long TCN;

}
