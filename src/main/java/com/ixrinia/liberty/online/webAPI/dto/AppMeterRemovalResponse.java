/*
 * Pairs a list of removal logs with a separate boxed record count and the status inherited from
 * XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

/**
 * Meter removal log response
 */

public class AppMeterRemovalResponse extends XStatusLocal {
    @Expose
    public List<MeterRemovalJob> RemovalLogs;
    @Expose
    public Long TotalRecords;

}
