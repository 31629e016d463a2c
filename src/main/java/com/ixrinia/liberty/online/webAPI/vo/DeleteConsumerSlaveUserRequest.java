/*
 * Request body that carries one ConsumerSlave in ConsumerSlavesInfo, on top of MobileAppRequest's
 * fields.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;

public class DeleteConsumerSlaveUserRequest extends MobileAppRequest {
    @Expose
    public ConsumerSlave ConsumerSlavesInfo;
}
