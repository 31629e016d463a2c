/*
 * Vend request body built through setters. Its service point, supply type, payment gateway ID,
 * merchant transaction ID, vend amount, payment mode and payment registration date are private
 * @Expose fields. Only the merchant transaction ID and the vend amount can be read back.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;

public class MobileAppVendRequest extends MobileAppRequest
{
    @Expose
    private String             ServicePointNo;
    @Expose
    private ApiEnums.SupplyType         SupplyType;
    /**
     * Primitive int, so it is 0 when setPaymentGatewayId is never called.
     */
    @Expose
    private int                PaymentGatewayId;
    @Expose
    private String             MerchantTransId;
    /**
     * This is a boxed Double, so it stays null until setVendAmount; RegisterVendRequest uses a
     * primitive double, which defaults to 0.
     */
    @Expose
    private Double             VendAmount;
    @Expose
    private ApiEnums.TransactionPaymentMode PaymentMode;
    /**
     * This is a Date, unlike the String field of the same name in CancelAppVendRequest, so its
     * JSON text comes from the sending Gson's date handling.
     */
    @Expose
    private Date               PaymentRegistrationDate;

    public MobileAppVendRequest()
    {
        super();
    }

    public String getMerchantTransId()
    {
        return MerchantTransId;
    }

    public Double getVendAmount()
    {
        return VendAmount;
    }

    public void setMerchantTransId(String merchantTransId)
    {
        MerchantTransId = merchantTransId;
    }

    public void setPaymentGatewayId(int paymentGatewayId)
    {
        PaymentGatewayId = paymentGatewayId;
    }

    public void setPaymentMode(ApiEnums.TransactionPaymentMode paymentMode)
    {
        PaymentMode = paymentMode;
    }

    public void setPaymentRegistrationDate(Date registrationDate)
    {
        PaymentRegistrationDate = registrationDate;
    }

    public void setServicePointNo(String servicePointNo)
    {
        ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType)
    {
        SupplyType = supplyType;
    }

    public void setVendAmount(Double vendAmount)
    {
        VendAmount = vendAmount;
    }
}
