/*
 * Groups a payment mode enum value and an account status enum value, and both start as null.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class AccountModeAndStatus {
     public DataEnums1.PaymentMode pay_mode;
     public DataEnums1.AccountStatus account_status;
}
