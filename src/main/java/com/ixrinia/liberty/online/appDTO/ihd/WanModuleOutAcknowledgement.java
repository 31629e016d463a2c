/*
 * Lists the WAN module's acknowledgement codes 0x00 to 0x0F as constants. Gson maps each constant
 * to the decimal string of its code. valueOf(Byte) resolves a code held as a byte through a table
 * built when the class loads.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

public enum  WanModuleOutAcknowledgement {
    @SerializedName("0") Successful((byte) 0x00),
    @SerializedName("1") InvalidRequestIdentifier((byte) 0x01),
    @SerializedName("2") InvalidFormat((byte)0x02),
    @SerializedName("3") InformationOutofRange((byte) 0x03),
    @SerializedName("4") MeterBusy((byte) 0x04),
    @SerializedName("5") UnknownError((byte)0x05),
    @SerializedName("6") InvalidParameterValue((byte)0x06),
    @SerializedName("7") NoAlarmsAvailable((byte)0x07),
    @SerializedName("8") IssuerIdentifierTooOld((byte)0x08),
    @SerializedName("9") MACFailed((byte)0x09),
    /**
     * Gson names are decimal, so code 0x0A is written and read as "10", not "0A".
     */
    @SerializedName("10") InvalidDatainTask((byte)0x0A),
    @SerializedName("11") MissingInformation((byte)0x0B),
    @SerializedName("12") OperationNotAllowed((byte)0x0C),
    @SerializedName("13") NoResource((byte)0x0D),
    @SerializedName("14") DeviceAlreadyCommissioned((byte)0x0E),
    @SerializedName("15") MeterWaitingResetUTRN((byte)0x0F);

    /**
     * Keyed by boxed Byte, and map lookups compare keys by equals. valueOf therefore matches any
     * Byte with the same value, and returns null for an unlisted code or a null argument.
     */
    private static final Map<Byte, WanModuleOutAcknowledgement> map = new LinkedHashMap<>();
    static{
        for (WanModuleOutAcknowledgement requestId : WanModuleOutAcknowledgement.values()) {
            map.put(requestId.value, requestId);
        }
    }

    private Byte value;

    public Byte getValue() {
        return value;
    }

    WanModuleOutAcknowledgement(Byte value){
        this.value = value;
    }

    public static WanModuleOutAcknowledgement valueOf(Byte i) {
        return map.get(i);
    }
}
