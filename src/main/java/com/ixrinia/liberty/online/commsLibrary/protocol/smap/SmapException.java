/*
 * Unchecked exception that Smap throws for protocol failures, carrying the SmapErrorCode along
 * with the message. As a RuntimeException it needs no throws clause, and the catch of Exception in
 * SendSmapMessageTask receives it.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

class SmapException extends RuntimeException {
    private CommonEnum.SmapErrorCode ResultCode;
    private String ErrorMessage;

    public SmapException(final CommonEnum.SmapErrorCode code, final String message) {
        super(message);
        this.setResultCode(code);
        this.setErrorMessage(message);
    }

    private void setErrorMessage(final String errorMessage) {
        ErrorMessage = errorMessage;
    }

    private void setResultCode(final CommonEnum.SmapErrorCode resultCode) {
        ResultCode = resultCode;
    }

    public final String getErrorMessage() {
        return this.ErrorMessage;
    }

    public final CommonEnum.SmapErrorCode getResultCode() {
        return this.ResultCode;
    }
}
