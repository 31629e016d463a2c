/*
 * Request body that adds a push device ID, with a getter and setter, to MobileAppRequest's fields.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class PushDeviceRequest extends MobileAppRequest
{
    @Expose
    private String PushDeviceId;

    public String getPushDeviceId()
    {
        return PushDeviceId;
    }

    public void setPushDeviceId(String pushDeviceId)
    {
        PushDeviceId = pushDeviceId;
    }
}
