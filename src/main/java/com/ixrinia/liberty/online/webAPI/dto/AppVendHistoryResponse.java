/*
 * Pairs an array of vend logs with a primitive count that reads 0 when absent.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

/**
 * Vend history response
 */

public class AppVendHistoryResponse {

    @Expose
    public long TotalRecords;
    @Expose
    public VendingHistoryLog[] VendHistoryLogs;

}
