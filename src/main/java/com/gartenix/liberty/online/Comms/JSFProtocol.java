package com.gartenix.liberty.online.Comms;

import com.gartenix.liberty.online.Shared.Common;

public class JSFProtocol {

    /**
     * Requires data to be at least 4 characters, otherwise substring throws. Example: "1234" gives
     * "E5D03412" followed by the CRC byte.
     */
    public static String generateE5Packet(String data) {
        // E5D0 header followed by the first two bytes of data, swapped
        String str = "E5D0" + data.substring(2, 4) + data.substring(0, 2);

        // Append low byte of CRC16
        int crc = Common.GenerateChecksumCRC16(str, 0) & 0xFF;
        // Appends only the low 8 bits of the CRC, as two uppercase hex digits.
        str += String.format("%02X", crc);

        return str;
    }
}
