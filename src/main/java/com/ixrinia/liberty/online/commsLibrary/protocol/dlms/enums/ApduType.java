/*
 * Maps the six byte codes 0x00 to 0x05 to APDU kinds. Each constructor registers its constant in a
 * shared map that forValue reads back, so an unregistered byte such as 0x06 returns null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum ApduType {
    Service_Specific_Glo_Ciphering((byte) 0x00),
    Service_Specific_Ded_Ciphering((byte) 0x01),
    General_Glo_Ciphering((byte) 0x02),
    General_Ded_Ciphering((byte) 0x03),
    General_Ciphering((byte) 0x04),
    General_Signing((byte) 0x05);

    public static final int SIZE = java.lang.Byte.SIZE;

    public byte getValue() {
        return byteValue;
    }

    public static ApduType forValue(byte value) {
        return getMappings().get(value);
    }

    private byte byteValue;
    private static volatile java.util.HashMap<Byte, ApduType> mappings;

    /**
     * A lazy getter is needed because an enum constructor may not read a non-constant static field
     * directly. An inline initializer on mappings would run after the constants and replace the
     * filled map.
     */
    private static java.util.HashMap<Byte, ApduType> getMappings() {
        if (mappings == null) {
            synchronized (ApduType.class) {
                if (mappings == null) {
                    mappings = new java.util.HashMap<Byte, ApduType>();
                }
            }
        }
        return mappings;
    }

    ApduType(byte value) {
        byteValue = value;
        getMappings().put(value, this);
    }
}
