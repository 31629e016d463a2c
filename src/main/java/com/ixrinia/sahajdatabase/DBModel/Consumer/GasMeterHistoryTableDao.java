/*
 * Maps GasMeterHistoryTable objects to GAS_METER_HISTORY_TABLE through greenDAO's AbstractDao. The
 * key is the last column, a nullable auto-incremented "_id". An entity with no historyId is
 * inserted with NULL there, SQLite picks the id, and updateKeyAfterInsert writes it back. Dates
 * are stored as epoch milliseconds and the sync flag as 1 or 0. bindValues and readEntity convert
 * both ways by the Properties ordinals: ordinal n is bind index n+1 and cursor column offset+n.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAS_METER_HISTORY_TABLE".
 */
public class GasMeterHistoryTableDao extends AbstractDao<GasMeterHistoryTable, Long> {

    public static final String TABLENAME = "GAS_METER_HISTORY_TABLE";

    /**
     * Properties of entity GasMeterHistoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property SnapshotTime = new Property(0, java.util.Date.class, "snapshotTime", false, "SNAPSHOT_TIME");
        public final static Property MeterSerialNumber = new Property(1, String.class, "meterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property HistoryIndex = new Property(2, int.class, "historyIndex", false, "HISTORY_INDEX");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property AppRegistrationId = new Property(4, long.class, "appRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property SyncStatus = new Property(5, Boolean.class, "syncStatus", false, "SYNC_STATUS");
        /**
         * The key has ordinal 6, making it the seventh column, so readKey looks at offset+6 rather
         * than offset+0.
         */
        public final static Property HistoryId = new Property(6, Long.class, "historyId", true, "_id");
    }


    public GasMeterHistoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public GasMeterHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SNAPSHOT_TIME holds milliseconds and SYNC_STATUS holds 0 or 1. HISTORY_INDEX and
        // APP_REGISTRATION_ID are NOT NULL to match their primitive fields. AUTOINCREMENT makes
        // SQLite assign ids larger than any used before in the table.
        db.execSQL("CREATE TABLE " + constraint + "\"GAS_METER_HISTORY_TABLE\" (" + //
                "\"SNAPSHOT_TIME\" INTEGER," + // 0: snapshotTime
                "\"METER_SERIAL_NUMBER\" TEXT," + // 1: meterSerialNumber
                "\"HISTORY_INDEX\" INTEGER NOT NULL ," + // 2: historyIndex
                "\"DATA\" TEXT," + // 3: data
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 4: appRegistrationId
                "\"SYNC_STATUS\" INTEGER," + // 5: syncStatus
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 6: historyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAS_METER_HISTORY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GasMeterHistoryTable entity) {
        // Clearing first leaves every skipped parameter NULL. At index 7, that NULL is what lets
        // SQLite assign a new id when historyId is null.
        stmt.clearBindings();
 
        java.util.Date snapshotTime = entity.getSnapshotTime();
        if (snapshotTime != null) {
            // Stores the Date as milliseconds since the epoch: a Date of 1500 ms binds 1500 and
            // reads back as new Date(1500).
            stmt.bindLong(1, snapshotTime.getTime());
        }
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(2, meterSerialNumber);
        }
        // Primitive fields are bound unconditionally, so 0 is stored when they were never set.
        stmt.bindLong(3, entity.getHistoryIndex());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
        stmt.bindLong(5, entity.getAppRegistrationId());
 
        Boolean syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            // true is stored as 1L and false as 0L; a null Boolean stays unbound and becomes NULL.
            stmt.bindLong(6, syncStatus ? 1L: 0L);
        }
 
        Long historyId = entity.getHistoryId();
        if (historyId != null) {
            // When historyId is set, the row is written with that exact id.
            stmt.bindLong(7, historyId);
        }
    }

    /**
     * Binds the same values for Android's SQLiteStatement; keep it in step with the
     * DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GasMeterHistoryTable entity) {
        stmt.clearBindings();
 
        java.util.Date snapshotTime = entity.getSnapshotTime();
        if (snapshotTime != null) {
            stmt.bindLong(1, snapshotTime.getTime());
        }
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(2, meterSerialNumber);
        }
        stmt.bindLong(3, entity.getHistoryIndex());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
        stmt.bindLong(5, entity.getAppRegistrationId());
 
        Boolean syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            stmt.bindLong(6, syncStatus ? 1L: 0L);
        }
 
        Long historyId = entity.getHistoryId();
        if (historyId != null) {
            stmt.bindLong(7, historyId);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(GasMeterHistoryTable entity, long rowId) {
        // Copies the id SQLite assigned back into historyId. An entity inserted with a null id
        // then holds the new row id, for example 12.
        entity.setHistoryId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GasMeterHistoryTable entity) {
        if(entity != null) {
            return entity.getHistoryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GasMeterHistoryTable entity) {
        // An entity has a key only once historyId is non-null, so a new entity returns false.
        return entity.getHistoryId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public GasMeterHistoryTable readEntity(Cursor cursor, int offset) {
        // Rebuilds an entity from seven columns starting at offset. A NULL in a nullable column
        // yields null, while HISTORY_INDEX and APP_REGISTRATION_ID are read directly. Any nonzero
        // SYNC_STATUS reads as true, so 1 gives true and 0 gives false.
        GasMeterHistoryTable entity = new GasMeterHistoryTable( //
            cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)), // snapshotTime
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // meterSerialNumber
            cursor.getInt(offset + 2), // historyIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // data
            cursor.getLong(offset + 4), // appRegistrationId
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // syncStatus
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // historyId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GasMeterHistoryTable entity, int offset) {
        // Updates an existing entity with the same conversions and column positions as the
        // constructing readEntity.
        entity.setSnapshotTime(cursor.isNull(offset + 0) ? null : new java.util.Date(cursor.getLong(offset + 0)));
        entity.setMeterSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHistoryIndex(cursor.getInt(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppRegistrationId(cursor.getLong(offset + 4));
        entity.setSyncStatus(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHistoryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset+6, its position as the last column, and returns null when that
        // column is NULL.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    
}
