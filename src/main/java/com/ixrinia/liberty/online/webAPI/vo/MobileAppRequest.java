/*
 * Adds an exposed AppRegistrationID to MobileAppBaseRequest, and most request bodies here extend
 * it. The ID is a primitive long, so it is 0 until set.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class MobileAppRequest extends MobileAppBaseRequest
{
    @Expose
    private long AppRegistrationID;

    public long getAppRegistrationID()
    {
        return AppRegistrationID;
    }

    public void setAppRegistrationID(long appRegistrationID)
    {
        AppRegistrationID = appRegistrationID;
    }
}
