/*
 * Electricity captions; adds nothing to MobileSupplierFuelInfo's ConnectionIDCaption.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class MobileSupplierElectricityInfo extends MobileSupplierFuelInfo {

}
