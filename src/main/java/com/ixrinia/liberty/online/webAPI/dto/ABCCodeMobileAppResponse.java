package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

/**
 * Mobile App ABC Code Activation response
 */

public class ABCCodeMobileAppResponse extends XStatusLocal {

    /**
     * Null when the response carries no activation log.
     */
    @Expose
    public ABCCodeLog ABCCodeLog;

}
