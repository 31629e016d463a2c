package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import java.util.Date;

/**
 * A FAV session reply of a SMAP meter: status, then the device, current and historical sections.
 */
public class FavSessionResponse {
    public CommonEnum.FavSessionStatus status;
    public Date LastUpdatedOn;
    /**
     * Sections are created up front so a parser can fill them without null checks;
     * historicalSnapshots stays null until set.
     */
    public DeviceInformation deviceInformation = new DeviceInformation();
    public CurrentSnapshot currentSnapshot = new CurrentSnapshot();
    public HistoricalSnapshot[] historicalSnapshots;
}
