/*
 * Generic result that keeps the returned value as raw bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

 public class DlmsGenOut extends DlmsOut {
     public byte[] genValue;
}
