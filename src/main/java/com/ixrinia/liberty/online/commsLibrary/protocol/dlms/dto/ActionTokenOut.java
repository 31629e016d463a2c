/*
 * Result of a token action, made of a transaction status code and the raw returned bytes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class ActionTokenOut extends DlmsOut{
     public DataEnums.TokenTransactionStatusCode StCode;

     public byte[] DataValue;
}
