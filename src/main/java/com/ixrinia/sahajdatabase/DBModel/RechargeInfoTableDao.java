/*
 * Maps RechargeInfoTable entities to rows of the RECHARGE_INFO_TABLE SQLite table for greenDAO's
 * AbstractDao, keyed by the String Token in a TEXT primary key column. The Properties ordinals 0
 * to 17, the CREATE TABLE column order, the 1-based bind positions in both bindValues overloads
 * and the cursor offsets in readKey and both readEntity overloads describe one layout. A column
 * change therefore has to be made in all of them and in the entity constructor. Because the key is
 * the caller's token rather than the rowid, an insert never assigns an id back onto the entity.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECHARGE_INFO_TABLE".
*/
public class RechargeInfoTableDao extends AbstractDao<RechargeInfoTable, String> {

    /**
     * The SQL in createTable and dropTable spells this name out in quotes instead of using the
     * constant, so a rename must change both.
     */
    public static final String TABLENAME = "RECHARGE_INFO_TABLE";

    /**
     * Properties of entity RechargeInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key (the boolean true) and ordinal 0, so readKey
         * reads it from the first column of the entity's range.
         */
        public final static Property Token = new Property(0, String.class, "Token", true, "TOKEN");
        public final static Property TokenReceiveDateTime = new Property(1, String.class, "TokenReceiveDateTime", false, "TOKEN_RECEIVE_DATE_TIME");
        public final static Property TokenSentDateTime = new Property(2, java.util.Date.class, "TokenSentDateTime", false, "TOKEN_SENT_DATE_TIME");
        public final static Property Status = new Property(3, String.class, "Status", false, "STATUS");
        public final static Property TransactionStatus = new Property(4, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property Amount = new Property(5, String.class, "Amount", false, "AMOUNT");
        public final static Property TransactionID = new Property(6, Long.class, "TransactionID", false, "TRANSACTION_ID");
        public final static Property ModeOfSendingToken = new Property(7, String.class, "ModeOfSendingToken", false, "MODE_OF_SENDING_TOKEN");
        /**
         * The property name is "isClear", matching the lowercase field name, while the column is
         * IS_CLEAR.
         */
        public final static Property IsClear = new Property(8, int.class, "isClear", false, "IS_CLEAR");
        public final static Property TokenCounter = new Property(9, int.class, "TokenCounter", false, "TOKEN_COUNTER");
        public final static Property MeterSerialNumber = new Property(10, String.class, "MeterSerialNumber", false, "METER_SERIAL_NUMBER");
        public final static Property CurrencyDescription = new Property(11, String.class, "CurrencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property AppRegistrationID = new Property(12, long.class, "AppRegistrationID", false, "APP_REGISTRATION_ID");
        public final static Property IssueDate = new Property(13, java.util.Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property LocalId = new Property(14, Long.class, "LocalId", false, "LOCAL_ID");
        /**
         * The column name joins BLE and TOKEN as BLETOKEN, and SQL written by hand must use that
         * spelling.
         */
        public final static Property BLETokenTransStatusCode = new Property(15, int.class, "BLETokenTransStatusCode", false, "BLETOKEN_TRANS_STATUS_CODE");
        public final static Property UpdatedAccountBalance = new Property(16, String.class, "UpdatedAccountBalance", false, "UPDATED_ACCOUNT_BALANCE");
        /**
         * The last column, ordinal 17, which is bound at position 18.
         */
        public final static Property ApiRejectCode = new Property(17, int.class, "ApiRejectCode", false, "API_REJECT_CODE");
    }


    public RechargeInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public RechargeInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call run on a database that already has the table; without it, an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive int and long fields get INTEGER NOT NULL columns, while Strings and boxed
        // Longs stay nullable and both Date fields are INTEGER millisecond counts; TOKEN is a TEXT
        // key, so rows are identified by it rather than by rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"RECHARGE_INFO_TABLE\" (" +
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 0: Token
                "\"TOKEN_RECEIVE_DATE_TIME\" TEXT," + // 1: TokenReceiveDateTime
                "\"TOKEN_SENT_DATE_TIME\" INTEGER," + // 2: TokenSentDateTime
                "\"STATUS\" TEXT," + // 3: Status
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 4: TransactionStatus
                "\"AMOUNT\" TEXT," + // 5: Amount
                "\"TRANSACTION_ID\" INTEGER," + // 6: TransactionID
                "\"MODE_OF_SENDING_TOKEN\" TEXT," + // 7: ModeOfSendingToken
                "\"IS_CLEAR\" INTEGER NOT NULL ," + // 8: isClear
                "\"TOKEN_COUNTER\" INTEGER NOT NULL ," + // 9: TokenCounter
                "\"METER_SERIAL_NUMBER\" TEXT," + // 10: MeterSerialNumber
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 11: CurrencyDescription
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 12: AppRegistrationID
                "\"ISSUE_DATE\" INTEGER," + // 13: IssueDate
                "\"LOCAL_ID\" INTEGER," + // 14: LocalId
                "\"BLETOKEN_TRANS_STATUS_CODE\" INTEGER NOT NULL ," + // 15: BLETokenTransStatusCode
                "\"UPDATED_ACCOUNT_BALANCE\" TEXT," + // 16: UpdatedAccountBalance
                "\"API_REJECT_CODE\" INTEGER NOT NULL );"); // 17: ApiRejectCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECHARGE_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RechargeInfoTable entity) {
        // Clearing first means a field skipped below for being null is bound as NULL, rather than
        // keeping the previous entity's value on a reused statement.
        stmt.clearBindings();
 
        String Token = entity.getToken();
        // A null token leaves position 1 as NULL, which the NOT NULL constraint on TOKEN rejects
        // on insert, so the token must be set first.
        if (Token != null) {
            stmt.bindString(1, Token);
        }
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(2, TokenReceiveDateTime);
        }
 
