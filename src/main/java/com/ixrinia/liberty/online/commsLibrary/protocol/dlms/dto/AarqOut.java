/*
 * Result holder for a server system title and a challenge byte array.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AarqOut extends DlmsOut {
     public byte[] ServerSystemTitle;
     public byte[] Challenge_S_to_C;
}
