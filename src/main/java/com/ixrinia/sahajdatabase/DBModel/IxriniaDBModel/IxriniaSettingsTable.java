/*
 * Plain mutable holder for a set of settings values: a boxed Long id, five String fields and one
 * boolean, with a full-argument constructor, a no-argument constructor and an accessor pair per
 * field.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

public class IxriniaSettingsTable {
    /**
     * Boxed Long, so it starts null under the no-argument constructor, unlike the primitive flag
     * below.
     */
    private Long SettingsTableId;
    private String theme;
    /**
     * Limit and timer values are all Strings and nothing here checks or parses them; converting
     * them to numbers is left to callers.
     */
    private String lowCreditLimit;
    private String tokenServiceTimer;
    private String abcServiceTimer;
    private String autoBluetoothState;
    /**
     * Primitive boolean, so it is false by default when the no-argument constructor is used.
     */
    private boolean autoSyncFlag;

    public IxriniaSettingsTable(Long SettingsTableId, String theme,
            String lowCreditLimit, String tokenServiceTimer,
            String abcServiceTimer, String autoBluetoothState,
            boolean autoSyncFlag) {
        this.SettingsTableId = SettingsTableId;
        this.theme = theme;
        this.lowCreditLimit = lowCreditLimit;
        this.tokenServiceTimer = tokenServiceTimer;
        this.abcServiceTimer = abcServiceTimer;
        this.autoBluetoothState = autoBluetoothState;
        this.autoSyncFlag = autoSyncFlag;
    }

    public IxriniaSettingsTable() {
    }

    public String getAbcServiceTimer() {
        return this.abcServiceTimer;
    }
    public String getAutoBluetoothState() {
        return this.autoBluetoothState;
    }
    /**
     * getAutoSyncFlag and isAutoSyncFlag both return this same field, so either accessor name
     * gives the same value.
     */
    public boolean getAutoSyncFlag() {
        return this.autoSyncFlag;
    }
    public String getLowCreditLimit() {
        return this.lowCreditLimit;
    }
    public Long getSettingsTableId() {
        return this.SettingsTableId;
    }
    public String getTheme() {
        return this.theme;
    }
    public String getTokenServiceTimer() {
        return this.tokenServiceTimer;
    }
    public boolean isAutoSyncFlag() {
        return this.autoSyncFlag;
    }
    public void setAbcServiceTimer(String abcServiceTimer) {
        this.abcServiceTimer = abcServiceTimer;
    }
    public void setAutoBluetoothState(String autoBluetoothState) {
        this.autoBluetoothState = autoBluetoothState;
    }
    public void setAutoSyncFlag(boolean autoSyncFlag) {
        this.autoSyncFlag = autoSyncFlag;
    }
    public void setLowCreditLimit(String lowCreditLimit) {
        this.lowCreditLimit = lowCreditLimit;
    }
    public void setSettingsTableId(Long SettingsTableId) {
        this.SettingsTableId = SettingsTableId;
    }
    public void setTheme(String theme) {
        this.theme = theme;
    }
    public void setTokenServiceTimer(String tokenServiceTimer) {
        this.tokenServiceTimer = tokenServiceTimer;
    }

}
