/*
 * Gives the result of sending one token: a status code, the decoded transfer flags, an error
 * message, and the new balance as text.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;

import java.util.List;

public class SendTokenStatus {
    public DataEnums.TokenTransactionStatusCode TokenTransactionStatusCode;
    public List<TokenTransferBitMask> StatusDescriptionList;
    public String ErrorMessage;
    public String  NewAccountBalance;
}
