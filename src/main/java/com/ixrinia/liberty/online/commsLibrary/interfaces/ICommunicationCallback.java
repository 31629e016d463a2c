/*
 * Reports a communication result as either a response object or an error code with a message, plus
 * separate log text.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.common.Enums;

public interface ICommunicationCallback {
    void onSuccess(Object response);

    void onError(Enums.CommunicationErrorCodes errorCode, String msg);

    void log(String msg);
}
