/*
 * Holds the supply switch's version, reason bytes and current status.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class MeterDataSupplySwitchInformationOut extends DlmsOut {
    public Short version = null;
    /**
     * The switch-off reason stays as raw bytes.
     */
    public byte[] switch_off_reason;
    public DataEnums.SwitchStatus switch_status = null;
}
