/*
 * Carries a message with flags for continuing and for marking it an error.
 */
package com.ixrinia.liberty.online.appDTO;

public class FreedomTokenResponseCallback {

    public String message;
    public boolean isContinue;
    public boolean isErrorMessage;
}
