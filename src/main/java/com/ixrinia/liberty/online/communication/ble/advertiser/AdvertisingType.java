/*
 * Chooses the payload form: an adapter name built from a CRC, or manufacturer data.
 */
package com.ixrinia.liberty.online.communication.ble.advertiser;

public enum AdvertisingType {
    IHD,
    BTCUBE
}
