/*
 * Heat captions; inherits ConnectionIDCaption and adds nothing.
 */
package com.ixrinia.liberty.online.webAPI.dto;

public class MobileSupplierHeatInfo extends MobileSupplierFuelInfo {

}
