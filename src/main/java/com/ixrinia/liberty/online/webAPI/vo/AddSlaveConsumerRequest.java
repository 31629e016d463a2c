/*
 * Request body that adds one slave phone number to MobileAppRequest's fields.
 */
package com.ixrinia.liberty.online.webAPI.vo;

import com.google.gson.annotations.Expose;

public class AddSlaveConsumerRequest extends  MobileAppRequest{
    @Expose
    public String SlavePhoneNo;
}
