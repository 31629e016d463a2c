/*
 * Pairs connection states with the ints -1 to 2. forValue(-1) yields Inactive, and forValue(3)
 * yields null because no constant registers 3.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum AssociationState {
    Inactive(-1),
    Disconnected(0),
    Connected(1),
    Associated(2);

    /**
     * Bit width of the int code, 32.
     */
    public static final int SIZE = java.lang.Integer.SIZE;

    public int getValue() {
        return intValue;
    }

    public static AssociationState forValue(int value) {
        return getMappings().get(value);
    }

    private int intValue;
    private static volatile java.util.HashMap<Integer, AssociationState> mappings;

    private static java.util.HashMap<Integer, AssociationState> getMappings() {
        if (mappings == null) {
            synchronized (AssociationState.class) {
                if (mappings == null) {
                    mappings = new java.util.HashMap<Integer, AssociationState>();
                }
            }
        }
        return mappings;
    }

    /**
     * Runs once per constant during class initialization, filling the map that forValue reads.
     */
    AssociationState(int value) {
        intValue = value;
        getMappings().put(value, this);
    }
}
