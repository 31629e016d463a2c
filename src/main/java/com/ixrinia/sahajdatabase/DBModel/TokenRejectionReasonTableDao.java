/*
 * Maps TokenRejectionReasonTable objects to the three-column TOKEN_REJECTION_REASON_TABLE through
 * greenDAO. createTable and dropTable manage the schema, bindValues writes the code, reason and
 * timestamp to parameters 1 to 3, and readEntity reads columns offset+0 to offset+2 back in the
 * same order. The table declares no primary key and no index, so nothing prevents several rows
 * with the same rejection code, and every key method returns null or false.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TokenRejectionReasonTableDao extends AbstractDao<TokenRejectionReasonTable, Void> {

    public static final String TABLENAME = "TOKEN_REJECTION_REASON_TABLE";

    /**
     * Properties of entity TokenRejectionReasonTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 fix the column order used by createTable, the bind indexes (ordinal plus
         * one) and the cursor offsets.
         */
        public final static Property RejectionCode = new Property(0, int.class, "RejectionCode", false, "REJECTION_CODE");
        public final static Property RejectionReason = new Property(1, String.class, "RejectionReason", false, "REJECTION_REASON");
        /**
         * The timestamp is stored as TEXT rather than a date type, so sorting by this column
         * compares strings.
         */
        public final static Property Timestamp = new Property(2, String.class, "Timestamp", false, "TIMESTAMP");
    }


    public TokenRejectionReasonTableDao(DaoConfig config) {
        super(config);
    }
    
    public TokenRejectionReasonTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only the CREATE statement uses this prefix, since this table has no index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TOKEN_REJECTION_REASON_TABLE\" (" + //
                "\"REJECTION_CODE\" INTEGER NOT NULL ," + // 0: RejectionCode
                "\"REJECTION_REASON\" TEXT," + // 1: RejectionReason
                "\"TIMESTAMP\" TEXT);"); // 2: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TOKEN_REJECTION_REASON_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TokenRejectionReasonTable entity) {
        // Clears bindings left from a previous row so that a null reason or timestamp is not
        // written with the old value; a parameter left unbound after clearing goes in as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRejectionCode());
 
        String RejectionReason = entity.getRejectionReason();
        if (RejectionReason != null) {
            stmt.bindString(2, RejectionReason);
        }
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(3, Timestamp);
        }
    }

    /**
     * Overload for the raw Android statement; it must bind the same indexes as the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TokenRejectionReasonTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRejectionCode());
 
        String RejectionReason = entity.getRejectionReason();
        if (RejectionReason != null) {
            stmt.bindString(2, RejectionReason);
        }
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(3, Timestamp);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public TokenRejectionReasonTable readEntity(Cursor cursor, int offset) {
        // Only the two TEXT columns need an isNull check, because REJECTION_CODE is NOT NULL.
        TokenRejectionReasonTable entity = new TokenRejectionReasonTable( //
            cursor.getInt(offset + 0), // RejectionCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // RejectionReason
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // Timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TokenRejectionReasonTable entity, int offset) {
        // Refills an existing instance from the same columns as the constructor form.
        entity.setRejectionCode(cursor.getInt(offset + 0));
        entity.setRejectionReason(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * The generated rowId is dropped because the entity has no key field.
     */
    @Override
    protected final Void updateKeyAfterInsert(TokenRejectionReasonTable entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(TokenRejectionReasonTable entity) {
        return null;
    }

    /**
     * No entity reports a key, consistent with getKey returning null.
     */
    @Override
    public boolean hasKey(TokenRejectionReasonTable entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
