/*
 * Delivers a response object, and progress messages flagged as final or not and as successful or
 * not.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IResponseCallback {
    void OnResponseReceived(Object response);

    void OnNotify(String message, boolean isFinal, boolean isSuccess);
}
