/*
 * Maps PaymentTransactionTable objects to and from rows of PAYMENT_TRANSACTION_TABLE through
 * greenDAO's AbstractDao, keyed by the MerchantTransId string rather than a row id. The Properties
 * ordinals, the column order in createTable, the 1-based bind positions in both bindValues
 * overloads, and the cursor offsets in both readEntity methods share the 0 to 10 sequence. Any
 * column change must be made in all of them. Primitive fields map to NOT NULL columns and are
 * always bound, while String fields are bound only when non-null and are otherwise stored and read
 * back as NULL.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAYMENT_TRANSACTION_TABLE".
*/
public class PaymentTransactionTableDao extends AbstractDao<PaymentTransactionTable, String> {

    /**
     * Table name, also spelled out literally in createTable and dropTable.
     */
    public static final String TABLENAME = "PAYMENT_TRANSACTION_TABLE";

    /**
     * Properties of entity PaymentTransactionTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position and cursor offset, and ordinal plus one is the bind
         * position. MerchantTransId is the only key property, and unlike an INTEGER PRIMARY KEY it
         * is not an alias for the SQLite rowid.
         */
        public final static Property MerchantTransId = new Property(0, String.class, "MerchantTransId", true, "MERCHANT_TRANS_ID");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property VendAmount = new Property(2, double.class, "VendAmount", false, "VEND_AMOUNT");
        public final static Property Token = new Property(3, String.class, "Token", false, "TOKEN");
        public final static Property PaymentGatewayId = new Property(4, int.class, "PaymentGatewayId", false, "PAYMENT_GATEWAY_ID");
        public final static Property PaymentGatewayTransId = new Property(5, String.class, "PaymentGatewayTransId", false, "PAYMENT_GATEWAY_TRANS_ID");
        public final static Property BankReferenceNumber = new Property(6, String.class, "BankReferenceNumber", false, "BANK_REFERENCE_NUMBER");
        public final static Property PaymentMode = new Property(7, int.class, "PaymentMode", false, "PAYMENT_MODE");
        public final static Property Status = new Property(8, int.class, "Status", false, "STATUS");
        public final static Property RequestDate = new Property(9, String.class, "RequestDate", false, "REQUEST_DATE");
        public final static Property LastUpdatedDate = new Property(10, String.class, "LastUpdatedDate", false, "LAST_UPDATED_DATE");
    }


    /**
     * Builds the DAO from greenDAO's table configuration alone, without a session.
     */
    public PaymentTransactionTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as above, but also ties the DAO to the DaoSession that created it.
     */
    public PaymentTransactionTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the statement becomes CREATE TABLE IF NOT EXISTS, which leaves an existing
        // table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The TEXT primary key is NOT NULL, so inserting an entity whose MerchantTransId is null
        // fails with a constraint error instead of receiving a generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_TRANSACTION_TABLE\" (" + //
                "\"MERCHANT_TRANS_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: MerchantTransId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"VEND_AMOUNT\" REAL NOT NULL ," + // 2: VendAmount
                "\"TOKEN\" TEXT," + // 3: Token
                "\"PAYMENT_GATEWAY_ID\" INTEGER NOT NULL ," + // 4: PaymentGatewayId
                "\"PAYMENT_GATEWAY_TRANS_ID\" TEXT," + // 5: PaymentGatewayTransId
                "\"BANK_REFERENCE_NUMBER\" TEXT," + // 6: BankReferenceNumber
                "\"PAYMENT_MODE\" INTEGER NOT NULL ," + // 7: PaymentMode
                "\"STATUS\" INTEGER NOT NULL ," + // 8: Status
                "\"REQUEST_DATE\" TEXT," + // 9: RequestDate
                "\"LAST_UPDATED_DATE\" TEXT);"); // 10: LastUpdatedDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With false, dropping a table that does not exist is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAYMENT_TRANSACTION_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Parameter n holds the property whose ordinal is n - 1, so MerchantTransId is bound at 1 and
     * LastUpdatedDate at 11.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PaymentTransactionTable entity) {
        // Clearing first makes each skipped null String go in as NULL, not as a value left bound
        // for the previous entity on a reused statement.
        stmt.clearBindings();
 
        String MerchantTransId = entity.getMerchantTransId();
        if (MerchantTransId != null) {
            stmt.bindString(1, MerchantTransId);
        }
        // AppRegistrationId, VendAmount, PaymentGatewayId, PaymentMode and Status are primitives
        // and are always bound, matching their NOT NULL columns. The int values widen to long for
        // bindLong.
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindDouble(3, entity.getVendAmount());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getPaymentGatewayId());
 
        String PaymentGatewayTransId = entity.getPaymentGatewayTransId();
        if (PaymentGatewayTransId != null) {
            stmt.bindString(6, PaymentGatewayTransId);
        }
 
        String BankReferenceNumber = entity.getBankReferenceNumber();
        if (BankReferenceNumber != null) {
            stmt.bindString(7, BankReferenceNumber);
        }
        stmt.bindLong(8, entity.getPaymentMode());
        stmt.bindLong(9, entity.getStatus());
 
        String RequestDate = entity.getRequestDate();
        if (RequestDate != null) {
            stmt.bindString(10, RequestDate);
        }
 
        String LastUpdatedDate = entity.getLastUpdatedDate();
        if (LastUpdatedDate != null) {
            stmt.bindString(11, LastUpdatedDate);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same columns at the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PaymentTransactionTable entity) {
        stmt.clearBindings();
 
        String MerchantTransId = entity.getMerchantTransId();
        if (MerchantTransId != null) {
            stmt.bindString(1, MerchantTransId);
        }
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindDouble(3, entity.getVendAmount());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getPaymentGatewayId());
 
        String PaymentGatewayTransId = entity.getPaymentGatewayTransId();
        if (PaymentGatewayTransId != null) {
            stmt.bindString(6, PaymentGatewayTransId);
        }
 
        String BankReferenceNumber = entity.getBankReferenceNumber();
        if (BankReferenceNumber != null) {
            stmt.bindString(7, BankReferenceNumber);
        }
        stmt.bindLong(8, entity.getPaymentMode());
        stmt.bindLong(9, entity.getStatus());
 
        String RequestDate = entity.getRequestDate();
        if (RequestDate != null) {
            stmt.bindString(10, RequestDate);
        }
 
        String LastUpdatedDate = entity.getLastUpdatedDate();
        if (LastUpdatedDate != null) {
            stmt.bindString(11, LastUpdatedDate);
        }
    }

    /**
     * The string key comes back as null for a NULL column because isNull is checked first. With
     * offset 0 it is read from column 0.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Creates an entity from the row starting at offset, passing values by position into the
     * constructor in column order. For example, with offset 3, Status comes from column 11.
     */
    @Override
    public PaymentTransactionTable readEntity(Cursor cursor, int offset) {
        PaymentTransactionTable entity = new PaymentTransactionTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // MerchantTransId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.getDouble(offset + 2), // VendAmount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Token
            cursor.getInt(offset + 4), // PaymentGatewayId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PaymentGatewayTransId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // BankReferenceNumber
            cursor.getInt(offset + 7), // PaymentMode
            cursor.getInt(offset + 8), // Status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // RequestDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // LastUpdatedDate
        );
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place from the same columns, using the setters rather than
     * the constructor.
     */
    @Override
    public void readEntity(Cursor cursor, PaymentTransactionTable entity, int offset) {
        entity.setMerchantTransId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setVendAmount(cursor.getDouble(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaymentGatewayId(cursor.getInt(offset + 4));
        entity.setPaymentGatewayTransId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBankReferenceNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPaymentMode(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setRequestDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLastUpdatedDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /**
     * The row id is ignored because the key is the MerchantTransId text already set on the entity,
     * not a value SQLite assigns. The existing key is returned unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(PaymentTransactionTable entity, long rowId) {
        return entity.getMerchantTransId();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public String getKey(PaymentTransactionTable entity) {
        if(entity != null) {
            return entity.getMerchantTransId();
        } else {
            return null;
        }
    }

    /**
     * True when a MerchantTransId is set; an entity with a null id reports that it has no key.
     */
    @Override
    public boolean hasKey(PaymentTransactionTable entity) {
        return entity.getMerchantTransId() != null;
    }

    /**
     * Tells the AbstractDao base that entities of this type can be changed in place.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
