/*
 * Base of the request bodies here. Its constructor stamps each instance with the app version,
 * Android as the OS type and SumoAppType as the app type, and leaves the phone number for callers
 * to set.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class MobileAppBaseRequest extends VO
{
    /**
     * The only field without a default; it stays null until setPhoneNo is called.
     */
    @Expose
    private String PhoneNo;
    @Expose
    private String AppVersion;
    @Expose
    private ApiEnums.MobileOSType MobileOperatingSystem;
    @Expose
    private ApiEnums.MobileAppType AppType;

    /**
     * Returns an empty string when Shared.getAppVersion throws, so an exception from the version
     * lookup does not stop a request from being built.
     */
    private String getAppVersion()
    {
        try
        {
            return Shared.getAppVersion();
        } catch (Exception E)
        {
            return "";
        }
    }

    public String getPhoneNo()
    {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo)
    {
        PhoneNo = phoneNo;
    }

    public MobileAppBaseRequest()
    {
        this.AppVersion = getAppVersion();
        this.MobileOperatingSystem = ApiEnums.MobileOSType.Android;
        this.AppType = ApiEnums.MobileAppType.SumoAppType;
    }
}
