/*
 * Maps NotificationTable entities to rows of the NOTIFICATION_TABLE SQLite table for greenDAO's
 * AbstractDao, keyed by the Long NotificationId stored in the autoincrement "_id" column. The
 * Properties ordinals, the CREATE TABLE column order, the 1-based bind positions in both
 * bindValues overloads and the cursor offsets in readKey and both readEntity overloads all
 * describe one seven-column layout, so a column change must touch all of them together. On insert
 * the entity's fields are bound; when its id is null SQLite picks a rowid, and
 * updateKeyAfterInsert copies that rowid back onto the entity.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION_TABLE".
*/
public class NotificationTableDao extends AbstractDao<NotificationTable, Long> {

    public static final String TABLENAME = "NOTIFICATION_TABLE";

    /**
     * Properties of entity NotificationTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 give each column's position in the table and the cursor; the boolean
         * argument marks the primary key, which is true only for NotificationId.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", false, "APP_REGISTRATION_ID");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        public final static Property Message = new Property(2, String.class, "Message", false, "MESSAGE");
        public final static Property Timestamp = new Property(3, java.util.Date.class, "Timestamp", false, "TIMESTAMP");
        public final static Property MarkAsRead = new Property(4, boolean.class, "MarkAsRead", false, "MARK_AS_READ");
        public final static Property MeterNumber = new Property(5, String.class, "MeterNumber", false, "METER_NUMBER");
        /**
         * The key is the last column, ordinal 6, so readKey reads offset + 6 and bindValues binds
         * it at position 7; its column is named "_id", not after the property.
         */
        public final static Property NotificationId = new Property(6, Long.class, "NotificationId", true, "_id");
    }


    public NotificationTableDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix lets the call run on a database that already has the
        // table; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields (AppRegistrationID, MarkAsRead) get NOT NULL columns, while String,
        // Date and Long fields stay nullable; the Date column is INTEGER because it holds epoch
        // milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationID
                "\"TITLE\" TEXT," + // 1: Title
                "\"MESSAGE\" TEXT," + // 2: Message
                "\"TIMESTAMP\" INTEGER," + // 3: Timestamp
                "\"MARK_AS_READ\" INTEGER NOT NULL ," + // 4: MarkAsRead
                "\"METER_NUMBER\" TEXT," + // 5: MeterNumber
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 6: NotificationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationTable entity) {
        // Bindings are cleared first so that a field skipped below for being null is bound as
        // NULL, rather than keeping the previous entity's value on a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(3, Message);
        }
 
        java.util.Date Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            // A Date is stored as its millisecond count: a Date 1500 ms after the epoch binds
            // 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(4, Timestamp.getTime());
        }
        // The boolean is written as 1 or 0 to fit the INTEGER NOT NULL column.
        stmt.bindLong(5, entity.getMarkAsRead() ? 1L: 0L);
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(6, MeterNumber);
        }
 
        Long NotificationId = entity.getNotificationId();
        // A null id leaves position 7 as NULL, which on insert lets AUTOINCREMENT choose the
        // rowid; a non-null id is written as given.
        if (NotificationId != null) {
            stmt.bindLong(7, NotificationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String Message = entity.getMessage();
        if (Message != null) {
            stmt.bindString(3, Message);
        }
 
        java.util.Date Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(4, Timestamp.getTime());
        }
        stmt.bindLong(5, entity.getMarkAsRead() ? 1L: 0L);
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(6, MeterNumber);
        }
 
        Long NotificationId = entity.getNotificationId();
        if (NotificationId != null) {
            stmt.bindLong(7, NotificationId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so with offset 3 the key is
        // read from column 9; a NULL there returns null.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    /** @inheritdoc */
    @Override
    public NotificationTable readEntity(Cursor cursor, int offset) {
        // Arguments are read in column order 0 to 6, so with offset 0 Title comes from column 1;
        // NULL columns become null, and MarkAsRead is true for any non-zero value, so a stored 2
        // reads as true.
        NotificationTable entity = new NotificationTable(
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Message
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // Timestamp
            cursor.getShort(offset + 4) != 0, // MarkAsRead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // MeterNumber
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // NotificationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotificationTable entity, int offset) {
        // Refills an existing entity in place from the same columns, overwriting every field,
        // including setting null for each NULL column.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMarkAsRead(cursor.getShort(offset + 4) != 0);
        entity.setMeterNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNotificationId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NotificationTable entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which for an INTEGER PRIMARY KEY column is the
        // "_id" value itself, so it becomes the entity's id and is returned as the key.
        entity.setNotificationId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NotificationTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getNotificationId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(NotificationTable entity) {
        // An entity whose id is still null, as before its first insert, reports that it has no
        // key.
        return entity.getNotificationId() != null;
    }
    
}
