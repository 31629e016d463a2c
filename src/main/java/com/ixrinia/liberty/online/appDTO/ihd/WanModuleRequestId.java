/*
 * Names the WAN module request identifiers, codes 0x0E through 0x13. valueOf(Byte) maps a byte
 * back to its constant and gives null for any other code.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import java.util.LinkedHashMap;
import java.util.Map;

public enum WanModuleRequestId {
    StartCommissioning((byte) 0x0E),
    IsModuleReadyForCommissioning((byte) 0x0F),
    GetNetworkParameters((byte) 0x10),
    SwitchWanAntenna((byte) 0x11),
    EndCommissioning((byte)0x12),
    GetCommissioningStatus((byte) 0x13);

    /**
     * Built once when the class loads, from values(). Each code is distinct, so no entry
     * overwrites another.
     */
    private static final Map<Byte, WanModuleRequestId> map = new LinkedHashMap<>();
    static{
        for (WanModuleRequestId requestId : WanModuleRequestId.values()) {
            map.put(requestId.value, requestId);
        }
    }

    private Byte value;

    public Byte getValue() {
        return value;
    }

    WanModuleRequestId(Byte value){
        this.value = value;
    }

    public static WanModuleRequestId valueOf(Byte i) {
        return map.get(i);
    }
}
