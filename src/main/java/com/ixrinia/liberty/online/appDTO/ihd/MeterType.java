/*
 * Lists the meter's supply configurations, each paired with a fixed integer code that getValue
 * returns.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public enum MeterType {
    OnlyMainsSupport(0),
    MainsAndDGSupport(1);

    private final int value;

    MeterType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
