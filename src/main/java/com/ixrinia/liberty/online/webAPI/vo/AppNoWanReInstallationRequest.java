/*
 * Request that holds a meter number, a supply type and an installation job ID through getters and
 * setters. None of its own fields is marked @Expose, unlike the AppRegistrationID it inherits. The
 * two registration-ID overrides only delegate to MobileAppRequest, so they behave exactly like the
 * inherited methods.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class AppNoWanReInstallationRequest extends MobileAppRequest {

    private String MeterNo;
    private ApiEnums.SupplyType SupplyType;
    private long InstallationJobID;

    @Override
    public long getAppRegistrationID() {
        return super.getAppRegistrationID();
    }

    public long getInstallationJobID() {
        return InstallationJobID;
    }

    public String getMeterNo() {
        return MeterNo;
    }

    public ApiEnums.SupplyType getSupplyType() {
        return SupplyType;
    }

    @Override
    public void setAppRegistrationID(long appRegistrationID) {
        super.setAppRegistrationID(appRegistrationID);
    }

    public void setInstallationJobID(long installationJobID) {
        InstallationJobID = installationJobID;
    }

    public void setMeterNo(String meterNo) {
        MeterNo = meterNo;
    }

    public void setSupplyType(ApiEnums.SupplyType supplyType) {
        SupplyType = supplyType;
    }
}
