/*
 * Maps RetainTokenInfoTable objects to and from the RETAIN_TOKEN_INFO_TABLE SQLite table for
 * greenDAO, keyed by the Token string rather than a numeric row id. createTable and dropTable
 * manage the schema. The two bindValues overloads copy an entity's sixteen fields into statement
 * parameters for writes, while readKey and both readEntity methods turn cursor columns back into
 * fields. All of these rely on one shared column order: Properties ordinals 0 to 15, which must
 * match the CREATE TABLE column order, the 1-based bind indexes and the cursor offsets.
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
 * DAO for table "RETAIN_TOKEN_INFO_TABLE".
*/
public class RetainTokenInfoTableDao extends AbstractDao<RetainTokenInfoTable, String> {

    /**
     * Table name as used in the SQL below; keep it in step with the quoted literals in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "RETAIN_TOKEN_INFO_TABLE";

    /**
     * Properties of entity RetainTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, used as the cursor offset in readEntity and
         * as the bind index minus one; only Token, ordinal 11, is marked as the primary key.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property JobId = new Property(2, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(3, Long.class, "TransactionId", false, "TRANSACTION_ID");
        /**
         * Date properties live in INTEGER columns holding Date.getTime() milliseconds.
         */
        public final static Property IssueDate = new Property(4, java.util.Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property SentToMeterDate = new Property(5, java.util.Date.class, "SentToMeterDate", false, "SENT_TO_METER_DATE");
        public final static Property ServicePointNo = new Property(6, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(7, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(8, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(9, int.class, "MeterVariantId", false, "METER_VARIANT_ID");
        public final static Property RetainAmount = new Property(10, Double.class, "RetainAmount", false, "RETAIN_AMOUNT");
        /**
         * Token is the key property, so the DAO's key type is String and key lookups go through
         * this column.
         */
        public final static Property Token = new Property(11, String.class, "Token", true, "TOKEN");
        public final static Property TransactionStatus = new Property(12, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenRejectCode = new Property(13, int.class, "TokenRejectCode", false, "TOKEN_REJECT_CODE");
        public final static Property ConnectionMode = new Property(14, int.class, "ConnectionMode", false, "CONNECTION_MODE");
        public final static Property LastUpdatedOn = new Property(15, java.util.Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
    }


    public RetainTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public RetainTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive-typed fields (long and int) get NOT NULL columns and boxed ones get nullable
        // columns; TOKEN is a TEXT primary key, so rows are unique by token and a row cannot be
        // stored without one.
        db.execSQL("CREATE TABLE " + constraint + "\"RETAIN_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"JOB_ID\" INTEGER," + // 2: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 3: TransactionId
                "\"ISSUE_DATE\" INTEGER," + // 4: IssueDate
                "\"SENT_TO_METER_DATE\" INTEGER," + // 5: SentToMeterDate
                "\"SERVICE_POINT_NO\" TEXT," + // 6: ServicePointNo
                "\"METER_NO\" TEXT," + // 7: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 8: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 9: MeterVariantId
                "\"RETAIN_AMOUNT\" REAL," + // 10: RetainAmount
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 11: Token
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 12: TransactionStatus
                "\"TOKEN_REJECT_CODE\" INTEGER NOT NULL ," + // 13: TokenRejectCode
                "\"CONNECTION_MODE\" INTEGER NOT NULL ," + // 14: ConnectionMode
                "\"LAST_UPDATED_ON\" INTEGER);"); // 15: LastUpdatedOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RETAIN_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RetainTokenInfoTable entity) {
        // Statements are reused across entities, so bindings are cleared first; otherwise a null
        // field below, which is simply left unbound, would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above the property ordinal: AppRegistrationId is ordinal 0
        // and binds at 1, and Token, ordinal 11, binds at 12.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }
 
        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(3, JobId);
        }
 
        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(4, TransactionId);
        }
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            // Dates are written as epoch milliseconds; a Date 1500 ms after the epoch is stored as
            // 1500 and rebuilt by readEntity with new Date(1500).
            stmt.bindLong(5, IssueDate.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(6, SentToMeterDate.getTime());
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(7, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(8, MeterNo);
        }
        // Int fields are primitive, so they are always bound, widened to long, with no null
        // branch.
        stmt.bindLong(9, entity.getSupplyType());
        stmt.bindLong(10, entity.getMeterVariantId());
 
        Double RetainAmount = entity.getRetainAmount();
        if (RetainAmount != null) {
            stmt.bindDouble(11, RetainAmount);
        }
 
        String Token = entity.getToken();
        // A null token leaves parameter 12 as NULL, which the NOT NULL primary key rejects, so the
        // token must be set before the entity is written.
        if (Token != null) {
            stmt.bindString(12, Token);
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
        stmt.bindLong(15, entity.getConnectionMode());
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(16, LastUpdatedOn.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RetainTokenInfoTable entity) {
        // Same binding as the DatabaseStatement overload but for the platform SQLiteStatement;
        // both must change together when a column is added or reordered.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }
 
        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(3, JobId);
        }
 
        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(4, TransactionId);
        }
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(5, IssueDate.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(6, SentToMeterDate.getTime());
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(7, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(8, MeterNo);
        }
        stmt.bindLong(9, entity.getSupplyType());
        stmt.bindLong(10, entity.getMeterVariantId());
 
        Double RetainAmount = entity.getRetainAmount();
        if (RetainAmount != null) {
            stmt.bindDouble(11, RetainAmount);
        }
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(12, Token);
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
        stmt.bindLong(15, entity.getConnectionMode());
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(16, LastUpdatedOn.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the token column, counted from this table's first column in the
        // cursor; with offset 0 this is column 11. A NULL value gives null.
        return cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
    }    

    /** @inheritdoc */
    @Override
    public RetainTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 15; nullable columns are checked with
        // isNull so SQL NULL becomes a Java null instead of 0, while NOT NULL columns are read
        // directly.
        RetainTokenInfoTable entity = new RetainTokenInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // JobId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // TransactionId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // IssueDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // SentToMeterDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ServicePointNo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // MeterNo
            cursor.getInt(offset + 8), // SupplyType
            cursor.getInt(offset + 9), // MeterVariantId
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // RetainAmount
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Token
            cursor.getInt(offset + 12), // TransactionStatus
            cursor.getInt(offset + 13), // TokenRejectCode
            cursor.getInt(offset + 14), // ConnectionMode
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)) // LastUpdatedOn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RetainTokenInfoTable entity, int offset) {
        // Refreshes an existing instance in place, overwriting every field from the same column
        // layout as the constructor-based readEntity.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setJobId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTransactionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setIssueDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSentToMeterDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setServicePointNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMeterNo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSupplyType(cursor.getInt(offset + 8));
        entity.setMeterVariantId(cursor.getInt(offset + 9));
        entity.setRetainAmount(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTransactionStatus(cursor.getInt(offset + 12));
        entity.setTokenRejectCode(cursor.getInt(offset + 13));
        entity.setConnectionMode(cursor.getInt(offset + 14));
        entity.setLastUpdatedOn(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(RetainTokenInfoTable entity, long rowId) {
        // The key is the token the entity already carries, so the SQLite row id from the insert is
        // ignored and the entity is left unchanged.
        return entity.getToken();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RetainTokenInfoTable entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RetainTokenInfoTable entity) {
        // Dereferences entity directly, so a null argument throws NullPointerException; a key
        // exists exactly when the token is non-null.
        return entity.getToken() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and in-place refreshes for this entity
        // type.
        return true;
    }
    
}
