package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

/**
 * Plain entity for one row of APP_SETTINGS_TABLE. It holds a notification token, whether that
 * token has been synced to the server, maximum and minimum app version strings, the date of the
 * last status check, and an integer app status. It has no id field, and AppSettingsTableDao maps
 * it with no primary key. The String and Date fields may be null, and the DAO stores them as SQL
 * NULL. The boolean and int fields always have a value.
 */
public class AppSettingsTable {

    private String NotificationToken;
    private boolean IsNotificationTokenSyncedToServer;
    private String MaxAppVersion;
    private String MinAppVersion;
    /**
     * The DAO persists this as epoch milliseconds in an INTEGER column, and null stays null.
     */
    private java.util.Date LastCheckStatusDate;
    /**
     * The column for this is NOT NULL, and its meaning is defined by the callers that set it.
     */
    private int AppStatus;
    /**
     * The argument order matches the column order that AppSettingsTableDao.readEntity uses when it
     * calls this constructor.
     */
    public AppSettingsTable(String NotificationToken, boolean IsNotificationTokenSyncedToServer, String MaxAppVersion, String MinAppVersion, Date LastCheckStatusDate, int AppStatus) {
        this.NotificationToken = NotificationToken;
        this.IsNotificationTokenSyncedToServer = IsNotificationTokenSyncedToServer;
        this.MaxAppVersion = MaxAppVersion;
        this.MinAppVersion = MinAppVersion;
        this.LastCheckStatusDate = LastCheckStatusDate;
        this.AppStatus = AppStatus;
    }
    public int getAppStatus() {
        return this.AppStatus;
    }

    public boolean getIsNotificationTokenSyncedToServer() {
        return this.IsNotificationTokenSyncedToServer;
    }

    public java.util.Date getLastCheckStatusDate() {
        return this.LastCheckStatusDate;
    }

    public String getMaxAppVersion() {
        return this.MaxAppVersion;
    }

    public String getMinAppVersion() {
        return this.MinAppVersion;
    }

    public String getNotificationToken() {
        return this.NotificationToken;
    }

    public void setAppStatus(int AppStatus) {
        this.AppStatus = AppStatus;
    }

    public void setIsNotificationTokenSyncedToServer(boolean IsNotificationTokenSyncedToServer) {
        this.IsNotificationTokenSyncedToServer = IsNotificationTokenSyncedToServer;
    }

    public void setLastCheckStatusDate(java.util.Date LastCheckStatusDate) {
        this.LastCheckStatusDate = LastCheckStatusDate;
    }

    public void setMaxAppVersion(String MaxAppVersion) {
        this.MaxAppVersion = MaxAppVersion;
    }

    public void setMinAppVersion(String MinAppVersion) {
        this.MinAppVersion = MinAppVersion;
    }

    public void setNotificationToken(String NotificationToken) {
        this.NotificationToken = NotificationToken;
    }
    /**
     * Leaves the strings and date null, the flag false and the status 0. The DAO can then fill the
     * fields through the setters.
     */
    public AppSettingsTable() {
    }
}
