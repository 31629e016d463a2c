package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

/**
 * No data came from the link where a message was expected.
 */
public class NoDataException extends Exception {
    /**
     * Checked, so every caller must catch or declare a missing reply.
     */
    public NoDataException(String message) {
        super(message);
    }
}
