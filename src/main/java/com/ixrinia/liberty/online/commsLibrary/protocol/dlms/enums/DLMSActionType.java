/*
 * Plain enum without codes, so only names and declaration order identify its constants.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

public enum DLMSActionType {
    Read,
    SendToken,
    ConnectSupply,
    AcknowledgeAlert,
    Commissioning,
    ForceNoWANCommissioning,
    SendTokenWithMinimumData
}
