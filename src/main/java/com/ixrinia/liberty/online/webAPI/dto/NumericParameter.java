/*
 * Describes one numeric input: bounds, currency modes, name, unit, decimal places, resolution,
 * range info, default value and whether it is mandatory.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class NumericParameter {
	/**
	 * Primitive bounds and flags read as 0.0 or false when absent, while the wrapper fields stay
	 * null.
	 */
	@Expose
	public double MinValue ;
	@Expose
	public double MaxValue ;
	@Expose
	public ApiEnums.CurrencyMode MeterCurrencyMode;

	@Expose
	public ApiEnums.CurrencyMode InOutCurrencyMode;
	
	@Expose
	public String ParameterName;
	
	
	@Expose
	public String Unit ;

	
	@Expose
	public Integer MaxDecimalPlaces;

	@Expose
	public NumericRangeInfo RangeInfo;
	
	@Expose
	public boolean IsRangeApplicable;
	

	@Expose
	public Double Resolution;
	
	@Expose
	public Double DefaultValue;
	
	@Expose
	public boolean IsMandatory;

}
