/*
 * Holds the inactivity timeout and antenna type used to start commissioning, with JSON names set
 * for Gson. The private fields have no accessors, so only reflection, as Gson uses, reaches them.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class StartCommissioning {

    @SerializedName("InstallationInactivityTimeout")
    private
    short InstallationInactivityTimeout;

    @SerializedName("Antenna_Type")
    private DataEnums.WANAntennaType Antenna_Type;

}
