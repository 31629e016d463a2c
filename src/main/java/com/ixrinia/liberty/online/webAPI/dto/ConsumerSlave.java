/*
 * Describes one slave registration; the two ids are primitive longs, so missing ids read as 0, not
 * null.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * Consumer slave
 */
public class ConsumerSlave {

    @Expose
    public long SlaveAppRegId;
    @Expose
    public String SlavePhoneNo;
    @Expose
    public long AppRequestId;
    @Expose
    public ApiEnums.ConsumerSlaveStatus Status;

}
