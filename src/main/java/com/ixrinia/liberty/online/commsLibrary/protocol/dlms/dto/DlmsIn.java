/*
 * Base for request inputs that adds a client system title and a security control byte to the
 * request id; InvokeIdPriority stays zero until it is assigned.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class  DlmsIn extends DlmsRequestBase {
     public byte[] ClientSystemTitle;
     public byte SecurityControl;
     public byte InvokeIdPriority;
    public DlmsIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId);
        ClientSystemTitle = clientSystemTitle;
        SecurityControl = securityControl;
    }
}
