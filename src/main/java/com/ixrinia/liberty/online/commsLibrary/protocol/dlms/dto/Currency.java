/*
 * Currency description that holds a scale, a unit enum value and a display name.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

public class Currency {
     public short currency_scale;
     public DataEnums.Currency_Unit currency_unit;
     public String currency_name;
}
