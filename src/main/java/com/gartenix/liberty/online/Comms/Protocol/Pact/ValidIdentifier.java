/*
 * Hex-text constants in the same uppercase byte-pair format as MeterCommunication.queue, for
 * comparison with received frames and text.
 */
package com.gartenix.liberty.online.Comms.Protocol.Pact;

public class ValidIdentifier {
    public static final String METER_SERIAL_NO = "C81";
    public static final String METER_READING_CODE = "C84";
    public static final String AUX_METER_READING_CODE = "C88";
    //Exchange
    public static final String SENT_TOKEN_RESPONSE = "E5D0";
    //Misc
    public static final String TOKEN_ENTRY_RESPONSE = "E5FF14AA0D";
    /**
     * E5 as the first byte gives a 5-byte frame, so this is exactly one whole frame, 0D included.
     */
    public static final String TOKEN_ACCEPTED = "E5FF02010D";
    /**
     * Has FF and 02 where getValidResponse looks, so matching it starts the wait for a reason
     * message.
     */
    public static final String TOKEN_REJECTED = "E5FF04020D";
    /**
     * The terminator and fill byte that ProcessMeterData strips from the queue.
     */
    public static final String STRING_END_LIMITER = "0D";
    public static final String INVALID_PACKET = "00";
    //Bad ring check
    public static final String DUPLICATE = "45544143494C505544";
    public static final String HICREDIT = "544944455243204948";
    public static final String INCORRECT = "54434552524F434E49";
    public static final String WRONGTAR = "52415420474E4F5257";

    public static final String ACCOUNT_BALANCE = "C87";
}
