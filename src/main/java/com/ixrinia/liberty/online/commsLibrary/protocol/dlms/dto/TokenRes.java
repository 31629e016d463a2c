/*
 * Carries a token response status that Gson serializes when @Expose is honoured.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;

@Keep
public class TokenRes extends DlmsResponse {
    /**
     * Final and created with the response, so callers fill in this object instead of replacing it.
     */
    @Expose
    public final TokenStatus TokenResponseStatus = new TokenStatus();
}
