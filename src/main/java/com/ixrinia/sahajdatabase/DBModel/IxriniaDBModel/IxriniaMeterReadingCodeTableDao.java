/*
 * Maps IxriniaMeterReadingCodeTable objects to rows of a seven-column SQLite table through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. bindValues writes entity
 * fields into statement slots 1 to 7, and readEntity reads cursor columns at offset plus 0 to 6,
 * both in the order of the Properties ordinals and the CREATE TABLE columns. After an insert,
 * updateKeyAfterInsert stores the generated row id in the entity, so getKey and hasKey then report
 * it. The column order in these places has to change together.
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
 * greenDAO mapper between IxriniaMeterReadingCodeTable and the IXRINIA_METER_READING_CODE_TABLE table,
 * keyed by the Long row id in "_id".
 */
public class IxriniaMeterReadingCodeTableDao extends AbstractDao<IxriniaMeterReadingCodeTable, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "IXRINIA_METER_READING_CODE_TABLE";

    /**
     * Properties of entity IxriniaMeterReadingCodeTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
                /**
                 * Each ordinal equals the cursor offset used in readEntity and is one less than
                 * the bind index; for example Status has ordinal 3, is read at offset+3 and is
                 * bound at index 4. Only the id is flagged as primary key.
                 */
                public final static Property MeterReadingCodeTableId = new Property(0, Long.class, "MeterReadingCodeTableId", true, "_id");
                public final static Property AbcToken = new Property(1, String.class, "abcToken", false, "ABC_TOKEN");
                public final static Property Month = new Property(2, String.class, "month", false, "MONTH");
                /**
                 * Status and CodeType are primitive ints stored in NOT NULL columns, so they never
                 * carry a null.
                 */
                public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
                public final static Property Reason = new Property(4, String.class, "reason", false, "REASON");
                public final static Property CodeType = new Property(5, int.class, "codeType", false, "CODE_TYPE");
                public final static Property MeterSerialNo = new Property(6, String.class, "meterSerialNo", false, "METER_SERIAL_NO");
            }


    public IxriniaMeterReadingCodeTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaMeterReadingCodeTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds even when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Leaving _id unbound (NULL) on insert lets AUTOINCREMENT assign the next id; STATUS and
        // CODE_TYPE are NOT NULL to match the int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_METER_READING_CODE_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: MeterReadingCodeTableId
                "\"ABC_TOKEN\" TEXT," + // 1: abcToken
                "\"MONTH\" TEXT," + // 2: month
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"REASON\" TEXT," + // 4: reason
                "\"CODE_TYPE\" INTEGER NOT NULL ," + // 5: codeType
                "\"METER_SERIAL_NO\" TEXT);"); // 6: meterSerialNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_METER_READING_CODE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaMeterReadingCodeTable entity) {
        // The statement is reused and null fields skip their bind, so clearing first makes a
        // skipped slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long MeterReadingCodeTableId = entity.getMeterReadingCodeTableId();
        // A null id leaves slot 1 NULL so SQLite generates the key on insert.
        if (MeterReadingCodeTableId != null) {
            stmt.bindLong(1, MeterReadingCodeTableId);
        }
 
        String abcToken = entity.getAbcToken();
        if (abcToken != null) {
            stmt.bindString(2, abcToken);
        }
 
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }
        // Bound without a null check because the getter returns a primitive int.
        stmt.bindLong(4, entity.getStatus());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
        stmt.bindLong(6, entity.getCodeType());
 
        String meterSerialNo = entity.getMeterSerialNo();
        if (meterSerialNo != null) {
            stmt.bindString(7, meterSerialNo);
        }
    }

    /**
     * Same slot mapping as the DatabaseStatement overload, for Android's SQLiteStatement; both
     * overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaMeterReadingCodeTable entity) {
        stmt.clearBindings();
 
        Long MeterReadingCodeTableId = entity.getMeterReadingCodeTableId();
        if (MeterReadingCodeTableId != null) {
            stmt.bindLong(1, MeterReadingCodeTableId);
        }
 
        String abcToken = entity.getAbcToken();
        if (abcToken != null) {
            stmt.bindString(2, abcToken);
        }
 
        String month = entity.getMonth();
        if (month != null) {
            stmt.bindString(3, month);
        }
        stmt.bindLong(4, entity.getStatus());
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(5, reason);
        }
        stmt.bindLong(6, entity.getCodeType());
 
        String meterSerialNo = entity.getMeterSerialNo();
        if (meterSerialNo != null) {
            stmt.bindString(7, meterSerialNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key column at the row's offset, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaMeterReadingCodeTable readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so a NULL becomes a Java null rather than
        // 0 or a default string; the two int columns are read directly since they are NOT NULL.
        IxriniaMeterReadingCodeTable entity = new IxriniaMeterReadingCodeTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // MeterReadingCodeTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // abcToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // month
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // reason
            cursor.getInt(offset + 5), // codeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // meterSerialNo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaMeterReadingCodeTable entity, int offset) {
        // Refills an existing instance in place, using the same column offsets as the constructor
        // path above.
        entity.setMeterReadingCodeTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAbcToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMonth(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setReason(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCodeType(cursor.getInt(offset + 5));
        entity.setMeterSerialNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaMeterReadingCodeTable entity, long rowId) {
        // Writes the id SQLite generated back into the entity so later updates and deletes can
        // find the row.
        entity.setMeterReadingCodeTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaMeterReadingCodeTable entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getMeterReadingCodeTableId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(IxriniaMeterReadingCodeTable entity) {
        // True once the id is set, either by the caller or by updateKeyAfterInsert; unlike getKey
        // this dereferences the entity without a null check.
        return entity.getMeterReadingCodeTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations on this entity type.
        return true;
    }
    
}
