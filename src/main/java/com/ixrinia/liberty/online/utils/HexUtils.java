package com.ixrinia.liberty.online.utils;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes and their hex (upper case, no separators) or ASCII text.
 */
public final class HexUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /**
     * The first length bytes as hex text; a negative length means the whole array.
     */
    public static String byteArrayToHexString(byte[] bytes, int length) {
        if (bytes == null)
            return "";
        // Example: {0x0A, (byte) 0xFF} with length 5 gives "0AFF".
        int count = length < 0 ? bytes.length : Math.min(length, bytes.length);
        StringBuilder builder = new StringBuilder(count * 2);
        // Masking after the shift drops the sign extension of negative bytes.
        for (int i = 0; i < count; i++)
            builder.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        return builder.toString();
    }

    /**
     * Two hex digits a byte; an odd trailing digit is dropped.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // Lower-case digits work too; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /**
     * One byte per decimal digit, spaces ignored: "12 3" gives {1, 2, 3}.
     */
    public static byte[] asciiIntToByteArray(String numberAsString) {
        String digits = numberAsString.replaceAll(" ", "");
        byte[] bytes = new byte[digits.length()];
        // Any character other than a decimal digit throws NumberFormatException; only spaces are
        // removed, not tabs.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(String.valueOf(digits.charAt(i)));
        return bytes;
    }

    public static byte[] asciiStringToByteArray(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static String byteArrayToAsciiString(byte[] bytes, int length) {
        // length must not exceed bytes.length; bytes above 0x7F decode as the replacement
        // character.
        return new String(bytes, 0, length, StandardCharsets.US_ASCII);
    }

    /**
     * Hex text read as ASCII codes: "4142" gives "AB".
     */
    public static String hexStringToAscii(String hex) {
        StringBuilder builder = new StringBuilder(hex.length() / 2);
        // An odd trailing digit is ignored.
        for (int i = 0; i + 1 < hex.length(); i += 2)
            builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return builder.toString();
    }
}
