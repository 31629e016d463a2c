/*
 * Persists IxriniaTokenDateTimeTable objects in a one-column table that has no primary key, so the
 * DAO's key type is Void. Writes go through bindValues and reads through the two readEntity
 * methods, both using column 0 for the date-time string. Because no key column exists, readKey,
 * getKey and updateKeyAfterInsert all return null and hasKey always returns false, so rows cannot
 * be located by key.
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
 * DAO for table "IXRINIA_TOKEN_DATE_TIME_TABLE".
 */
public class IxriniaTokenDateTimeTableDao extends AbstractDao<IxriniaTokenDateTimeTable, Void> {

    public static final String TABLENAME = "IXRINIA_TOKEN_DATE_TIME_TABLE";

    /**
     * Properties of entity IxriniaTokenDateTimeTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property RechargeTokenDateTime = new Property(0, String.class, "rechargeTokenDateTime", false, "RECHARGE_TOKEN_DATE_TIME");
    }


    public IxriniaTokenDateTimeTableDao(DaoConfig config) {
        super(config);
    }

    public IxriniaTokenDateTimeTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The single column is nullable TEXT with no key or uniqueness constraint, so the same
        // date-time can appear in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_TOKEN_DATE_TIME_TABLE\" (" +
                "\"RECHARGE_TOKEN_DATE_TIME\" TEXT);"); // 0: rechargeTokenDateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_TOKEN_DATE_TIME_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaTokenDateTimeTable entity) {
        // Clearing is needed because a null date-time is left unbound; without it, a reused
        // statement would write the previous entity's value.
        stmt.clearBindings();
 
        String rechargeTokenDateTime = entity.getRechargeTokenDateTime();
        if (rechargeTokenDateTime != null) {
            stmt.bindString(1, rechargeTokenDateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaTokenDateTimeTable entity) {
        stmt.clearBindings();
 
        String rechargeTokenDateTime = entity.getRechargeTokenDateTime();
        if (rechargeTokenDateTime != null) {
            stmt.bindString(1, rechargeTokenDateTime);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, whatever the offset.
        return null;
    }    

    @Override
    public IxriniaTokenDateTimeTable readEntity(Cursor cursor, int offset) {
        // With offset 0, a row holding NULL gives an entity whose date-time is null, and any other
        // value is copied over as a string.
        IxriniaTokenDateTimeTable entity = new IxriniaTokenDateTimeTable(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // rechargeTokenDateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaTokenDateTimeTable entity, int offset) {
        entity.setRechargeTokenDateTime(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    /**
     * The SQLite row id passed in is discarded, and the entity is left unchanged.
     */
    @Override
    protected final Void updateKeyAfterInsert(IxriniaTokenDateTimeTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(IxriniaTokenDateTimeTable entity) {
        return null;
    }

    @Override
    public boolean hasKey(IxriniaTokenDateTimeTable entity) {
        // Always false, so an entity is never treated as keyed, even after it has been inserted.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
