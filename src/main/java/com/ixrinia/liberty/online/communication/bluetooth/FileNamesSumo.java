package com.ixrinia.liberty.online.communication.bluetooth;

/**
 * This class will contain all log file names.
 */

public class FileNamesSumo {
    /**
     * Log file name used as plain text, spaces included.
     */
    public static final String STORE_LOG = "Store Log";
}
