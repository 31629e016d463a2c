/*
 * Carries the input for a meter-data request: the switch, event-acknowledge and WAN-module
 * payloads, each null until set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataIn extends DlmsIn {

    /**
     * The invoke id, raw bytes and error code go to DlmsIn unchanged.
     */
    public MeterDataIn(int invokeId, byte[] bytes, byte errorCode) {
        super(invokeId, bytes, errorCode);
    }

    public SwitchInformation SwitchInformation = null;
    public AcknowledgeEventInformation AcknowledgeEventInformation = null;
    public WANModuleMethod wANModuleMethod = null;

}