        java.util.Date TokenSentDateTime = entity.getTokenSentDateTime();
        if (TokenSentDateTime != null) {
            // Stored as milliseconds since the epoch: a Date 2500 ms after the epoch binds 2500
            // and is read back as new Date(2500).
            stmt.bindLong(3, TokenSentDateTime.getTime());
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }
        // int fields are bound unconditionally, because their columns are NOT NULL and an int has
        // no null state.
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(6, Amount);
        }
 
        Long TransactionID = entity.getTransactionID();
        if (TransactionID != null) {
            // For a boxed Long, null stays NULL in the column, and readEntity turns NULL back into
            // null rather than 0.
            stmt.bindLong(7, TransactionID);
        }
 
        String ModeOfSendingToken = entity.getModeOfSendingToken();
        if (ModeOfSendingToken != null) {
            stmt.bindString(8, ModeOfSendingToken);
        }
        // isClear and TokenCounter go to positions 9 and 10, one above their ordinals 8 and 9.
        stmt.bindLong(9, entity.getIsClear());
        stmt.bindLong(10, entity.getTokenCounter());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(11, MeterSerialNumber);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(12, CurrencyDescription);
        }
        // The primitive long is always bound, so an entity that never set it stores 0.
        stmt.bindLong(13, entity.getAppRegistrationID());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(14, IssueDate.getTime());
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(15, LocalId);
        }
        stmt.bindLong(16, entity.getBLETokenTransStatusCode());
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(17, UpdatedAccountBalance);
        }
        // Position 18 belongs to ordinal 17, the last column.
        stmt.bindLong(18, entity.getApiRejectCode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RechargeInfoTable entity) {
        stmt.clearBindings();
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(1, Token);
        }
 
        String TokenReceiveDateTime = entity.getTokenReceiveDateTime();
        if (TokenReceiveDateTime != null) {
            stmt.bindString(2, TokenReceiveDateTime);
        }
 
        java.util.Date TokenSentDateTime = entity.getTokenSentDateTime();
        if (TokenSentDateTime != null) {
            stmt.bindLong(3, TokenSentDateTime.getTime());
        }
 
        String Status = entity.getStatus();
        if (Status != null) {
            stmt.bindString(4, Status);
        }
        stmt.bindLong(5, entity.getTransactionStatus());
 
        String Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindString(6, Amount);
        }
 
        Long TransactionID = entity.getTransactionID();
        if (TransactionID != null) {
            stmt.bindLong(7, TransactionID);
        }
 
        String ModeOfSendingToken = entity.getModeOfSendingToken();
        if (ModeOfSendingToken != null) {
            stmt.bindString(8, ModeOfSendingToken);
        }
        stmt.bindLong(9, entity.getIsClear());
        stmt.bindLong(10, entity.getTokenCounter());
 
        String MeterSerialNumber = entity.getMeterSerialNumber();
        if (MeterSerialNumber != null) {
            stmt.bindString(11, MeterSerialNumber);
        }
 
        String CurrencyDescription = entity.getCurrencyDescription();
        if (CurrencyDescription != null) {
            stmt.bindString(12, CurrencyDescription);
        }
        stmt.bindLong(13, entity.getAppRegistrationID());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(14, IssueDate.getTime());
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(15, LocalId);
        }
        stmt.bindLong(16, entity.getBLETokenTransStatusCode());
 
        String UpdatedAccountBalance = entity.getUpdatedAccountBalance();
        if (UpdatedAccountBalance != null) {
            stmt.bindString(17, UpdatedAccountBalance);
        }
        stmt.bindLong(18, entity.getApiRejectCode());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and the key is that first
        // column, so with offset 5 the token comes from column 5; a NULL there returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RechargeInfoTable readEntity(Cursor cursor, int offset) {
        // Values are passed positionally in column order, so with offset 0 TransactionStatus comes
        // from column 4 and ApiRejectCode from column 17; int and long columns use getInt and
        // getLong with no null check because they are NOT NULL.
        RechargeInfoTable entity = new RechargeInfoTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Token
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // TokenReceiveDateTime
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // TokenSentDateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Status
            cursor.getInt(offset + 4), // TransactionStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Amount
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // TransactionID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ModeOfSendingToken
            cursor.getInt(offset + 8), // isClear
            cursor.getInt(offset + 9), // TokenCounter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // MeterSerialNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // CurrencyDescription
            cursor.getLong(offset + 12), // AppRegistrationID
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // IssueDate
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // LocalId
            cursor.getInt(offset + 15), // BLETokenTransStatusCode
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // UpdatedAccountBalance
            cursor.getInt(offset + 17) // ApiRejectCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RechargeInfoTable entity, int offset) {
        // Overwrites every field of the given entity from the same columns, setting each nullable
        // field to null where its column is NULL.
        entity.setToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTokenReceiveDateTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTokenSentDateTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTransactionStatus(cursor.getInt(offset + 4));
        entity.setAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTransactionID(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setModeOfSendingToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsClear(cursor.getInt(offset + 8));
        entity.setTokenCounter(cursor.getInt(offset + 9));
        entity.setMeterSerialNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCurrencyDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAppRegistrationID(cursor.getLong(offset + 12));
        entity.setIssueDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setLocalId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setBLETokenTransStatusCode(cursor.getInt(offset + 15));
        entity.setUpdatedAccountBalance(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setApiRejectCode(cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(RechargeInfoTable entity, long rowId) {
        // rowId is ignored because the key is the text Token, not the rowid; the token already on
        // the entity is returned as the key.
        return entity.getToken();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RechargeInfoTable entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true marks these entities as updatable through this DAO.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(RechargeInfoTable entity) {
        // An entity with a null token reports no key; because the key is supplied by the caller, a
        // non-null token does not show that the row exists yet.
        return entity.getToken() != null;
    }
    
}
