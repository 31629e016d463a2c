/*
 * Result that holds an account mode and status pair and a currency description.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class AccountOut extends DlmsOut {
     public AccountModeAndStatus accountmode_status;
     public Currency currency;
}
