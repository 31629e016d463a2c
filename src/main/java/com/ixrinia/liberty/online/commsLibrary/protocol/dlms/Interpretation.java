package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import java.nio.charset.StandardCharsets;

/**
 * Text forms of byte data: hex text (upper case, no separators) and ASCII.
 */
public final class Interpretation {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Interpretation() {
    }

    /**
     * The first length bytes as hex text, two digits a byte.
     */
    public static String ByteArrayToHexString(byte[] bytes, int length) {
        // length must not exceed bytes.length; bytes past it are ignored, and a longer length
        // throws.
        StringBuilder builder = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            // The & 0x0F drops the sign extension of >> 4 on negative bytes: 0xAB gives "AB".
            builder.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Hex text, white space allowed between the digits, as bytes.
     */
    public static byte[] HexStringToByteArray(String hex) {
        String digits = hex.replaceAll("\\s", "");
        // An odd digit count drops the last digit: "ABC" gives the single byte 0xAB.
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The ASCII codes of the text as hex text: "AB" gives "4142".
     */
    public static String AsciiToHex(String text) {
        byte[] bytes = StringToByteArray(text);
        return ByteArrayToHexString(bytes, bytes.length);
    }

    /**
     * The ASCII bytes of the text.
     */
    public static byte[] StringToByteArray(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
