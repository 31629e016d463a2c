/*
 * Result of a connect-supply call, made of a status enum value and a meter data holder.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ConnectSupplyResponse {
    public DataEnums.ConnectSupplyStatus ConnectSupplyStatus;

    public IHDMasterMeterData IHDMasterMeterData;
}
