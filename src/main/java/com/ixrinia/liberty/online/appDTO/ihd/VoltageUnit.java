/*
 * Holds the single voltage unit code, 35, which Gson reads and writes as "35". valueOf(Integer)
 * returns Voltage for 35 and null for any other value.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum VoltageUnit {
    @SerializedName("35") Voltage(35);

    private static final Map<Integer, VoltageUnit> map = new LinkedHashMap<>();
    static{
        for (VoltageUnit voltageUnit : VoltageUnit.values()) {
            map.put(voltageUnit.value, voltageUnit);
        }
    }

    private Integer value;

    public Integer getValue() {
        return value;
    }

    VoltageUnit(Integer value){
        this.value = value;
    }

    public static VoltageUnit valueOf(Integer i) {
        return map.get(i);
    }
}
