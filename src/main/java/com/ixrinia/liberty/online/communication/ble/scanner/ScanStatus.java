/*
 * Scan outcomes set on BLEInitializer; these scanners assign only Error.
 */
package com.ixrinia.liberty.online.communication.ble.scanner;

public enum ScanStatus {

    Error,
    Unknown
}
