/*
 * Enumerates account credit states with display names, and maps each state's number back to its
 * constant. The static block sets each value to the constant's ordinal, which matches its Gson
 * serialized name, "0" to "3". Reordering the constants would therefore change the numbers valueOf
 * uses, but not the Gson names.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum AccountState {

    @SerializedName("0")
    FullMoney("Full Money"),
    @SerializedName("1")
    LowMoney("Low Money"),
    @SerializedName("2")
    NoMoney("No Money"),
    @SerializedName("3")
    EmergencyCredit("Emergency Credit"),;

    private String displayName;
    private Integer value;


    AccountState(String val) {
        this.displayName = val;
    }

    /**
     * Sets only the number; the static block overwrites value for every constant anyway.
     */
    AccountState(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return this.displayName;
    }

    private static final Map<Integer, AccountState> map = new LinkedHashMap<>();

    static {
        for (AccountState accountState : AccountState.values()) {
            accountState.value = accountState.ordinal();
            map.put(accountState.value, accountState);
        }
    }

    /**
     * Returns null for a number with no state, for example 4.
     */
    public static AccountState valueOf(Integer value) {
        return map.get(value);
    }

}
