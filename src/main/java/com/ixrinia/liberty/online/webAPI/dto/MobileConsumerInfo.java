/*
 * Read-only view of a consumer for the mobile app: meter and Bluetooth details, supply and
 * connection state, vend amount limits, contact name and email, and a low-credit alarm threshold.
 * Fields are private with getters only, so they are filled by reflection during JSON
 * deserialization and cannot be changed from Java afterwards.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MobileConsumerInfo{
	

	@Expose
	private String MeterNo;
	@Expose
	private ApiEnums.BluetoothProtocol BluetoothProtocol;
	@Expose
	private String BLEKey;
	@Expose
	private ApiEnums.SupplyType SupplyType;
	@Expose
	private ApiEnums.MeterProtocol MeterProtocol;
	@Expose
	private String ServicePointNo;
	@Expose
	private ApiEnums.ConnectionMode ConnectionMode;
	
	@Expose	
	private ApiEnums.ConnectionStatus ConnectionStatus;
	
	/**
	 * This boolean and the double threshold read as false and 0.0 when absent, while the enum and
	 * object fields stay null.
	 */
	@Expose
	private boolean IsConsumerEnabled;
	
	@Expose
	private Date TempConnectionEndDate;
	
	@Expose
	private NumericParameter VendAmountLimits;
	
	@Expose
	private String Title;
	@Expose
	private String FirstName ;
	@Expose
	private String LastName ;
	@Expose
	private String EmailId ;
	@Expose
	private double LowCreditAlarmThreshold;
	
	public String getBLEKey() {
		return BLEKey;
	}
	public ApiEnums.BluetoothProtocol getBluetoothProtocol() {
		return BluetoothProtocol;
	}
	public ApiEnums.ConnectionMode getConnectionMode() {
		return ConnectionMode;
	}
	public ApiEnums.ConnectionStatus getConnectionStatus() {
		return ConnectionStatus;
	}
	public String getEmailId() {
		return EmailId;
	}
	
	public String getFirstName() {
		return FirstName;
	}
	public boolean getIsConsumerEnabled() {
		return IsConsumerEnabled;
	}
	public String getLastName() {
		return LastName;
	}
	public double getLowCreditAlarmThreshold() {
		return LowCreditAlarmThreshold;
	}
	public String getMeterNo() {
		return MeterNo;
	}
	public ApiEnums.MeterProtocol getMeterProtocol() {
		return MeterProtocol;
	}
	public String getServicePointNo() {
		return ServicePointNo;
	}
	public ApiEnums.SupplyType getSupplyType() {
		return SupplyType;
	}
	
	public Date getTempConnectionEndDate() {
		return TempConnectionEndDate;
	}
	public String getTitle() {
		return Title;
	}
	/**
	 * Returns the NumericParameter object itself, so changes made through it alter this consumer's
	 * limits.
	 */
	public NumericParameter getVendAmountLimits(){
		return VendAmountLimits;
	}
}
