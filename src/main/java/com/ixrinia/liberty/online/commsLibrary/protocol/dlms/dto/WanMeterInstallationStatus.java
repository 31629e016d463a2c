/*
 * Two-state installation flag: its constructor registers each constant in a byte-keyed map, and
 * getValue exposes the byte.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public enum WanMeterInstallationStatus {
        InstallationOver((byte)0x00),
        InstallationnotOver((byte)0x01);

        private final byte byteValue;

        private static java.util.HashMap<Byte, WanMeterInstallationStatus> mappings;

        private static java.util.HashMap<Byte, WanMeterInstallationStatus> getMappings() {
            synchronized (WanMeterInstallationStatus.class) {
                if (mappings == null) {
                    mappings = new java.util.HashMap<>();
                }
            }
            return mappings;
        }

        /**
         * Takes a boxed Byte, so the (byte) casts above autobox at each call. The nested
         * synchronized on the same class is reentrant, so it cannot block its own thread.
         */
        WanMeterInstallationStatus(Byte value) {
            this.byteValue = value;
            synchronized (WanMeterInstallationStatus.class) {
                getMappings().put(value, this);
            }
        }

        public byte getValue() {
            return byteValue;
        }
}
