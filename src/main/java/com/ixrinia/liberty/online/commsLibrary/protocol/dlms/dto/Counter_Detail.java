/*
 * One counter reading that pairs a counter type enum value with its int value.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class Counter_Detail {
     public DataEnums1.CounterType Counter_Type;
     public int Counter_Value;

}
