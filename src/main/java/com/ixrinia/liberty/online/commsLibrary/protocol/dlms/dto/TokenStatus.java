/*
 * Holds a token transaction's status code and raw status bytes. It turns the bytes into a list of
 * TokenTransferBitMask flags. The bytes are read as one bit field whose last byte holds the lowest
 * bits. Each set bit's position is mapped to an enum constant, and the constants the switch lists
 * are collected and logged. DataValueHex has no @Expose, so Gson configured for exposed-only
 * fields skips it, while StCode and DataValue are written.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TokenStatus {
    @Expose
    public DataEnums.TokenTransactionStatusCode StCode;
    @Expose
    public byte[] DataValue;
    public String DataValueHex;

    /**
     * Returns null when DataValue is null and an empty list when it is empty or has no set bits.
     */
    public List<TokenTransferBitMask> getTokenTransferBitmaskList() {
        if (this.DataValue != null) {
            List<TokenTransferBitMask> tokenTransferBitMaskList = new ArrayList<>();
            List<Integer> maskList = new ArrayList<>();
            int counter = 0;
            // Bytes are walked from last to first and bits from 0 to 7, so counter gives each
            // bit's position from the least significant bit of the last byte. For example, {0x01,
            // 0x02} sets bit 1 of the last byte (position 1) and bit 0 of the first byte (position
            // 8), which gives [1, 8].
            for (int i = DataValue.length - 1; i >= 0; i--) {
                for (int j = 0; j < 8; j++) {
                    if ((DataValue[i] & (1 << j)) != 0) {
                        maskList.add(counter);
                    }
                    counter++;
                }
            }
            if (maskList.size() > 0) {
                for (Integer mask : maskList) {
                    TokenTransferBitMask tokenMask;
                    // Any position that valueOf rejects becomes Reserved_by_IPD00102. Several
                    // unknown positions therefore each add that same constant, and the list can
                    // hold duplicates.
                    try {
                        tokenMask = TokenTransferBitMask.valueOf(mask);
                    } catch (Exception ex) {
                        tokenMask = TokenTransferBitMask.Reserved_by_IPD00102;
                    }
                    // Only the constants listed here are added and logged; any other constant
                    // valueOf returns is dropped.
                    switch (tokenMask) {
                        case Transaction_Successful:
                        case Insufficient_Digits:
                        case Meter_is_Dormant:
                        case Invalid_Change_Limit_and_Flags:
                        case Invalid_Meter_Mode:
                        case Reserved_by_IPD00102:
                        case Invalid_Transaction_Time_Seed:
                        case Old_Transaction_Time_Seed:
                        case In_Sufficient_Balance_for_Refund:
                        case Over_Debt:
                        case Invalid_Transaction_Type:
                        case Max_Credit_Limit_Exceeded:
                        case Invalid_Tariff_Index:
                        case Invalid_Tariff_Class:
                        case Invalid_Parameter_Value:
                        case Duplicate_Transaction_Engineering:
                        case Duplicate_Transaction_Non_Engineering:
                        case Authentication_Fail:
                            tokenTransferBitMaskList.add(tokenMask);
                            Timber.v("Reason : %s", tokenMask.toString());
                            break;
                    }
                }
            }
            return tokenTransferBitMaskList;
        } else {
            return null;
        }
    }
}
