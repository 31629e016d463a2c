/*
 * Adds the last incomplete vend to the status inherited from XStatusLocal.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

/**
 * CheckAppIncompleteVend response
 */
public class CheckAppIncompleteVendResponse extends XStatusLocal {
    @Expose
    private VendingHistoryLog LastIncompleteVendInfo;

    // Getter Methods
    public VendingHistoryLog getLastIncompleteVendInfo() {
        // Null when the reply omits this entry.
        return LastIncompleteVendInfo;
    }

}
