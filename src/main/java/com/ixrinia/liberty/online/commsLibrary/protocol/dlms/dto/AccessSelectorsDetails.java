/*
 * Pairs two access selector enum values for one attribute entry, and both start as null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class AccessSelectorsDetails {
     public DataEnums.AttrAccessSelector AccessSelector1;
     public DataEnums.AttrAccessSelector AccessSelector2;

}
