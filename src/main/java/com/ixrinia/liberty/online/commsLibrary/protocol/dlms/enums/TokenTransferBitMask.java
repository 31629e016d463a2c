/*
 * Names the result codes of a token transfer and pairs each with a readable message. Gson reads
 * and writes a constant as its numeric code in string form through SerializedName. valueOf(int)
 * turns a raw code into a constant through a map filled once from values().
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum TokenTransferBitMask {

    @SerializedName("0")
    Transaction_Successful(0, "Token(s) accepted."),
    @SerializedName("1")
    Authentication_Fail(1, "Token(s) rejected due to authentication failure"),
    @SerializedName("2")
    Duplicate_Transaction_Non_Engineering(2, "Token(s) rejected due to duplicate token"),
    @SerializedName("3")
    Duplicate_Transaction_Engineering(3, "Token(s) rejected due to duplicate token"),
    @SerializedName("4")
    Invalid_Parameter_Value(4, "Token(s) rejected due to out of window/invalid parametric value"),
    @SerializedName("5")
    Invalid_Tariff_Class(5, "Token(s) rejected due to invalid tariff class"),
    @SerializedName("6")
    Invalid_Tariff_Index(6, "Token(s) rejected due to invalid tariff index/reference id"),
    @SerializedName("7")
    Max_Credit_Limit_Exceeded(7, "Token(s) rejected due to vend amount become over max credit limit"),
    @SerializedName("8")
    Invalid_Transaction_Type(8, "Token(s) rejected due to invalid transaction type"),
    @SerializedName("9")
    Over_Debt(9, "Token(s) rejected due to over debt"),
    @SerializedName("10")
    In_Sufficient_Balance_for_Refund(10, "Token(s) rejected due to not enough in account for refund"),
    @SerializedName("11")
    Old_Transaction_Time_Seed(11, "Token(s) rejected due to transaction time seed is too old"),
    @SerializedName("12")
    Invalid_Transaction_Time_Seed(12, "Token(s) rejected due to transaction time seed is too new or invalid"),
    @SerializedName("13")
    Reserved_by_IPD00102(13, "Token(s) rejected due to unknown reason"),
    @SerializedName("14")
    Invalid_Meter_Mode(14, "Token(s) rejected due to invalid meter mode"),
    @SerializedName("15")
    Invalid_Change_Limit_and_Flags(15, "Token(s) rejected due to invalid change limits &amp; flags"),
    @SerializedName("21")
    Meter_is_Dormant(21, "Token(s) rejected due to meter is in dormant mode"),
    @SerializedName("63")
    Insufficient_Digits(63, "Token(s) rejected due to insufficient digits");

    private int value;
    private String description;

    TokenTransferBitMask(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Filled by the static block below, which runs after every constant has been built, so this
     * map can be initialised here. LinkedHashMap keeps declaration order.
     */
    private static final Map<Integer, TokenTransferBitMask> map = new LinkedHashMap<>();

    static {
        for (TokenTransferBitMask items : TokenTransferBitMask.values()) {
            map.put(items.value, items);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return description;
    }

    /**
     * Overloads the built-in valueOf(String) with a lookup by code. Codes that are not declared,
     * such as 16 to 20, give null.
     */
    public static TokenTransferBitMask valueOf(int value) {
        return map.get(value);
    }

}
