/*
 * Holds the HAN diagnostic counters of a meter and formats each for display. Integer counters and
 * the version become decimal strings, and the stack version is decoded from hex to ASCII, with
 * "--" whenever a value is missing.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.HexUtils;

public class MeterDataHanDiagnosticInformation {
    private Integer fault_overcurrent_count;
    private Integer connection_rssi;
    private Integer fault_fcs_error_count;
    private String han_stack_version;
    private Integer fault_module_count;
    private Integer fault_rf_recovery_count;
    private Integer resetcount_hw;
    private Integer resetcount_sw;

    private Short version;
    public String timestamp;


    public String getConnection_rssi() {
        // Integer.toString keeps the sign, so a negative RSSI such as -70 shows as "-70".
        return connection_rssi != null ? Integer.toString(connection_rssi): "--";
    }

    public String getFault_fcs_error_count() {
        return fault_fcs_error_count != null ? Integer.toString(fault_fcs_error_count): "--";
    }

    public String getFault_module_count() {
        return fault_module_count != null ? Integer.toString(fault_module_count): "--";
    }

    public String getFault_overcurrent_count() {
        return fault_overcurrent_count != null ? Integer.toString(fault_overcurrent_count): "--";
    }

    public String getFault_rf_recovery_count() {
        return fault_rf_recovery_count != null ? Integer.toString(fault_rf_recovery_count): "--";
    }

    public String getHan_stack_version() {
        // Decodes only when Shared.isNullOrEmpty reports false; otherwise returns "--".
        return !Shared.isNullOrEmpty(han_stack_version) ? HexUtils.hexStringToAscii(han_stack_version) : "--";
    }

    public String getResetcount_hw() {
        return resetcount_hw != null ? Integer.toString(resetcount_hw): "--";
    }

    public String getResetcount_sw() {
        return resetcount_sw != null ? Integer.toString(resetcount_sw): "--";
    }

    public String getVersion() {
        return version != null ? Short.toString(version): "--";
    }
}
