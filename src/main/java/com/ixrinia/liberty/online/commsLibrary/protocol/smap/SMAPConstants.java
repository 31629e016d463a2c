/*
 * Holds SMAP object and command ids, grouped by operation. SMAPHelper builds token, reading and
 * time-sync requests from them and recognises replies by the response command ids, which here
 * equal the request ids.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

public class SMAPConstants {
    public static final int ObjectIDForTimeSync = 32768;
    public static final int ObjectIDForToken = 64512; // 0xFC00
    public static final int ObjectIDForReading = 1794; // 0x0702
    public static final byte CommandIDForTimeSync=0x0C;
    public static final byte CommandIDForToken = 0x00;
    public static final byte CommandIDForReading = (byte) 0xF0;
    public static final byte CommandIDForTokenResponse = (byte) 0x00;
    public static final byte CommandIDForReadingResponse = (byte) 0xF0;

    /**
     * SMAPHelper writes this as the first byte of every token request payload.
     */
    public static final byte IHDTypeOriginatingDevice = 0x03;
    public static final boolean isCheckTimeSync = false;

}
