/*
 * Result that holds an array of counter type and value pairs.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataCounterInformationOut extends DlmsOut {

    public Counter_Detail[] Counter_Information;
}
