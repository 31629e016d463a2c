/*
 * Declares what a DLMS communication session asks its host for: the protocol level, the meter
 * type, the OBIS codes to read, the passwords and the WAN commissioning parameters, plus a token
 * transaction id and ways to record each sub-token's outcome.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.appDTO.ihd.MeterType;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;

import java.util.ArrayList;
import java.util.HashMap;

public interface IDLMSConfigProvider {
    boolean IsDisconnectBlePostOperation();

    DLMSLevel GetDLMSLevel();

    MeterType GetMeterType();

    boolean DefaultReadABC();

    ArrayList<String> GetOBISCodeListForReading();

    long GetTokenTransactionId();

    void SetSubTokenTransactionStatus(String subTokenID, SendTokenStatus status);

    /**
     * This overload keys the status by an int client id and the shared transaction status enum,
     * not by a string sub-token id.
     */
    void SetSubTokenTransactionStatus(int clientID, Enums.TokenTransactionStatus status);

    boolean IsSubTokenTokenAccepted(String subTokenID, long clientID);

    HashMap<String, String> GetPasswords();

    WanCommissioningConfigParameters GetWanCommissioningParameters();
}
