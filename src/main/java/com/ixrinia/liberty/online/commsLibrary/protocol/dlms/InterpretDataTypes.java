package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Java values of decoded DLMS data (VarValue holds the big-endian value bytes without tag).
 */
public final class InterpretDataTypes {
    /**
     * 2000-01-01T00:00:00Z, the epoch of the meter's 32-bit time counts.
     */
    private static final long EPOCH_2000_MILLIS = new DateTime(2000, 1, 1, 0, 0, 0, DateTimeZone.UTC).getMillis();

    private InterpretDataTypes() {
    }

    /**
     * Boxed value by type: enum -> Integer (0..255); integer8 -> Byte; unsigned8, long16 and
     * long_unsigned16 -> Short (the 16-bit unsigned one as its signed bits); double_long32 and
     * double_long_unsigned32 -> Integer (likewise); long64 and unsigned_long64 -> Long;
     * floating point -> Float or Double; boolean -> Boolean; visible/UTF-8 strings -> String;
     * octet and bit strings, structures -> hex text. Null data or an empty value -> null.
     */
    public static Object InterpretVarValue(VarValue value) {
        if (value == null || value.Type == null || value.pValue == null)
            return null;
        byte[] v = value.pValue;
        switch (value.Type) {
            case DT_null_data:
                return null;
            case DT_boolean:
                // Any nonzero byte is true.
                return v[0] != 0;
            case DT_enum:
                return v[0] & 0xFF;
            case DT_integer8:
            case DT_bcd:
                // A BCD byte comes back as is, with its digits not unpacked.
                return v[0];
            case DT_unsigned8:
                return (short) (v[0] & 0xFF);
            case DT_long16:
            case DT_long_unsigned16:
                // Reads the first two bytes, and fewer throw. long_unsigned16 0xFFFF comes back as
                // -1, so unsigned callers widen it with UnsignedInt16toLong.
                return ByteBuffer.wrap(v).getShort();
            case DT_double_long32:
            case DT_double_long_unsigned32:
                // double_long_unsigned32 above 0x7FFFFFFF comes back negative; UnsignedIntToLong
                // gives its value.
                return ByteBuffer.wrap(v).getInt();
            case DT_long64:
            case DT_unsigned_long64:
                // unsigned_long64 values above Long.MAX_VALUE come back negative.
                return ByteBuffer.wrap(v).getLong();
            case DT_floating_point32:
            case DT_real32:
                return ByteBuffer.wrap(v).getFloat();
            case DT_real64:
                return ByteBuffer.wrap(v).getDouble();
            case DT_ascii_string:
                return new String(v, StandardCharsets.US_ASCII);
            case DT_utf8_string:
                return new String(v, StandardCharsets.UTF_8);
            default:
                return Interpretation.ByteArrayToHexString(v, v.length);
        }
    }

    /**
     * Four bytes counting seconds (unsigned, big-endian) since 2000-01-01 UTC.
     */
    public static DateTime ConvertByteArrayToUnixDateTime2000(byte[] bytes) {
        long seconds = Extension.ToInt64(bytes);
        // The seconds are unsigned, so four bytes reach about 136 years; 00 00 0E 10 is one hour
        // after the epoch. The result is in Joda's default zone.
        return new DateTime(EPOCH_2000_MILLIS + seconds * 1000L);
    }

    /**
     * True when the four bytes are the "not specified" time (all 0xFF); callers then leave the
     * date empty.
     */
    public static boolean BytesAreValid(byte[] bytes) {
        // An empty array gives true.
        for (byte b : bytes) {
            if (b != (byte) 0xFF)
                return false;
        }
        return true;
    }
}
