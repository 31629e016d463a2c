/*
 * Holds one profile buffer row as typed values; ParamCount is set independently of the array
 * length.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class ProfileBufEntry {
    public int ParamCount = 0;
    public VarValue[] BufEntryParamValues = new VarValue[0];

}
