/*
 * Holds range and resolution arrays with a resolution type. The getters return the stored arrays
 * themselves, so writes by a caller change this object.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class NumericRangeInfo  {

	@Expose
	private double []  Ranges;
	@Expose
	private ApiEnums.ResolutionInfo ResolutionType ;
	@Expose
	private double [] Resolutions;

	public double[] getRanges() {
		return Ranges;
	}
	public ApiEnums.ResolutionInfo getResolutionType() {
		return ResolutionType;
	}
	public double[] getResolutions() {
		return Resolutions;
	}
}
