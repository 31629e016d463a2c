/*
 * IPv4 setup result whose addresses are kept as text, raw bytes or ints depending on the field.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class IPV4SetUpOut extends DlmsOut {

     public String DL_reference;
     public String IP_address;
     public byte[] multicast_IP_address ;
     public boolean use_DHCP_flag;
     public byte[] IP_options;
     /**
      * The mask, gateway and DNS addresses are each one plain int.
      */
     public int subnet_mask ;
     public int gateway_IP_address;
     public int primary_DNS_address;
     public int secondary_DNS_address ;
}
