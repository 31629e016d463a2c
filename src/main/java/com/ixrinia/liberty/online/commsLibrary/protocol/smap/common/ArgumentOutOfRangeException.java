/*
 * Checked exception whose message goes to Exception and is also kept in a private field, which
 * getErrorMessage returns; the paramName argument is not stored.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

public class ArgumentOutOfRangeException extends Exception {
    private String ErrorMessage;
    public ArgumentOutOfRangeException(String paramName,String message)
    {
        super(message);
        setErrorMessage(message);
    }

    private void setErrorMessage(String message)
    {
        ErrorMessage = message;
    }

    public final String getErrorMessage(){
        return ErrorMessage;
    }
}
