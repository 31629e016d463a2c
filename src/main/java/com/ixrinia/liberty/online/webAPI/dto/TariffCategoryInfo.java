/*
 * Describes a tariff category: code, description, status, supply type, meter variant and audit
 * dates.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class TariffCategoryInfo {

	@Expose
	public Date CreationDate;
	@Expose
	public String Description;
	@Expose
	public boolean IsSupplierDefaultTariff;
	@Expose
	public String LastModifiedBy;
	@Expose
	public Date LastModifiedDate;
	@Expose
	public int MeterVariantID;
	@Expose
	public ApiEnums.TariffDefinitionStatus Status;
	@Expose
	public long TCN;
	@Expose
	public String TariffCode;
	@Expose
	public ApiEnums.SupplyType SupplyType;
	public long TariffRefNo;

}
