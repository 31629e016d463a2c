/*
 * Names the two commissioning states a WAN gateway module can report, each with a readable
 * message. A raw code is turned back into a state through a map built once from values().
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum WANGatewayCommissioningStatus {

    @SerializedName("0")
    ReadyForCommissioning(0, "Module ready for commissioning"),
    @SerializedName("1")
    OutOfCommissioningMode(1, "Module out of commissioning mode");

    private int value;
    private String description;

    WANGatewayCommissioningStatus(@SuppressWarnings("SameParameterValue") int value, String description) {
        this.value = value;
        this.description = description;
    }

    private static final Map<Integer, WANGatewayCommissioningStatus> map = new LinkedHashMap<>();

    static {
        for (WANGatewayCommissioningStatus items : WANGatewayCommissioningStatus.values()) {
            map.put(items.value, items);
        }
    }

    @SuppressWarnings("unused")
    public int getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        // Logs and string concatenation show this message, not the constant name.
        return description;
    }

    /**
     * Returns null for any code other than 0 or 1, so callers must handle a missing state.
     */
    public static WANGatewayCommissioningStatus valueOf(int value) {
        return map.get(value);
    }

}
