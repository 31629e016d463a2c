/*
 * Carries a list of installation jobs alongside the status fields inherited from XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

/**
 * MobileAppInstallationHistory response
 */

public class AppInstallationHistoryResponse extends XStatusLocal {
    @Expose
    private List<InstallationJob> InstallationList;

    // Getter Methods
    public List<InstallationJob> getInstallationList() {
        // Returns the stored list itself, so changes a caller makes to it show in this object.
        return InstallationList;
    }
}
