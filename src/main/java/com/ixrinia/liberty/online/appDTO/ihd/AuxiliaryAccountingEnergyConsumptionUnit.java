/*
 * Lists the auxiliary energy quantities, each with a description, a unit and a numeric code
 * matching its Gson serialized name. It indexes them by code so valueOf(Integer) can map a
 * received number back to a constant, and toString returns the description.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum AuxiliaryAccountingEnergyConsumptionUnit {

    @SerializedName("12")
    AuxiliaryActiveForwardTotalkWh("Active Forward Total", "kWh", 12),
    @SerializedName("44")
    AuxiliaryApparentForwardedTotalkVAh_LAG_LEAD("Apparent forwarded (lag + lead) total", "kVAh", 44),
    @SerializedName("45")
    AuxiliaryApparentForwardedTotalkVAh_LAG_ONLY("Apparent forwarded (lag only) total", "kVAh", 45);

    private String description;
    private String unit;
    private Integer value;


    /**
     * Leaves the code null; every constant uses the three-argument form, which chains here and
     * then sets the code.
     */
    AuxiliaryAccountingEnergyConsumptionUnit(String description, String unit) {
        this.description = description;
        this.unit = unit;
    }

    /**
     * Sets only the code, so description and unit stay null.
     */
    AuxiliaryAccountingEnergyConsumptionUnit(Integer value) {
        this.value = value;
    }

    AuxiliaryAccountingEnergyConsumptionUnit(String description, String unit, Integer value) {
        this(description, unit);
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return this.description;
    }

    private static final Map<Integer, AuxiliaryAccountingEnergyConsumptionUnit> map = new LinkedHashMap<>();

    static {
        // Builds the code lookup once, at class load. The three codes 12, 44 and 45 are distinct,
        // so each maps to its own constant.
        for (AuxiliaryAccountingEnergyConsumptionUnit auxiliaryAccountingEnergyConsumptionUnit : AuxiliaryAccountingEnergyConsumptionUnit.values()) {
            map.put(auxiliaryAccountingEnergyConsumptionUnit.value, auxiliaryAccountingEnergyConsumptionUnit);
        }
    }

    /**
     * Returns null for any code other than 12, 44 and 45.
     */
    public static AuxiliaryAccountingEnergyConsumptionUnit valueOf(Integer value) {
        return map.get(value);
    }

}
