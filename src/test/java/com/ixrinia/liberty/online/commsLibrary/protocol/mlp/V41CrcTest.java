package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import static org.junit.Assert.assertEquals;

import com.ixrinia.liberty.online.utils.CrcUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The CRCs on their published check vectors ("123456789").
 */
public class V41CrcTest {
    /**
     * Nine ASCII digits, the input over which every check value below is defined.
     */
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void crcsMatchTheirCheckValues() {
        // CRC-16 CCITT, MSB first, initial 0 (XMODEM): 0x31C3, also over a negative byte
        assertEquals(0x31C3, V41Crc.Calculate(CHECK, 0, CHECK.length));
        // Two data bytes, 0xA0 being negative as a Java byte, then two zeroed slots for the
        // appended CRC.
        byte[] framed = Arrays.copyOf(new byte[]{0x55, (byte) 0xA0}, 4);
        int crc = V41Crc.Calculate(framed, 0, 2);
        assertEquals(0x44A0, crc);
        // Appended big-endian, the CRC leaves a zero residue, as MlpCore checks parts.
        framed[2] = (byte) (crc >> 8);
        framed[3] = (byte) crc;
        assertEquals(0, V41Crc.Calculate(framed, 0, framed.length));
        // CRC-32
        assertEquals(0xCBF43926L, CrcUtils.Crc32(CHECK));
    }
}
