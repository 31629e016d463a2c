/*
 * Transaction-history query for one meter and supply type over a FromDate to ToDate range, with a
 * BatchNo.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class AppMeterTransHistoryRequest extends MobileAppRequest {
    @Expose
    public Date FromDate;
    @Expose
    public Date ToDate;
    @Expose
    public int BatchNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public String MeterNo;
}
