/*
 * Holds a single recharge-token date-time as a plain string with no id field; it is the row object
 * that IxriniaTokenDateTimeTableDao reads and writes.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

public class IxriniaTokenDateTimeTable {

    private String rechargeTokenDateTime;

    public IxriniaTokenDateTimeTable(String rechargeTokenDateTime) {
        this.rechargeTokenDateTime = rechargeTokenDateTime;
    }

    public String getRechargeTokenDateTime() {
        return this.rechargeTokenDateTime;
    }

    public void setRechargeTokenDateTime(String rechargeTokenDateTime) {
        this.rechargeTokenDateTime = rechargeTokenDateTime;
    }

    public IxriniaTokenDateTimeTable() {
    }
}
