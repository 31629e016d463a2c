/*
 * Holds WAN network details from the module: antenna, network and IP types, quality index, status
 * bitmask, operator code, cell and location ids, and an update counter.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class NetworkParameters {
    public DataEnums.WANAntennaType Wan_Antenna_Type;
    /**
     * Signed byte, so values above 127 read as negative.
     */
    public byte Network_Quality_Index;
    public DataEnums.WANNetworkType Network_Type;
    public int Module_Status_Bitmask;
    /**
     * The operator code is kept as raw bytes.
     */
    public byte[] Operator_Code;
    public int BTS_Cell_ID;
    public short BTS_Location_ID;
    public DataEnums.WANIPType IP_Type;
    public short Information_Update_Counter;
}
