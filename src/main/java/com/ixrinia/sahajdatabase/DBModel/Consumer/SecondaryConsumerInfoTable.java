/*
 * Plain data holder for one row of the secondary consumer table, with two registration ids and a
 * status that must be present, three optional text values, and a long row key.
 * SecondaryConsumerInfoTableDao builds instances through the seven-argument constructor or the
 * setters, and writes them back through the getters. The greenDAO annotations mark which fields
 * sit in NOT NULL columns and which one is the key.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * The field declaration order below matches the DAO's column ordinals 0 to 6, with the key last.
 */
@Entity
public class SecondaryConsumerInfoTable {

    public long getAppRequestRegId() {
        return this.AppRequestRegId;
    }

    public String getLastUpdatedOn() {
        return this.LastUpdatedOn;
    }

    public String getName() {
        return this.Name;
    }

    public String getPhoneNo() {
        return this.PhoneNo;
    }

    public long getPrimaryAppRegistrationID() {
        return this.PrimaryAppRegistrationID;
    }

    public long getSecondaryAppRegistrationID() {
        return this.SecondaryAppRegistrationID;
    }

    public int getSecondaryUserStatus() {
        return this.SecondaryUserStatus;
    }

    @NotNull
    private long PrimaryAppRegistrationID;

    @NotNull
    private long SecondaryAppRegistrationID;

    @NotNull
    private int SecondaryUserStatus;

    private String LastUpdatedOn;

    private String PhoneNo;

    private String Name;

    /**
     * Row key kept in the _id column; as a primitive long it is 0 after the no-argument
     * constructor, and the DAO binds it on every write.
     */
    @Id(autoincrement = true)
    private long AppRequestRegId;

    /**
     * Parameters follow the DAO's column ordinals 0 to 6 because readEntity passes cursor values
     * by position, so swapping two parameters of the same type would swap their columns without a
     * compile error.
     */
    public SecondaryConsumerInfoTable(long PrimaryAppRegistrationID,
            long SecondaryAppRegistrationID, int SecondaryUserStatus,
            String LastUpdatedOn, String PhoneNo, String Name,
            long AppRequestRegId) {
        this.PrimaryAppRegistrationID = PrimaryAppRegistrationID;
        this.SecondaryAppRegistrationID = SecondaryAppRegistrationID;
        this.SecondaryUserStatus = SecondaryUserStatus;
        this.LastUpdatedOn = LastUpdatedOn;
        this.PhoneNo = PhoneNo;
        this.Name = Name;
        this.AppRequestRegId = AppRequestRegId;
    }

    /**
     * Leaves every field at 0 or null, so the NOT NULL fields should be filled before the entity
     * is written.
     */
    public SecondaryConsumerInfoTable() {
    }


    public void setAppRequestRegId(long AppRequestRegId) {
        this.AppRequestRegId = AppRequestRegId;
    }

    public void setLastUpdatedOn(String LastUpdatedOn) {
        this.LastUpdatedOn = LastUpdatedOn;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPhoneNo(String PhoneNo) {
        this.PhoneNo = PhoneNo;
    }

    public void setPrimaryAppRegistrationID(long PrimaryAppRegistrationID) {
        this.PrimaryAppRegistrationID = PrimaryAppRegistrationID;
    }

    public void setSecondaryAppRegistrationID(long SecondaryAppRegistrationID) {
        this.SecondaryAppRegistrationID = SecondaryAppRegistrationID;
    }

    public void setSecondaryUserStatus(int SecondaryUserStatus) {
        this.SecondaryUserStatus = SecondaryUserStatus;
    }


}
