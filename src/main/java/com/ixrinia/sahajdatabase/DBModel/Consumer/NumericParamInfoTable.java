/*
 * Plain data holder describing one numeric parameter: its name, whether it is mandatory, a minimum
 * and maximum, and an optional resolution, default value, unit and decimal-place limit. It also
 * carries two currency mode codes, a resolution type and two CSV strings. It has a constructor
 * that takes every field, a no-argument constructor, and a getter and setter per field, with no
 * validation or conversion between them.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class NumericParamInfoTable {
    private long AppRegistrationID;
    private String ParameterName;
    private String RangeCsv;
    private boolean IsMandatory;
    /**
     * Boxed Integer and Double fields such as this one can hold null for no value. MinValue,
     * MaxValue and the two booleans are primitives and default to 0 and false instead.
     */
    private Integer MeterCurrencyMode;
    /**
     * Nothing here checks that MinValue is at most MaxValue or that any value lies between them.
     * Any such rule must be enforced by whoever fills or reads the object.
     */
    private double MinValue,  MaxValue;
    private Double Resolution;
    private boolean IsRangeApplicable;
    private Integer InOutCurrencyMode;
    private Double DefaultValue;
    private String Unit;
    private Integer MaxDecimalPlaces, ResolutionType;
    private String ResolutionCsv;
    /**
     * Parameter order differs from field order: IsMandatory comes second, before ParameterName,
     * and RangeCsv and ResolutionCsv come last. Callers must follow this signature rather than the
     * field list.
     */
    public NumericParamInfoTable(long AppRegistrationID, boolean IsMandatory,
            String ParameterName, Integer MeterCurrencyMode, double MinValue,
            double MaxValue, Double Resolution, boolean IsRangeApplicable,
            Integer InOutCurrencyMode, Double DefaultValue, String Unit,
            Integer MaxDecimalPlaces, Integer ResolutionType, String RangeCsv,
            String ResolutionCsv) {
        this.AppRegistrationID = AppRegistrationID;
        this.IsMandatory = IsMandatory;
        this.ParameterName = ParameterName;
        this.MeterCurrencyMode = MeterCurrencyMode;
        this.MinValue = MinValue;
        this.MaxValue = MaxValue;
        this.Resolution = Resolution;
        this.IsRangeApplicable = IsRangeApplicable;
        this.InOutCurrencyMode = InOutCurrencyMode;
        this.DefaultValue = DefaultValue;
        this.Unit = Unit;
        this.MaxDecimalPlaces = MaxDecimalPlaces;
        this.ResolutionType = ResolutionType;
        this.RangeCsv = RangeCsv;
        this.ResolutionCsv = ResolutionCsv;
    }
    /**
     * Leaves the primitives at 0 or false and every object field null. A caller using this must
     * set MinValue and MaxValue explicitly, or both stay 0.0.
     */
    public NumericParamInfoTable() {
    }
    public long getAppRegistrationID() {
        return this.AppRegistrationID;
    }
    public Double getDefaultValue() {
        return this.DefaultValue;
    }
    public Integer getInOutCurrencyMode() {
        return this.InOutCurrencyMode;
    }
    /**
     * The boolean getters use the get prefix rather than is, following the IsMandatory and
     * IsRangeApplicable field names.
     */
    public boolean getIsMandatory() {
        return this.IsMandatory;
    }
    public boolean getIsRangeApplicable() {
        return this.IsRangeApplicable;
    }
    public Integer getMaxDecimalPlaces() {
        return this.MaxDecimalPlaces;
    }
    public double getMaxValue() {
        return this.MaxValue;
    }
    public Integer getMeterCurrencyMode() {
        return this.MeterCurrencyMode;
    }
    public double getMinValue() {
        return this.MinValue;
    }
    public String getParameterName() {
        return this.ParameterName;
    }
    public String getRangeCsv() {
        return this.RangeCsv;
    }
    public Double getResolution() {
        return this.Resolution;
    }
    public String getResolutionCsv() {
        return this.ResolutionCsv;
    }
    public Integer getResolutionType() {
        return this.ResolutionType;
    }
    public String getUnit() {
        return this.Unit;
    }
    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }
    public void setDefaultValue(Double DefaultValue) {
        this.DefaultValue = DefaultValue;
    }
    public void setInOutCurrencyMode(Integer InOutCurrencyMode) {
        this.InOutCurrencyMode = InOutCurrencyMode;
    }
    public void setIsMandatory(boolean IsMandatory) {
        this.IsMandatory = IsMandatory;
    }
    public void setIsRangeApplicable(boolean IsRangeApplicable) {
        this.IsRangeApplicable = IsRangeApplicable;
    }
    public void setMaxDecimalPlaces(Integer MaxDecimalPlaces) {
        this.MaxDecimalPlaces = MaxDecimalPlaces;
    }
    public void setMaxValue(double MaxValue) {
        this.MaxValue = MaxValue;
    }
    public void setMeterCurrencyMode(Integer MeterCurrencyMode) {
        this.MeterCurrencyMode = MeterCurrencyMode;
    }
    public void setMinValue(double MinValue) {
        this.MinValue = MinValue;
    }
    public void setParameterName(String ParameterName) {
        this.ParameterName = ParameterName;
    }
    public void setRangeCsv(String RangeCsv) {
        this.RangeCsv = RangeCsv;
    }
    public void setResolution(Double Resolution) {
        this.Resolution = Resolution;
    }
    public void setResolutionCsv(String ResolutionCsv) {
        this.ResolutionCsv = ResolutionCsv;
    }
    public void setResolutionType(Integer ResolutionType) {
        this.ResolutionType = ResolutionType;
    }
    public void setUnit(String Unit) {
        this.Unit = Unit;
    }


   

   
}
