/*
 * Holds the electrical readings of a meter and turns them into display strings. Raw accounting and
 * auxiliary readings are divided by ELECTRIC_PARAM_DIVIDER and printed with
 * BigDecimal.toPlainString. Voltages are scaled by a power of ten taken from the voltage
 * parameters, and dates go through Utils.formatDateTime. Every public getter falls back to "--"
 * when its source value is missing, except the instantaneous load unit getter, which falls back to
 * an empty string. Setters exist only for the auxiliary fields; the other fields are read but
 * never assigned within this class.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;

public class MeterDataElectricalParameters {
    private Date accounting_mD_datetime;
    private Double instantaneous_load;
    private Double accounting_mD;
    private AccountingEnergyConsumptionUnit accounting_energy_consumption_unit;

    /**
     * Raw readings are divided by this value. As an Integer it is unboxed and the division runs in
     * double, so a reading of 12345.0 becomes 12.345.
     */
    public static final Integer ELECTRIC_PARAM_DIVIDER = 1000;
    private static final String VOLTAGE_UNIT_SYMBOL = "V";
    private Double accounting_energy_consumption;

    private VoltageParameters VoltageInformation;
    /**
     * Base for the voltage scaling: a reading is multiplied by 10 raised to voltage_scaling, so a
     * scaling of 1 multiplies by 10 and a negative scaling divides.
     */
    private final Double VOLTAGE_MULTIPLIER = 10D;


    public Date auxiliary_accounting_mD_datetime;
    public Double auxiliary_accounting_energy_consumption;
    public Double auxiliary_accounting_md;
    public AuxiliaryAccountingEnergyConsumptionUnit auxiliary_accounting_energy_consumption_unit;

 private Short version;
  public String timestamp;



    /*
    * Getters for accounting data    *
    * */

    private String getAccounting_mDUnit() {
        // Drops the last character of the accounting unit string to name the maximum-demand unit,
        // so a four-character unit yields its first three characters. A missing unit object or
        // unit string gives an empty string rather than "--".
        return accounting_energy_consumption_unit != null && accounting_energy_consumption_unit.getUnit() != null ? accounting_energy_consumption_unit.getUnit().substring(0, accounting_energy_consumption_unit.getUnit().length() - 1) : "";
    }

    private String getAuxiliaryAccounting_mDUnit() {
        return auxiliary_accounting_energy_consumption_unit != null && auxiliary_accounting_energy_consumption_unit.getUnit() != null ? auxiliary_accounting_energy_consumption_unit.getUnit().substring(0, auxiliary_accounting_energy_consumption_unit.getUnit().length() - 1) : "";
    }

    public String getAccountingMDWithUnit(){
        // Both the date and the value must be present, otherwise the result is "--". The value is
        // formatted as a plain string first, so MessageFormat only joins text and adds no locale
        // grouping. For 12345.0 with a trimmed unit U, the result is "12.345 U".
        return accounting_mD_datetime != null && accounting_mD!=null? MessageFormat.format("{0} {1}", BigDecimal.valueOf(accounting_mD / ELECTRIC_PARAM_DIVIDER).toPlainString(), getAccounting_mDUnit()) : "--";

    }

    public String getAccounting_energy_consumption() {
        return accounting_energy_consumption != null ? BigDecimal.valueOf(accounting_energy_consumption / ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getAccounting_energy_consumption_name(){
       return accounting_energy_consumption_unit != null ? accounting_energy_consumption_unit.toString() : "--";
    }

    public String getAccounting_energy_consumption_unit() {

        return accounting_energy_consumption_unit != null ? accounting_energy_consumption_unit.getUnit() : "--";
    }

    public String getAccounting_mD() {
        // toPlainString avoids exponent notation, so a result that Double.toString would print as
        // 1.0E7 shows as "10000000".
        return accounting_mD != null ? BigDecimal.valueOf(accounting_mD / ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getAccounting_mD_datetime() {
        return accounting_mD_datetime != null ? Utils.formatDateTime(accounting_mD_datetime) : "--";
    }

    public String getAuxiliaryAccountingEnergyConsumptionName(){
       return auxiliary_accounting_energy_consumption_unit != null ? auxiliary_accounting_energy_consumption_unit.toString() : "--";
    }

    public String getAuxiliaryAccountingEnergyConsumptionUnit() {

        return auxiliary_accounting_energy_consumption_unit != null ? auxiliary_accounting_energy_consumption_unit.getUnit() : "--";
    }

    public String getAuxiliaryAccountingMDDateTime(String formatString){
        return auxiliary_accounting_mD_datetime != null ? Utils.formatDateTime(auxiliary_accounting_mD_datetime, formatString) : "--";
    }

    public String getAuxiliaryAccountingMDWithUnit(){
        // Mirrors getAccountingMDWithUnit for the auxiliary maximum demand and takes its unit from
        // the auxiliary unit object via getAuxiliaryAccounting_mDUnit.
        return auxiliary_accounting_mD_datetime != null && auxiliary_accounting_md!=null? MessageFormat.format("{0} {1}", BigDecimal.valueOf(auxiliary_accounting_md / ELECTRIC_PARAM_DIVIDER).toPlainString(), getAuxiliaryAccounting_mDUnit()) : "--";

    }

    public String getAuxiliary_accounting_energy_consumption() {
        return auxiliary_accounting_energy_consumption != null ? BigDecimal.valueOf(auxiliary_accounting_energy_consumption / ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    public String getAuxiliary_accounting_mD_datetime() {
        return auxiliary_accounting_mD_datetime != null ? Utils.formatDateTime(auxiliary_accounting_mD_datetime) : "--";
    }

    public String getAuxiliary_accounting_md() {
        return auxiliary_accounting_md != null ? BigDecimal.valueOf(auxiliary_accounting_md / ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    /*
    * Getters for instantaneous load
    * */
    public String getInstantaneousLoadUnit() {
        // Derives the load unit from the accounting energy consumption unit rather than from a
        // separate field, using the same last-character trim as getAccounting_mDUnit.
        return accounting_energy_consumption_unit != null && accounting_energy_consumption_unit.getUnit() != null ? accounting_energy_consumption_unit.getUnit().substring(0, accounting_energy_consumption_unit.getUnit().length() - 1) : "";
    }

    public String getInstantaneous_load() {
        return instantaneous_load != null ? BigDecimal.valueOf(instantaneous_load / ELECTRIC_PARAM_DIVIDER).toPlainString() : "--";
    }

    //For V1
    public String getV1WithUnit(){
        // Needs the voltage object, the V1 reading and the scaling all present. For a reading of
        // 23 with scaling 1, 23 times 10 to the 1st gives 230.0, so "230.0" goes to
        // Utils.getValueForDisplay and " V" is appended. getV2WithUnit and getV3WithUnit apply the
        // same formula to their own readings.
        return VoltageInformation != null && VoltageInformation.voltageV1 != null && VoltageInformation.voltage_scaling != null ? MessageFormat.format("{0} {1}", Utils.getValueForDisplay(BigDecimal.valueOf(VoltageInformation.voltageV1 * (Math.pow(VOLTAGE_MULTIPLIER, VoltageInformation.voltage_scaling))).toPlainString()), VOLTAGE_UNIT_SYMBOL): "--";
    }

    //For V2
    public String getV2WithUnit(){
        return VoltageInformation != null && VoltageInformation.voltageV2 != null && VoltageInformation.voltage_scaling != null ? MessageFormat.format("{0} {1}", Utils.getValueForDisplay(BigDecimal.valueOf(VoltageInformation.voltageV2 * (Math.pow(VOLTAGE_MULTIPLIER, VoltageInformation.voltage_scaling))).toPlainString()), VOLTAGE_UNIT_SYMBOL): "--";
    }

    //For V3
    public String getV3WithUnit(){
        return VoltageInformation != null && VoltageInformation.voltageV3 != null && VoltageInformation.voltage_scaling != null ? MessageFormat.format("{0} {1}", Utils.getValueForDisplay(BigDecimal.valueOf(VoltageInformation.voltageV3 * (Math.pow(VOLTAGE_MULTIPLIER, VoltageInformation.voltage_scaling))).toPlainString()), VOLTAGE_UNIT_SYMBOL): "--";
    }



    public void setAuxiliaryAccountingEnergyConsumptionUnit(AuxiliaryAccountingEnergyConsumptionUnit auxiliaryAccountingEnergyConsumptionUnit) {
        this.auxiliary_accounting_energy_consumption_unit = auxiliaryAccountingEnergyConsumptionUnit;
    }

    /*
    * Setters for auxiliary account data    *
    * */

    public void setAuxiliary_accounting_energy_consumption(Double auxiliary_accounting_energy_consumption) {
        this.auxiliary_accounting_energy_consumption = auxiliary_accounting_energy_consumption;
    }

    public void setAuxiliary_accounting_mD_datetime(Date auxiliary_accounting_mD_datetime) {
        this.auxiliary_accounting_mD_datetime = auxiliary_accounting_mD_datetime;
    }

    public void setAuxiliary_accounting_md(Double auxiliary_accounting_md) {
        this.auxiliary_accounting_md = auxiliary_accounting_md;
    }

    /**
     * Overload of getAccounting_mD_datetime that passes a caller-supplied pattern to
     * Utils.formatDateTime instead of using its default.
     */
    public String getAccounting_mD_datetime(String formatString){
        return accounting_mD_datetime != null ? Utils.formatDateTime(accounting_mD_datetime, formatString) : "--";
    }

}
