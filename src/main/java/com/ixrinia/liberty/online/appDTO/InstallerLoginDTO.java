/*
 * Carries installer login input: credentials, mobile number, server URLs with a list counter, and
 * flags about which base URL applies.
 */
package com.ixrinia.liberty.online.appDTO;

import java.util.List;

public class InstallerLoginDTO {
    public String userId;
    public String password;
    public String sumoHesUrl;
    public List<String> sumoMobileApiUrlList;
    public int sumoMobileApiUrlListCounter;
    public String mobileNo;
    public boolean overwriteBaseUrl;
    public boolean isResponseFromDefaultSumoHesUrl;
}
