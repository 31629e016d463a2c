/*
 * Plain holder for a gateway antenna's WAN status, service point, meter and gateway numbers,
 * supply type and antenna type. It extends nothing, and none of its fields is marked @Expose.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class GatewayAntennaInfo {
    public ApiEnums.WanStatus WanStatus;
    public String ServicePointNo;
    public String MeterNo;
    public String GatewayNo;
    public ApiEnums.SupplyType SupplyType;
    public DataEnums.WANAntennaType AntennaType;
}
