/*
 * Refund-code request body that names a meter, service point and supply type and carries a payment
 * mode, a UtrnCode and remarks.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppRefundCodeRequest extends MobileAppRequest {
    @Expose
    public String MeterNo;
    @Expose
    public String ServicePointNo;
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public ApiEnums.TransactionPaymentMode PaymentMode;
    @Expose
    public String UtrnCode;
    @Expose
    public String Remarks;
}
