/*
 * Describes a meter's identity, state and protocols on top of the status fields inherited from
 * XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

/**
 * Get meter info response DTO
 */

public class AppMeterInfoResponse extends XStatusLocal {
    @Expose
    public ApiEnums.SupplyType SupplyType;
    @Expose
    public String MeterNo;
    @Expose
    public String ServicePointNo;
    @Expose
    public ApiEnums.DeviceStatus MeterStatus;
    @Expose
    public ApiEnums.WanStatus WanStatus;
    @Expose
    public ApiEnums.BluetoothProtocol BluetoothProtocol;
    /**
     * Read from a JSON array of numbers; it is left null, not empty, when the reply omits the key.
     */
    @Expose
    public int[] SupportedFeatures;
    @Expose
    public ApiEnums.MeterProtocol MeterProtocol;
    @Expose
    public String BLEKeys;

}
