/*
 * Holds one supply-switch reading: the switch state, a switch-off reason bit field, a version and
 * a timestamp. getSwitch_status renders the state as its display text. getSwitchOffReason expands
 * the byte array into a list of SupplyOffReason values, one for each set bit, and relies on
 * SupplyOffReason.valueOf to turn a bit position into a reason.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import java.util.ArrayList;
import java.util.List;

public class MeterDataSupplySwitchInformation {

    private SwitchStatus switch_status;
    /**
     * Bit field of switch-off reasons: the last byte holds positions 0 to 7, the byte before it
     * positions 8 to 15, and so on.
     */
    private byte[] switch_off_reason;
    private Short version;
    public String timestamp;

    public String getSwitch_status() {
        // Returns the state's display text through its toString, or "--" when no state has been
        // set.
        return switch_status !=null ? switch_status.toString() : "--";
    }

    public List<SupplyOffReason> getSwitchOffReason() {

        // A null array gives null, while an array with no set bits gives an empty list, so callers
        // must handle both.
        if (switch_off_reason !=null) {

            List<SupplyOffReason> supplyOffReasons = new ArrayList<>();

            List<Integer> bitPositions = new ArrayList<>();
            int currentBitPosition = 0;

            // Walks the bytes from last to first and each byte's bits from least to most
            // significant, so positions count up across the whole array. Example: bytes {0x01,
            // 0x04} give position 2 (bit 2 of the last byte), then position 8 (bit 0 of the first
            // byte).
            for (int i = switch_off_reason.length - 1; i >= 0; i--) {
                for (int bitLoop = 0; bitLoop < 8; bitLoop++ ) {
                    int bitPos = 1 << bitLoop;
                    if ((switch_off_reason[i] & bitPos) != 0) {
                        bitPositions.add(currentBitPosition);
                    }
                    currentBitPosition++;
                }
            }

            if (bitPositions.size() > 0) {
                for(Integer bit : bitPositions){
                    SupplyOffReason supplyOffReason;
                    // Positions above 25 have no reason of their own and become Reserved. Reserved
                    // has no case in the switch below, so it is never added to the result.
                    if (bit > 25) supplyOffReason = SupplyOffReason.Reserved;
                    else supplyOffReason = SupplyOffReason.valueOf(bit);
                    switch (supplyOffReason) {

                        case Manual:
                        case Overload:
                        case Accounting:
                        case Over_Current:
                        case Over_Load_Attempt_Exhausted:
                        case Event_Tamper:
                        case Configuration:
                        case Restricted_Current_Period_Exhausted:
                        case Auxiliary_OverLoad:
                        case Phase_Unhealthy:
                        case End_of_Temporary_Connection:
                        case End_of_Permanent_Connection:
                        case Yet_to_Start_Temporary_Connection:
                        case Waiting_for_User_Acknowledgement:
                        case Waiting_for_Remote_Acknowledgement:
                        case Voltage_High:
                        case Voltage_Low:
                        case Gas_Account:
                        case Battery_Fail:
                        case Cover_Open:
                        case Reduced_Supply_Load:
                        case Remote_Command:
                        case Switch_Testing_as_per_Standard:
                        case End_of_Meter_Test_Mode:
                        case Switch_Weld_Recovery:
                            supplyOffReasons.add(supplyOffReason);
                    }
                }

            }
            return supplyOffReasons;
        }else return null;
    }
}
