/*
 * Cancel-vend request body whose service point, supply type, merchant transaction ID, payment
 * registration date and force flag are private @Expose fields filled through setters. Its
 * constructor only runs MobileAppRequest's, which fills the app version, OS type and app type.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class CancelAppVendRequest extends MobileAppRequest
{
    @Expose
    private String ServicePointNo;
    @Expose
    private ApiEnums.SupplyType SupplyType;
    @Expose
    private String MerchantTransId;
    /**
     * This field is a String, unlike the Date field of the same name in MobileAppVendRequest, so
     * Gson writes it exactly as the caller formatted it.
     */
    @Expose
    private String PaymentRegistrationDate;
    @Expose
    private boolean IsForceCancel;

    public CancelAppVendRequest()
    {
        super();
    }

    public void setServicePointNo(String servicePointNo)
    {
        this.ServicePointNo = servicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType)
    {
        SupplyType = supplyType;
    }

    public void setMerchantTransId(String merchantTransId)
    {
        MerchantTransId = merchantTransId;
    }

    public void setPaymentRegistrationDate(String paymentRegistrationDate)
    {
        PaymentRegistrationDate = paymentRegistrationDate;
    }

    /**
     * The setter name drops the "Is" prefix of the IsForceCancel field.
     */
    public void setForceCancel(boolean forceCancel)
    {
        IsForceCancel = forceCancel;
    }
}
