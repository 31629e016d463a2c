/*
 * Reports app data with the minimum and maximum app version strings; Gson writes the private
 * fields directly, so the class needs only getters.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

/**
 * AppStatus response
 */
public class AppStatusResponse {

    @Expose
    private MobileAppData AppData;
    @Expose
    private String MaxAppVersion;
    @Expose
    private String MinAppVersion;

    // Getter Methods
    public MobileAppData getAppData() {
        return AppData;
    }

    public String getMaxAppVersion() {
        return MaxAppVersion;
    }

    public String getMinAppVersion() {
        return MinAppVersion;
    }

}
