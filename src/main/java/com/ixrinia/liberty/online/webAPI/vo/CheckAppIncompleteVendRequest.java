/*
 * Request body that asks about an incomplete vend for one service point and supply type. Both are
 * private @Expose fields set through setters, and the constructor only runs the inherited one,
 * which sets the app fields.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class CheckAppIncompleteVendRequest extends MobileAppRequest
{
    @Expose
    private String        ServicePointNo;
    @Expose
    private ApiEnums.SupplyType    SupplyType;

    public CheckAppIncompleteVendRequest()
    {
        super();
    }

    public void setServicePointNo(String servicePointNo)
    {
        ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType)
    {
        SupplyType = supplyType;
    }
}
