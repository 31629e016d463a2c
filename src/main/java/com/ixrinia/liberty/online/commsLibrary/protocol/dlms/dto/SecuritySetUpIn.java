/*
 * Input for security setup, giving the policy to activate and the global keys to transfer.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class SecuritySetUpIn extends DlmsIn {

    public SecuritySetUpIn(int invokeId, byte[] bytes, byte errorCode) {
        super(invokeId, bytes, errorCode);
    }

    /**
     * Defaults to the unused policy until it is set.
     */
    public DataEnums.SecurityPolicyV0 SecurityActivate = DataEnums.SecurityPolicyV0.unused;
    /**
     * Null until keys are supplied.
     */
    public KeyData[] GlobalKeyTransfer = null;
}
