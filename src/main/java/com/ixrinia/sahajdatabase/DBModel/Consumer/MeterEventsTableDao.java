/*
 * Maps MeterEventsTable objects to and from the METER_EVENTS_TABLE SQLite table for greenDAO. The
 * static createTable and dropTable methods build or remove the schema. bindValues copies an
 * entity's five fields into statement parameters, and the readEntity and readKey methods turn a
 * cursor row back into an entity or its key. Property ordinal n is cursor column offset + n and
 * statement parameter n + 1. So the Properties list, the CREATE statement, the bind order and the
 * read order must change together.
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

public class MeterEventsTableDao extends AbstractDao<MeterEventsTable, Long> {

    public static final String TABLENAME = "METER_EVENTS_TABLE";

    /**
     * Properties of entity MeterEventsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property maps to the _id column. As an INTEGER PRIMARY KEY, that column is
         * SQLite's row id, which is why updateKeyAfterInsert can treat rowId as this key.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        public final static Property SequenceNumber = new Property(1, int.class, "SequenceNumber", false, "SEQUENCE_NUMBER");
        public final static Property Timestamp = new Property(2, String.class, "Timestamp", false, "TIMESTAMP");
        public final static Property EventIdCsv = new Property(3, String.class, "EventIdCsv", false, "EVENT_ID_CSV");
        public final static Property MeterNo = new Property(4, String.class, "MeterNo", false, "METER_NO");
    }


    public MeterEventsTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterEventsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"METER_EVENTS_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"SEQUENCE_NUMBER\" INTEGER NOT NULL ," + // 1: SequenceNumber
                "\"TIMESTAMP\" TEXT," + // 2: Timestamp
                "\"EVENT_ID_CSV\" TEXT," + // 3: EventIdCsv
                "\"METER_NO\" TEXT);"); // 4: MeterNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_EVENTS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterEventsTable entity) {
        // Clearing first is what sends a null text field to the database as NULL. The null-check
        // branches below skip binding, so the parameter cannot keep a value left from an earlier
        // entity that reused the statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getSequenceNumber());
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(3, Timestamp);
        }
 
        String EventIdCsv = entity.getEventIdCsv();
        if (EventIdCsv != null) {
            stmt.bindString(4, EventIdCsv);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for Android's own statement type. Parameter
     * numbers in both methods must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterEventsTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getSequenceNumber());
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(3, Timestamp);
        }
 
        String EventIdCsv = entity.getEventIdCsv();
        if (EventIdCsv != null) {
            stmt.bindString(4, EventIdCsv);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);    
    }

    @Override
    public MeterEventsTable readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column, so one cursor row can hold several
        // entities side by side; with offset 5, MeterNo is read from column 9. The two integer
        // columns are read without an isNull check, which matches their NOT NULL declaration.
        MeterEventsTable entity = new MeterEventsTable(
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.getInt(offset + 1), // SequenceNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Timestamp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // EventIdCsv
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // MeterNo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MeterEventsTable entity, int offset) {
        // Fills an existing object in place rather than allocating a new one, using the same
        // column positions as the constructor-based readEntity above.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setSequenceNumber(cursor.getInt(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEventIdCsv(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeterNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MeterEventsTable entity, long rowId) {
        // The row id is copied into the entity so the caller's object carries the key the stored
        // row has.
        entity.setAppRegistrationId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MeterEventsTable entity) {
        // Because the id is a primitive long, a non-null entity always yields a key, even an
        // unsaved default of 0.
        if(entity != null) {
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MeterEventsTable entity) {
        // Every call throws, so code using this DAO cannot ask it whether an entity already has a
        // key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
