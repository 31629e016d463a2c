/*
 * Maps ReissueTokenInfoTable objects to and from rows of the REISSUE_TOKEN_INFO_TABLE SQLite table
 * through greenDAO's AbstractDao, keyed by the TransactionID field stored in the "_id" column. The
 * Properties ordinals, the column order in createTable, the 1-based bind indexes in bindValues and
 * the cursor offsets in readEntity all describe one column layout, so a column that is added or
 * moved must be changed in all four places together. On writes, bindValues fills a statement from
 * the entity's getters. On reads, readKey and readEntity pull values back by position. After an
 * insert, updateKeyAfterInsert copies the new row id into the entity.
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
 * DAO for table "REISSUE_TOKEN_INFO_TABLE".
*/
public class ReissueTokenInfoTableDao extends AbstractDao<ReissueTokenInfoTable, Long> {

    /**
     * The same name is written out literally in the SQL of createTable and dropTable, so changing
     * it here alone does not change the DDL.
     */
    public static final String TABLENAME = "REISSUE_TOKEN_INFO_TABLE";

    /**
     * Properties of entity ReissueTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column's position: it is used as the 0-based
         * cursor offset and, plus one, as the bind index, so AppRegistrationID at 0 binds to index
         * 1.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", false, "APP_REGISTRATION_ID");
        public final static Property ReissuedToken = new Property(1, String.class, "ReissuedToken", false, "REISSUED_TOKEN");
        public final static Property DateTime = new Property(2, String.class, "DateTime", false, "DATE_TIME");
        public final static Property Status = new Property(3, String.class, "Status", false, "STATUS");
        public final static Property Amount = new Property(4, String.class, "Amount", false, "AMOUNT");
        /**
         * TransactionID is the primary key and is stored in the "_id" column, which is why readKey
         * reads offset + 5 and getKey returns this field.
         */
        public final static Property TransactionID = new Property(5, long.class, "TransactionID", true, "_id");
        public final static Property TokenCounterReIssue = new Property(6, int.class, "TokenCounterReIssue", false, "TOKEN_COUNTER_RE_ISSUE");
        public final static Property CurrencyDescription = new Property(7, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property ConnectionRefNo = new Property(8, long.class, "ConnectionRefNo", false, "CONNECTION_REF_NO");
        public final static Property ServicePointNo = new Property(9, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property SupplyType = new Property(10, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterSerialNo = new Property(11, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
    }


    public ReissueTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession up to AbstractDao; the single-argument constructor above passes none.
     */
    public ReissueTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "REISSUE_TOKEN_INFO_TABLE" (...), so running it against an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive long and int fields are NOT NULL, while columns for String fields
        // allow NULL; this matches readEntity, which null-checks only the TEXT columns.
        db.execSQL("CREATE TABLE " + constraint + "\"REISSUE_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationID
                "\"REISSUED_TOKEN\" TEXT," + // 1: ReissuedToken
                "\"DATE_TIME\" TEXT," + // 2: DateTime
                "\"STATUS\" TEXT," + // 3: Status
                "\"AMOUNT\" TEXT," + // 4: Amount
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 5: TransactionID
                "\"TOKEN_COUNTER_RE_ISSUE\" INTEGER NOT NULL ," + // 6: TokenCounterReIssue
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 7: CurrencyDescription
                "\"CONNECTION_REF_NO\" INTEGER NOT NULL ," + // 8: ConnectionRefNo
                "\"SERVICE_POINT_NO\" TEXT," + // 9: ServicePointNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 10: SupplyType
                "\"METER_SERIAL_NO\" TEXT);"); // 11: MeterSerialNo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail instead of
        // silently succeeding.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REISSUE_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReissueTokenInfoTable entity) {
        // Null strings are skipped rather than bound, so without clearBindings a reused statement
        // would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        // Bind indexes are 1-based, so each one is the Properties ordinal plus one.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String ReissuedToken = entity.getReissuedToken();
        // A null string is left unbound, which after clearBindings stores SQL NULL in the column.
        if (ReissuedToken != null) {
            stmt.bindString(2, ReissuedToken);
        }
 
        String DateTime = entity.getDateTime();
        if (DateTime != null) {
            stmt.bindString(3, DateTime);
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(5, Amount);
        }
        // TransactionID is bound like any other column, so the entity's current value is written
        // into "_id".
        stmt.bindLong(6, entity.getTransactionID());
        stmt.bindLong(7, entity.getTokenCounterReIssue());
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(8, CurrencyDescription);
        }
        stmt.bindLong(9, entity.getConnectionRefNo());
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(10, ServicePointNo);
        }
        stmt.bindLong(11, entity.getSupplyType());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(12, MeterSerialNo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReissueTokenInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String ReissuedToken = entity.getReissuedToken();
        if (ReissuedToken != null) {
            stmt.bindString(2, ReissuedToken);
        }
 
        String DateTime = entity.getDateTime();
        if (DateTime != null) {
            stmt.bindString(3, DateTime);
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(5, Amount);
        }
        stmt.bindLong(6, entity.getTransactionID());
        stmt.bindLong(7, entity.getTokenCounterReIssue());
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(8, CurrencyDescription);
        }
        stmt.bindLong(9, entity.getConnectionRefNo());
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(10, ServicePointNo);
        }
        stmt.bindLong(11, entity.getSupplyType());
 
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(12, MeterSerialNo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 5 because "_id" is the sixth column in the layout; offset lets a
        // row whose columns start later in the cursor be read.
        return cursor.getLong(offset + 5);
    }    

    /** @inheritdoc */
    @Override
    public ReissueTokenInfoTable readEntity(Cursor cursor, int offset) {
        // TEXT columns are checked with isNull so that a stored NULL comes back as null; the NOT
        // NULL integer columns are read directly.
        ReissueTokenInfoTable entity = new ReissueTokenInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ReissuedToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // DateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Amount
            cursor.getLong(offset + 5), // TransactionID
            cursor.getInt(offset + 6), // TokenCounterReIssue
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // CurrencyDescription
            cursor.getLong(offset + 8), // ConnectionRefNo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ServicePointNo
            cursor.getInt(offset + 10), // SupplyType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // MeterSerialNo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ReissueTokenInfoTable entity, int offset) {
        // Fills an existing instance in place, using the same offsets as the readEntity that
        // builds a new object.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setReissuedToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransactionID(cursor.getLong(offset + 5));
        entity.setTokenCounterReIssue(cursor.getInt(offset + 6));
        entity.setCurrencyDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConnectionRefNo(cursor.getLong(offset + 8));
        entity.setServicePointNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSupplyType(cursor.getInt(offset + 10));
        entity.setMeterSerialNo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ReissueTokenInfoTable entity, long rowId) {
        // Overwrites TransactionID with the row id SQLite assigned. Because "_id" is an INTEGER
        // PRIMARY KEY, it is the same value as the row id.
        entity.setTransactionID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ReissueTokenInfoTable entity) {
        // Returns null for a null entity instead of throwing. Otherwise the primitive long is
        // boxed, so a non-null entity never yields a null key.
        if(entity != null) {
            return entity.getTransactionID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ReissueTokenInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write the generated row id back into the entity
        // through updateKeyAfterInsert after an insert.
        return true;
    }
    
}
