/*
 * Carries the result of a meter-data request: the WAN module method output, supply connect status
 * and event acknowledge status.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

@Keep
public class MeterDataOut extends DlmsOut {

    @Expose
    public WANModuleMethodOut wANModuleMethodOut;

    @Expose
    public DataEnums.ConnectSupplyStatus connectSupplyStatus;

    @Expose
    public DataEnums.AcknowledgeEventStatus acknowledgeEventStatus;
}
