/*
 * Plain holder for retained-credit details, reached through
 * SmapSendTokenResponse.RetainCreditTokenResponse; amounts are ints here, unlike the doubles in
 * CurrentSnapshot.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import java.util.Date;

public class SmapRetainCreditTokenResponse {
    public Date dateTime;
    public CommonEnum.OriginatingDevice originatingDevice;
    public int currencyCode;
    public byte trailingDigit;
    public int refundAmount;
    public int accountBalance;
    public String refundCode;
}
