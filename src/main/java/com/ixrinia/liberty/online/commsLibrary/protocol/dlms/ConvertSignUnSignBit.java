package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

public final class ConvertSignUnSignBit {
    private ConvertSignUnSignBit() {
    }

    /**
     * Reads four bytes from offset as a big-endian int.
     */
    public static int toInt32(byte[] bytes, int offset) {
        // Needs four bytes from offset. Masking each byte keeps sign extension out, so FF FF FF FE
        // gives -2.
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
