/*
 * Installation-history query body whose meter number, service point number and supply type are
 * private @Expose fields that callers fill through setters. Its constructor only runs the
 * inherited one, which sets the app version, OS type and app type in MobileAppBaseRequest.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppInstallationHistoryRequest extends MobileAppRequest
{
    @Expose
    private String MeterNo;
    @Expose
    private String ServicePointNo;
    @Expose
    private ApiEnums.SupplyType SupplyType;


    public AppInstallationHistoryRequest()
    {
        super();
    }


    public void setMeterNo(String meterNo)
    {
        MeterNo = meterNo;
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
