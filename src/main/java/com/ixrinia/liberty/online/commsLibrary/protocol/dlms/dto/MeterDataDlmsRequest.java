/*
 * Meter data request that adds switch, acknowledge-event and WAN module method parameter objects,
 * each created up front so callers can fill their fields directly.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataDlmsRequest extends DlmsRequest {

     public SwitchInformation SwitchInformation = new SwitchInformation();

    public AcknowledgeEventInformation AcknowledgeEventInformation = new AcknowledgeEventInformation();

    public WANModuleMethod wANModuleMethod = new WANModuleMethod();


    public MeterDataDlmsRequest(int requestId) {
        super(requestId);
    }
}
