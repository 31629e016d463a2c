/*
 * Plain holder for the device section of a FAV session reply; its public fields are set directly
 * without checks.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

public class DeviceInformation {
    public int supplierId;
    public String deviceSerialNumber;
    public String deviceProgramName;
    public CommonEnum.CommodityType commodityType;
    public CommonEnum.MeterType meterType;
}
