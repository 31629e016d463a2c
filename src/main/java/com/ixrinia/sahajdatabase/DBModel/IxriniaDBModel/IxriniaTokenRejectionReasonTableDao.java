/*
 * Maps IxriniaTokenRejectionReasonTable objects to rows of IXRINIA_TOKEN_REJECTION_REASON_TABLE
 * with greenDAO, keyed by a Long stored in _id. createTable defines three columns. Their order
 * matches the Properties ordinals and the cursor offsets used by readKey and both readEntity
 * methods, and bindValues writes the same fields into slots one higher. After an insert,
 * updateKeyAfterInsert copies the assigned row id into the entity, so getKey and hasKey then
 * report it as keyed.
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
 * DAO for table "IXRINIA_TOKEN_REJECTION_REASON_TABLE".
 */
public class IxriniaTokenRejectionReasonTableDao extends AbstractDao<IxriniaTokenRejectionReasonTable, Long> {

    public static final String TABLENAME = "IXRINIA_TOKEN_REJECTION_REASON_TABLE";

    /**
     * Properties of entity IxriniaTokenRejectionReasonTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key property on _id; a null value lets SQLite assign the id on insert.
         */
        public final static Property TokenRejectionReasonTableId = new Property(0, Long.class, "TokenRejectionReasonTableId", true, "_id");
        /**
         * A primitive int mapped to a NOT NULL integer column, so it is always written and never
         * read back as null.
         */
        public final static Property RejectionCode = new Property(1, int.class, "rejectionCode", false, "REJECTION_CODE");
        public final static Property RejectionReason = new Property(2, String.class, "rejectionReason", false, "REJECTION_REASON");
    }


    public IxriniaTokenRejectionReasonTableDao(DaoConfig config) {
        super(config);
    }

    public IxriniaTokenRejectionReasonTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, CREATE TABLE IF NOT EXISTS makes the call do nothing on a table
        // that already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_TOKEN_REJECTION_REASON_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: TokenRejectionReasonTableId
                "\"REJECTION_CODE\" INTEGER NOT NULL ," + // 1: rejectionCode
                "\"REJECTION_REASON\" TEXT);"); // 2: rejectionReason
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_TOKEN_REJECTION_REASON_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaTokenRejectionReasonTable entity) {
        // Clearing first stops a reused statement from keeping an earlier entity's id or reason in
        // slots left unbound below, which then go in as NULL.
        stmt.clearBindings();
 
        Long TokenRejectionReasonTableId = entity.getTokenRejectionReasonTableId();
        if (TokenRejectionReasonTableId != null) {
            stmt.bindLong(1, TokenRejectionReasonTableId);
        }
        // Bound without a null check because the field is a primitive. For example, code 7 with a
        // null reason binds 7 in slot 2 and leaves slot 3 NULL.
        stmt.bindLong(2, entity.getRejectionCode());
 
        String rejectionReason = entity.getRejectionReason();
        if (rejectionReason != null) {
            stmt.bindString(3, rejectionReason);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaTokenRejectionReasonTable entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; a column change
        // needs both updated.
        stmt.clearBindings();
 
        Long TokenRejectionReasonTableId = entity.getTokenRejectionReasonTableId();
        if (TokenRejectionReasonTableId != null) {
            stmt.bindLong(1, TokenRejectionReasonTableId);
        }
        stmt.bindLong(2, entity.getRejectionCode());
 
        String rejectionReason = entity.getRejectionReason();
        if (rejectionReason != null) {
            stmt.bindString(3, rejectionReason);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaTokenRejectionReasonTable readEntity(Cursor cursor, int offset) {
        // Reads from offset onward: with offset 0, _id is column 0, the code is column 1 read
        // through getInt, and the reason is column 2. Only the id and the reason turn NULL into
        // null.
        IxriniaTokenRejectionReasonTable entity = new IxriniaTokenRejectionReasonTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // TokenRejectionReasonTableId
            cursor.getInt(offset + 1), // rejectionCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // rejectionReason
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaTokenRejectionReasonTable entity, int offset) {
        // Fills an existing instance in place with the same offsets, so a stored NULL reason
        // clears its reason to null.
        entity.setTokenRejectionReasonTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRejectionCode(cursor.getInt(offset + 1));
        entity.setRejectionReason(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaTokenRejectionReasonTable entity, long rowId) {
        // Writes the SQLite row id into the entity so that later updates and deletes of this
        // object target the inserted row.
        entity.setTokenRejectionReasonTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaTokenRejectionReasonTable entity) {
        // Returns null for a null entity instead of throwing; hasKey below has no such guard and
        // needs a non-null entity.
        if(entity != null) {
            return entity.getTokenRejectionReasonTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaTokenRejectionReasonTable entity) {
        // True once the id has been set by the caller or by updateKeyAfterInsert.
        return entity.getTokenRejectionReasonTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
