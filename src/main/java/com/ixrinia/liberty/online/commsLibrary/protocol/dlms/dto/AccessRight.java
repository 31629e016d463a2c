/*
 * Holds attribute and method access entries, each array paired with its own count field, all
 * starting empty or zero.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AccessRight {
     public AttrAccess[] Attributes = new AttrAccess[0];
     public int AttributeCount = 0;

     public MethodAccess[] Methods = new MethodAccess[0];
     public int MethodCount = 0;
}
