/*
 * Maps each switch-off reason bit position to a constant that carries a readable description. A
 * static table built from values() lets valueOf(int) turn a position into its constant, and it
 * returns null for any position that has no entry. toString returns the description for display.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public enum SupplyOffReason {

    /**
     * Each value is a bit position in the switch-off reason field, not a mask.
     */
    Manual (0, "Public token"),
    Accounting (1, "No balance"),
    Overload (2, "Over load"),
    Over_Current (3, "Over current"),
    Over_Load_Attempt_Exhausted (4, "Over load attempt exhausted"),
    Event_Tamper (5, "Due to tamper"),
    Configuration (6, "Due to configuration"),
    Restricted_Current_Period_Exhausted  (7,"Restricted current period exhausted"),
    Auxiliary_OverLoad (8,"DG over load"),
    Phase_Unhealthy (9,"Phase unhealthy"),
    End_of_Temporary_Connection (10, "End of temporary connection"),
    End_of_Permanent_Connection (11, "End of permanent connection"),
    Yet_to_Start_Temporary_Connection (12, "Yet to start temporary connection"),
    Waiting_for_User_Acknowledgement (13,"Waiting for user acknowledgement"),
    Waiting_for_Remote_Acknowledgement (14,"Waiting for remote acknowledgement"),
    Voltage_High (15, "High voltage"),
    Voltage_Low (16, "Low voltage"),
    Gas_Account (17, "Off gas account"),
    Battery_Fail (18, "Battery fail"),
    Cover_Open (19, "Cover open"),
    Reduced_Supply_Load (20, "Reduced supply load"),
    Remote_Command (21, "Remote command"),
    Switch_Testing_as_per_Standard (22, "Switch testing as per standard"),
    End_of_Meter_Test_Mode (23, "End of meter test mode"),
    Switch_Weld_Recovery (24, "Switch weld recovery"),
    Reserved (25, "Reserved");

    /**
     * Filled by the static block once all constants exist. Its keys are positions 0 to 25, so a
     * lookup outside that range yields null.
     */
    private static final Map<Integer, SupplyOffReason > map = new LinkedHashMap<>();
    static{
        for (SupplyOffReason supplyOffReason : SupplyOffReason.values()) {
            map.put(supplyOffReason.value, supplyOffReason);
        }
    }

    private int value;
    private String description;

    @NonNull
    @Override
    public String toString() {
        return description;
    }

    public int getValue() {
        return value;
    }

    SupplyOffReason(int value, String description){
        this.value = value;
        this.description = description;
    }


    /**
     * Overloads the built-in valueOf(String); an int argument selects this table lookup. Example:
     * valueOf(7) returns Restricted_Current_Period_Exhausted.
     */
    public static SupplyOffReason valueOf(int i) {
        return map.get(i);
    }
}
