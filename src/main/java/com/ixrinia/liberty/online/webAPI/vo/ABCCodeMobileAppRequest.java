/*
 * Request body that adds a UtrnCode, remarks, a supply type and a service point number to
 * MobileAppRequest's fields.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class ABCCodeMobileAppRequest extends  MobileAppRequest{
    @Expose
    public String UtrnCode;
    @Expose
    public String Remarks;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public String ServicePointNo;
}
