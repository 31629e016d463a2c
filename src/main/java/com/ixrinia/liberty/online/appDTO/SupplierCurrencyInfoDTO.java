/*
 * Holds one nullable currency mode number for each kind of amount; InstallerAppDTO reads Default
 * and Vend to choose display symbols.
 */
package com.ixrinia.liberty.online.appDTO;

public class SupplierCurrencyInfoDTO {

    public Integer Default;
    public Integer Vend;
    public Integer RatePrice;
    public Integer EnergyChargeSubsidy;
    public Integer FuelAdjustmentCharge;
    public Integer ConsumptionRebate;
    public Integer Taxes;
    public Integer MonetaryRecoveryRate;

}
