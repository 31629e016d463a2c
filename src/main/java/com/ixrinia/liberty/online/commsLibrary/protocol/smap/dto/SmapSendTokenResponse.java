/*
 * Pairs the UTRN status of a sent token with optional retained-credit details.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

public class SmapSendTokenResponse {
    public CommonEnum.UTRNStatus UtrnStatus;
    /**
     * Set only for a retained-credit token.
     */
    public SmapRetainCreditTokenResponse RetainCreditTokenResponse;
}
