/*
 * Names the tariff types Tou and Block with codes 0 and 1. Gson maps them to and from the JSON
 * strings "0" and "1".
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum TariffType {
    @SerializedName("0") Tou(0),
    @SerializedName("1") Block(1);

    private static final Map<Integer, TariffType> map = new LinkedHashMap<>();
    static{
        for (TariffType tariffType : TariffType.values()) {
            map.put(tariffType.value, tariffType);
        }
    }

    private Integer value;

    public Integer getValue() {
        return value;
    }

    TariffType(Integer value){
        this.value = value;
    }

    /**
     * Looks up the code in the table built when the class loads; any other code, or null, gives
     * null.
     */
    public static TariffType valueOf(Integer i) {
        return map.get(i);
    }

}
