/*
 * greenDAO data access object that maps AppInfoTable objects to the APP_INFO_TABLE SQLite table.
 * createTable and dropTable manage the schema. The greenDAO base class calls bindValues to fill
 * insert and update statements, and readKey and readEntity to rebuild entities from cursor rows.
 * Four things must stay in step: the Properties ordinals 0 to 2, the column order in the CREATE
 * statement, the bind indexes 1 to 3, and the cursor offsets 0 to 2.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_INFO_TABLE".
*/
public class AppInfoTableDao extends AbstractDao<AppInfoTable, Long> {

    public static final String TABLENAME = "APP_INFO_TABLE";

    /**
     * Properties of entity AppInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key. It is stored in the "_id" column rather
         * than a column named after the field.
         */
        public final static Property UserTypeId = new Property(0, long.class, "UserTypeId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property IsDatabaseDataEncrypted = new Property(2, boolean.class, "isDatabaseDataEncrypted", false, "IS_DATABASE_DATA_ENCRYPTED");
    }


    public AppInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public AppInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNIQUE on APP_REGISTRATION_ID makes SQLite reject a second row with the same
        // registration id. Passing ifNotExists as true makes the call harmless when the table
        // already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: UserTypeId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL UNIQUE ," + // 1: AppRegistrationId
                "\"IS_DATABASE_DATA_ENCRYPTED\" INTEGER NOT NULL );"); // 2: isDatabaseDataEncrypted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfoTable entity) {
        // Clears values left from the previous entity bound to this reused statement before the
        // three parameters are set.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserTypeId());
        stmt.bindLong(2, entity.getAppRegistrationId());
        // SQLite has no boolean type, so the flag is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(3, entity.getIsDatabaseDataEncrypted() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserTypeId());
        stmt.bindLong(2, entity.getAppRegistrationId());
        stmt.bindLong(3, entity.getIsDatabaseDataEncrypted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, which starts at offset, so
        // joined queries can place it after other columns.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppInfoTable readEntity(Cursor cursor, int offset) {
        // The flag is rebuilt as true for any non-zero stored value. For example, 1 gives true and
        // 0 gives false.
        AppInfoTable entity = new AppInfoTable( //
            cursor.getLong(offset + 0), // UserTypeId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.getShort(offset + 2) != 0 // isDatabaseDataEncrypted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppInfoTable entity, int offset) {
        entity.setUserTypeId(cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setIsDatabaseDataEncrypted(cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppInfoTable entity, long rowId) {
        // The row id SQLite assigned is written back as the entity's key. Because the key is the
        // "_id" INTEGER PRIMARY KEY, the row id and UserTypeId are the same value.
        entity.setUserTypeId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppInfoTable entity) {
        if(entity != null) {
            return entity.getUserTypeId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AppInfoTable entity) {
        // The key is a primitive long that is always present, so this check throws instead of
        // returning an answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated by their key.
        return true;
    }
    
}
