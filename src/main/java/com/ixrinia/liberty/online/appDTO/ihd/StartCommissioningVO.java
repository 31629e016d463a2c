/*
 * Pairs a chosen WAN antenna type with a site identifier for starting commissioning.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class StartCommissioningVO {
    public DataEnums.WANAntennaType wanAntennaType;
    public String siteId;


}
