/*
 * Holds the flags and reason text that track whether a token response arrived and whether it was
 * accepted or rejected.
 */
package com.gartenix.liberty.online.DataContract.Model;

public class TokenProcessProperty {
    public boolean C23AResponseReceived = false;
    public boolean flagRejected = false;
    public boolean flagAccepted = false;
    public String E5ReasonString = "";
}
