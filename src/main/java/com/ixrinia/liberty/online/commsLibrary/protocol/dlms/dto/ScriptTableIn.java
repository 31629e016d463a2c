/*
 * Input for a script-table execute call, where execute_data is the 16-bit script argument.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ScriptTableIn extends DlmsIn {

    public ScriptTableIn(int invokeId, byte[] bytes, byte errorCode) {
        super(invokeId, bytes, errorCode);
    }

    public short execute_data;

}
