/*
 * Request body for asking the server to resend an OTP, carrying the app request id and the
 * consumer's details. When Gson is set to require @Expose, only these annotated fields are
 * written.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

public class ResendOtpRequest extends MobileAppRequest
{
    @Expose
    private long AppRequestId;

    @Expose
    private ConsumerAppUserInfo ConsumerInfo;

    public ConsumerAppUserInfo getConsumerInfo() {
        return ConsumerInfo;
    }

    public void setAppRequestId(long appRequestId) {
        AppRequestId = appRequestId;
    }

    public void setConsumerInfo(ConsumerAppUserInfo consumerInfo) {
        ConsumerInfo = consumerInfo;
    }
}
