/*
 * CRC helpers: a java.util.zip CRC-32 over a whole array, and a bitwise CRC that can be chained by
 * passing the previous result back in.
 */
package com.ixrinia.liberty.online.utils;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

public final class CrcUtils {
    public static long Crc32(final byte[] data) {
        Checksum checksum = new CRC32();
        checksum.update(data, 0, data.length);
        return checksum.getValue();
    }

    /**
     * Bitwise CRC over the data, continuing from the given crc value.
     */
    public static int CrcV41(final byte[] data, int crc) {
        for (byte b : data) {
            // The byte is sign-extended and crc is never masked, so the result may carry bits
            // above bit 15.
            crc ^= (b << 8);
            for (int bitNumber = 0; bitNumber < 8; ++bitNumber) {
                if ((crc & 0x8000) != 0)
                    crc = (crc ^ 0x8810) << 1 | 1;
                else
                    crc <<= 1;
            }
        }

        return crc;
    }
}
