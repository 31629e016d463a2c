/*
 * Gson-mapped result record: each @SerializedName fixes its JSON key, so renaming a Java field
 * leaves the wire format unchanged.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.google.gson.annotations.SerializedName;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.WANGatewayCommissioningStatus;

public class WANModuleMethodOut {

    /**
     * Boxed Short, so a key missing from the JSON leaves null rather than 0.
     */
    @SerializedName("version")
    public Short version;

    @SerializedName("requestIdentifier")
    public Short requestIdentifier;

    @SerializedName("acknowledgement")
    public Short acknowledgement;

    /**
     * Created eagerly, so the field holds a default object whenever the JSON omits this key.
     */
    @SerializedName("startCommissioning")
    public com.ixrinia.liberty.online.appDTO.ihd.StartCommissioning startCommissioning = new com.ixrinia.liberty.online.appDTO.ihd.StartCommissioning();

    @SerializedName("networkParameters")
    public com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters networkParameters = new com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters();


    @SerializedName("wANGatewayCommissioningStatus")
    public WANGatewayCommissioningStatus wANGatewayCommissioningStatus;


}
