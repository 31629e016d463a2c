/*
 * Result that carries an encrypted challenge and a secret with its length byte.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ActionAssociationLnOut extends DlmsOut {
     public byte[] encChallenge_C_to_S;
     public byte change_HLS_length;
     public byte[] change_HLS;
}
