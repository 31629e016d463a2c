/*
 * Plain entity for one row of APP_INFO_TABLE: a user type id, an app registration id, and a flag
 * for whether database data is encrypted. AppInfoTableDao copies these fields to and from columns.
 * UserTypeId is the row's primary key, so the DAO overwrites it with the SQLite row id after an
 * insert.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class AppInfoTable {


    private long UserTypeId;

    private long AppRegistrationId;

    /**
     * Defaults to false when the no-argument constructor is used.
     */
    private boolean isDatabaseDataEncrypted=false;

    public AppInfoTable() {
    }

    public AppInfoTable(long UserTypeId, long AppRegistrationId, boolean isDatabaseDataEncrypted) {
        this.UserTypeId = UserTypeId;
        this.AppRegistrationId = AppRegistrationId;
        this.isDatabaseDataEncrypted = isDatabaseDataEncrypted;
    }

    public long getAppRegistrationId() {
        return this.AppRegistrationId;
    }

    public void setAppRegistrationId(long AppRegistrationId) {
        this.AppRegistrationId = AppRegistrationId;
    }

    public boolean getIsDatabaseDataEncrypted() {
        return this.isDatabaseDataEncrypted;
    }

    public void setIsDatabaseDataEncrypted(boolean isDatabaseDataEncrypted) {
        this.isDatabaseDataEncrypted = isDatabaseDataEncrypted;
    }

    public long getUserTypeId() {
        return this.UserTypeId;
    }

    /**
     * The int is widened to long. updateKeyAfterInsert passes a long, so it uses the long overload
     * instead.
     */
    public void setUserTypeId(int UserTypeId) {
        this.UserTypeId = UserTypeId;
    }


    public void setUserTypeId(long UserTypeId) {
        this.UserTypeId = UserTypeId;
    }
}
