/*
 * Maps IxriniaRechargeInfoTable objects to rows of the IXRINIA_RECHARGE_INFO_TABLE SQLite table
 * for greenDAO's AbstractDao, keyed by a Long kept in the _id column. Several places describe the
 * same twelve columns and must all change together when a column is added or moved: the Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind positions in both bindValues
 * overloads, and the cursor offsets in both readEntity methods. AbstractDao drives the methods.
 * bindValues fills insert and update statements. readKey and readEntity turn cursor rows back into
 * objects. updateKeyAfterInsert writes the generated row id back into the entity.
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
 * DAO for table "IXRINIA_RECHARGE_INFO_TABLE".
*/
public class IxriniaRechargeInfoTableDao extends AbstractDao<IxriniaRechargeInfoTable, Long> {

    /**
     * Table name used by greenDAO; createTable and dropTable repeat it as a literal, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "IXRINIA_RECHARGE_INFO_TABLE";

    /**
     * Properties of entity IxriniaRechargeInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal equals the cursor column index in readEntity and the bind position is the
         * ordinal plus one, e.g. Token has ordinal 1 and is bound at position 2.
         */
        public final static Property RechargeInfoTableId = new Property(0, Long.class, "RechargeInfoTableId", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property TokenReceiveDateTime = new Property(2, String.class, "tokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        public final static Property TokenSentDateTime = new Property(3, String.class, "tokenSentDateTime", false, "TOKEN_SENT_DATE_TIME");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Amount = new Property(5, String.class, "amount", false, "AMOUNT");
        public final static Property TransactionId = new Property(6, String.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property ModeOfSendingToken = new Property(7, String.class, "modeOfSendingToken", false, "MODE_OF_SENDING_TOKEN");
        /**
         * The two int properties map to NOT NULL columns, which is why bindValues binds them
         * without a null check and readEntity reads them without isNull.
         */
        public final static Property TokenCounter = new Property(8, int.class, "tokenCounter", false, "TOKEN_COUNTER");
        public final static Property IsClear = new Property(9, int.class, "isClear", false, "IS_CLEAR");
        public final static Property MeterSerialNumber = new Property(10, String.class, "meterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property CurrencyDescription = new Property(11, String.class, "currencyDescription", false, "CURRENCY_DESCRIPTION");
    }


    public IxriniaRechargeInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaRechargeInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true SQLite skips creation when the table already exists; with false,
        // creating an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id lets SQLite choose a new, never-reused id whenever the key is left
        // unbound on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_RECHARGE_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: RechargeInfoTableId
                "\"TOKEN\" TEXT," + // 1: token
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 2: tokenReceiveDateTime
                "\"TOKEN_SENT_DATE_TIME\" TEXT," + // 3: tokenSentDateTime
                "\"STATUS\" TEXT," + // 4: status
                "\"AMOUNT\" TEXT," + // 5: amount
                "\"TRANSACTION_ID\" TEXT," + // 6: transactionId
                "\"MODE_OF_SENDING_TOKEN\" TEXT," + // 7: modeOfSendingToken
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 8: tokenCounter
                "\"IS_CLEAR\" INTEGER NOT NULL ," + // 9: isClear
                "\"METER_SERIAL_NUMBER\" TEXT," + // 10: meterSerialNumber
                "\"CURRENCY_DESCRIPTION\" TEXT);"); // 11: currencyDescription
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true it
        // does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_RECHARGE_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaRechargeInfoTable entity) {
        // Statements are reused by AbstractDao, so clearing first makes every field that is null
        // on this entity go in as SQL NULL rather than keeping a value bound for a previous
        // entity.
        stmt.clearBindings();
 
        Long RechargeInfoTableId = entity.getRechargeInfoTableId();
        // A null id leaves position 1 unbound, so SQLite assigns the key on insert.
        if (RechargeInfoTableId != null) {
            stmt.bindLong(1, RechargeInfoTableId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String tokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (tokenReceiveDateTime != null) {
            stmt.bindString(3, tokenReceiveDateTime);
        }
 
        String tokenSentDateTime = entity.getTokenSentDateTime();
        if (tokenSentDateTime != null) {
            stmt.bindString(4, tokenSentDateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(7, transactionId);
        }
 
        String modeOfSendingToken = entity.getModeOfSendingToken();
        if (modeOfSendingToken != null) {
            stmt.bindString(8, modeOfSendingToken);
        }
        // Primitive int getters cannot return null, so these two are always bound, keeping the NOT
        // NULL columns satisfied.
        stmt.bindLong(9, entity.getTokenCounter());
        stmt.bindLong(10, entity.getIsClear());
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(11, meterSerialNumber);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(12, currencyDescription);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaRechargeInfoTable entity) {
        // Same bindings as the DatabaseStatement overload but for Android's SQLiteStatement; the
        // two must stay identical or rows written through one path will differ from rows written
        // through the other.
        stmt.clearBindings();
 
        Long RechargeInfoTableId = entity.getRechargeInfoTableId();
        if (RechargeInfoTableId != null) {
            stmt.bindLong(1, RechargeInfoTableId);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String tokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (tokenReceiveDateTime != null) {
            stmt.bindString(3, tokenReceiveDateTime);
        }
 
        String tokenSentDateTime = entity.getTokenSentDateTime();
        if (tokenSentDateTime != null) {
            stmt.bindString(4, tokenSentDateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(6, amount);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(7, transactionId);
        }
 
        String modeOfSendingToken = entity.getModeOfSendingToken();
        if (modeOfSendingToken != null) {
            stmt.bindString(8, modeOfSendingToken);
        }
        stmt.bindLong(9, entity.getTokenCounter());
        stmt.bindLong(10, entity.getIsClear());
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(11, meterSerialNumber);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(12, currencyDescription);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway into a wider cursor, e.g. at offset 3
        // the key is read from column 3 and token from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaRechargeInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments are positional and nine of them are Strings, so a swapped pair still compiles;
        // the order must match the IxriniaRechargeInfoTable constructor exactly.
        IxriniaRechargeInfoTable entity = new IxriniaRechargeInfoTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // RechargeInfoTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tokenReceiveDateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tokenSentDateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // amount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // transactionId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // modeOfSendingToken
            cursor.getInt(offset + 8), // tokenCounter
            cursor.getInt(offset + 9), // isClear
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // meterSerialNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // currencyDescription
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaRechargeInfoTable entity, int offset) {
        // Refreshes an existing object in place from the cursor row, overwriting every field
        // including the id, using the same column indexes as the constructor path above.
        entity.setRechargeInfoTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenSentDateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setModeOfSendingToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTokenCounter(cursor.getInt(offset + 8));
        entity.setIsClear(cursor.getInt(offset + 9));
        entity.setMeterSerialNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCurrencyDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaRechargeInfoTable entity, long rowId) {
        // Called after an insert with the row id SQLite returned, so an entity inserted with a
        // null id carries its generated key afterwards; the same value is returned as the key.
        entity.setRechargeInfoTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaRechargeInfoTable entity) {
        // Returns null both for a null entity and for an entity that has not been given an id yet.
        if(entity != null) {
            return entity.getRechargeInfoTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaRechargeInfoTable entity) {
        // Reads the id straight off the argument, so it expects a non-null entity; true means the
        // object already holds an _id value.
        return entity.getRechargeInfoTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that these entities may be updated and refreshed in place rather than
        // treated as read-only.
        return true;
    }
    
}
