/*
 * Holds the parameters of one installer task: job id, task kind, supply type, meter and service
 * point numbers, and display options.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class InstallerParametersDTO {

    public long InstallationJobId;
    public ExternalAppEnums.InstallerTask Task;
    public ApiEnums.SupplyType SupplyType;
    public String MeterNo;
    public String ServicePointNo;
    public boolean DisplayHomeFragment;
    public String FTAOperationMode;
}
