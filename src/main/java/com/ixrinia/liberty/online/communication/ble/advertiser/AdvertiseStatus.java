/*
 * Results that startAdvertise returns, plus the Success and Error values that the advertise
 * callback sets.
 */
package com.ixrinia.liberty.online.communication.ble.advertiser;

public enum AdvertiseStatus {
    Initiated,
    Success,
    Error,
    NotSupported,
    MeterNumberNotProvided,
    Unknown
}
