package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

/**
 * The two diagnostic bytes of a snapshot. Byte 0: account status (bits 7-6), battery status
 * (bits 5-4), clock fault (bit 3), valve leak (bit 2), valve status (bits 1-0). Byte 1: front
 * cover open (bit 0), magnet tamper (bit 1), tilt (bit 2), overload (bit 3).
 */
public class DiagnosticFlags {
    public byte[] diagnosticFlags;

    private int Status() {
        // A null or short array reads as 0, so the getters return the all-zero values instead of
        // throwing.
        return diagnosticFlags == null || diagnosticFlags.length < 1 ? 0 : diagnosticFlags[0] & 0xFF;
    }

    private int Events() {
        return diagnosticFlags == null || diagnosticFlags.length < 2 ? 0 : diagnosticFlags[1] & 0xFF;
    }

    public CommonEnum.AccountStatus GetAccountStatus() {
        // Bits stay in place: valueOf gets 0x00, 0x40, 0x80 or 0xC0 here, and battery status 0x00
        // to 0x30, not 0-3.
        return CommonEnum.AccountStatus.valueOf(Status() & 0xC0);
    }

    public CommonEnum.BatteryStatus GetBatteryStatus() {
        return CommonEnum.BatteryStatus.valueOf(Status() & 0x30);
    }

    /**
     * Leak when the leak bit is set, else the valve position.
     */
    public CommonEnum.ValveStatus GetValveStatus() {
        return IsValveLeak() ? CommonEnum.ValveStatus.Leak : GetValveStatusWithoutLeak();
    }

    public CommonEnum.ValveStatus GetValveStatusWithoutLeak() {
        return CommonEnum.ValveStatus.valueOf(Status() & 0x03);
    }

    /**
     * 0 when the meter clock is healthy, 1 when it reports a fault.
     */
    public int GetClockStatus() {
        return (Status() >> 3) & 0x01;
    }

    public boolean IsValveLeak() {
        return (Status() & 0x04) != 0;
    }

    public boolean IsFrontCoverOpen() {
        return (Events() & 0x01) != 0;
    }

    public boolean IsMagnetTamper() {
        return (Events() & 0x02) != 0;
    }

    public boolean IsMeterTilt() {
        return (Events() & 0x04) != 0;
    }

    public boolean IsOverloaded() {
        return (Events() & 0x08) != 0;
    }
}
