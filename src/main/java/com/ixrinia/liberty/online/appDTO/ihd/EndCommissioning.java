/*
 * Carries the meter installation status reported when commissioning ends. Gson maps the JSON key
 * Meter_Installation_Status onto the field, and only a getter exposes it.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanMeterInstallationStatus;

public class EndCommissioning {
    @SerializedName("Meter_Installation_Status")
    private WanMeterInstallationStatus Meter_Installation_Status;

    public WanMeterInstallationStatus getMeter_Installation_Status() {
        return Meter_Installation_Status;
    }
}
