/*
 * Holds a version, a timestamp and an array of UtrnInfo transaction records.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public class MeterDataUtrnHistory {
    public UtrnInfo[] utrn_information;
    public Short version;
    public String timestamp;
}
