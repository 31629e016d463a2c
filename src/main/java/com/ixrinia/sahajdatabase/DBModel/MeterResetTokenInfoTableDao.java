/*
 * Maps MeterResetTokenInfoTable objects to and from rows of one SQLite table through greenDAO,
 * keyed by the text Token column. createTable and dropTable manage the schema. The two bindValues
 * overloads write an entity's eighteen fields into a prepared statement, and the two readEntity
 * methods turn a cursor row back into an object. All of them rely on one fixed column order:
 * Properties ordinal n is cursor offset n and bind index n + 1, so the schema, binders and readers
 * must change together. Dates are stored as epoch milliseconds and the boolean as 1 or 0.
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
 * DAO for table "METER_RESET_TOKEN_INFO_TABLE".
*/
public class MeterResetTokenInfoTableDao extends AbstractDao<MeterResetTokenInfoTable, String> {

    /**
     * Table name used by greenDAO; createTable and dropTable repeat it as a literal, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "METER_RESET_TOKEN_INFO_TABLE";

    /**
     * Properties of entity MeterResetTokenInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in createTable and the cursor offset readEntity
         * uses, so AppRegistrationId at 0 is read from offset + 0 and bound at index 1.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property JobId = new Property(2, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(3, Long.class, "TransactionId", false, "TRANSACTION_ID");
        public final static Property MeterNo = new Property(4, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(5, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(6, int.class, "MeterVariantId", false, "METER_VARIANT_ID");
        public final static Property ConnectionMode = new Property(7, int.class, "ConnectionMode", false, "CONNECTION_MODE");
        /**
         * Only Token is flagged as primary key, matching TEXT PRIMARY KEY in createTable; with
         * ordinal 8 it is read at offset + 8 and bound at index 9.
         */
        public final static Property Token = new Property(8, String.class, "Token", true, "TOKEN");
        public final static Property OperationType = new Property(9, int.class, "OperationType", false, "OPERATION_TYPE");
        /**
         * Date properties are stored in INTEGER columns as milliseconds since the epoch; see
         * bindValues and readEntity for the conversion.
         */
        public final static Property IssueDate = new Property(10, Date.class, "IssueDate", false, "ISSUE_DATE");
        public final static Property Remark = new Property(11, String.class, "Remark", false, "REMARK");
        public final static Property TransactionStatus = new Property(12, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenRejectCode = new Property(13, int.class, "TokenRejectCode", false, "TOKEN_REJECT_CODE");
        public final static Property IsSyncedToServer = new Property(14, boolean.class, "IsSyncedToServer", false, "IS_SYNCED_TO_SERVER");
        public final static Property SyncedOn = new Property(15, Date.class, "SyncedOn", false, "SYNCED_ON");
        public final static Property LastUpdatedOn = new Property(16, Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property SentToMeterDate = new Property(17, Date.class, "SentToMeterDate", false, "SENT_TO_METER_DATE");
    }


    /**
     * Builds the DAO without a session; the second constructor also hands the DaoSession to the
     * base class.
     */
    public MeterResetTokenInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public MeterResetTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it against
        // a database that already has the table does nothing instead of failing in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor offsets used by readKey and readEntity. Every column
        // mapped to a primitive Java type is NOT NULL, which is why readEntity reads those without
        // an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"METER_RESET_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"JOB_ID\" INTEGER," + // 2: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 3: TransactionId
                "\"METER_NO\" TEXT," + // 4: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 5: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 6: MeterVariantId
                "\"CONNECTION_MODE\" INTEGER NOT NULL ," + // 7: ConnectionMode
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 8: Token
                "\"OPERATION_TYPE\" INTEGER NOT NULL ," + // 9: OperationType
                "\"ISSUE_DATE\" INTEGER," + // 10: IssueDate
                "\"REMARK\" TEXT," + // 11: Remark
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 12: TransactionStatus
                "\"TOKEN_REJECT_CODE\" INTEGER NOT NULL ," + // 13: TokenRejectCode
                "\"IS_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 14: IsSyncedToServer
                "\"SYNCED_ON\" INTEGER," + // 15: SyncedOn
                "\"LAST_UPDATED_ON\" INTEGER," + // 16: LastUpdatedOn
                "\"SENT_TO_METER_DATE\" INTEGER);"); // 17: SentToMeterDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the statement adds IF EXISTS, so dropping a table that is not there raises
        // no SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"METER_RESET_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MeterResetTokenInfoTable entity) {
        // Clearing first resets every parameter to NULL. Each nullable field skipped below is then
        // written as SQL NULL, rather than keeping a value left from an earlier entity on a reused
        // statement.
        stmt.clearBindings();
        // Bind indexes are one-based, so each one is the Property ordinal plus one.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        // Boxed and object fields are bound only when non-null. Otherwise the cleared parameter
        // stays NULL, and readEntity turns it back into null.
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
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
        stmt.bindLong(6, entity.getSupplyType());
        stmt.bindLong(7, entity.getMeterVariantId());
        stmt.bindLong(8, entity.getConnectionMode());
 
