/*
 * Describes WAN module status conditions, each tied to a numeric value from 0 to 9 and a message
 * that toString returns. valueOf(long) looks up the value in a Long-keyed table built when the
 * class loads.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public enum WanModuleStatusBitMask {

    Gateway_unable_to_communicate_with_WAN_engine (0, "Gateway is unable to communicate with WAN engine"),
    Gateway_unable_to_fetch_SIM_info (1, "Gateway is unable to fetch the SIM Information"),
    Gateway_unable_to_get_IP_from_network  (2,"Gateway is unable to get the IP from the network"),
    Gateway_unable_to_register_on_network (3, "Gateway is unable to register on the network"),
    Gateway_unable_to_communicate_with_WSE_on_UDP (4,"Gateway is unable to communicate with WSE on UDP"),
    Wrong_APN_or_APN_not_configured (5, "wrong APN or APN is not configured"),
    Gateway_failed_to_resolve_DNS (6, "Gateway is failed to resolve DNS"),
    Check_Gateway_by_WSE_failed (7, "Check Gateway by WSE is failed"),
    Check_Meter_by_WSE_failed (8, "Check Meter by WSE is failed"),
    Reserved (9, "Reserved");

    /**
     * The long argument of valueOf is boxed to Long for the lookup, so it matches these keys.
     * Values outside 0 to 9 give null.
     */
    private static final Map<Long, WanModuleStatusBitMask> map = new LinkedHashMap<>();
    static{
        for (WanModuleStatusBitMask status : WanModuleStatusBitMask.values()) {
            map.put(status.value, status);
        }
    }

    private long value;
    private String description;

    @NonNull
    @Override
    public String toString() {
        return description;
    }

    public long getValue() {
        return value;
    }

    WanModuleStatusBitMask(long value, String description){
        this.value = value;
        this.description = description;
    }


    /**
     * Overloads the built-in valueOf(String); a long argument selects this table lookup. Example:
     * valueOf(3) returns Gateway_unable_to_register_on_network.
     */
    public static WanModuleStatusBitMask valueOf(long i) {
        return map.get(i);
    }
}
