/*
 * Result holding a boxed balance that stays null until it is read.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

public class MeterDataAccountBalanceOut extends DlmsOut {
    public Long     account_balance=null;

}
