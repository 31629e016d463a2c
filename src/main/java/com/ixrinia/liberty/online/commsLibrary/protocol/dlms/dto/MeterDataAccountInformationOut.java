/*
 * Account information result whose fields are all boxed or reference types defaulting to null, so
 * a caller can tell which items were filled in.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

public class MeterDataAccountInformationOut extends DlmsOut {
    public Short version=null;
    public Long account_balance=null;
    public DataEnums1.AccountState account_state=null;
    public Long total_cash_added=null;
    public Short estimated_days_left=null;
    public Long estimated_cost_per_hour=null;
    public String account_currency=null;
    public Long current_price_per_energyunit=null;

    /**
     * Two debt values are kept side by side, and each stays null on its own until set.
     */
    public Long debt_remaining=null;
    public Long debt_remaining_2=null;

    public Long current_auxiliary_price_per_auxiliary_energy_unit=null;

}
