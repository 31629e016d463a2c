/*
 * Describes one method's access mode, as a raw byte and as text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MethodAccess {
    public byte MethodId = 0x00;
    public byte methodAccessMode = 0x00;
    public String methodAccessModeValue = "";
}
