/*
 * Holds a TCP/UDP setup: port, IP reference, MSS, simultaneous connection count and inactivity
 * timeout.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class TCPUDPSetUpOut extends DlmsOut {
    public OBISCode ObisCode;
    public short TCP_UDP_port;
    public String IP_reference;
    public short MSS;
    public byte nb_of_sim_conn;
    public short inactivity_time_out;
}
