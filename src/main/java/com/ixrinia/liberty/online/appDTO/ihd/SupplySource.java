/*
 * Names the supply the meter draws from, mains or DG, each with a fixed integer code.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public enum SupplySource {
    MainsSupply(0),
    DGSupply(1);

    private final int value;

    SupplySource(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
