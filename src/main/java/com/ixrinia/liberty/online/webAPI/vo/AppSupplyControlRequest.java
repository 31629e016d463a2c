/*
 * Supply-control request body for a service point and supply type that gives a control mode, an
 * operation type, an ActivationTime and remarks.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class AppSupplyControlRequest extends MobileAppRequest {
    @Expose
    public String ServicePointNo;

    @Expose
    public ApiEnums.SupplyType SupplyType;

    @Expose
    public ApiEnums.SupplyControlMode SupplyControlMode;

    @Expose
    public ApiEnums.SupplyControlOperationType SupplyControlOpType;

    @Expose
    public Date ActivationTime;

    @Expose
    public String Remarks;
}
