/*
 * Maps MeterConnectionInfoTable objects to METER_CONNECTION_INFO_TABLE for greenDAO. DaoMaster
 * drives the static createTable and dropTable, while AbstractDao calls the instance methods.
 * bindValues fills insert and update statements from an entity, readKey and readEntity rebuild
 * objects from cursor rows, and updateKeyAfterInsert writes the new row id back. Property
 * ordinals, SQL column order, bind positions (ordinal plus one) and cursor offsets all line up, so
 * a column change must be made in each of them together.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "METER_CONNECTION_INFO_TABLE".
 */
public class MeterConnectionInfoTableDao extends AbstractDao<MeterConnectionInfoTable, Long> {

    public static final String TABLENAME = "METER_CONNECTION_INFO_TABLE";

    /**
     * Properties of entity MeterConnectionInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key and named _id. The ordinals in this class are
         * the cursor offsets that readKey and readEntity use.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        public final static Property MeterSerialNumber = new Property(1, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property DeviceName = new Property(2, String.class, "DeviceName", false, "DEVICE_NAME");
        public final static Property DeviceMacID = new Property(3, String.class, "DeviceMacID", false, "DEVICE_MAC_ID");
        public final static Property CommunicationMode = new Property(4, int.class, "CommunicationMode", false, "COMMUNICATION_MODE");
    }


    public MeterConnectionInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterConnectionInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid alias. A second
        // plain insert with the same id violates the key, unlike insertOrReplace.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_CONNECTION_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"METER_SERIAL_NUMBER\" TEXT," + // 1: MeterSerialNumber
                "\"DEVICE_NAME\" TEXT," + // 2: DeviceName
                "\"DEVICE_MAC_ID\" TEXT," + // 3: DeviceMacID
                "\"COMMUNICATION_MODE\" INTEGER NOT NULL );"); // 4: CommunicationMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_CONNECTION_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterConnectionInfoTable entity) {
        // greenDAO reuses compiled statements, and a null field skips its bind. Clearing first
        // makes that skipped slot go out as NULL instead of the previous entity's value.
        stmt.clearBindings();
        // Position 1 is the key. The primitive is always bound, so an entity left at 0 is written
        // with id 0 rather than letting SQLite choose a row id.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(2, MeterSerialNumber);
        }
 
        String DeviceName = entity.getDeviceName();
        if (DeviceName != null) {
            stmt.bindString(3, DeviceName);
        }
 
        String DeviceMacID = entity.getDeviceMacID();
        if (DeviceMacID != null) {
            stmt.bindString(4, DeviceMacID);
        }
        // Bound without a null check because an int cannot be null, which matches the NOT NULL
        // column.
        stmt.bindLong(5, entity.getCommunicationMode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterConnectionInfoTable entity) {
        // Same bindings as the DatabaseStatement overload, but for a raw Android SQLiteStatement.
        // The two must stay identical, or rows written by the two paths would differ.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(2, MeterSerialNumber);
        }
 
        String DeviceName = entity.getDeviceName();
        if (DeviceName != null) {
            stmt.bindString(3, DeviceName);
        }
 
        String DeviceMacID = entity.getDeviceMacID();
        if (DeviceMacID != null) {
            stmt.bindString(4, DeviceMacID);
        }
        stmt.bindLong(5, entity.getCommunicationMode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is added so the same reader works when this entity's columns do not start at
        // cursor column 0.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MeterConnectionInfoTable readEntity(Cursor cursor, int offset) {
        // The isNull guards keep SQL NULL text as Java null. CommunicationMode needs no guard
        // because its column is NOT NULL.
        MeterConnectionInfoTable entity = new MeterConnectionInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MeterSerialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DeviceName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DeviceMacID
            cursor.getInt(offset + 4) // CommunicationMode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterConnectionInfoTable entity, int offset) {
        // Refills an existing object in place, for example on refresh, using the same offsets as
        // the constructor path.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setMeterSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceMacID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCommunicationMode(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MeterConnectionInfoTable entity, long rowId) {
        // Because _id aliases the rowid, rowId equals the bound key: inserting an entity with id
        // 42 returns 42 and sets it back unchanged.
        entity.setAppRegistrationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MeterConnectionInfoTable entity) {
        if(entity != null) {
            // Boxes the primitive, so null comes back only for a null entity; an entity whose key
            // was never set reports 0.
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterConnectionInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO call updateKeyAfterInsert and attach the entity after an
        // insert.
        return true;
    }
    
}
