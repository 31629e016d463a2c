/*
 * Models a six-group OBIS code. The groups are held as signed bytes and read as 0–255. One
 * constructor parses dotted text into the six groups, and toString prints them back unsigned, so
 * parsing and printing round-trip for groups in 0–255.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.StringHelper;

import javax.annotation.Nonnull;

public class OBISCode {
    public byte a;
    public byte b;
    public byte c;
    public byte d;
    public byte e;
    public byte f;

    /**
     * Leaves all six groups at zero.
     */
    public OBISCode() {

    }

    @Nonnull
    @Override
    public String toString() {

        // This prints the unsigned values, so group 255 shows as 255. The string "1.0.1.8.0.255"
        // prints as "1.0.1.8.0.255".
        return String.format("%1$s.%2$s.%3$s.%4$s.%5$s.%6$s", Byte.toUnsignedInt(this.a), Byte.toUnsignedInt(this.b),
                Byte.toUnsignedInt(this.c), Byte.toUnsignedInt(this.d), Byte.toUnsignedInt(this.e), Byte.toUnsignedInt(this.f));
    }

    /**
     * Splits on literal dots with limit -1, so empty trailing parts are kept. "1.0.1.8.0." then
     * fails in parseInt instead of being dropped. Fewer than six parts throws
     * ArrayIndexOutOfBoundsException, and parts after the sixth are ignored. Each cast keeps the
     * low 8 bits, so "255" is stored as -1 and "256" wraps to 0. Null or whitespace input throws
     * RuntimeException first.
     */
    public OBISCode(String obisCodeString) {
        if (StringHelper.isNullOrWhiteSpace(obisCodeString))
            throw new RuntimeException("Invalid Obis Code String");
        String[] parts = obisCodeString.split("[.]", -1);
        this.a = (byte) Integer.parseInt(parts[0]);
        this.b = (byte) Integer.parseInt(parts[1]);
        this.c = (byte) Integer.parseInt(parts[2]);
        this.d = (byte) Integer.parseInt(parts[3]);
        this.e = (byte) Integer.parseInt(parts[4]);
        this.f = (byte) Integer.parseInt(parts[5]);
    }


}
