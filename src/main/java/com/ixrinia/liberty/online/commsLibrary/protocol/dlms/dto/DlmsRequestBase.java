/*
 * Shared request fields: the target OBIS code, the class id, attribute and method ids, and a
 * request id fixed at construction with no setter.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.io.Closeable;

public class DlmsRequestBase implements Closeable {
     public OBISCode ObisCode;
     public DataEnums.ClassId class_id;
     public byte AttributeId;
     public byte MethodId;
    private int pRequestId;

    public DlmsRequestBase(int requestId) {
        pRequestId = requestId;
    }

    /**
     * Builds a new OBISCode from the string and replaces any code set before.
     */
    public final void SetObisCode(String code) {
        ObisCode = new OBISCode(code);
    }

    public final int getRequestId() {
        return pRequestId;
    }

    /**
     * The body is empty, so try-with-resources on a request releases nothing.
     */
    @Override
    public final void close() {

    }
}
