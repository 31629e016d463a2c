/*
 * Request body for checking an OTP. Along with the code it carries the app request id, the
 * consumer's details, a public key and a push device id, all marked @Expose for Gson.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerAppUserInfo;

public class VerifyOtpRequest extends MobileAppRequest
{
    /**
     * Spelt AppRequestID here but AppRequestId in ResendOtpRequest, so under Gson's default naming
     * the two requests send different JSON keys.
     */
    @Expose
    private long AppRequestID;

    @Expose
    private ConsumerAppUserInfo ConsumerInfo;

    @Expose
    private String OTP;

    @Expose
    private String PublicKey;

    @Expose
    private String PushDeviceId;


    public long getAppRequestID() {
        return AppRequestID;
    }

    public ConsumerAppUserInfo getConsumerInfo() {
        return ConsumerInfo;
    }

    public String getOTP() {
        return OTP;
    }

    public String getPublicKey() {
        return PublicKey;
    }

    public String getPushDeviceId() {
        return PushDeviceId;
    }

    public void setAppRequestID(long appRequestID) {
        AppRequestID = appRequestID;
    }

    public void setConsumerInfo(ConsumerAppUserInfo consumerInfo) {
        ConsumerInfo = consumerInfo;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public void setPublicKey(String publicKey) {
        PublicKey = publicKey;
    }

    public void setPushDeviceId(String pushDeviceId) {
        PushDeviceId = pushDeviceId;
    }
}
