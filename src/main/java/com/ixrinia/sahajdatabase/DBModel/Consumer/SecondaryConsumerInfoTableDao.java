/*
 * Maps SecondaryConsumerInfoTable objects to and from rows of the SECONDARY_CONSUMER_INFO_TABLE
 * SQLite table for greenDAO's AbstractDao, keyed by the long AppRequestRegId stored in _id. Writes
 * go through bindValues, which fills statement parameters 1 to 7 in Properties order. Reads go
 * through readEntity and readKey, which take the same columns from a cursor starting at a given
 * offset, and after an insert updateKeyAfterInsert copies the row id back onto the entity. The
 * Properties ordinals, the CREATE TABLE column order, the bind indices and the entity constructor
 * parameters must all stay in the same order.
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

public class SecondaryConsumerInfoTableDao extends AbstractDao<SecondaryConsumerInfoTable, Long> {

    /**
     * The same name is written literally inside createTable and dropTable, so a rename has to
     * change all three.
     */
    public static final String TABLENAME = "SECONDARY_CONSUMER_INFO_TABLE";

    /**
     * Each Property's first argument is its column ordinal, which is also the cursor offset used
     * in readEntity and one less than the bind index in bindValues. AppRequestRegId is the only
     * one flagged as primary key, and it maps to _id.
     */
    public static class Properties {
        public final static Property PrimaryAppRegistrationID = new Property(0, long.class, "PrimaryAppRegistrationID", false, "PRIMARY_APP_REGISTRATION_ID");
        public final static Property SecondaryAppRegistrationID = new Property(1, long.class, "SecondaryAppRegistrationID", false, "SECONDARY_APP_REGISTRATION_ID");
        public final static Property SecondaryUserStatus = new Property(2, int.class, "SecondaryUserStatus", false, "SECONDARY_USER_STATUS");
        public final static Property LastUpdatedOn = new Property(3, String.class, "LastUpdatedOn", false, "LAST_UPDATED_ON");
        public final static Property PhoneNo = new Property(4, String.class, "PhoneNo", false, "PHONE_NO");
        public final static Property Name = new Property(5, String.class, "Name", false, "NAME");
        public final static Property AppRequestRegId = new Property(6, long.class, "AppRequestRegId", true, "_id");
    }


    public SecondaryConsumerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public SecondaryConsumerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Number fields get NOT NULL INTEGER columns and text fields get nullable TEXT columns.
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"SECONDARY_CONSUMER_INFO_TABLE\" (" + //
                "\"PRIMARY_APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: PrimaryAppRegistrationID
                "\"SECONDARY_APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: SecondaryAppRegistrationID
                "\"SECONDARY_USER_STATUS\" INTEGER NOT NULL ," + // 2: SecondaryUserStatus
                "\"LAST_UPDATED_ON\" TEXT," + // 3: LastUpdatedOn
                "\"PHONE_NO\" TEXT," + // 4: PhoneNo
                "\"NAME\" TEXT," + // 5: Name
                "\"_id\" INTEGER PRIMARY KEY NOT NULL );"); // 6: AppRequestRegId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist raises an SQL error; when
        // it is true the call is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECONDARY_CONSUMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SecondaryConsumerInfoTable entity) {
        // Clearing first matters because a statement can be reused. A null string below is simply
        // not bound, so without this reset it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPrimaryAppRegistrationID());
        stmt.bindLong(2, entity.getSecondaryAppRegistrationID());
        // The int status is widened to long for binding.
        stmt.bindLong(3, entity.getSecondaryUserStatus());
 
        String LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindString(4, LastUpdatedOn);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(6, Name);
        }
        // The key is bound on every call, so the row gets the entity's current AppRequestRegId as
        // its _id rather than a value chosen by SQLite.
        stmt.bindLong(7, entity.getAppRequestRegId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SecondaryConsumerInfoTable entity) {
        // Same bindings as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // a change to one must be made to both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPrimaryAppRegistrationID());
        stmt.bindLong(2, entity.getSecondaryAppRegistrationID());
        stmt.bindLong(3, entity.getSecondaryUserStatus());
 
        String LastUpdatedOn = entity.getLastUpdatedOn();
        if (LastUpdatedOn != null) {
            stmt.bindString(4, LastUpdatedOn);
        }
 
        String PhoneNo = entity.getPhoneNo();
        if (PhoneNo != null) {
            stmt.bindString(5, PhoneNo);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(6, Name);
        }
        stmt.bindLong(7, entity.getAppRequestRegId());
    }

    @Override
    public Long getKey(SecondaryConsumerInfoTable entity) {
        if(entity != null) {
            return entity.getAppRequestRegId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SecondaryConsumerInfoTable entity) {
        // Throws for every entity passed. The key is a primitive long with no null state to test,
        // so any call to hasKey on this DAO ends in this exception.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True for every entity; every column has a setter, and the in-place readEntity and
        // updateKeyAfterInsert depend on those setters.
        return true;
    }
    
    @Override
    public SecondaryConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity by reading column n of this table at cursor index offset + n. Text
        // columns that are SQL NULL come back as null, while the NOT NULL number columns are read
        // directly. For example, with offset 3, Name is read from index 8 and the key from index
        // 9.
        SecondaryConsumerInfoTable entity = new SecondaryConsumerInfoTable( //
            cursor.getLong(offset + 0), // PrimaryAppRegistrationID
            cursor.getLong(offset + 1), // SecondaryAppRegistrationID
            cursor.getInt(offset + 2), // SecondaryUserStatus
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // LastUpdatedOn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PhoneNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Name
            cursor.getLong(offset + 6) // AppRequestRegId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SecondaryConsumerInfoTable entity, int offset) {
        // Refreshes an existing instance in place, using the same column-to-offset mapping as the
        // constructor form above.
        entity.setPrimaryAppRegistrationID(cursor.getLong(offset + 0));
        entity.setSecondaryAppRegistrationID(cursor.getLong(offset + 1));
        entity.setSecondaryUserStatus(cursor.getInt(offset + 2));
        entity.setLastUpdatedOn(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhoneNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppRequestRegId(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SecondaryConsumerInfoTable entity, long rowId) {
        // Writes the inserted row's id onto the entity and returns it boxed as the DAO key.
        entity.setAppRequestRegId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the last column, ordinal 6, so with offset 0 it is at cursor index 6.
        return cursor.getLong(offset + 6);
    }
    
}
