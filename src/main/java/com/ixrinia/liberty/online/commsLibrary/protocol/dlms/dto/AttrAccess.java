/*
 * Describes access to one attribute: its id, a mode code and mode text, an optional selector list
 * and selector details.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AttrAccess {

     public byte AttributeId = 0;

     public byte AttributeAccessMode = 0;

     public String AttributeAccessModeValue = "";

     public int[] AccessSelectors = null;

     public AccessSelectorsDetails AccessSelectorsDetails;
}
