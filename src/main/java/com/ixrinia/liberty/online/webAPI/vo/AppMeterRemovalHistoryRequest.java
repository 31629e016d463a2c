/*
 * Removal-history request body keyed by a service point number and a supply type.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppMeterRemovalHistoryRequest extends MobileAppRequest {
    @Expose
    public String ServicePointNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;
}
