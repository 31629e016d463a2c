package com.ixrinia.liberty.online.appDTO.ihd;

/**
 * Lists the meter's accounting modes, each with a fixed number that getValue returns boxed.
 */
public enum AccountingMeterState {
    PrepaymentMode(0),
    CreditMode(1),
    CreditModeWithAccountStatement(2);

    private final int value;

    AccountingMeterState(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

}
