/*
 * Maps settings records to rows of IXRINIA_SETTINGS_TABLE through greenDAO's AbstractDao, keyed by
 * a Long stored in _id. The static createTable and dropTable manage the schema. bindValues copies
 * an entity into a reused insert or update statement, and the two readEntity methods rebuild an
 * entity from a cursor row. Each column has one position shared by the Properties ordinal, the
 * CREATE TABLE column order and the cursor offset, while statement bind slots are that position
 * plus one. Reordering a column in one place without the others would swap values between fields.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IXRINIA_SETTINGS_TABLE".
 */
public class IxriniaSettingsTableDao extends AbstractDao<IxriniaSettingsTable, Long> {

    public static final String TABLENAME = "IXRINIA_SETTINGS_TABLE";

    /**
     * Properties of entity IxriniaSettingsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key, and it maps to SQLite's _id column, so
         * a null value lets the database choose the row id on insert.
         */
        public final static Property SettingsTableId = new Property(0, Long.class, "SettingsTableId", true, "_id");
        public final static Property Theme = new Property(1, String.class, "theme", false, "THEME");
        public final static Property LowCreditLimit = new Property(2, String.class, "lowCreditLimit", false, "LOW_CREDIT_LIMIT");
        public final static Property TokenServiceTimer = new Property(3, String.class, "tokenServiceTimer", false, "TOKEN_SERVICE_TIMER");
        public final static Property AbcServiceTimer = new Property(4, String.class, "abcServiceTimer", false, "ABC_SERVICE_TIMER");
        public final static Property AutoBluetoothState = new Property(5, String.class, "autoBluetoothState", false, "AUTO_BLUETOOTH_STATE");
        /**
         * Declared as a primitive boolean, so it can never be null; it is stored as INTEGER NOT
         * NULL holding 1 or 0.
         */
        public final static Property AutoSyncFlag = new Property(6, boolean.class, "autoSyncFlag", false, "AUTO_SYNC_FLAG");
    }


    public IxriniaSettingsTableDao(DaoConfig config) {
        super(config);
    }

    public IxriniaSettingsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_SETTINGS_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: SettingsTableId
                "\"THEME\" TEXT," + // 1: theme
                "\"LOW_CREDIT_LIMIT\" TEXT," + // 2: lowCreditLimit
                "\"TOKEN_SERVICE_TIMER\" TEXT," + // 3: tokenServiceTimer
                "\"ABC_SERVICE_TIMER\" TEXT," + // 4: abcServiceTimer
                "\"AUTO_BLUETOOTH_STATE\" TEXT," + // 5: autoBluetoothState
                "\"AUTO_SYNC_FLAG\" INTEGER NOT NULL );"); // 6: autoSyncFlag
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaSettingsTable entity) {
        // Clearing first matters because the statement is reused between entities. A null field
        // below is simply not bound, and only after clearing does that slot go to the database as
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long SettingsTableId = entity.getSettingsTableId();
        // A null id leaves slot 1 unbound, so on insert the AUTOINCREMENT column assigns a new row
        // id, which updateKeyAfterInsert then writes back.
        if (SettingsTableId != null) {
            stmt.bindLong(1, SettingsTableId);
        }
 
        String theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(2, theme);
        }
 
        String lowCreditLimit = entity.getLowCreditLimit();
        if (lowCreditLimit != null) {
            stmt.bindString(3, lowCreditLimit);
        }
 
        String tokenServiceTimer = entity.getTokenServiceTimer();
        if (tokenServiceTimer != null) {
            stmt.bindString(4, tokenServiceTimer);
        }
 
        String abcServiceTimer = entity.getAbcServiceTimer();
        if (abcServiceTimer != null) {
            stmt.bindString(5, abcServiceTimer);
        }
 
        String autoBluetoothState = entity.getAutoBluetoothState();
        if (autoBluetoothState != null) {
            stmt.bindString(6, autoBluetoothState);
        }
        // Bound unconditionally because the column is NOT NULL: true is written as 1 and false as
        // 0.
        stmt.bindLong(7, entity.getAutoSyncFlag() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaSettingsTable entity) {
        // Binds exactly as the DatabaseStatement overload above, for Android's SQLiteStatement
        // type; a column change has to be made in both.
        stmt.clearBindings();
 
        Long SettingsTableId = entity.getSettingsTableId();
        if (SettingsTableId != null) {
            stmt.bindLong(1, SettingsTableId);
        }
 
        String theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(2, theme);
        }
 
        String lowCreditLimit = entity.getLowCreditLimit();
        if (lowCreditLimit != null) {
            stmt.bindString(3, lowCreditLimit);
        }
 
        String tokenServiceTimer = entity.getTokenServiceTimer();
        if (tokenServiceTimer != null) {
            stmt.bindString(4, tokenServiceTimer);
        }
 
        String abcServiceTimer = entity.getAbcServiceTimer();
        if (abcServiceTimer != null) {
            stmt.bindString(5, abcServiceTimer);
        }
 
        String autoBluetoothState = entity.getAutoBluetoothState();
        if (autoBluetoothState != null) {
            stmt.bindString(6, autoBluetoothState);
        }
        stmt.bindLong(7, entity.getAutoSyncFlag() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this table's columns start in the row, 0 for
        // a plain query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaSettingsTable readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from offset: with offset 2, theme is read from column 3
        // and autoSyncFlag from column 8. A NULL string column becomes null.
        IxriniaSettingsTable entity = new IxriniaSettingsTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // SettingsTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // theme
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lowCreditLimit
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tokenServiceTimer
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // abcServiceTimer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // autoBluetoothState
            cursor.getShort(offset + 6) != 0 // autoSyncFlag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaSettingsTable entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructing readEntity, so a stored NULL clears the matching field to null.
        entity.setSettingsTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTheme(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLowCreditLimit(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenServiceTimer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAbcServiceTimer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAutoBluetoothState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Any nonzero value counts as true, matching the 1 or 0 that bindValues writes.
        entity.setAutoSyncFlag(cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaSettingsTable entity, long rowId) {
        // Runs after an insert so the entity carries the row id SQLite assigned, and later updates
        // or deletes of the same object target that row.
        entity.setSettingsTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaSettingsTable entity) {
        // Returns null for a null entity instead of throwing; hasKey below has no such guard and
        // needs a non-null argument.
        if(entity != null) {
            return entity.getSettingsTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaSettingsTable entity) {
        // An entity counts as keyed only once its id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getSettingsTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
