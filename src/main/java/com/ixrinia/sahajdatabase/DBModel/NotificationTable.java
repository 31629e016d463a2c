/*
 * Plain holder for one notification record, with getters and setters and no logic of its own. The
 * identifier is a boxed Long so it can hold null, while the registration id and read flag are
 * primitives that always carry a value.
 */
package com.ixrinia.sahajdatabase.DBModel;

import java.util.Date;

public class NotificationTable {
    private long AppRegistrationID;

    private String Title;

    private boolean MarkAsRead;

    private String MeterNumber;

    private String Message;
 
    private Long NotificationId;

    private Date Timestamp;

    /**
     * Parameters come in a different order from the field declarations, with Message and Timestamp
     * ahead of MarkAsRead and MeterNumber. Positional callers must follow this signature rather
     * than the field list.
     */
    public NotificationTable(long AppRegistrationID, String Title, String Message,
            Date Timestamp, boolean MarkAsRead, String MeterNumber,
            Long NotificationId) {
        this.AppRegistrationID = AppRegistrationID;
        this.Title = Title;
        this.Message = Message;
        this.Timestamp = Timestamp;
        this.MarkAsRead = MarkAsRead;
        this.MeterNumber = MeterNumber;
        this.NotificationId = NotificationId;
    }

    /**
     * Leaves the identifier and every object field null, MarkAsRead false and AppRegistrationID
     * zero until the setters run.
     */
    public NotificationTable() {
    }

    public long getAppRegistrationID() {
        return this.AppRegistrationID;
    }

    public boolean getMarkAsRead() {
        return this.MarkAsRead;
    }

    public String getMessage() {
        return this.Message;
    }

    public String getMeterNumber() {
        return this.MeterNumber;
    }

    public Long getNotificationId() {
        return this.NotificationId;
    }

    public Date getTimestamp() {
        return this.Timestamp;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setAppRegistrationID(long AppRegistrationID) {
        this.AppRegistrationID = AppRegistrationID;
    }

    public void setMarkAsRead(boolean MarkAsRead) {
        this.MarkAsRead = MarkAsRead;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setMeterNumber(String MeterNumber) {
        this.MeterNumber = MeterNumber;
    }

    public void setNotificationId(Long NotificationId) {
        this.NotificationId = NotificationId;
    }

    public void setTimestamp(Date Timestamp) {
        this.Timestamp = Timestamp;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

}
