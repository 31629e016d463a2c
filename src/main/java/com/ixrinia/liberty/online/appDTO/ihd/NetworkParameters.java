/*
 * Holds the network details reported for the WAN module. Gson's SerializedName binds each field to
 * a JSON key of the same name. Boxed types let a key that is absent from the JSON leave its field
 * null instead of zero.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.google.gson.annotations.SerializedName;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class NetworkParameters {
    @SerializedName("Operator_Code")
    public byte[] Operator_Code;
    @SerializedName("BTS_Location_ID")
    public Short BTS_Location_ID;
    @SerializedName("BTS_Cell_ID")
    public Integer BTS_Cell_ID;
    @SerializedName("IP_Type")
    public DataEnums.WANIPType IP_Type;
    @SerializedName("Network_Type")
    public DataEnums.WANNetworkType Network_Type;
    @SerializedName("Module_Status_Bitmask")
    public Long Module_Status_Bitmask;
    @SerializedName("Network_Quality_Index")
    public Byte Network_Quality_Index;
    @SerializedName("Wan_Antenna_Type")
    public DataEnums.WANAntennaType Wan_Antenna_Type;
    @SerializedName("Information_Update_Counter")
    public Short Information_Update_Counter;

    /**
     * Only three fields have getters, so the other fields are read directly as public fields.
     */
    public Long getModule_Status_Bitmask() {
        return Module_Status_Bitmask;
    }

    public Byte getNetwork_Quality_Index() {
        return Network_Quality_Index;
    }

    public DataEnums.WANAntennaType getWan_Antenna_Type() {
        return Wan_Antenna_Type;
    }

}
