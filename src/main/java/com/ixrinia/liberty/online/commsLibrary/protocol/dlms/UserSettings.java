package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

import java.nio.charset.StandardCharsets;

/**
 * Client identity and security of one association. Until SetUserSettings is called: the public
 * client (0x10), LN referencing without ciphering, lowest-level authentication and no keys.
 * Keys are given as hex text, the password as ASCII text.
 */
public class UserSettings {
    private DataEnums.ClientId clientId = DataEnums.ClientId.First_Level;
    private DataEnums.AppContxt appContxt = DataEnums.AppContxt.LN_no_ciphering;
    private byte securityControl = 0x00;
    private DataEnums.AuthMechId authMechId = DataEnums.AuthMechId.Lowest_Level;
    private int invocationCounter = 0;
    private byte[] transKey = new byte[0];
    private byte[] authKey = new byte[0];
    private byte[] encryptionKey = new byte[0];
    private byte[] broadcastKey = new byte[0];
    private byte[] masterKey = new byte[0];
    /**
     * Keys and password start as empty arrays and are only replaced by decoded arrays, so the
     * getters never return null.
     */
    private byte[] password = new byte[0];
    /**
     * The 24-bit conformance block, written low byte first into the AARQ: this value gives the
     * bytes 00 7E 1F (priority management, attribute 0 get, block transfer with get/set/action,
     * multiple references, get, set, selective access, event notification, action).
     */
    private int conformanceBlock = 0x1F7E00;

    /**
     * Null keys or password keep the current value.
     */
    public void SetUserSettings(DataEnums.ClientId clientId, DataEnums.AppContxt appContxt, byte securityControl,
                                DataEnums.AuthMechId authMechId, int invocationCounter, String transKey, String authKey,
                                String encryptionKey, String broadcastKey, String masterKey, String password) {
        if (clientId != null)
            this.clientId = clientId;
        if (appContxt != null)
            this.appContxt = appContxt;
        // securityControl and invocationCounter are primitives and are always overwritten; only
        // null object arguments keep the old value.
        this.securityControl = securityControl;
        if (authMechId != null)
            this.authMechId = authMechId;
        this.invocationCounter = invocationCounter;
        if (transKey != null)
            this.transKey = Interpretation.HexStringToByteArray(transKey);
        if (authKey != null)
            this.authKey = Interpretation.HexStringToByteArray(authKey);
        if (encryptionKey != null)
            this.encryptionKey = Interpretation.HexStringToByteArray(encryptionKey);
        if (broadcastKey != null)
            this.broadcastKey = Interpretation.HexStringToByteArray(broadcastKey);
        if (masterKey != null)
            this.masterKey = Interpretation.HexStringToByteArray(masterKey);
        if (password != null)
            this.password = password.getBytes(StandardCharsets.US_ASCII);
    }

    public DataEnums.ClientId getClientId() {
        return clientId;
    }

    public DataEnums.AppContxt getAppContxt() {
        return appContxt;
    }

    public byte getSecurityControl() {
        return securityControl;
    }

    public DataEnums.AuthMechId getAuthMechId() {
        return authMechId;
    }

    /**
     * The getters return the stored arrays themselves, so a caller writing into one changes these
     * settings.
     */
    public byte[] getTransKey() {
        return transKey;
    }

    public byte[] getAuthKey() {
        return authKey;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public byte[] getPassword() {
        return password;
    }

    public int getConformanceBlock() {
        return conformanceBlock;
    }
}
