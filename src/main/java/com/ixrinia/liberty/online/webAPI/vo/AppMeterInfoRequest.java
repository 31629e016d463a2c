/*
 * Meter-info request body that names a meter by its number and supply type.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterInfoRequest extends MobileAppRequest
{
    @Expose
    public String MeterNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;

}
