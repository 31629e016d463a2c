/*
 * Reads unsigned integers from byte arrays, widening them to int or long so that values with the
 * top bit set stay positive. The branch taken depends on the host's native byte order, not on the
 * data.
 */
package com.ixrinia.liberty.online.utils;

import java.nio.ByteOrder;

public class BufferUtils {

    private static final boolean IsLittleEndian = ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN);

    // unsigned short
    public static int ReadUInt16_LE(byte[] array, final int offset) {
        // On little-endian hosts, the bytes are written as hex from offset+1 down to offset and
        // parsed, so {0x34, 0x12} gives "1234" = 4660. An index past the array end reads as "00"
        // instead of throwing.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            StringBuilder sb = new StringBuilder();
            for (int i = (offset + 1); i >= offset; --i) {
                if (i < array.length) {
                    // Stripping "ffffff" removes the sign extension of a negative byte: -85 prints
                    // as "ffffffab" and becomes "ab". A single digit such as "5" is padded to
                    // "05".
                    if (Integer.toHexString(array[i]).replace("ffffff", "").length() > 1) {
                        sb.append(Integer.toHexString(array[i]).replace("ffffff", ""));
                    } else {
                        sb.append("0").append(Integer.toHexString(array[i]).replace("ffffff", ""));
                    }
                } else {
                    sb.append("00");
                }
            }
            return Integer.parseInt(sb.toString(), 16);
        } else {
            // This arithmetic branch throws if offset+1 is past the array end.
            return (ConvertByteToInt(array[offset]) | (ConvertByteToInt(array[offset + 1]) << 8));
        }
    }

    public static long ReadUInt32_BE(byte[] array, final int offset) {
        if (IsLittleEndian) {
            // Most significant byte first: {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
            return ((ConvertByteToLong(array[offset]) << 24)
                    | (ConvertByteToLong(array[offset + 1]) << 16)
                    | (ConvertByteToLong(array[offset + 2]) << 8)
                    | ConvertByteToLong(array[offset + 3]));
        } else {
            return ReadUInt32_LE(array, offset);
        }
    }

    // unsigned int
    public static long ReadUInt32_LE(byte[] array, final int offset) {
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            StringBuilder sb = new StringBuilder();
            for (int i = (offset + 3); i >= offset; --i) {
                if (i < array.length) {
                    if (Integer.toHexString(array[i]).replace("ffffff", "").length() > 1) {
                        sb.append(Integer.toHexString(array[i]).replace("ffffff", ""));
                    } else {
                        sb.append("0").append(Integer.toHexString(array[i]).replace("ffffff", ""));
                    }
                } else {
                    sb.append("00");
                }
            }
            // At most eight hex digits, so the result fits in a long and never exceeds 0xFFFFFFFF.
            return Long.parseLong(sb.toString(), 16);
        } else {
            return ((ConvertByteToLong(array[offset])
                    | ConvertByteToLong(array[offset + 1]) << 8
                    | ConvertByteToLong(array[offset + 2]) << 16
                    | ConvertByteToLong(array[offset + 3]) << 24));
        }
    }

    // INTERNAL API
    private static int ConvertByteToInt(final byte data) {
        int convDat = data;
        // Adds 256 to a negative byte, so -85 (0xAB) becomes 171.
        if (data < 0)
            convDat += 0x100;
        return convDat;
    }

    // INTERNAL API
    private static long ConvertByteToLong(final byte data) {
        long convDat = data;
        if (data < 0)
            convDat += 0x100;
        return convDat;
    }
}
