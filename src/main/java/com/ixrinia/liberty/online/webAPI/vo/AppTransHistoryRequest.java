/*
 * Transaction-history query over a FromDate to ToDate range with a BatchNo, naming a supply type,
 * a service point number and a meter number.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class AppTransHistoryRequest extends MobileAppRequest {
    @Expose
    public Date FromDate;
    @Expose
    public Date ToDate;
    @Expose
    public int BatchNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public String ServicePointNo;
    @Expose
    public String MeterNo;
}
