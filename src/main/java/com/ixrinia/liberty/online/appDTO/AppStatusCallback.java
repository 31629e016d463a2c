/*
 * Pairs a minimum and maximum app version with a Runnable callback and a checkResponse flag.
 */
package com.ixrinia.liberty.online.appDTO;

public class AppStatusCallback {
    public String minAppVersion;
    public String maxAppVersion;
    public Runnable callback;
    public boolean checkResponse;
}
