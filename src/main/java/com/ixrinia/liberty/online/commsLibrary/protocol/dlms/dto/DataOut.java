/*
 * Result that carries one VarValue read from the target.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class DataOut extends DlmsOut {
     public VarValue value;
}
