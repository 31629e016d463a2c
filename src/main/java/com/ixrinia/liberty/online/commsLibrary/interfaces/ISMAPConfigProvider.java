/*
 * Supplies the int object IDs and byte command IDs used for reading and token requests, plus the
 * byte command IDs for their responses.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface ISMAPConfigProvider {
    int GetObjectIDForReading();

    int GetObjectIDForToken();

    byte GetCommandIDForReading();

    byte GetCommandIDForToken();

    byte GetCommandIDForTokenResponse();

    byte GetCommandIDForReadingResponse();
}
