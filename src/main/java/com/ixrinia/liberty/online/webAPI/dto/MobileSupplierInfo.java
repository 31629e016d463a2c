/*
 * Supplier-wide data for the mobile app: identity and support contacts, currency symbols and
 * descriptions, date formats, logo bytes, web host secrets, captions, and per-supply caption
 * objects for electricity, gas and heat. It also holds app settings and the allowed refund payment
 * modes. Every field is private with a getter only, so values arrive by reflection during
 * deserialization. No field has @Expose, so a Gson set to require it would leave them all null.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class MobileSupplierInfo {
	
	private ApiEnums.SupportedSupply SupportedSupply;
	
	private String SupplierName;
	
	private String SupportEmail;

	private String HelpLineNo;
	
	private String UtilityShortCode;
	
	private CurrencyModeInfo CurrencyModes; 
	
	private String LowerCurrencySymbol;
	
	private String LowerCurrencyDesc;
	
	private String HigherCurrencySymbol;
	
	private String HigherCurrencyDesc;
	
	/**
	 * The getter is named getmHighToLowCurrency after this field. As a Double, it can be null.
	 */
	private Double mHighToLowCurrency;
	
	/**
	 * The getter returns this array itself, so writes to it change this object. Gson writes a byte
	 * array as a JSON array of numbers by default.
	 */
	private byte[] UtilityImageData;
	
	private String DateFormat;
	
	private String DateTimeFormat;
	
	private List<MobileWebHostSecrets> MobileWebHostSecrets;
	
	private MobileSupplierCaptions Captions;
	
	private MobileSupplierElectricityInfo Electricity;
	
	private MobileSupplierGasInfo Gas;
	
	private MobileSupplierHeatInfo Heat;
	
	
	private MobileAppSupplierConfigInfo AppSettings;
	
	private List<ApiEnums.TransactionPaymentMode> SupportedRefundPaymentMode;
	
	
	
	public MobileAppSupplierConfigInfo getAppSettings() {
		return AppSettings;
	}



	public MobileSupplierCaptions getCaptions() {
		return Captions;
	}



	public CurrencyModeInfo getCurrencyModes() {
		return CurrencyModes;
	}



	public String getDateFormat() {
		return DateFormat;
	}



	public String getDateTimeFormat() {
		return DateTimeFormat;
	}



	public MobileSupplierElectricityInfo getElectricity() {
		return Electricity;
	}



	public MobileSupplierGasInfo getGas() {
		return Gas;
	}



	public MobileSupplierHeatInfo getHeat() {
		return Heat;
	}



	public String getHelpLineNo() {
		return HelpLineNo;
	}



	public String getHigherCurrencyDesc() {
		return HigherCurrencyDesc;
	}



	public String getHigherCurrencySymbol() {
		return HigherCurrencySymbol;
	}



	public String getLowerCurrencyDesc() {
		return LowerCurrencyDesc;
	}



	public String getLowerCurrencySymbol() {
		return LowerCurrencySymbol;
	}



	public List<MobileWebHostSecrets> getMobileWebHostSecrets() {
		return MobileWebHostSecrets;
	}



	public String getSupplierName() {
		return SupplierName;
	}



	public String getSupportEmail() {
		return SupportEmail;
	}



	/**
	 * Returns the list itself, not a copy.
	 */
	public List<ApiEnums.TransactionPaymentMode> getSupportedRefundPaymentMode() {
		return SupportedRefundPaymentMode;
	}



	public ApiEnums.SupportedSupply getSupportedSupply() {
		return SupportedSupply;
	}



	public byte[] getUtilityImageData() {
		return UtilityImageData;
	}



	public String getUtilityShortCode() {
		return UtilityShortCode;
	}



	public Double getmHighToLowCurrency() {
		return mHighToLowCurrency;
	}
	
	
	
	
	
	
}
