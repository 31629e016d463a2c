/*
 * Three one-byte acknowledgement codes, each exposing its byte through getValue; the constructor
 * also registers each constant in a static map keyed by that byte.
 */
package com.ixrinia.liberty.online.communication.ble;

import java.util.HashMap;

public enum Ble4PassAck {
    SuccessAck((byte) 0),
    InvalidMessageFormat((byte) 1),
    KeyMismatch((byte) 2);

    private static HashMap<Byte, Ble4PassAck> mappings;

    /**
     * The map is created on first use because the enum constants are constructed before this field
     * gets a value.
     */
    private static HashMap<Byte, Ble4PassAck> getMappings() {
        synchronized (Ble4PassAck.class) {
            if (mappings == null) {
                mappings = new HashMap<>();
            }
        }
        return mappings;
    }


    private final byte byteValue;

    Ble4PassAck(Byte value) {
        this.byteValue = value;
        synchronized (Ble4PassAck.class) {
            getMappings().put(value, this);
        }
    }

    public byte getValue() {
        return byteValue;
    }
}
