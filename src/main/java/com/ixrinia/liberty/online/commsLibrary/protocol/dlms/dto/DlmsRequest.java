/*
 * Request that collects OBIS code strings in a list and keeps the last one set as the scaler code,
 * which is null until the first set.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import java.util.ArrayList;

public class DlmsRequest extends DlmsRequestBase {

    private String PScalerObisCode;
    public ArrayList<String> RequestObisCodeList;


    public DlmsRequest(int requestId) {
        super(requestId);
        RequestObisCodeList = new ArrayList<>();
        setPScalerObisCode(null);
    }

    private String getPScalerObisCode() {
        return PScalerObisCode;
    }

    private void setPScalerObisCode(String value) {
        PScalerObisCode = value;
    }

    public final String getScalarObisCode() {
        return getPScalerObisCode();
    }
    /**
     * Each call appends to the list, so setting the same code twice leaves a duplicate entry,
     * while the getter returns only the last value.
     */
    public final void setScalarObisCode(String value) {
        RequestObisCodeList.add(value);
        setPScalerObisCode(value);
    }


}
