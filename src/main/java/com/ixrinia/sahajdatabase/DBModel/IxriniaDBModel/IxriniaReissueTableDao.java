/*
 * Maps IxriniaReissueTable objects to rows of the IXRINIA_REISSUE_TABLE SQLite table for
 * greenDAO's AbstractDao, with a Long key in the _id column. Nine columns are described in several
 * places that must stay in step: the Properties ordinals, the CREATE TABLE order, the bind
 * positions (ordinal plus one) in both bindValues overloads, and the cursor offsets in both
 * readEntity methods. AbstractDao calls bindValues to write a row, and readKey or readEntity to
 * read one back. It then calls updateKeyAfterInsert so a freshly inserted object learns its
 * generated id.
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
 * DAO for table "IXRINIA_REISSUE_TABLE".
*/
public class IxriniaReissueTableDao extends AbstractDao<IxriniaReissueTable, Long> {

    /**
     * createTable and dropTable repeat this name as a literal, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "IXRINIA_REISSUE_TABLE";

    /**
     * Properties of entity IxriniaReissueTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal here equals the cursor column index and is one less than the bind position, e.g.
         * DateTime has ordinal 2, is read from offset + 2 and bound at position 3.
         */
        public final static Property ReissueTableId = new Property(0, Long.class, "ReissueTableId", true, "_id");
        public final static Property ReissuedToken = new Property(1, String.class, "reissuedToken", false, "REISSUED_TOKEN");
        public final static Property DateTime = new Property(2, String.class, "dateTime", false, "DATE_TIME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Amount = new Property(4, String.class, "amount", false, "AMOUNT");
        public final static Property TransactionId = new Property(5, String.class, "transactionId", false, "TRANSACTION_ID");
        /**
         * The only primitive property; its column is NOT NULL, so it is always bound and read
         * without an isNull check.
         */
        public final static Property TokenCounterReissue = new Property(6, int.class, "tokenCounterReissue", false, "TOKEN_COUNTER_REISSUE");
        public final static Property CurrencyDescription = new Property(7, String.class, "currencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property MeterSerialNumber = new Property(8, String.class, "meterSerialNumber", false, "METER_SERIAL_NUMBER");
    }


    public IxriniaReissueTableDao(DaoConfig config) {
        super(config);
    }
    
    public IxriniaReissueTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS so an existing table is left alone; false makes execSQL fail if
        // the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A null key on insert lets AUTOINCREMENT pick a new id that is never reused from deleted
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_REISSUE_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: ReissueTableId
                "\"REISSUED_TOKEN\" TEXT," + // 1: reissuedToken
                "\"DATE_TIME\" TEXT," + // 2: dateTime
                "\"STATUS\" TEXT," + // 3: status
                "\"AMOUNT\" TEXT," + // 4: amount
                "\"TRANSACTION_ID\" TEXT," + // 5: transactionId
                "\"TOKEN_COUNTER_REISSUE\" INTEGER NOT NULL ," + // 6: tokenCounterReissue
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 7: currencyDescription
                "\"METER_SERIAL_NUMBER\" TEXT);"); // 8: meterSerialNumber
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // false makes execSQL fail when the table does not exist; true turns that case into a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_REISSUE_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaReissueTable entity) {
        // AbstractDao reuses statements, so clearing prevents a null field on this entity from
        // inheriting the value bound for the previous one.
        stmt.clearBindings();
 
        Long ReissueTableId = entity.getReissueTableId();
        // Leaving position 1 unbound on a null id lets SQLite generate the key.
        if (ReissueTableId != null) {
            stmt.bindLong(1, ReissueTableId);
        }
 
        String reissuedToken = entity.getReissuedToken();
        if (reissuedToken != null) {
            stmt.bindString(2, reissuedToken);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(3, dateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(5, amount);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(6, transactionId);
        }
        // int cannot be null, so this bind is unconditional and the NOT NULL column always gets a
        // value.
        stmt.bindLong(7, entity.getTokenCounterReissue());
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(8, currencyDescription);
        }
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(9, meterSerialNumber);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaReissueTable entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; any change to
        // positions or fields must be made in both.
        stmt.clearBindings();
 
        Long ReissueTableId = entity.getReissueTableId();
        if (ReissueTableId != null) {
            stmt.bindLong(1, ReissueTableId);
        }
 
        String reissuedToken = entity.getReissuedToken();
        if (reissuedToken != null) {
            stmt.bindString(2, reissuedToken);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(3, dateTime);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(5, amount);
        }
 
        String transactionId = entity.getTransactionId();
        if (transactionId != null) {
            stmt.bindString(6, transactionId);
        }
        stmt.bindLong(7, entity.getTokenCounterReissue());
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(8, currencyDescription);
        }
 
        String meterSerialNumber = entity.getMeterSerialNumber();
        if (meterSerialNumber != null) {
            stmt.bindString(9, meterSerialNumber);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset shifts all reads when the entity's columns do not start at column 0, e.g. offset
        // 2 reads the key from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IxriniaReissueTable readEntity(Cursor cursor, int offset) {
        // Arguments are positional and mostly Strings, so their order must match the
        // IxriniaReissueTable constructor exactly.
        IxriniaReissueTable entity = new IxriniaReissueTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ReissueTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reissuedToken
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dateTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // amount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transactionId
            cursor.getInt(offset + 6), // tokenCounterReissue
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // currencyDescription
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // meterSerialNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IxriniaReissueTable entity, int offset) {
        // Overwrites every field of an existing object from the row, including the id, with the
        // same column indexes as the constructor path.
        entity.setReissueTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReissuedToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAmount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransactionId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTokenCounterReissue(cursor.getInt(offset + 6));
        entity.setCurrencyDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMeterSerialNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IxriniaReissueTable entity, long rowId) {
        // Receives the row id from the insert and stores it on the entity, so an object inserted
        // with a null id holds its key afterwards.
        entity.setReissueTableId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IxriniaReissueTable entity) {
        // Gives null for a null entity as well as for one that has no id yet.
        if(entity != null) {
            return entity.getReissueTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaReissueTable entity) {
        // Calls the getter directly on the argument, so a non-null entity is required; true means
        // an _id is already set.
        return entity.getReissueTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks these entities as updatable, so AbstractDao may update rows and refresh objects in
        // place.
        return true;
    }
    
}
