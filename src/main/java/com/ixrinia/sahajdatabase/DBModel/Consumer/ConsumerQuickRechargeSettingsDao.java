/*
 * Maps ConsumerQuickRechargeSettings objects to and from the CONSUMER_QUICK_RECHARGE_SETTINGS
 * SQLite table through greenDAO's AbstractDao. The table has a long key in "_id" and six nullable
 * text amounts. Writes go through bindValues, which fills a prepared statement in column order.
 * Reads go through readEntity, which takes the same columns back from a cursor. Both depend on the
 * Properties ordinals: ordinal n is bind index n+1 and cursor column offset+n. The key stored in
 * the entity is also the SQLite row id.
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
 * DAO for table "CONSUMER_QUICK_RECHARGE_SETTINGS".
 */
public class ConsumerQuickRechargeSettingsDao extends AbstractDao<ConsumerQuickRechargeSettings, Long> {

    public static final String TABLENAME = "CONSUMER_QUICK_RECHARGE_SETTINGS";

    /**
     * Properties of entity ConsumerQuickRechargeSettings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a primitive long in "_id" at ordinal 0, so it can never be null.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        /**
         * Amount1 to Amount6 take ordinals 1 to 6. These ordinals must match the column order in
         * createTable, the bind indexes minus one, and the cursor offsets in readEntity.
         */
        public final static Property Amount1 = new Property(1, String.class, "Amount1", false, "AMOUNT1");
        public final static Property Amount2 = new Property(2, String.class, "Amount2", false, "AMOUNT2");
        public final static Property Amount3 = new Property(3, String.class, "Amount3", false, "AMOUNT3");
        public final static Property Amount4 = new Property(4, String.class, "Amount4", false, "AMOUNT4");
        public final static Property Amount5 = new Property(5, String.class, "Amount5", false, "AMOUNT5");
        public final static Property Amount6 = new Property(6, String.class, "Amount6", false, "AMOUNT6");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession attached.
     */
    public ConsumerQuickRechargeSettingsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with the DaoSession that owns it and passes both to AbstractDao.
     */
    public ConsumerQuickRechargeSettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column the SQLite row id, so each key value can
        // occur only once. The amount columns have no NOT NULL and accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_QUICK_RECHARGE_SETTINGS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"AMOUNT1\" TEXT," + // 1: Amount1
                "\"AMOUNT2\" TEXT," + // 2: Amount2
                "\"AMOUNT3\" TEXT," + // 3: Amount3
                "\"AMOUNT4\" TEXT," + // 4: Amount4
                "\"AMOUNT5\" TEXT," + // 5: Amount5
                "\"AMOUNT6\" TEXT);"); // 6: Amount6
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite raise an error; with true it
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_QUICK_RECHARGE_SETTINGS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerQuickRechargeSettings entity) {
        // Unbound parameters are NULL, so clearing first is what stores a null amount as NULL.
        // Without it, a reused statement would keep the previous entity's value in any slot
        // skipped below.
        stmt.clearBindings();
        // The key is always bound at index 1 because a primitive cannot be null.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        // A null amount is skipped rather than bound, which leaves it NULL. For example, Amount3
        // of null leaves index 4 NULL, while Amount3 of "50" binds "50" at index 4.
        String Amount1 = entity.getAmount1();
        if (Amount1 != null) {
            stmt.bindString(2, Amount1);
        }
 
        String Amount2 = entity.getAmount2();
        if (Amount2 != null) {
            stmt.bindString(3, Amount2);
        }
 
        String Amount3 = entity.getAmount3();
        if (Amount3 != null) {
            stmt.bindString(4, Amount3);
        }
 
        String Amount4 = entity.getAmount4();
        if (Amount4 != null) {
            stmt.bindString(5, Amount4);
        }
 
        String Amount5 = entity.getAmount5();
        if (Amount5 != null) {
            stmt.bindString(6, Amount5);
        }
 
        String Amount6 = entity.getAmount6();
        if (Amount6 != null) {
            stmt.bindString(7, Amount6);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but for Android's SQLiteStatement.
     * Both overloads must keep identical indexes and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerQuickRechargeSettings entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String Amount1 = entity.getAmount1();
        if (Amount1 != null) {
            stmt.bindString(2, Amount1);
        }
 
        String Amount2 = entity.getAmount2();
        if (Amount2 != null) {
            stmt.bindString(3, Amount2);
        }
 
        String Amount3 = entity.getAmount3();
        if (Amount3 != null) {
            stmt.bindString(4, Amount3);
        }
 
        String Amount4 = entity.getAmount4();
        if (Amount4 != null) {
            stmt.bindString(5, Amount4);
        }
 
        String Amount5 = entity.getAmount5();
        if (Amount5 != null) {
            stmt.bindString(6, Amount5);
        }
 
        String Amount6 = entity.getAmount6();
        if (Amount6 != null) {
            stmt.bindString(7, Amount6);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(ConsumerQuickRechargeSettings entity, long rowId) {
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConsumerQuickRechargeSettings entity) {
        // Returns null only for a null entity; any other entity yields its long key boxed.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConsumerQuickRechargeSettings entity) {
        // Throws UnsupportedOperationException for every entity, since a primitive long key has no
        // null state to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, telling AbstractDao that entities of this type may be updated.
        return true;
    }
    
    @Override
    public ConsumerQuickRechargeSettings readEntity(Cursor cursor, int offset) {
        // Builds a new entity from seven consecutive columns starting at offset, so it can be read
        // out of a wider row. The key is read without a null check because "_id" is NOT NULL, and
        // each text column maps SQL NULL back to null.
        ConsumerQuickRechargeSettings entity = new ConsumerQuickRechargeSettings( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Amount1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Amount2
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Amount3
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Amount4
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Amount5
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // Amount6
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConsumerQuickRechargeSettings entity, int offset) {
        // Overwrites every field of an existing entity, using the same column positions and null
        // rules as the constructing overload.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setAmount1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAmount3(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount4(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAmount5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAmount6(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset+0 with no
        // null check.
        return cursor.getLong(offset + 0);
    }    
}
