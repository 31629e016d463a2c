/*
 * Holds HAN radio diagnostics read from the meter: link RSSI, stack version, hardware and software
 * reset counts, and four fault counters.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataHANDiagnosticInformationOut extends DlmsOut {
    public Short version = null;
    public Integer connection_rssi = null;
    public String han_stack_version;
    public Integer resetcount_hw = null;
    public Integer resetcount_sw = null;
    public Integer fault_overcurrent_count = null;
    public Integer fault_rf_recovery_count = null;
    public Integer fault_module_count = null;
    public Integer fault_fcs_error_count = null;
}
