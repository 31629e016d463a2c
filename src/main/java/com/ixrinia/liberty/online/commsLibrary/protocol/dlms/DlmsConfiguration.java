package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * Link and association parameters of the client side: system title, APDU size, the server's HDLC
 * address and the HDLC information-field size assumed before the meter's UA gives its own.
 */
public class DlmsConfiguration {
    /**
     * Calling AP title sent in the AARQ and used in ciphering; always 8 bytes.
     */
    public byte[] ClientSystemTitle = new byte[8];
    /**
     * client-max-receive-pdu-size of the xDLMS InitiateRequest (0xFFFF: no limit).
     */
    public short MaxApduSizeRecv = (short) 0xFFFF;
    /**
     * HDLC upper (logical device) address of the server; 1 is the management logical device.
     */
    public int ServerID = 1;
    /**
     * Largest HDLC information field sent, until the UA of the meter gives its own.
     */
    public int MaxInfoFieldLengthTransmit = 128;
}
