/*
 * Public mutable flags and a reason string, starting as false and empty.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

class TokenProcessProperty {
    public boolean C23AResponseReceived = false;
    public boolean flagRejected = false;
    public boolean flagAccepted = false;
    public String E5ReasonString = "";
}
