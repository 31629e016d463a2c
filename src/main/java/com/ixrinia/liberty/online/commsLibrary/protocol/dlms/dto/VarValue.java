/*
 * Holds a typed DLMS value as raw bytes with its data type and a length field, and gives the bytes
 * as hex.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.Interpretation;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public final class VarValue {
    public byte[] pValue;
    public DataEnums.DataType Type;
    public int Length;


    private String hexValue;

    /**
     * Builds the hex text from pValue on each call and does not read the hexValue field. Null or
     * empty bytes give "".
     */
    public String getHexValue() {
        if (pValue == null || pValue.length == 0) {
            return "";
        } else {
            return Interpretation.ByteArrayToHexString(pValue, pValue.length);
        }
    }

    public byte[] getValue() {
        return pValue;
    }

    /**
     * Only stores the field; getHexValue does not return it.
     */
    public void setHexValue(String value) {
        hexValue = value;
    }

    public void setValue(byte[] value) {
        pValue = value;
    }

    /**
     * Shallow copy: the byte array reference is shared, so changing its contents through one
     * instance shows in the other. It also stores the current hex text in both this instance and
     * the copy.
     */
    @Override
    public VarValue clone() {
        VarValue item = new VarValue();
        item.pValue = this.pValue;
        item.Type = this.Type;
        item.Length = this.Length;
        item.hexValue = this.getHexValue();
        this.setHexValue(this.getHexValue());

        return item;
    }

}
