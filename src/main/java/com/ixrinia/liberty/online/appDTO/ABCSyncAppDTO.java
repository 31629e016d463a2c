/*
 * Groups a consumer meter reading row, an installer meter reading row and an ABC code API response
 * in one object with public fields.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

public class ABCSyncAppDTO {

    public MeterReadingTable meterReadingTable;
    public InstallerMeterReadingTable installerMeterReadingTable;
    public ABCCodeMobileAppResponse apiResponse;
}
