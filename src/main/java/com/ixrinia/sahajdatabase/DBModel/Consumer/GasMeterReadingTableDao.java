/*
 * Maps GasMeterReadingTable objects to and from rows of the GAS_METER_READING_TABLE SQLite table
 * through greenDAO's AbstractDao, keyed by the nullable Long ReadingId stored in _id. createTable
 * and dropTable manage the schema, the two bindValues methods copy an entity into a statement, and
 * readEntity and readKey rebuild it from a Cursor. All of them share one column order, the
 * ordinals 0 to 8 in Properties, which the SQL, the 1-based bind indexes and the cursor offsets
 * must all follow. Dates travel as epoch milliseconds and the boolean as 0 or 1.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAS_METER_READING_TABLE".
*/
public class GasMeterReadingTableDao extends AbstractDao<GasMeterReadingTable, Long> {

    public static final String TABLENAME = "GAS_METER_READING_TABLE";

    /**
     * Properties of entity GasMeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity adds to the cursor offset and
         * bindValues binds at ordinal plus one; the fourth argument marks the primary key and the
         * last is the SQL column name.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterSerialNo = new Property(1, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
        public final static Property DeviceInformation = new Property(2, String.class, "DeviceInformation", false, "DEVICE_INFORMATION");
        public final static Property DeviceInformationTimestamp = new Property(3, java.util.Date.class, "DeviceInformationTimestamp", false, "DEVICE_INFORMATION_TIMESTAMP");
        public final static Property CurrentSnapshot = new Property(4, String.class, "CurrentSnapshot", false, "CURRENT_SNAPSHOT");
        public final static Property CurrentSnapshotTimestamp = new Property(5, java.util.Date.class, "CurrentSnapshotTimestamp", false, "CURRENT_SNAPSHOT_TIMESTAMP");
        /**
         * A primitive boolean, so it is never null; it sits in an INTEGER NOT NULL column as 1 or
         * 0.
         */
        public final static Property IsCurrentSnapshotSynced = new Property(6, boolean.class, "IsCurrentSnapshotSynced", false, "IS_CURRENT_SNAPSHOT_SYNCED");
        public final static Property CurrentSnapshotSyncTimestamp = new Property(7, java.util.Date.class, "CurrentSnapshotSyncTimestamp", false, "CURRENT_SNAPSHOT_SYNC_TIMESTAMP");
        /**
         * The only key property: a nullable Long, last in order and mapped to _id, so null means
         * the entity has not been inserted yet.
         */
        public final static Property ReadingId = new Property(8, Long.class, "ReadingId", true, "_id");
    }


    public GasMeterReadingTableDao(DaoConfig config) {
        super(config);
    }
    
    public GasMeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals; _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns it when no value is bound and it equals the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"GAS_METER_READING_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"METER_SERIAL_NO\" TEXT," + // 1: MeterSerialNo
                "\"DEVICE_INFORMATION\" TEXT," + // 2: DeviceInformation
                "\"DEVICE_INFORMATION_TIMESTAMP\" INTEGER," + // 3: DeviceInformationTimestamp
                "\"CURRENT_SNAPSHOT\" TEXT," + // 4: CurrentSnapshot
                "\"CURRENT_SNAPSHOT_TIMESTAMP\" INTEGER," + // 5: CurrentSnapshotTimestamp
                "\"IS_CURRENT_SNAPSHOT_SYNCED\" INTEGER NOT NULL ," + // 6: IsCurrentSnapshotSynced
                "\"CURRENT_SNAPSHOT_SYNC_TIMESTAMP\" INTEGER," + // 7: CurrentSnapshotSyncTimestamp
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 8: ReadingId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table raises an SQL error; true turns that into
        // a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAS_METER_READING_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GasMeterReadingTable entity) {
        // Cleared first because the statement is reused: a nullable field skipped below would
        // otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // Bind indexes are 1-based, so ordinal n goes to index n+1; the primitive long is always
        // bound.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(2, MeterSerialNo);
        }
 
        String DeviceInformation = entity.getDeviceInformation();
        if (DeviceInformation != null) {
            stmt.bindString(3, DeviceInformation);
        }
 
        java.util.Date DeviceInformationTimestamp = entity.getDeviceInformationTimestamp();
        if (DeviceInformationTimestamp != null) {
            // Stored as milliseconds since the epoch, e.g. a Date whose getTime() is 1500 is
            // written as 1500, and readEntity turns it back into an equal Date.
            stmt.bindLong(4, DeviceInformationTimestamp.getTime());
        }
 
        String CurrentSnapshot = entity.getCurrentSnapshot();
        if (CurrentSnapshot != null) {
            stmt.bindString(5, CurrentSnapshot);
        }
 
        java.util.Date CurrentSnapshotTimestamp = entity.getCurrentSnapshotTimestamp();
        if (CurrentSnapshotTimestamp != null) {
            stmt.bindLong(6, CurrentSnapshotTimestamp.getTime());
        }
        // true becomes 1 and false 0, which fits the NOT NULL column.
        stmt.bindLong(7, entity.getIsCurrentSnapshotSynced() ? 1L: 0L);
 
        java.util.Date CurrentSnapshotSyncTimestamp = entity.getCurrentSnapshotSyncTimestamp();
        if (CurrentSnapshotSyncTimestamp != null) {
            stmt.bindLong(8, CurrentSnapshotSyncTimestamp.getTime());
        }
 
        // When ReadingId is null nothing is bound at index 9, so an insert leaves _id to SQLite,
        // which picks a new id that updateKeyAfterInsert copies back; a non-null id is written as
        // given.
        Long ReadingId = entity.getReadingId();
        if (ReadingId != null) {
            stmt.bindLong(9, ReadingId);
        }
    }

    /**
     * Same steps as the overload above but for Android's SQLiteStatement; the two must be changed
     * together and keep identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GasMeterReadingTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(2, MeterSerialNo);
        }
 
        String DeviceInformation = entity.getDeviceInformation();
        if (DeviceInformation != null) {
            stmt.bindString(3, DeviceInformation);
        }
 
        java.util.Date DeviceInformationTimestamp = entity.getDeviceInformationTimestamp();
        if (DeviceInformationTimestamp != null) {
            stmt.bindLong(4, DeviceInformationTimestamp.getTime());
        }
 
        String CurrentSnapshot = entity.getCurrentSnapshot();
        if (CurrentSnapshot != null) {
            stmt.bindString(5, CurrentSnapshot);
        }
 
        java.util.Date CurrentSnapshotTimestamp = entity.getCurrentSnapshotTimestamp();
        if (CurrentSnapshotTimestamp != null) {
            stmt.bindLong(6, CurrentSnapshotTimestamp.getTime());
        }
        stmt.bindLong(7, entity.getIsCurrentSnapshotSynced() ? 1L: 0L);
 
        java.util.Date CurrentSnapshotSyncTimestamp = entity.getCurrentSnapshotSyncTimestamp();
        if (CurrentSnapshotSyncTimestamp != null) {
            stmt.bindLong(8, CurrentSnapshotSyncTimestamp.getTime());
        }
 
        Long ReadingId = entity.getReadingId();
        if (ReadingId != null) {
            stmt.bindLong(9, ReadingId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, ordinal 8 past the offset: with offset 0 that is column 8,
        // and with offset 10, as when ten other columns precede this entity's in a joined cursor,
        // it is column 18. A NULL _id gives null.
        return cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
    }    

    @Override
    public GasMeterReadingTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, arguments in column order;
        // nullable columns are checked with isNull first, while the two NOT NULL columns are read
        // directly.
        GasMeterReadingTable entity = new GasMeterReadingTable(
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MeterSerialNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DeviceInformation
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // DeviceInformationTimestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // CurrentSnapshot
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // CurrentSnapshotTimestamp
            cursor.getShort(offset + 6) != 0, // IsCurrentSnapshotSynced
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // CurrentSnapshotSyncTimestamp
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // ReadingId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GasMeterReadingTable entity, int offset) {
        // Refills an existing entity in place through its setters, with the same null checks and
        // conversions as the constructor-based readEntity above.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setMeterSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceInformation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceInformationTimestamp(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCurrentSnapshot(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentSnapshotTimestamp(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        // Any nonzero stored value reads back as true, not only 1.
        entity.setIsCurrentSnapshotSynced(cursor.getShort(offset + 6) != 0);
        entity.setCurrentSnapshotSyncTimestamp(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setReadingId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GasMeterReadingTable entity, long rowId) {
        // Copies the row id returned by the insert into ReadingId; because _id is the INTEGER
        // PRIMARY KEY, the row id and the key are the same number.
        entity.setReadingId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GasMeterReadingTable entity) {
        if(entity != null) {
            return entity.getReadingId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GasMeterReadingTable entity) {
        // True once ReadingId holds a value, whether the caller set it or updateKeyAfterInsert
        // did.
        return entity.getReadingId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always true; entities of this type are mutable, as the setter-based readEntity and
        // updateKeyAfterInsert need.
        return true;
    }
    
}