        // TOKEN is the NOT NULL primary key, so an entity whose token is null leaves this
        // parameter NULL and SQLite rejects the row.
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(9, Token);
        }
        stmt.bindLong(10, entity.getOperationType());
 
        // A Date is stored as getTime(). For example, a date at epoch millisecond 1000 goes in as
        // the integer 1000, and readEntity rebuilds it with new Date(1000).
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(11, IssueDate.getTime());
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(12, Remark);
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
        // The boolean becomes 1 or 0 in an INTEGER column; readEntity maps any nonzero value back
        // to true.
        stmt.bindLong(15, entity.getIsSyncedToServer() ? 1L: 0L);
 
        java.util.Date SyncedOn = entity.getSyncedOn();
        if (SyncedOn != null) {
            stmt.bindLong(16, SyncedOn.getTime());
        }
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(18, SentToMeterDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MeterResetTokenInfoTable entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement. Both
        // overloads must use the same indexes, so a change to one belongs in the other.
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
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(5, MeterNo);
        }
        stmt.bindLong(6, entity.getSupplyType());
        stmt.bindLong(7, entity.getMeterVariantId());
        stmt.bindLong(8, entity.getConnectionMode());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(9, Token);
        }
        stmt.bindLong(10, entity.getOperationType());
 
        java.util.Date IssueDate = entity.getIssueDate();
        if (IssueDate != null) {
            stmt.bindLong(11, IssueDate.getTime());
        }
 
        String Remark = entity.getRemark();
        if (Remark != null) {
            stmt.bindString(12, Remark);
        }
        stmt.bindLong(13, entity.getTransactionStatus());
        stmt.bindLong(14, entity.getTokenRejectCode());
        stmt.bindLong(15, entity.getIsSyncedToServer() ? 1L: 0L);
 
        java.util.Date SyncedOn = entity.getSyncedOn();
        if (SyncedOn != null) {
            stmt.bindLong(16, SyncedOn.getTime());
        }
 
        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
 
        java.util.Date SentToMeterDate = entity.getSentToMeterDate();
        if (SentToMeterDate != null) {
            stmt.bindLong(18, SentToMeterDate.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the primary key from the Token column at offset + 8. The offset lets the same code
        // read this entity's columns when they start partway into a wider cursor row.
        return cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public MeterResetTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. Primitive columns are read directly because
        // the schema declares them NOT NULL. Nullable ones are checked with isNull, so an empty
        // column becomes null rather than the cursor's default value.
        MeterResetTokenInfoTable entity = new MeterResetTokenInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // JobId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // TransactionId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // MeterNo
            cursor.getInt(offset + 5), // SupplyType
            cursor.getInt(offset + 6), // MeterVariantId
            cursor.getInt(offset + 7), // ConnectionMode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Token
            cursor.getInt(offset + 9), // OperationType
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // IssueDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Remark
            cursor.getInt(offset + 12), // TransactionStatus
            cursor.getInt(offset + 13), // TokenRejectCode
            cursor.getShort(offset + 14) != 0, // IsSyncedToServer
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // SyncedOn
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // LastUpdatedOn
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)) // SentToMeterDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MeterResetTokenInfoTable entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the
        // constructor-based readEntity; both must be kept in step when a column is added or moved.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setJobId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTransactionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMeterNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSupplyType(cursor.getInt(offset + 5));
        entity.setMeterVariantId(cursor.getInt(offset + 6));
        entity.setConnectionMode(cursor.getInt(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOperationType(cursor.getInt(offset + 9));
        entity.setIssueDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTransactionStatus(cursor.getInt(offset + 12));
        entity.setTokenRejectCode(cursor.getInt(offset + 13));
        // Any nonzero value in IS_SYNCED_TO_SERVER reads as true, so both 1 and 2 give true.
        entity.setIsSyncedToServer(cursor.getShort(offset + 14) != 0);
        entity.setSyncedOn(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setLastUpdatedOn(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setSentToMeterDate(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MeterResetTokenInfoTable entity, long rowId) {
        // The key is the Token the entity already carries, not the SQLite row id, so rowId plays
        // no part in the result.
        return entity.getToken();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MeterResetTokenInfoTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MeterResetTokenInfoTable entity) {
        // Unlike getKey, this dereferences entity, so the entity must not be null. It reports a
        // key only when Token is set.
        return entity.getToken() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
