/*
 * Maps MeterReadingTable objects to and from rows of the METER_READING_TABLE SQLite table through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. Properties, bindValues and
 * readEntity all rely on the same column order: ordinal 0 to 9 in Properties, statement positions
 * 1 to 10 when writing, and cursor offsets offset+0 to offset+9 when reading. The table declares
 * no primary key, so the key hooks return null or false. Rows are told apart only by a unique
 * index on the registration id and the ABC token.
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
 * DAO for table "METER_READING_TABLE".
 */
public class MeterReadingTableDao extends AbstractDao<MeterReadingTable, Void> {

    /**
     * The same name is written into the SQL of createTable and dropTable, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "METER_READING_TABLE";

    /**
     * Properties of entity MeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. readEntity reads it at offset+ordinal
         * and bindValues binds it at ordinal+1; for example, ABCToken has ordinal 2, is read at
         * offset+2 and is bound at position 3. The false argument marks that no property is a
         * primary key.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterSerialNumber = new Property(1, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property ABCToken = new Property(2, String.class, "ABCToken", false, "ABCTOKEN");
        public final static Property Month = new Property(3, String.class, "Month", false, "MONTH");
        public final static Property SyncStatus = new Property(4, String.class, "SyncStatus", false, "SYNC_STATUS");
        public final static Property Reason = new Property(5, String.class, "Reason", false, "REASON");
        public final static Property ReadingType = new Property(6, String.class, "ReadingType", false, "READING_TYPE");
        public final static Property ReadingDate = new Property(7, String.class, "ReadingDate", false, "READING_DATE");
        public final static Property SettlementToken = new Property(8, String.class, "SettlementToken", false, "SETTLEMENT_TOKEN");
        public final static Property RefundToken = new Property(9, String.class, "RefundToken", false, "REFUND_TOKEN");
    }


    /**
     * Builds the DAO from the configuration alone, without a session.
     */
    public MeterReadingTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO bound to a DaoSession, passing both on to AbstractDao.
     */
    public MeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // One prefix is reused for both the CREATE TABLE and the CREATE UNIQUE INDEX statements,
        // so with ifNotExists true neither fails when the table is already there. With false, a
        // second call throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only APP_REGISTRATION_ID is NOT NULL, which matches the primitive long in the entity;
        // every TEXT column accepts NULL. The unique index on (APP_REGISTRATION_ID, ABCTOKEN)
        // makes a second insert of the same pair fail. SQLite treats NULLs in a unique index as
        // distinct, so rows with a null ABCToken may repeat.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_READING_TABLE\" (" +
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"METER_SERIAL_NUMBER\" TEXT," + // 1: MeterSerialNumber
                "\"ABCTOKEN\" TEXT," + // 2: ABCToken
                "\"MONTH\" TEXT," + // 3: Month
                "\"SYNC_STATUS\" TEXT," + // 4: SyncStatus
                "\"REASON\" TEXT," + // 5: Reason
                "\"READING_TYPE\" TEXT," + // 6: ReadingType
                "\"READING_DATE\" TEXT," + // 7: ReadingDate
                "\"SETTLEMENT_TOKEN\" TEXT," + // 8: SettlementToken
                "\"REFUND_TOKEN\" TEXT);"); // 9: RefundToken
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_METER_READING_TABLE_APP_REGISTRATION_ID_ABCTOKEN " +
                "ON \"METER_READING_TABLE\"" +
                " (\"APP_REGISTRATION_ID\" ASC,\"ABCTOKEN\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not present throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_READING_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Writes the entity into a greenDAO statement using 1-based positions in Properties order. A
     * null String field is skipped rather than bound, so that column stays unbound and is stored
     * as SQL NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterReadingTable entity) {
        // Statements are reused across entities. Clearing the bindings first stops a null field
        // from keeping the previous entity's value; without it, a null Month after a row with
        // "Jan" would store "Jan" again.
        stmt.clearBindings();

        // The registration id is a primitive, so it is bound on every call and is never NULL.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(2, MeterSerialNumber);
        }
 
        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(3, ABCToken);
        }
 
        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(4, Month);
        }
 
        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(5, SyncStatus);
        }
 
        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(6, Reason);
        }
 
        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(7, ReadingType);
        }
 
        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(8, ReadingDate);
        }
 
        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(9, SettlementToken);
        }
 
        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(10, RefundToken);
        }
    }

    /**
     * Holds the same mapping as the DatabaseStatement overload, but for the Android
     * SQLiteStatement type. The two must be kept identical, or inserts would store different data
     * depending on which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterReadingTable entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(2, MeterSerialNumber);
        }
 
        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(3, ABCToken);
        }
 
        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(4, Month);
        }
 
        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(5, SyncStatus);
        }
 
        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(6, Reason);
        }
 
        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(7, ReadingType);
        }
 
        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(8, ReadingDate);
        }
 
        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(9, SettlementToken);
        }
 
        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(10, RefundToken);
        }
    }

    /**
     * There is no key column, so there is nothing to read and the Void key is always null.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * Builds a new entity with the all-argument constructor. It reads the ten columns starting at
     * offset, because a query may place these columns after others. The isNull check keeps a
     * stored NULL as null instead of turning it into an empty or converted string.
     */
    @Override
    public MeterReadingTable readEntity(Cursor cursor, int offset) {
        MeterReadingTable entity = new MeterReadingTable(
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MeterSerialNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ABCToken
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Month
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // SyncStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Reason
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ReadingType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ReadingDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SettlementToken
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // RefundToken
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place, using the same offsets and null handling as the
     * constructing overload.
     */
    @Override
    public void readEntity(Cursor cursor, MeterReadingTable entity, int offset) {
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setMeterSerialNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setABCToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMonth(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSyncStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReason(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReadingType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadingDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSettlementToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRefundToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /**
     * The SQLite rowId is ignored, so the entity gets no identifier back from an insert.
     */
    @Override
    protected final Void updateKeyAfterInsert(MeterReadingTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * No key can be taken from an entity; the result is always null.
     */
    @Override
    public Void getKey(MeterReadingTable entity) {
        return null;
    }

    /**
     * Always false, so no entity is ever reported as having a key.
     */
    @Override
    public boolean hasKey(MeterReadingTable entity) {
        return false;
    }

    /**
     * Reports that entities of this type may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
