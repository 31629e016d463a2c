/*
 * Registration request body that wraps a ConsumerAppUserInfo, set through setConsumerInfo, on top
 * of the app fields and AppRegistrationID from MobileAppRequest.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

public class RegisterMobileUserRequest extends MobileAppRequest
{
    @Expose
    private ConsumerAppUserInfo ConsumerInfo;

    public RegisterMobileUserRequest()
    {
        super();
    }

    public void setConsumerInfo(ConsumerAppUserInfo consumerInfo)
    {
        ConsumerInfo = consumerInfo;
    }
}
