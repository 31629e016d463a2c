package com.ixrinia.liberty.online.appDTO;

import java.util.Date;

/**
 * Holds a consumer's last recharge: sent time, plus amount, balance and currency as strings.
 */
public class ConsumerLastRechargeDTO {

    public Date SentOn;
    public String Amount;
    public String UpdatedAccountBalance;
    public String Currency;
}
