/*
 * Maps RefundTokenInfoTable entities to and from the REFUND_TOKEN_INFO_TABLE SQLite table on top
 * of greenDAO's AbstractDao, keyed by the String token. createTable and dropTable manage the
 * schema. bindValues writes an entity's fields into a prepared insert or update statement.
 * readEntity and readKey turn a cursor row back into an entity or its key. All of these share one
 * column order, the property ordinals 0 to 16 in Properties, so adding or moving a column means
 * changing the DDL, both bindValues methods, both readEntity methods and the entity constructor
 * together.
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

public class RefundTokenInfoTableDao extends AbstractDao<RefundTokenInfoTable, String> {
    public static final String TABLENAME = "REFUND_TOKEN_INFO_TABLE";

    /**
     * Each Property gives an ordinal, a Java type, a field name, a primary-key flag and a column
     * name. The ordinal is the cursor offset that readEntity reads and is one less than the
     * statement bind index that bindValues uses; for example, Token has ordinal 6, is read from
     * cursor column offset+6 and is bound at index 7.
     */
    public static class Properties {
        public final static Property AppRegistrationId = new Property(0, Long.TYPE, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property LocalId = new Property(1, Long.class, "LocalId", false, "LOCAL_ID");
        public final static Property ServicePointNo = new Property(2, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(3, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(4, Integer.TYPE, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property MeterVariantId = new Property(5, Integer.TYPE, "MeterVariantId", false, "METER_VARIANT_ID");
        /**
         * Token is the only property flagged as primary key, which is why this DAO's key type is
         * String.
         */
        public final static Property Token = new Property(6, String.class, "Token", true, "TOKEN");
        public final static Property PaymentMode = new Property(7, Integer.TYPE, "PaymentMode", false, "PAYMENT_MODE");
        public final static Property Remarks = new Property(8, String.class, "Remarks", false, "REMARKS");
        public final static Property JobId = new Property(9, Long.class, "JobId", false, "JOB_ID");
        public final static Property TransactionId = new Property(10, Long.class, "TransactionId", false, "TRANSACTION_ID");
        public final static Property RefundIssueDate = new Property(11, Date.class, "RefundIssueDate", false, "REFUND_ISSUE_DATE");
        public final static Property TransactionDate = new Property(12, Date.class, "TransactionDate", false, "TRANSACTION_DATE");
        public final static Property RefundAmount = new Property(13, Double.class, "RefundAmount", false, "REFUND_AMOUNT");
        public final static Property CreditAccountBalance = new Property(14, Double.class, "CreditAccountBalance", false, "CREDIT_ACCOUNT_BALANCE");
        public final static Property IsRefundProcessed = new Property(15, Boolean.TYPE, "IsRefundProcessed", false, "IS_REFUND_PROCESSED");
        public final static Property LastUpdatedOn = new Property(16, Date.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
    }


    /**
     * Both constructors pass their arguments straight to AbstractDao and keep no state of their
     * own.
     */
    public RefundTokenInfoTableDao(DaoConfig config) {
        super(config);
    }

    public RefundTokenInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of raising an SQL error.
        // Primitive entity fields get NOT NULL columns and boxed ones get nullable columns. TOKEN
        // is a TEXT primary key, so SQLite refuses a second row with the same token or a row
        // without one.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"REFUND_TOKEN_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"LOCAL_ID\" INTEGER," + // 1: LocalId
                "\"SERVICE_POINT_NO\" TEXT," + // 2: ServicePointNo
                "\"METER_NO\" TEXT," + // 3: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"METER_VARIANT_ID\" INTEGER NOT NULL ," + // 5: MeterVariantId
                "\"TOKEN\" TEXT PRIMARY KEY NOT NULL ," + // 6: Token
                "\"PAYMENT_MODE\" INTEGER NOT NULL ," + // 7: PaymentMode
                "\"REMARKS\" TEXT," + // 8: Remarks
                "\"JOB_ID\" INTEGER," + // 9: JobId
                "\"TRANSACTION_ID\" INTEGER," + // 10: TransactionId
                "\"REFUND_ISSUE_DATE\" INTEGER," + // 11: RefundIssueDate
                "\"TRANSACTION_DATE\" INTEGER," + // 12: TransactionDate
                "\"REFUND_AMOUNT\" REAL," + // 13: RefundAmount
                "\"CREDIT_ACCOUNT_BALANCE\" REAL," + // 14: CreditAccountBalance
                "\"IS_REFUND_PROCESSED\" INTEGER NOT NULL ," + // 15: IsRefundProcessed
                "\"LAST_UPDATED_ON\" INTEGER);"); // 16: LastUpdatedOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error, while true turns that
        // case into a no-op; either way all stored refund rows are discarded.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REFUND_TOKEN_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement for insert or update, using bind indices that start at 1 (ordinal
     * plus one). clearBindings comes first because compiled statements are reused; without it, a
     * null field would keep the value bound for the previous entity instead of becoming NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RefundTokenInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());

        // Boxed fields are bound only when non-null; skipping one leaves its cleared parameter as
        // NULL, which the nullable columns accept.
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getMeterVariantId());

        // A null token stays unbound and reaches the NOT NULL primary key column as NULL, which
        // SQLite refuses, so the token has to be set before an insert.
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(7, Token);
        }
        stmt.bindLong(8, entity.getPaymentMode());

        String Remarks = entity.getRemarks();
        if (Remarks != null) {
            stmt.bindString(9, Remarks);
        }

        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(10, JobId);
        }

        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(11, TransactionId);
        }

        // Dates go in as epoch milliseconds from getTime; for example, a Date one second after the
        // epoch is stored as 1000, and readEntity turns that number back into an equal Date.
        java.util.Date RefundIssueDate = entity.getRefundIssueDate();
        if (RefundIssueDate != null) {
            stmt.bindLong(12, RefundIssueDate.getTime());
        }

        java.util.Date TransactionDate = entity.getTransactionDate();
        if (TransactionDate != null) {
            stmt.bindLong(13, TransactionDate.getTime());
        }

        Double RefundAmount = entity.getRefundAmount();
        if (RefundAmount != null) {
            stmt.bindDouble(14, RefundAmount);
        }

        Double CreditAccountBalance = entity.getCreditAccountBalance();
        if (CreditAccountBalance != null) {
            stmt.bindDouble(15, CreditAccountBalance);
        }
        // The boolean is written as 1 or 0 into an INTEGER column, since SQLite has no boolean
        // type.
        stmt.bindLong(16, entity.getIsRefundProcessed() ? 1L: 0L);

        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but on a raw Android
     * SQLiteStatement. The two bodies must stay identical, or the row written would depend on
     * which statement type AbstractDao passes in.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RefundTokenInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());

        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(2, LocalId);
        }

        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }

        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getMeterVariantId());

        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(7, Token);
        }
        stmt.bindLong(8, entity.getPaymentMode());

        String Remarks = entity.getRemarks();
        if (Remarks != null) {
            stmt.bindString(9, Remarks);
        }

        Long JobId = entity.getJobId();
        if (JobId != null) {
            stmt.bindLong(10, JobId);
        }

        Long TransactionId = entity.getTransactionId();
        if (TransactionId != null) {
            stmt.bindLong(11, TransactionId);
        }

        java.util.Date RefundIssueDate = entity.getRefundIssueDate();
        if (RefundIssueDate != null) {
            stmt.bindLong(12, RefundIssueDate.getTime());
        }

        java.util.Date TransactionDate = entity.getTransactionDate();
        if (TransactionDate != null) {
            stmt.bindLong(13, TransactionDate.getTime());
        }

        Double RefundAmount = entity.getRefundAmount();
        if (RefundAmount != null) {
            stmt.bindDouble(14, RefundAmount);
        }

        Double CreditAccountBalance = entity.getCreditAccountBalance();
        if (CreditAccountBalance != null) {
            stmt.bindDouble(15, CreditAccountBalance);
        }
        stmt.bindLong(16, entity.getIsRefundProcessed() ? 1L: 0L);

        java.util.Date LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindLong(17, LastUpdatedOn.getTime());
        }
    }

    /**
     * Reads only the primary key, from column offset+6. offset is the cursor position of this
     * table's first column, so every position shifts with it when the columns do not start at
     * cursor column 0.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    /** @inheritdoc */
    @Override
    public RefundTokenInfoTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity by position. Nullable columns are checked with isNull first so that
        // SQL NULL comes back as Java null, while NOT NULL columns are read directly.
        // IsRefundProcessed uses getShort != 0, so a stored 1 gives true and 0 gives false.
        RefundTokenInfoTable entity = new RefundTokenInfoTable( //
                cursor.getLong(offset + 0), // AppRegistrationId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // LocalId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ServicePointNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterNo
                cursor.getInt(offset + 4), // SupplyType
                cursor.getInt(offset + 5), // MeterVariantId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Token
                cursor.getInt(offset + 7), // PaymentMode
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Remarks
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // JobId
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // TransactionId
                cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // RefundIssueDate
                cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // TransactionDate
                cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // RefundAmount
                cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // CreditAccountBalance
                cursor.getShort(offset + 15) != 0, // IsRefundProcessed
                cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)) // LastUpdatedOn
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RefundTokenInfoTable entity, int offset) {
        // Refreshes an existing entity in place, using the same column mapping as the
        // constructor-based readEntity. Every field is overwritten, so any values set on the
        // object but not yet saved are lost.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setServicePointNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setMeterVariantId(cursor.getInt(offset + 5));
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPaymentMode(cursor.getInt(offset + 7));
        entity.setRemarks(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJobId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTransactionId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setRefundIssueDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setTransactionDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setRefundAmount(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setCreditAccountBalance(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setIsRefundProcessed(cursor.getShort(offset + 15) != 0);
        entity.setLastUpdatedOn(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
     }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(RefundTokenInfoTable entity, long rowId) {
        // Returns the token unchanged and ignores rowId. The key is the TOKEN column, not SQLite's
        // rowid, so an insert produces no new key to store back on the entity.
        return entity.getToken();
    }

    /** @inheritdoc */
    @Override
    public String getKey(RefundTokenInfoTable entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getToken();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RefundTokenInfoTable entity) {
        // Whether an entity has a key depends only on the token: an entity whose token is null
        // counts as having no key.
        return entity.getToken() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that these entities may be changed after loading, which matches
        // the public setters on RefundTokenInfoTable.
        return true;
    }

}
