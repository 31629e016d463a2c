/*
 * Maps MultiQRScanTokenTable objects to a SQLite table through greenDAO, for a table with no
 * primary key. createTable lays out six columns, the bindValues overloads write an entity into a
 * statement in that order, and readEntity reads the columns back at the same offsets. The key type
 * is Void: readKey, getKey and updateKeyAfterInsert all return null, and hasKey is false. As a
 * result, rows cannot be found or told apart by key through this DAO.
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
 * DAO for table "MULTI_QRSCAN_TOKEN_TABLE".
*/
public class MultiQRScanTokenTableDao extends AbstractDao<MultiQRScanTokenTable, Void> {

    public static final String TABLENAME = "MULTI_QRSCAN_TOKEN_TABLE";

    /**
     * Properties of entity MultiQRScanTokenTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * All six properties have the primary-key flag false. The ordinal is both the cursor
         * offset and, plus one, the bind index.
         */
        public final static Property TransactionNumber = new Property(0, long.class, "TransactionNumber", false, "TRANSACTION_NUMBER");
        public final static Property TotalCount = new Property(1, int.class, "TotalCount", false, "TOTAL_COUNT");
        public final static Property TokenIndex = new Property(2, int.class, "TokenIndex", false, "TOKEN_INDEX");
        public final static Property Token = new Property(3, String.class, "Token", false, "TOKEN");
        public final static Property AppRegId = new Property(4, long.class, "AppRegId", false, "APP_REG_ID");
        public final static Property LocalId = new Property(5, long.class, "LocalId", false, "LOCAL_ID");
    }


    public MultiQRScanTokenTableDao(DaoConfig config) {
        super(config);
    }
    
    public MultiQRScanTokenTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY or UNIQUE constraint is declared, so an identical row can be inserted
        // more than once. TOKEN is the only column that accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MULTI_QRSCAN_TOKEN_TABLE\" (" + //
                "\"TRANSACTION_NUMBER\" INTEGER NOT NULL ," + // 0: TransactionNumber
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 1: TotalCount
                "\"TOKEN_INDEX\" INTEGER NOT NULL ," + // 2: TokenIndex
                "\"TOKEN\" TEXT," + // 3: Token
                "\"APP_REG_ID\" INTEGER NOT NULL ," + // 4: AppRegId
                "\"LOCAL_ID\" INTEGER NOT NULL );"); // 5: LocalId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MULTI_QRSCAN_TOKEN_TABLE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MultiQRScanTokenTable entity) {
        // Clearing first makes a null Token go in as SQL NULL rather than a value left from an
        // earlier bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTransactionNumber());
        // TotalCount and TokenIndex are stored as given; nothing here checks that the index lies
        // below the count.
        stmt.bindLong(2, entity.getTotalCount());
        stmt.bindLong(3, entity.getTokenIndex());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getAppRegId());
        stmt.bindLong(6, entity.getLocalId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MultiQRScanTokenTable entity) {
        // Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
        // same indexes in the same order.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTransactionNumber());
        stmt.bindLong(2, entity.getTotalCount());
        stmt.bindLong(3, entity.getTokenIndex());
 
        String Token = entity.getToken();
        if (Token != null) {
            stmt.bindString(4, Token);
        }
        stmt.bindLong(5, entity.getAppRegId());
        stmt.bindLong(6, entity.getLocalId());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so every row reports a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MultiQRScanTokenTable readEntity(Cursor cursor, int offset) {
        // Only Token gets an isNull check, because the other five columns are NOT NULL and map to
        // primitives.
        MultiQRScanTokenTable entity = new MultiQRScanTokenTable( //
            cursor.getLong(offset + 0), // TransactionNumber
            cursor.getInt(offset + 1), // TotalCount
            cursor.getInt(offset + 2), // TokenIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Token
            cursor.getLong(offset + 4), // AppRegId
            cursor.getLong(offset + 5) // LocalId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MultiQRScanTokenTable entity, int offset) {
        // Same mapping as the constructor-based readEntity, applied to an existing object; the two
        // must change together.
        entity.setTransactionNumber(cursor.getLong(offset + 0));
        entity.setTotalCount(cursor.getInt(offset + 1));
        entity.setTokenIndex(cursor.getInt(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppRegId(cursor.getLong(offset + 4));
        entity.setLocalId(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MultiQRScanTokenTable entity, long rowId) {
        // The table has no primary key
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MultiQRScanTokenTable entity) {
        // With no primary key there is never a key to report, whatever the entity holds.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MultiQRScanTokenTable entity) {
        // Always false, matching the keyless schema, even for an entity whose fields are all set.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
