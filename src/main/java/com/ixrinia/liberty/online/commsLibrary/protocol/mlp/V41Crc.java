package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import com.ixrinia.liberty.online.utils.CrcUtils;

import java.util.Arrays;

/**
 * The 16-bit CRC of MLP parts (CCITT polynomial 0x1021, most significant bit first), computed
 * by CrcUtils.CrcV41. Run over a part and its big-endian CRC it gives 0.
 */
public final class V41Crc {
    private V41Crc() {
    }

    public static int Calculate(byte[] data, int start, int length, int initial) {
        // copyOfRange pads with zeros when start + length runs past data, and & 0xFFFF keeps the
        // result to 16 bits.
        return CrcUtils.CrcV41(Arrays.copyOfRange(data, start, start + length), initial) & 0xFFFF;
    }

    public static int Calculate(byte[] data, int start, int length) {
        return Calculate(data, start, length, 0);
    }
}
