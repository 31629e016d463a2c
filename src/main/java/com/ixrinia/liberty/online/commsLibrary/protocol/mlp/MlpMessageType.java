/*
 * Enumerates the MLP message kinds, each with a display string and a one-byte wire code. Each code
 * equals its constant's declaration position, which lets get turn a byte back into a constant.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.mlp;

import androidx.annotation.NonNull;

public enum MlpMessageType {
    ProtocolControl("ProtocolControl", (byte) 0x00),
    Operation("Operation", (byte) 0x01),
    Application("Application", (byte) 0x02),
    Zcl("Zcl", (byte) 0x03),
    Dlms("Dlms", (byte) 0x04),
    PasswordClearance("PasswordClearance", (byte) 0x05);

    private final String stringValue;
    private final byte intValue;

    MlpMessageType(String toString, byte value) {
        stringValue = toString;
        intValue = value;
    }

    /**
     * Indexes values() directly, so any byte outside 0 to 5, including negative bytes such as
     * 0xFF, throws ArrayIndexOutOfBoundsException instead of returning a constant.
     */
    public static MlpMessageType get(byte ordinal) {
        return MlpMessageType.values()[ordinal];
    }

    public static boolean isValidEnum(MlpMessageType enumValue) {
        for (MlpMessageType c : MlpMessageType.values()) {
            if (c.name().equals(enumValue.name())) {
                return true;
            }
        }

        return false;
    }

    public byte getValue() {
        return intValue;
    }

    @NonNull
    @Override
    public String toString() {
        return stringValue;
    }
}
