/*
 * Turns raw account readings into display strings. Every money amount is divided by
 * ACCOUNT_BALANCE_DIVIDER and rendered with BigDecimal.toPlainString, and any null field reads as
 * "--". The currency text is mapped through Shared, and the days-left count is bucketed by a
 * private helper.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.common.Shared;

import java.math.BigDecimal;

public class MeterDataAccountInformation {

    /**
     * Scales the raw money amounts: a stored 250000.0 divided by 100000 gives 2.5, which displays
     * as "2.5". The cost and auxiliary-cost classes reuse this divider.
     */
    public static final Integer ACCOUNT_BALANCE_DIVIDER = 100000;
    private Double account_balance;
    private String account_currency;
    private Double current_price_per_energyunit;
    private Double total_cash_added;
    private Double debt_remaining;
    private Double debt_remaining_2;
    private Double debt_remaining_3;
    private Double estimated_cost_per_hour;
    private Integer estimated_days_left;
    public AccountState account_state;
    public Short version;
    public String timestamp;
    private Double current_auxiliary_price_per_auxiliary_energy_unit;

    /**
     * Maps sentinel and range values to display text: -2 gives "NA", -1 gives "0", 0 to 99 print
     * as-is, and 100 or more gives "99+". So 42 yields "42", and 150 yields "99+".
     */
    private String getEstimatedDaysLeftString(Integer estimated_days_left) {
        if (estimated_days_left == -2) return "NA";
        if (estimated_days_left == -1) return "0";
        if (estimated_days_left >= 0 && estimated_days_left <= 99)
            return Integer.toString(estimated_days_left);
        else if (estimated_days_left >= 100) return "99+";
        // Reached only for values below -2, such as -5.
        return "--";
    }

    public String getAccount_balance() {
        // Example: a balance of -50000.0 gives -0.5, shown as "-0.5". The sign is kept.
        return account_balance != null ? BigDecimal.valueOf(account_balance / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getAccount_currency() {
        // An empty currency string is treated like null and shows "--" instead of being converted.
        return account_currency != null && !account_currency.isEmpty() ? Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(account_currency) : "--";
    }

    public String getCurrent_auxiliary_price_per_auxiliary_energy_unit() {
        return current_auxiliary_price_per_auxiliary_energy_unit != null ? BigDecimal.valueOf(current_auxiliary_price_per_auxiliary_energy_unit / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getCurrent_price_per_energyunit() {
        return current_price_per_energyunit != null ? BigDecimal.valueOf(current_price_per_energyunit / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getDebt_2_remaining() {
        return debt_remaining_2 != null ? BigDecimal.valueOf(debt_remaining_2 / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getDebt_3_remaining() {
        return debt_remaining_3 != null ? BigDecimal.valueOf(debt_remaining_3 / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getDebt_remaining() {
        return debt_remaining != null ? BigDecimal.valueOf(debt_remaining / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getEstimated_cost_per_hour() {
        return estimated_cost_per_hour != null ? BigDecimal.valueOf(estimated_cost_per_hour / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    public String getEstimated_days_left() {
        // The null check has to happen here because the helper unboxes its Integer in each
        // comparison, which would throw on null.
        return estimated_days_left != null ? getEstimatedDaysLeftString(estimated_days_left) : "--";
    }

    public String getTotal_cash_added() {
        return total_cash_added != null ? BigDecimal.valueOf(total_cash_added / ACCOUNT_BALANCE_DIVIDER).toPlainString() : "--";
    }

    /**
     * This is the only setter; the other private fields are read through their getters but have no
     * setter.
     */
    public void setCurrent_auxiliary_price_per_auxiliary_energy_unit(Double current_auxiliary_price_per_auxiliary_energy_unit) {
        this.current_auxiliary_price_per_auxiliary_energy_unit = current_auxiliary_price_per_auxiliary_energy_unit;
    }
}
