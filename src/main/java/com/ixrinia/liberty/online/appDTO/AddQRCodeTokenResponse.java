/*
 * Carries whether all tokens were added, the complete token and a display message.
 */
package com.ixrinia.liberty.online.appDTO;

public class AddQRCodeTokenResponse {
    public boolean allTokenAdded;
    public String completeToken;
    public String displayMessage;
}
