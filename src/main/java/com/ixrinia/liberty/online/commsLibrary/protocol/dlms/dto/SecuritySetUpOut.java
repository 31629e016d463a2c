/*
 * Holds the security setup read back: policy, suite, and client and server system titles as text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class SecuritySetUpOut extends DlmsOut {
    public DataEnums.SecurityPolicyV0 security_policy;
    public DataEnums.SecuritySuiteV0 security_suite;
    public String client_system_title;
    public String server_system_title;
}
