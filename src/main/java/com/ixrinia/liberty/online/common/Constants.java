package com.ixrinia.liberty.online.common;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide constants.
 */
public class Constants {

    /**
     * Platform-dependent, read when this class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Date part of the daily log file name ("log-" + date + ".txt"), so each day gets one file.
     * Not thread-safe; the log trees use it under their lock.
     */
    public static final SimpleDateFormat LOG_FILE_NAME_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * Standard Bluetooth Serial Port Profile UUID used to open the RFCOMM socket.
     */
    public static final UUID CONNECTION_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Fewest days of installation history the installer may ask to clear.
     */
    public static final int CLEAR_HISTORY_OFFSET = 1;
}
