/*
 * Holds two non-static string fields naming a log store and a utility-logo store.
 */
package com.gartenix.liberty.online.Shared;

public class FileNames {

    // Logs
    public String STORE_LOG = "Store Log";

    // Utility Logo
    public String STORE_UTILITY_LOGO = "utility logo";
}
