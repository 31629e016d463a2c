/*
 * Wraps a single installation job and, unlike its neighbours, inherits no status fields.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

/**
 * Installation response
 */

public class AppInstallationJobResponse {

    @Expose
    public InstallationJob InstallationJob;

}
