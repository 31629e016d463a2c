/*
 * HDLC link settings: the baud rate, the transmit and receive window sizes and maximum field
 * lengths, the inter-octet and inactivity time-outs, and the device address.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class HDLCSetUpOut extends DlmsOut {

     public DataEnums1.CommsBaud comm_speed;
     public byte window_size_transmit;
     public byte window_size_receive;
     public short max_info_field_length_transmit;
     public short max_info_field_length_receive;
     public short inter_octet_time_out;
     public short inactivity_time_out;
     public short device_address;
}
