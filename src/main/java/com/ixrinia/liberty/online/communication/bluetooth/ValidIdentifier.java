/*
 * Holds hex identifiers compared against received packets: full 0D-terminated responses, longer
 * display-message sequences, three-hex-digit frame prefixes, and the "0D" terminator and "00"
 * filler that ProcessMeterData skips past.
 */
package com.ixrinia.liberty.online.communication.bluetooth;

/***
 * This class will be used to store
 * all the valid data bytes which we
 * receive from SUMO machine.
 */

public class ValidIdentifier {

    public static final String TOKEN_ACCEPTED = "E5FF02010D";
    public static final String TOKEN_REJECTED = "E5FF04020D";
    public static final String TOKEN_ENTRY_RESPONSE = "E5FF14AA0D";

    public static final String INCORRECT = "54434552524F434E49";
    public static final String DUPLICATE = "45544143494C505544";
    public static final String HICREDIT = "544944455243204948";
    public static final String WRONGTAR = "52415420474E4F5257";

    public static final String METER_SERIAL_NO = "C81";
    public static final String ACCOUNT_BALANCE = "C87";
    public static final String METER_READING_CODE = "C84";
    public static final String AUX_METER_READING_CODE = "C88";

    public static final String STRING_END_LIMITER = "0D";
    public static final String INVALID_PACKET = "00";

    /**
     * These are the same four characters that JSFProtocol puts at the start of every packet it
     * builds.
     */
    public static final String SENT_TOKEN_RESPONSE= "E5D0";

}
