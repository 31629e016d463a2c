/*
 * Maps MultiTokenInfoTable objects to rows of MULTI_TOKEN_INFO_TABLE through greenDAO's
 * AbstractDao, keyed by TransactionNumber. The key column _id sits at ordinal 2, after MeterNumber
 * and Token, so key reads use offset plus 2 and key binding uses index 3. The Properties ordinals
 * fix the column order shared by the DDL, both bindValues overloads and both readEntity overloads,
 * so a column change must be made in all of them together.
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

public class MultiTokenInfoTableDao extends AbstractDao<MultiTokenInfoTable, Long> {

    public static final String TABLENAME = "MULTI_TOKEN_INFO_TABLE";

    /**
     * Properties of entity MultiTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property MeterNumber = new Property(0, String.class, "MeterNumber", false, "METER_NUMBER");
        public final static Property Token = new Property(1, String.class, "Token", false, "TOKEN");
        /**
         * Ordinal 2 is the key and maps to _id. SQLite treats that column as the row id because it
         * is declared INTEGER PRIMARY KEY.
         */
        public final static Property TransactionNumber = new Property(2, long.class, "TransactionNumber", true, "_id");
        public final static Property Amount = new Property(3, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionStatus = new Property(4, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property Status = new Property(5, String.class, "Status", false, "STATUS");
        public final static Property TransactionDateTime = new Property(6, String.class, "TransactionDateTime", false, "TRANSACTION_DATE_TIME");
        public final static Property AppRegistrationId = new Property(7, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
    }


    public MultiTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public MultiTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in Properties order, so _id comes third. TRANSACTION_STATUS and
        // APP_REGISTRATION_ID are NOT NULL because their fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"MULTI_TOKEN_INFO_TABLE\" (" +
                "\"METER_NUMBER\" TEXT," + // 0: MeterNumber
                "\"TOKEN\" TEXT," + // 1: Token
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 2: TransactionNumber
                "\"AMOUNT\" TEXT," + // 3: Amount
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 4: TransactionStatus
                "\"STATUS\" TEXT," + // 5: Status
                "\"TRANSACTION_DATE_TIME\" TEXT," + // 6: TransactionDateTime
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL );"); // 7: AppRegistrationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MULTI_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MultiTokenInfoTable entity) {
        // Null Strings are skipped rather than bound, so clearing is needed first. Otherwise a
        // reused statement would keep the previous entity's text in that slot.
        stmt.clearBindings();
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(1, MeterNumber);
        }
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(2, Token);
        }
        // The key is bound at index 3, which is ordinal 2 plus one, between Token and Amount.
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(4, Amount);
        }
        // TransactionStatus is always bound, so an entity made with the no-argument constructor
        // stores its Pending default.
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(6, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(7, TransactionDateTime);
        }
        stmt.bindLong(8, entity.getAppRegistrationId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MultiTokenInfoTable entity) {
        stmt.clearBindings();
 
        String MeterNumber = entity.getMeterNumber();
        if (MeterNumber != null) {
            stmt.bindString(1, MeterNumber);
        }
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(2, Token);
        }
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(4, Amount);
        }
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(6, Status);
        }
 
        String TransactionDateTime = entity.getTransactionDateTime();
        if (TransactionDateTime != null) {
            stmt.bindString(7, TransactionDateTime);
        }
        stmt.bindLong(8, entity.getAppRegistrationId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset plus 2 because the key is the third entity column. With offset 0
        // that is column 2, not column 0.
        return cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public MultiTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its ordinal and passed in constructor order. A NULL
        // text column becomes null, and the stored TransactionStatus replaces the field's Pending
        // default.
        MultiTokenInfoTable entity = new MultiTokenInfoTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // MeterNumber
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Token
            cursor.getLong(offset + 2), // TransactionNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Amount
            cursor.getInt(offset + 4), // TransactionStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // TransactionDateTime
            cursor.getLong(offset + 7) // AppRegistrationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MultiTokenInfoTable entity, int offset) {
        // Refreshes an existing instance from the row, using the same offsets and null checks as
        // the constructor form.
        entity.setMeterNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTransactionNumber(cursor.getLong(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTransactionStatus(cursor.getInt(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionDateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppRegistrationId(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MultiTokenInfoTable entity, long rowId) {
        // Because _id is the row-id alias, rowId matches the bound TransactionNumber. It is stored
        // back on the entity and returned as the key.
        entity.setTransactionNumber(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MultiTokenInfoTable entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getTransactionNumber();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MultiTokenInfoTable entity) {
        // Throws on every call. The key is a primitive long and never absent, so there is no unset
        // state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that these entities may be updated in place.
        return true;
    }
    
}
