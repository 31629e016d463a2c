package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

/**
 * Big-endian conversions between numbers and bytes, as DLMS encodes them.
 */
public final class Extension {
    private Extension() {
    }

    /**
     * A copy of count bytes of source from start.
     */
    public static byte[] SubArray(byte[] source, int start, int count) {
        // start + count must lie within source. A count of 0 gives an empty array.
        byte[] result = new byte[count];
        System.arraycopy(source, start, result, 0, count);
        return result;
    }

    /**
     * Four bytes, big-endian.
     */
    public static byte[] ToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Two bytes, big-endian.
     */
    public static byte[] ToBytes(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    /**
     * The bytes read as an unsigned big-endian number (up to four of them), kept in an int.
     */
    public static int ToInt32(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Bytes beyond four shift out, leaving the last four. 80 00 00 00 gives
            // Integer.MIN_VALUE.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * The first two bytes, big-endian.
     */
    public static short ToInt16(byte[] bytes) {
        // Needs at least two bytes; later ones are ignored.
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    /**
     * The bytes read as an unsigned big-endian number.
     */
    public static long ToInt64(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Eight bytes with the top bit set give a negative long.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * The 32 bits of value read as unsigned.
     */
    public static long UnsignedIntToLong(int value) {
        // For example, -1 gives 4294967295.
        return value & 0xFFFFFFFFL;
    }

    /**
     * The 16 bits of value read as unsigned.
     */
    public static long UnsignedInt16toLong(short value) {
        return value & 0xFFFFL;
    }
}
