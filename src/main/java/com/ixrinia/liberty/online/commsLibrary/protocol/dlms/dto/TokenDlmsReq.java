/*
 * A request carrying one token string and its declared size.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class TokenDlmsReq extends DlmsRequest {
    public TokenDlmsReq(int invokeID) {
        super(invokeID);
    }
    public byte TokenSize;
    public String Token;
}
