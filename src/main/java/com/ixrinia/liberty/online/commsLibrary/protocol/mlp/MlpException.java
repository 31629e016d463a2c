/*
 * Checked exception thrown by MlpCore, carrying an MlpErrorCode with the message text; the second
 * constructor also keeps the underlying exception as the cause.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

public class MlpException extends Exception {

    private final MlpErrorCode ResultCode;
    private final String ErrorMessage;

    public MlpException(MlpErrorCode errorCode, String errorMessage) {
        super(errorMessage);
        ResultCode = errorCode;
        ErrorMessage = errorMessage;
    }

    public MlpException(MlpErrorCode errorCode, String errorMessage, Exception ex) {
        super(errorMessage, ex);
        ResultCode = errorCode;
        ErrorMessage = errorMessage;
    }
}
