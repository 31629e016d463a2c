/*
 * Names the three supply switch states. Each state has a numeric code, a display text, and a Gson
 * name that matches its code. valueOf(Integer) looks up a code in a table built when the class
 * loads, and toString returns the display text.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum SwitchStatus {
    @SerializedName("0") SupplySwitchClosed(0, "Closed (Supply on)"),
    @SerializedName("1") SupplySwitchOpen(1, "Open (Supply off)"),
    @SerializedName("2") SupplySwitchARM(2, "ARM (Supply to be on with manual intervention)");

    private static final Map<Integer, SwitchStatus> map = new LinkedHashMap<>();
    static{
        for (SwitchStatus switchStatus : SwitchStatus.values()) {
            map.put(switchStatus.value, switchStatus);
        }
    }

    private Integer value;
    private String displayName;

    @NonNull
    @Override
    public String toString() {
        return displayName;
    }

    public Integer getValue() {
        return value;
    }

    SwitchStatus(Integer value){
        this.value = value;
    }

    SwitchStatus(String displayName){
        this.displayName = displayName;
    }

    SwitchStatus(Integer value, String displayName){
        this.value = value;
        this.displayName = displayName;
    }

    /**
     * Returns null for any code other than 0, 1 or 2, including null. Integer keys match by
     * equals, so any boxed value with the same number finds its entry.
     */
    public static SwitchStatus valueOf(Integer i) {
        return map.get(i);
    }

}
