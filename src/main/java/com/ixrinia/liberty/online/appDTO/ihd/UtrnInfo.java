/*
 * Holds one transaction record and formats its fields for display, returning "--" for any field
 * that is missing.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;

public class UtrnInfo {
    public Date time_of_transaction;
    private String utrn;
    private Double amount;

    public String getUTRN() {
        // A null or empty raw value shows as "--". Otherwise the hex string is converted to ASCII
        // before it is formatted for display.
        return utrn != null && !utrn.isEmpty() ? Utils.getDisplayToken(getRawUTRN()) : "--";
    }

    public String getRawUTRN() {
        return HexUtils.hexStringToAscii(utrn);
    }

    public String getAmount() {
        // Divides the stored amount by the account balance divider from
        // MeterDataAccountInformation. toPlainString then prints the result without exponent
        // notation.
        return amount != null ? BigDecimal.valueOf(amount / MeterDataAccountInformation.ACCOUNT_BALANCE_DIVIDER.intValue()).toPlainString() : "--";
    }

    public String getTime_of_transaction(String pattern) {
        return time_of_transaction != null ? Utils.formatDateTime(time_of_transaction, pattern) : "--";
    };
}
