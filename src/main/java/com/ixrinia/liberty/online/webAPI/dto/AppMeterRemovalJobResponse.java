/*
 * Carries one removal job beside the inherited XStatusLocal status; RemovalJob is null if the
 * reply omits it.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

/**
 * Meter removal response
 */

public class AppMeterRemovalJobResponse extends XStatusLocal {

    @Expose
    public MeterRemovalJob RemovalJob;

}
