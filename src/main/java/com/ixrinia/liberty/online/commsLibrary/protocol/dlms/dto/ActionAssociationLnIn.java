/*
 * Request input for association actions, holding a replacement secret with its length byte and a
 * reply buffer; the add and remove object entries are created up front, so callers can set their
 * fields with no null check.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ActionAssociationLnIn extends DlmsIn {

    public ActionAssociationLnIn(int requestId, byte[] clientSystemTitle, byte securityControl) {
        super(requestId, clientSystemTitle, securityControl);
    }

    public byte change_HLS_length=0;

    public byte[] change_HLS=null;

    public byte[] rep_hls;

    public ObjElementLN add_object = new ObjElementLN();

    public ObjElementLN rem_object = new ObjElementLN();
}
