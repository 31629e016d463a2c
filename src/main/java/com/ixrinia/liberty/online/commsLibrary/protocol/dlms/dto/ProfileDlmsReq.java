/*
 * A request that reads a profile through the filter it carries.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileDlmsReq extends DlmsRequest {
    public ProfileDlmsReq(int invokeID) {
        super(invokeID);
    }

    /**
     * Created with each request, so callers fill in the filter instead of replacing it.
     */
    public ProfileFilter ProfileFilter = new ProfileFilter();
}
