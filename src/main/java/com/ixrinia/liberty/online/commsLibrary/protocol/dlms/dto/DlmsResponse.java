/*
 * Response holder for a request id, an OBIS code and a return code, reached only through getters
 * and setters; each starts as zero or null until it is set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

 public class DlmsResponse {
    /**
     * This is a long, while request objects hand out an int id, so copying that id in widens it
     * with no loss.
     */
    private long RequestId;
    private OBISCode ObisCode;
    private DlmsResult ReturnCode;


    public final OBISCode getObisCode() {
        return ObisCode;
    }


    public final long getRequestId() {
        return RequestId;
    }


    public final DlmsResult getReturnCode() {
        return ReturnCode;
    }


    public final void setObisCode(OBISCode value) {
        ObisCode = value;
    }


    public final void setRequestId(long value) {
        RequestId = value;
    }


    public final void setReturnCode(DlmsResult value) {
        ReturnCode = value;
    }
}
