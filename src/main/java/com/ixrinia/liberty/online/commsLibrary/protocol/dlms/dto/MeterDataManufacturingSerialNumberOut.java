/*
 * Holds the manufacturing serial number read from the meter as text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataManufacturingSerialNumberOut extends DlmsOut {
    public String Manufacturing_Serial_Number;
}
