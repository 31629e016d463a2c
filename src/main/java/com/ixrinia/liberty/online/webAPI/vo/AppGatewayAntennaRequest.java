/*
 * Request that pairs an installation job ID with its GatewayAntennaInfo; neither field is marked
 * @Expose.
 */
package com.ixrinia.liberty.online.webAPI.vo;

public class AppGatewayAntennaRequest extends MobileAppRequest{
    public long InstallationJobID;
    public GatewayAntennaInfo AntennaInfo;
}
