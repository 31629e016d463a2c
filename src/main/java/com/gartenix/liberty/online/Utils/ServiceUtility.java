package com.gartenix.liberty.online.Utils;

/**
 * Helper of the CCAvenue hand-off: a null value becomes an empty string.
 */
public class ServiceUtility {

    /**
     * Any non-null value is returned unchanged, not turned into a string.
     */
    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }
}
