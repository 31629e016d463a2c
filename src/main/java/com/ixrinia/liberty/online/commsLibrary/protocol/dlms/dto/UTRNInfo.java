/*
 * Holds one UTRN history entry: the UTRN text, the amount, and the transaction time.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import org.joda.time.DateTime;

public class UTRNInfo {
    public String utrn;
    public Long amount = null;

    public DateTime time_of_transaction = null;
}
