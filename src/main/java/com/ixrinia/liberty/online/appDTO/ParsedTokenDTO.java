/*
 * Holds one parsed token with its transaction, raw text, amount, type codes, index within a set,
 * meter and issue date.
 */
package com.ixrinia.liberty.online.appDTO;

import java.util.Date;

public class ParsedTokenDTO {
    public long TransactionId;
    public String RawToken;
    public String Amount;
    public String Currency;
    public int TokenType;
    public int SupplyType;
    public int TokenIndex;
    public int TotalCount;
    public String MeterNo;
    public String ConnectionNumber;
    public Date IssueDate;
}
