/*
 * Maps ConsumerSettingsTable objects to the two-column CONSUMER_SETTINGS_TABLE through greenDAO's
 * AbstractDao. bindValues writes the long key at index 1 and the optional low-credit text at index
 * 2. readEntity reads the same two columns back from a cursor, starting at a given offset. The
 * long key doubles as the SQLite row id.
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
 * DAO for table "CONSUMER_SETTINGS_TABLE".
 */
public class ConsumerSettingsTableDao extends AbstractDao<ConsumerSettingsTable, Long> {

    public static final String TABLENAME = "CONSUMER_SETTINGS_TABLE";

    /**
     * Properties of entity ConsumerSettingsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        /**
         * Ordinal 1 means bind index 2 and cursor column offset+1. Changing the order here means
         * changing createTable, bindValues and readEntity together.
         */
        public final static Property LowCreditAmount = new Property(1, String.class, "LowCreditAmount", false, "LOW_CREDIT_AMOUNT");
    }


    public ConsumerSettingsTableDao(DaoConfig config) {
        super(config);
    }
    
    public ConsumerSettingsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY is the SQLite row id, so each key value can appear only once,
        // and LOW_CREDIT_AMOUNT accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUMER_SETTINGS_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"LOW_CREDIT_AMOUNT\" TEXT);"); // 1: LowCreditAmount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUMER_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConsumerSettingsTable entity) {
        // Clearing first means a null LowCreditAmount, which is simply not bound, is stored as
        // NULL. Otherwise a reused statement would keep the previous entity's text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String LowCreditAmount = entity.getLowCreditAmount();
        if (LowCreditAmount != null) {
            stmt.bindString(2, LowCreditAmount);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; the two must stay
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ConsumerSettingsTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        String LowCreditAmount = entity.getLowCreditAmount();
        if (LowCreditAmount != null) {
            stmt.bindString(2, LowCreditAmount);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(ConsumerSettingsTable entity, long rowId) {
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ConsumerSettingsTable entity) {
        // A null entity gives a null key; any other entity gives its long key boxed.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ConsumerSettingsTable entity) {
        // Throws for any entity, since a primitive long key always has a value.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public ConsumerSettingsTable readEntity(Cursor cursor, int offset) {
        // Reads the key at offset+0 and the amount at offset+1, mapping SQL NULL to a null String.
        // With offset 3 in a joined row, columns 3 and 4 are read.
        ConsumerSettingsTable entity = new ConsumerSettingsTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // LowCreditAmount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ConsumerSettingsTable entity, int offset) {
        // Refreshes an existing object in place, using the same column positions as the
        // constructing overload.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setLowCreditAmount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
}
