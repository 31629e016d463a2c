/*
 * Vend-registration request body filled through setters. Its service point and meter numbers, vend
 * amount, payment gateway ID, remarks and supply type are private @Expose fields. Only the amount
 * and the gateway ID have getters.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class RegisterVendRequest extends MobileAppRequest
{
    @Expose
    private String ServicePointNo;
    @Expose
    private String MeterNo;
    /**
     * Primitive double, so an unset amount is written as 0.0 instead of being left out, unlike the
     * boxed Double in MobileAppVendRequest.
     */
    @Expose
    private double VendAmount;
    /**
     * Defaults to 0 when setPaymentGatewayId is not called.
     */
    @Expose
    private int PaymentGatewayId;
    @Expose
    private String Remarks;
    @Expose
    private ApiEnums.SupplyType SupplyType;

    public RegisterVendRequest()
    {
        super();
    }

    public int getPaymentGatewayId()
    {
        return PaymentGatewayId;
    }

    public double getVendAmount()
    {
        return VendAmount;
    }

    public void setMeterNo(String meterNo)
    {
        MeterNo = meterNo;
    }

    public void setPaymentGatewayId(int paymentGatewayId)
    {
        PaymentGatewayId = paymentGatewayId;
    }

    public void setRemarks(String remarks)
    {
        Remarks = remarks;
    }

    public void setServicePointNo(String servicePointNo)
    {
        ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType)
    {
        SupplyType = supplyType;
    }

    public void setVendAmount(double vendAmount)
    {
        VendAmount = vendAmount;
    }
}
