/*
 * Maps InstallerMeterReadingTable objects to rows of the INSTALLER_METER_READING_TABLE SQLite
 * table for greenDAO's AbstractDao. createTable and dropTable manage the schema. The bindValues
 * overloads copy entity fields into 1-based statement parameters, and readKey and readEntity copy
 * cursor columns back into objects. updateKeyAfterInsert writes the new row id back into LocalId.
 * Properties, the CREATE TABLE column list, bindValues and readEntity all rely on the same column
 * order 0 to 10, so reordering or adding a column means changing all four together.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INSTALLER_METER_READING_TABLE".
 */
public class InstallerMeterReadingTableDao extends AbstractDao<InstallerMeterReadingTable, Long> {

    /**
     * Must match the entity's nameInDb and the quoted table name in the SQL strings below, or
     * queries built from Properties will target the wrong table.
     */
    public static final String TABLENAME = "INSTALLER_METER_READING_TABLE";

    /**
     * Properties of entity InstallerMeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity adds to its offset. The true
         * flag marks this as the primary key, stored in the "_id" column.
         */
        public final static Property LocalId = new Property(0, Long.class, "LocalId", true, "_id");
        /**
         * The field is a primitive long, so the column is declared NOT NULL and is bound
         * unconditionally; an entity that never had it set stores 0.
         */
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterSerialNumber = new Property(2, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        /**
         * The column is ABCTOKEN with no underscore, unlike the other camel-case names, so raw SQL
         * must use this exact spelling.
         */
        public final static Property ABCToken = new Property(3, String.class, "ABCToken", false, "ABCTOKEN");
        public final static Property Month = new Property(4, String.class, "Month", false, "MONTH");
        public final static Property SyncStatus = new Property(5, String.class, "SyncStatus", false, "SYNC_STATUS");
        public final static Property Reason = new Property(6, String.class, "Reason", false, "REASON");
        public final static Property ReadingType = new Property(7, String.class, "ReadingType", false, "READING_TYPE");
        public final static Property ReadingDate = new Property(8, String.class, "ReadingDate", false, "READING_DATE");
        public final static Property SettlementToken = new Property(9, String.class, "SettlementToken", false, "SETTLEMENT_TOKEN");
        public final static Property RefundToken = new Property(10, String.class, "RefundToken", false, "REFUND_TOKEN");
    }

    public InstallerMeterReadingTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when a DaoSession builds the DAO; the session is passed on to AbstractDao.
     */
    public InstallerMeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true yields "CREATE TABLE IF NOT EXISTS ...", so a repeated call on an existing
        // database does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so inserting with no _id makes
        // SQLite assign the next id, which updateKeyAfterInsert then reads back.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_METER_READING_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: LocalId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"METER_SERIAL_NUMBER\" TEXT," + // 2: MeterSerialNumber
                "\"ABCTOKEN\" TEXT," + // 3: ABCToken
                "\"MONTH\" TEXT," + // 4: Month
                "\"SYNC_STATUS\" TEXT," + // 5: SyncStatus
                "\"REASON\" TEXT," + // 6: Reason
                "\"READING_TYPE\" TEXT," + // 7: ReadingType
                "\"READING_DATE\" TEXT," + // 8: ReadingDate
                "\"SETTLEMENT_TOKEN\" TEXT," + // 9: SettlementToken
                "\"REFUND_TOKEN\" TEXT);"); // 10: RefundToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false and no such table, SQLite rejects the statement and execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_METER_READING_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerMeterReadingTable entity) {
        // Prepared statements are reused between entities, and a null field is simply not bound.
        // Clearing first resets every parameter to NULL, so a null field cannot inherit the
        // previous entity's value.
        stmt.clearBindings();
 
        Long LocalId = entity.getLocalId();
        // A null LocalId leaves parameter 1 as NULL, so an insert gets a fresh rowid instead of
        // overwriting a row.
        if (LocalId != null) {
            stmt.bindLong(1, LocalId);
        }
        // Parameter index is column ordinal plus one, because SQL parameters are 1-based while
        // Property ordinals start at 0.
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        // Each nullable string is bound only when present; otherwise the cleared NULL binding is
        // stored.
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(3, MeterSerialNumber);
        }
 
        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(4, ABCToken);
        }
 
        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(5, Month);
        }
 
        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(6, SyncStatus);
        }
 
        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(7, Reason);
        }
 
        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(8, ReadingType);
        }
 
        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(9, ReadingDate);
        }
 
        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(10, SettlementToken);
        }
 
        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(11, RefundToken);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the Android SQLiteStatement type; both must bind
     * the same indexes in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerMeterReadingTable entity) {
        stmt.clearBindings();
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(1, LocalId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(3, MeterSerialNumber);
        }
 
        String ABCToken = entity.getABCToken();
        if (ABCToken != null) {
            stmt.bindString(4, ABCToken);
        }
 
        String Month = entity.getMonth();
        if (Month != null) {
            stmt.bindString(5, Month);
        }
 
        String SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindString(6, SyncStatus);
        }
 
        String Reason = entity.getReason();
        if (Reason != null) {
            stmt.bindString(7, Reason);
        }
 
        String ReadingType = entity.getReadingType();
        if (ReadingType != null) {
            stmt.bindString(8, ReadingType);
        }
 
        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(9, ReadingDate);
        }
 
        String SettlementToken = entity.getSettlementToken();
        if (SettlementToken != null) {
            stmt.bindString(10, SettlementToken);
        }
 
        String RefundToken = entity.getRefundToken();
        if (RefundToken != null) {
            stmt.bindString(11, RefundToken);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider row. For example, at
        // offset 4 the key is read from column 4, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InstallerMeterReadingTable readEntity(Cursor cursor, int offset) {
        // Column 1 is read with getLong without a null check because the schema makes it NOT NULL.
        // For example, a row (7, 2, "M1", NULL, ...) at offset 0 gives LocalId 7,
        // AppRegistrationId 2, MeterSerialNumber "M1" and ABCToken null.
        InstallerMeterReadingTable entity = new InstallerMeterReadingTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // LocalId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterSerialNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ABCToken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Month
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SyncStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Reason
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ReadingType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ReadingDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SettlementToken
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // RefundToken
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstallerMeterReadingTable entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor-based overload, so both must change together.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setMeterSerialNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setABCToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMonth(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSyncStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReason(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadingType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReadingDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSettlementToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRefundToken(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InstallerMeterReadingTable entity, long rowId) {
        // Stores the id SQLite assigned to the inserted row, so after an insert the entity's
        // hasKey returns true and later updates or deletes can find it.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InstallerMeterReadingTable entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerMeterReadingTable entity) {
        // A new object with no LocalId reports false; unlike getKey, a null entity here throws a
        // NullPointerException.
        return entity.getLocalId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true, which fits the setter-based readEntity overload above that overwrites an
        // existing instance's fields.
        return true;
    }

}
