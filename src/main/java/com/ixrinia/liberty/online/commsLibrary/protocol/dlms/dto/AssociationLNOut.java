/*
 * Result that lists association objects with a count and a version; the constructor sets the array
 * to empty and the count and version to zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AssociationLNOut extends DlmsOut {

    public AssociationLNOut() {
        ObjectCount = 0;
        AssociationObjects = new ObjElementLN[0];
        CurrentAssociationVersion = 0;
    }

     public int ObjectCount;
     public ObjElementLN[] AssociationObjects;
     public byte CurrentAssociationVersion;

}
