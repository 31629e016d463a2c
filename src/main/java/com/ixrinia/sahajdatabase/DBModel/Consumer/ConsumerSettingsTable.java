/*
 * Holds one CONSUMER_SETTINGS_TABLE row as a plain object: a long registration key and a
 * low-credit amount kept as a nullable String. It has getters and setters and no other logic.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

/**
 * Entity mapped to table "CONSUMER_SETTINGS_TABLE".
 */
public class ConsumerSettingsTable {

    private long AppRegistrationID;
    private String LowCreditAmount;


    public ConsumerSettingsTable(long AppRegistrationID, String LowCreditAmount) {
        this.AppRegistrationID = AppRegistrationID;
        this.LowCreditAmount = LowCreditAmount;
    }

    public long getAppRegistrationID() {
        return AppRegistrationID;
    }

    public String getLowCreditAmount() {
        return LowCreditAmount;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public void setLowCreditAmount(String LowCreditAmount) {
        this.LowCreditAmount = LowCreditAmount;
    }

    /**
     * Leaves AppRegistrationID at 0 and LowCreditAmount null.
     */
    public ConsumerSettingsTable() {
    }


}
