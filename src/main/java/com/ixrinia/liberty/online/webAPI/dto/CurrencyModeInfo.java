/*
 * Records a currency mode for each kind of charge, from vend and rate price to taxes, plus a
 * Default entry; the fields are private, filled by Gson through reflection and read only through
 * getters, since no setters are given.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * CurrencyModeInfo DTO
 */
public class CurrencyModeInfo {
    /**
     * Its JSON key is also Default; any other field left out of the reply stays null, and nothing
     * here falls back to this value for it.
     */
    @Expose
    private ApiEnums.CurrencyMode Default;
    @Expose
    private ApiEnums.CurrencyMode RatePrice;
    @Expose
    private ApiEnums.CurrencyMode Vend;
    @Expose
    private ApiEnums.CurrencyMode ConsumptionRebate;
    @Expose
    private ApiEnums.CurrencyMode EnergyChargeSubsidy;
    @Expose
    private ApiEnums.CurrencyMode Taxes;
    @Expose
    private ApiEnums.CurrencyMode FuelAdjustmentCharge;
    @Expose
    private ApiEnums.CurrencyMode MonetaryRecoveryRate;

    // Getter Methods
    public ApiEnums.CurrencyMode getConsumptionRebate() {
        return ConsumptionRebate;
    }

    public ApiEnums.CurrencyMode getDefault() {
        return Default;
    }

    public ApiEnums.CurrencyMode getEnergyChargeSubsidy() {
        return EnergyChargeSubsidy;
    }

    public ApiEnums.CurrencyMode getFuelAdjustmentCharge() {
        return FuelAdjustmentCharge;
    }

    public ApiEnums.CurrencyMode getMonetaryRecoveryRate() {
        return MonetaryRecoveryRate;
    }

    public ApiEnums.CurrencyMode getRatePrice() {
        return RatePrice;
    }

    public ApiEnums.CurrencyMode getTaxes() {
        return Taxes;
    }

    public ApiEnums.CurrencyMode getVend() {
        return Vend;
    }

}
