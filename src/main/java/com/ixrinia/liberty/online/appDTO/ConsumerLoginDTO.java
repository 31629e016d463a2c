/*
 * Carries consumer login inputs as public fields: utility reference, phone, service point and
 * meter identifiers, supply type and app version, plus a list of mobile API URLs with a counter
 * and base URL flags.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class ConsumerLoginDTO {
    public Integer utilityRefNumber;
    public String sumoHesUrl;
    public String mobileNo;
    public String servicePointNo;
    public int appVersionCode;
    public String meterNo;
    public ApiEnums.SupplyType supplyType;
    public String companyName;
    public List<String> sumoMobileApiUrlList;
    public int sumoMobileApiUrlListCounter;
    public boolean overwriteBaseUrl;
    public boolean isResponseFromDefaultSumoHesUrl;
}
