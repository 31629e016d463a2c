/*
 * Request that wraps an InstallationJob, set through setInstallationJob, together with a public
 * AntennaType.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;

public class AppInstallationJobRequest extends MobileAppRequest
{
    @Expose
    private InstallationJob InstallationJob;

    public DataEnums.WANAntennaType AntennaType;

    public AppInstallationJobRequest()
    {
        super();

    }

    public void setInstallationJob(InstallationJob installationJob)
    {
        InstallationJob = installationJob;
    }
}
