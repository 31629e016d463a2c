/*
 * Lists the energy quantities an accounting reading can be reported in, each with a description, a
 * unit and a numeric code equal to its Gson serialized name. The static block indexes every
 * constant by that code, so valueOf(Integer) can turn a received number back into a constant.
 * toString returns the description for display.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum AccountingEnergyConsumptionUnit {

    @SerializedName("1")
    ActiveImportTotal("Active Import Total", "kWh", 1),
    @SerializedName("3")
    ActiveForwardTotal("Active Forward Total", "kWh", 3),
    @SerializedName("42")
    Apparentforwardedlagleadtotal("Apparent forwarded (lag + lead) total", "kVAh", 42),
    @SerializedName("43")
    Apparentforwardedlagonlytotal("Apparent forwarded (lag only) total", "kVAh", 43),
    @SerializedName("52")
    Apparentlagleadwhileactiveimporttotal("Apparent (lag + lead) while active import total", "kVAh", 52),
    @SerializedName("54")
    Apparentlagonlywhileactiveimporttotal("Apparent (lag only) while active import total", "kVAh", 54),
    ;

    private String description;
    private String unit;
    private Integer value;


    /**
     * Leaves value null; every constant uses the three-argument form, which chains here and then
     * sets the code.
     */
    AccountingEnergyConsumptionUnit(String description, String unit) {
        this.description = description;
        this.unit = unit;
    }

    AccountingEnergyConsumptionUnit(String description, String unit, Integer value) {
        this(description, unit);
        this.value = value;
    }

    /**
     * Sets only the code, so getUnit and toString would return null for a constant built this way.
     */
    AccountingEnergyConsumptionUnit(Integer value) {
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

    private static final Map<Integer, AccountingEnergyConsumptionUnit> map = new LinkedHashMap<>();

    static {
        // Each constant's code is distinct, so no entry overwrites another. For example, 42 maps
        // to the lag + lead apparent forwarded total in kVAh.
        for (AccountingEnergyConsumptionUnit accountingEnergyConsumptionUnit : AccountingEnergyConsumptionUnit.values()) {
            map.put(accountingEnergyConsumptionUnit.value, accountingEnergyConsumptionUnit);
        }
    }

    /**
     * Returns null for a code with no constant, such as 2.
     */
    public static AccountingEnergyConsumptionUnit valueOf(Integer value) {
        return map.get(value);
    }

}
