/*
 * IPv6 setup result that holds a link reference, address lists, the configuration mode, gateways,
 * neighbor discovery bytes, DNS addresses as text and a traffic class.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import java.util.ArrayList;

public class IPV6SetUpOut extends DlmsOut {

     public OBISCode DL_reference;
     public ArrayList<String> unicast_IPv6_addresses;
     public byte[] multicast_IPv6_addresses;
     public DataEnums1.ConfigurationMode address_config_mode;
     public byte[] gateway_IPv6_addresses;
     public byte[] neighbor_discovery_setup;
     public String primary_DNS_address;
     public String secondary_DNS_address;
     public byte traffic_class;
     /**
      * Its own ObisCode field, separate from the obisCode string in DlmsOut and from DL_reference.
      */
     public OBISCode ObisCode;
}
