/*
 * Holds one row of SUPPLIER_CURRENCY_MODE_INFO_TABLE: a registration id plus eight nullable
 * integer settings, filled and read by SupplierCurrencyModeInfoTableDao through the constructors,
 * getters and setters.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class SupplierCurrencyModeInfoTable {
  /**
   * Parameters follow the DAO's column order, AppRegistrationID and then the eight settings from
   * Default to Vend, which is how readEntity passes cursor values; swapping two would silently
   * store each value in the other field.
   */
  public SupplierCurrencyModeInfoTable(long appRegistrationID, Integer aDefault, Integer ratePrice, Integer taxes, Integer energyChargeSubsidy, Integer consumptionRebate, Integer fuelAdjustmentCharge, Integer monetaryRecoveryRate, Integer vend) {
     AppRegistrationID=appRegistrationID;
     Default=aDefault;
     RatePrice=ratePrice;
     Taxes=taxes;
     EnergyChargeSubsidy=energyChargeSubsidy;
     ConsumptionRebate=consumptionRebate;
     FuelAdjustmentCharge=fuelAdjustmentCharge;
     MonetaryRecoveryRate=monetaryRecoveryRate;
     Vend=vend;
  }

  /**
   * long: primary key
   * Id in SupplierCurrencyModeInfoTable
   */
  private long AppRegistrationID;

  /**
   * Default
   */
  private Integer Default;
  /**
   * Rate & Price
   */
  private  Integer RatePrice;
  /**
   * Taxes
   */
  private Integer Taxes;
  /**
   * Energy Charge Subsidy
   */
  private Integer EnergyChargeSubsidy;
  /**
   * Consumption Rebate
   */
  private Integer ConsumptionRebate;
  /**
   * Fuel Adjustment Charge
   */
 private Integer FuelAdjustmentCharge;
  /**
   * Monetary Recovery Rate
   */
 private Integer MonetaryRecoveryRate;
  /**
   * Vend
   */
 private Integer Vend;

  public long getAppRegistrationID() {
    return AppRegistrationID;
  }

  public Integer getConsumptionRebate() {
    return ConsumptionRebate;
  }

  /**
   * Returns null when the column was NULL, so callers unboxing to int must check first or get a
   * NullPointerException.
   */
  public Integer getDefault() {
    return Default;
  }

  public Integer getEnergyChargeSubsidy() {
    return EnergyChargeSubsidy;
  }

  public Integer getFuelAdjustmentCharge() {
    return FuelAdjustmentCharge;
  }

  public Integer getMonetaryRecoveryRate() {
    return MonetaryRecoveryRate;
  }

  public Integer getRatePrice() {
    return RatePrice;
  }

  public Integer getTaxes() {
    return Taxes;
  }

  public Integer getVend() {
    return Vend;
  }

  /**
   * Also called by the DAO after an insert with the SQLite row id, and when an instance is
   * refreshed from a cursor.
   */
  public void setAppRegistrationID(long appRegistrationID) {
    AppRegistrationID = appRegistrationID;
  }

  public void setConsumptionRebate(Integer consumptionRebate) {
    ConsumptionRebate = consumptionRebate;
  }

  public void setDefault(Integer aDefault) {
    Default = aDefault;
  }

  public void setEnergyChargeSubsidy(Integer energyChargeSubsidy) {
    EnergyChargeSubsidy = energyChargeSubsidy;
  }

  public void setFuelAdjustmentCharge(Integer fuelAdjustmentCharge) {
    FuelAdjustmentCharge = fuelAdjustmentCharge;
  }

  public void setMonetaryRecoveryRate(Integer monetaryRecoveryRate) {
    MonetaryRecoveryRate = monetaryRecoveryRate;
  }

  public void setRatePrice(Integer ratePrice) {
    RatePrice = ratePrice;
  }

  public void setTaxes(Integer taxes) {
    Taxes = taxes;
  }

  public void setVend(Integer vend) {
    Vend = vend;
  }

  /**
   * Creates an empty instance with a zero id and every setting null, to be filled through the
   * setters.
   */
  public SupplierCurrencyModeInfoTable() {
  }
}
