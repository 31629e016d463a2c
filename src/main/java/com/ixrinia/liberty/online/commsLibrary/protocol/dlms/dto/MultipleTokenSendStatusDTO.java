/*
 * Reports progress while a batch of tokens is sent: the latest send status, the pending sequence,
 * the total count, and whether every token has been tried.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MultipleTokenSendStatusDTO {
    public SendTokenStatus SendTokenStatus;
    public int CurrentPendingTokenSequence;
    public int TotalTokenCount;
    public boolean AreAllTokensAttempted;
    public IHDMasterMeterData IHDData;
}
