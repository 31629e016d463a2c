/*
 * Adds the new slave's record to the status fields inherited from XStatusLocal; it is null when
 * the reply lacks it.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

/**
 * Add slave consumer response
 */

public class AddSlaveConsumerResponse extends XStatusLocal {

    @Expose
    public ConsumerSlave ConsumerSlaveInfo;

}
