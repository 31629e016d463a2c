/*
 * Failure reasons passed to onConnectionError when connection setup fails.
 */
package com.ixrinia.liberty.online.commsLibrary.connection;

public enum  ConnectionErrorReason {
    ReadWriteCharacteristicNotFound,
    FourPassAuthFailure,
    ServiceNotFound
}
