/*
 * Holds up to six preset amounts for one registration, each as a string, alongside the
 * registration id. Values go in through the constructor or setters and come out unchanged, with no
 * parsing or ordering. An unset amount is null, and the id is 0 after the no-argument constructor.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

public class ConsumerQuickRechargeSettings {

    private long AppRegistrationID;
    /**
     * The amounts are text, so parsing, validating and ordering the six values happens outside
     * this class; null means that slot was never set.
     */
    private String Amount1;
    private String Amount2;
    private String Amount3;
    private String Amount4;
    private String Amount5;
    private String Amount6;

    /**
     * Amount1 to Amount6 map to the fields with the same number, so argument position decides
     * which slot gets which value.
     */
    public ConsumerQuickRechargeSettings(long AppRegistrationID, String Amount1,
            String Amount2, String Amount3, String Amount4, String Amount5,
            String Amount6) {
        this.AppRegistrationID = AppRegistrationID;
        this.Amount1 = Amount1;
        this.Amount2 = Amount2;
        this.Amount3 = Amount3;
        this.Amount4 = Amount4;
        this.Amount5 = Amount5;
        this.Amount6 = Amount6;
    }

    public ConsumerQuickRechargeSettings() {
    }

    public String getAmount1() {
        return this.Amount1;
    }

    public String getAmount2() {
        return this.Amount2;
    }

    public String getAmount3() {
        return this.Amount3;
    }

    public String getAmount4() {
        return this.Amount4;
    }

    public String getAmount5() {
        return this.Amount5;
    }

    public String getAmount6() {
        return this.Amount6;
    }

    public long getAppRegistrationID() {
        return this.AppRegistrationID;
    }

    public void setAmount1(String Amount1) {
        this.Amount1 = Amount1;
    }

    public void setAmount2(String Amount2) {
        this.Amount2 = Amount2;
    }

    public void setAmount3(String Amount3) {
        this.Amount3 = Amount3;
    }

    public void setAmount4(String Amount4) {
        this.Amount4 = Amount4;
    }

    public void setAmount5(String Amount5) {
        this.Amount5 = Amount5;
    }

    public void setAmount6(String Amount6) {
        this.Amount6 = Amount6;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }
}
