package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.RefObject;

import java.text.MessageFormat;

/**
 * Byte-array helpers of the SMAP/MLP layers. 16-bit values are little-endian, as in ZigBee
 * cluster frames.
 */
public final class CommonMethod {
    private CommonMethod() {
    }

    /**
     * count bytes of source from index, which is advanced past them.
     */
    public static byte[] ReadArray(byte[] source, RefObject<Integer> index, int count) throws ArgumentNullException, ArgumentOutOfRangeException {
        byte[] result = ReadArray(source, index.argValue, count);
        // Advanced only after a successful read, so a throw leaves index where it was.
        index.argValue += count;
        return result;
    }

    /**
     * count bytes of source from start.
     */
    public static byte[] ReadArray(byte[] source, int start, int count) throws ArgumentNullException, ArgumentOutOfRangeException {
        if (source == null)
            throw new ArgumentNullException("source");
        // A short frame throws ArgumentOutOfRangeException instead of an array exception: reading
        // 4 bytes from index 8 of 10 fails.
        if (start < 0 || count < 0 || start + count > source.length)
            throw new ArgumentOutOfRangeException("count", msgFormat("Cannot read {0} bytes from index {1} of {2}", count, start, source.length));
        byte[] result = new byte[count];
        System.arraycopy(source, start, result, 0, count);
        return result;
    }

    /**
     * Copies source into destination at index, which is advanced past it.
     */
    public static void WriteArray(byte[] destination, RefObject<Integer> index, byte[] source) {
        // No own bounds check: arraycopy throws on overflow before copying, and index is not
        // advanced.
        System.arraycopy(source, 0, destination, index.argValue, source.length);
        index.argValue += source.length;
    }

    public static void WriteUInt16(byte[] destination, RefObject<Integer> index, int value) {
        // Low byte first: 0x1234 is written as 34 12; bits above 16 are dropped.
        destination[index.argValue] = (byte) value;
        destination[index.argValue + 1] = (byte) (value >> 8);
        index.argValue += 2;
    }

    public static int ReadUInt16(byte[] source, RefObject<Integer> index) {
        // Unsigned result from 0 to 65535: bytes FF FF give 65535.
        int value = (source[index.argValue] & 0xFF) | ((source[index.argValue + 1] & 0xFF) << 8);
        index.argValue += 2;
        return value;
    }

    /**
     * first followed by second; a null side counts as empty.
     */
    public static byte[] append(byte[] first, byte[] second) {
        if (first == null)
            return second == null ? null : second.clone();
        if (second == null)
            return first.clone();
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        return bytes == null ? "" : HexUtils.byteArrayToHexString(bytes, bytes.length);
    }

    /**
     * java.text.MessageFormat with {0}-style placeholders.
     */
    public static String msgFormat(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }
}
