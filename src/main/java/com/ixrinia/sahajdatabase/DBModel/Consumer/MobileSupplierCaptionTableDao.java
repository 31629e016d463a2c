/*
 * Maps MobileSupplierCaptionTable objects to and from the MOBILE_SUPPLIER_CAPTION_TABLE SQLite
 * table for greenDAO, using the service point number string as the primary key. createTable and
 * dropTable manage the schema, and bindValues copies the ten text fields into statement parameters
 * 1 to 10. readEntity and readKey rebuild an entity or its key from a cursor row starting at a
 * given column offset. Property ordinal n is cursor column offset + n and statement parameter n +
 * 1. So the Properties list, the CREATE statement, the bind order and the constructor argument
 * order must all change together.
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

public class MobileSupplierCaptionTableDao extends AbstractDao<MobileSupplierCaptionTable, String> {

    /**
     * The unquoted table name. createTable and dropTable repeat it inside double quotes, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "MOBILE_SUPPLIER_CAPTION_TABLE";

    /**
     * Properties of entity MobileSupplierCaptionTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key. All ten columns are TEXT, so every property
         * here is a String.
         */
        public final static Property ServicePointNo = new Property(0, String.class, "ServicePointNo", true, "SERVICE_POINT_NO");
        public final static Property PaymentCardID = new Property(1, String.class, "PaymentCardID", false, "PAYMENT_CARD_ID");
        public final static Property RefundCreditAccount = new Property(2, String.class, "RefundCreditAccount", false, "REFUND_CREDIT_ACCOUNT");
        public final static Property SettlementCreditAccount = new Property(3, String.class, "SettlementCreditAccount", false, "SETTLEMENT_CREDIT_ACCOUNT");
        public final static Property CreditAccount1 = new Property(4, String.class, "CreditAccount1", false, "CREDIT_ACCOUNT1");
        public final static Property CreditAccount2 = new Property(5, String.class, "CreditAccount2", false, "CREDIT_ACCOUNT2");
        public final static Property CreditAccount3 = new Property(6, String.class, "CreditAccount3", false, "CREDIT_ACCOUNT3");
        public final static Property MeterDebtAccount1 = new Property(7, String.class, "MeterDebtAccount1", false, "METER_DEBT_ACCOUNT1");
        public final static Property MeterDebtAccount2 = new Property(8, String.class, "MeterDebtAccount2", false, "METER_DEBT_ACCOUNT2");
        public final static Property MeterDebtAccount3 = new Property(9, String.class, "MeterDebtAccount3", false, "METER_DEBT_ACCOUNT3");
    }


    /**
     * Passes the table configuration straight to AbstractDao without a session.
     */
    public MobileSupplierCaptionTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao along with the table configuration.
     */
    public MobileSupplierCaptionTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint makes CREATE TABLE fail if the table already exists; passing true
        // turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MOBILE_SUPPLIER_CAPTION_TABLE\" (" +
                "\"SERVICE_POINT_NO\" TEXT PRIMARY KEY NOT NULL ," + // 0: ServicePointNo
                "\"PAYMENT_CARD_ID\" TEXT," + // 1: PaymentCardID
                "\"REFUND_CREDIT_ACCOUNT\" TEXT," + // 2: RefundCreditAccount
                "\"SETTLEMENT_CREDIT_ACCOUNT\" TEXT," + // 3: SettlementCreditAccount
                "\"CREDIT_ACCOUNT1\" TEXT," + // 4: CreditAccount1
                "\"CREDIT_ACCOUNT2\" TEXT," + // 5: CreditAccount2
                "\"CREDIT_ACCOUNT3\" TEXT," + // 6: CreditAccount3
                "\"METER_DEBT_ACCOUNT1\" TEXT," + // 7: MeterDebtAccount1
                "\"METER_DEBT_ACCOUNT2\" TEXT," + // 8: MeterDebtAccount2
                "\"METER_DEBT_ACCOUNT3\" TEXT);"); // 9: MeterDebtAccount3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present makes the SQL statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOBILE_SUPPLIER_CAPTION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MobileSupplierCaptionTable entity) {
        // Clearing first is what makes a null field reach the database as NULL. Each null value
        // below is skipped, so its parameter stays unbound instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // If the key is null, parameter 1 stays NULL, and the NOT NULL primary key rejects the
        // row.
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(1, ServicePointNo);
        }
 
        String PaymentCardID = entity.getPaymentCardID();
        if (PaymentCardID != null) {
            stmt.bindString(2, PaymentCardID);
        }
 
        String RefundCreditAccount = entity.getRefundCreditAccount();
        if (RefundCreditAccount != null) {
            stmt.bindString(3, RefundCreditAccount);
        }
 
        String SettlementCreditAccount = entity.getSettlementCreditAccount();
        if (SettlementCreditAccount != null) {
            stmt.bindString(4, SettlementCreditAccount);
        }
 
        String CreditAccount1 = entity.getCreditAccount1();
        if (CreditAccount1 != null) {
            stmt.bindString(5, CreditAccount1);
        }
 
        String CreditAccount2 = entity.getCreditAccount2();
        if (CreditAccount2 != null) {
            stmt.bindString(6, CreditAccount2);
        }
 
        String CreditAccount3 = entity.getCreditAccount3();
        if (CreditAccount3 != null) {
            stmt.bindString(7, CreditAccount3);
        }
 
        // Parameters 8 to 10 carry the three meter debt account values. Their fields are public on
        // the entity and may have been set directly rather than through setters.
        String MeterDebtAccount1 = entity.getMeterDebtAccount1();
        if (MeterDebtAccount1 != null) {
            stmt.bindString(8, MeterDebtAccount1);
        }
 
        String MeterDebtAccount2 = entity.getMeterDebtAccount2();
        if (MeterDebtAccount2 != null) {
            stmt.bindString(9, MeterDebtAccount2);
        }
 
        String MeterDebtAccount3 = entity.getMeterDebtAccount3();
        if (MeterDebtAccount3 != null) {
            stmt.bindString(10, MeterDebtAccount3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MobileSupplierCaptionTable entity) {
        // Duplicate of the DatabaseStatement overload for Android's SQLiteStatement. Each
        // parameter number must match the other method and the column order in createTable.
        stmt.clearBindings();
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(1, ServicePointNo);
        }
 
        String PaymentCardID = entity.getPaymentCardID();
        if (PaymentCardID != null) {
            stmt.bindString(2, PaymentCardID);
        }
 
        String RefundCreditAccount = entity.getRefundCreditAccount();
        if (RefundCreditAccount != null) {
            stmt.bindString(3, RefundCreditAccount);
        }
 
        String SettlementCreditAccount = entity.getSettlementCreditAccount();
        if (SettlementCreditAccount != null) {
            stmt.bindString(4, SettlementCreditAccount);
        }
 
        String CreditAccount1 = entity.getCreditAccount1();
        if (CreditAccount1 != null) {
            stmt.bindString(5, CreditAccount1);
        }
 
        String CreditAccount2 = entity.getCreditAccount2();
        if (CreditAccount2 != null) {
            stmt.bindString(6, CreditAccount2);
        }
 
        String CreditAccount3 = entity.getCreditAccount3();
        if (CreditAccount3 != null) {
            stmt.bindString(7, CreditAccount3);
        }
 
        String MeterDebtAccount1 = entity.getMeterDebtAccount1();
        if (MeterDebtAccount1 != null) {
            stmt.bindString(8, MeterDebtAccount1);
        }
 
        String MeterDebtAccount2 = entity.getMeterDebtAccount2();
        if (MeterDebtAccount2 != null) {
            stmt.bindString(9, MeterDebtAccount2);
        }
 
        String MeterDebtAccount3 = entity.getMeterDebtAccount3();
        if (MeterDebtAccount3 != null) {
            stmt.bindString(10, MeterDebtAccount3);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column; when this entity's columns start at offset 2, the key comes
        // from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);    
    }

    @Override
    public MobileSupplierCaptionTable readEntity(Cursor cursor, int offset) {
        // Each column is null-checked, so a SQL NULL becomes a Java null field; with offset 4,
        // MeterDebtAccount3 comes from column 13.
        MobileSupplierCaptionTable entity = new MobileSupplierCaptionTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // ServicePointNo
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // PaymentCardID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // RefundCreditAccount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // SettlementCreditAccount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // CreditAccount1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // CreditAccount2
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // CreditAccount3
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // MeterDebtAccount1
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // MeterDebtAccount2
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // MeterDebtAccount3
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MobileSupplierCaptionTable entity, int offset) {
        // Overwrites all ten fields of an existing object, including its key, so a reused object
        // keeps no values from an earlier row.
        entity.setServicePointNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPaymentCardID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRefundCreditAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSettlementCreditAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreditAccount1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreditAccount2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreditAccount3(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMeterDebtAccount1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMeterDebtAccount2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMeterDebtAccount3(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /**
     * Returns the key the entity already holds, so after an insert its ServicePointNo is unchanged
     * and the numeric rowId is discarded.
     */
    @Override
    protected final String updateKeyAfterInsert(MobileSupplierCaptionTable entity, long rowId) {
        // The row id is not the key for a text primary key
        return entity.getServicePointNo();
    }
    
    @Override
    public String getKey(MobileSupplierCaptionTable entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getServicePointNo();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MobileSupplierCaptionTable entity) {
        // Only a null ServicePointNo counts as a missing key. Unlike getKey, this dereferences the
        // entity without a check, so a null entity throws NullPointerException.
        return entity.getServicePointNo() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
