/*
 * Holds a scaler, a physical unit and three voltage readings. Every field starts null, so an unset
 * value stays distinct from zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class Voltage_Parameters {
    public Short voltage_scaling = null;
    public DataEnums1.PhysicalUnits voltage_unit = null;
    public Integer voltageV1 = null;
    public Integer voltageV2 = null;
    public Integer voltageV3 = null;

}
