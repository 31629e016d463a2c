/*
 * Holds the identity of a consumer's supply point and company in private fields that Gson fills by
 * reflection, with a getter and setter for each; because it has setters, code can also build or
 * change one itself before it is used or sent on.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * AppUserInfo DTO
 */
public class ConsumerAppUserInfo {
    @Expose
    private ApiEnums.SupplyType SupplyType;
    @Expose
    private String MeterNo;
    @Expose
    private String ServicePointNo;
    @Expose
    private String CompanyName;
    /**
     * Boxed, so it stays null when the reply lacks it rather than defaulting to 0.
     */
    @Expose
    private Integer UtilityRefNo;

    // Getter Methods
    public String getCompanyName() {
        return CompanyName;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public String getServicePointNo() {
        return ServicePointNo;
    }

    public ApiEnums.SupplyType getSupplyType() {
        return SupplyType;
    }

    public Integer getUtilityRefNo() {
        return UtilityRefNo;
    }

    // Setter Methods
    public void setCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
    }

    public void setMeterNo(String MeterNo) {
        this.MeterNo = MeterNo;
    }

    public void setServicePointNo(String ServicePointNo) {
        this.ServicePointNo = ServicePointNo;
    }

    public void setSupplyType(ApiEnums.SupplyType SupplyType) {
        this.SupplyType = SupplyType;
    }

    /**
     * Accepts null, which clears the stored reference.
     */
    public void setUtilityRefNo(Integer UtilityRefNo) {
        this.UtilityRefNo = UtilityRefNo;
    }
}
