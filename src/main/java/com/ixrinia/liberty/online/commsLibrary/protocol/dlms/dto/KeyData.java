/*
 * Pairs a key id enum value with the wrapped key bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

 public class KeyData {

     public DataEnums.SecuritySetUpKeyID key_id;
     public byte[] key_wrapped;
}
