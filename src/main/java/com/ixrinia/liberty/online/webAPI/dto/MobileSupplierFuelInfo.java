/*
 * Base for the per-supply caption classes, holding one read-only ConnectionIDCaption.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class MobileSupplierFuelInfo
{
	private String ConnectionIDCaption;
	


	public String getConnectionIDCaption() {
		return ConnectionIDCaption;
	}
	
	
}
