/*
 * Maps InstallerMeterRemovalTable objects to rows of the INSTALLER_METER_REMOVAL_TABLE SQLite
 * table through greenDAO's AbstractDao, keyed by JobId in the _id column. createTable and
 * dropTable issue the DDL. The two bindValues overloads copy an entity into a prepared statement
 * for writes, and readKey and the two readEntity overloads read a cursor row back. All of them
 * depend on one fixed column order given by the Properties ordinals: cursor reads use offset plus
 * ordinal, and statement bind indices use ordinal plus one.
 */
package com.ixrinia.sahajdatabase.DBModel.Installer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class InstallerMeterRemovalTableDao extends AbstractDao<InstallerMeterRemovalTable, Long> {

    public static final String TABLENAME = "INSTALLER_METER_REMOVAL_TABLE";

    /**
     * Properties of entity InstallerMeterRemovalTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is flagged as the primary key and maps JobId to _id. SQLite treats that column
         * as an alias of the row id because it is declared INTEGER PRIMARY KEY.
         */
        public final static Property JobId = new Property(0, long.class, "JobId", true, "_id");
        public final static Property AppRegistrationId = new Property(1, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property MeterNo = new Property(2, String.class, "MeterNo", false, "METER_NO");
        public final static Property ServicePointNo = new Property(3, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property SupplyType = new Property(4, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property TCN = new Property(5, long.class, "TCN", false, "TCN");
        public final static Property DecommissionUTRN = new Property(6, String.class, "DecommissionUTRN", false, "DECOMMISSION_UTRN");
        public final static Property TransactionStatus = new Property(7, int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
        public final static Property TokenSendDateTime = new Property(8, String.class, "TokenSendDateTime", false, "TOKEN_SEND_DATE_TIME");
        public final static Property SettlementUTRN = new Property(9, String.class, "SettlementUTRN", false, "SETTLEMENT_UTRN");
        public final static Property ReadDateTime = new Property(10, String.class, "ReadDateTime", false, "READ_DATE_TIME");
        public final static Property JobStatus = new Property(11, long.class, "JobStatus", false, "JOB_STATUS");
        public final static Property MeterRemovalState = new Property(12, int.class, "MeterRemovalState", false, "METER_REMOVAL_STATE");
        public final static Property LastModifiedServerDate = new Property(13, String.class, "LastModifiedServerDate", false, "LAST_MODIFIED_SERVER_DATE");
        public final static Property SettlementTokenSyncStatus = new Property(14, int.class, "SettlementTokenSyncStatus", false, "SETTLEMENT_TOKEN_SYNC_STATUS");
        public final static Property LocalId = new Property(15, long.class, "LocalId", false, "LOCAL_ID");
    }


    public InstallerMeterRemovalTableDao(DaoConfig config) {
        super(config);
    }
    
    public InstallerMeterRemovalTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in Properties order. Primitive fields are NOT NULL and String
        // fields allow NULL, which matches the values bindValues may leave unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_METER_REMOVAL_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: JobId
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 1: AppRegistrationId
                "\"METER_NO\" TEXT," + // 2: MeterNo
                "\"SERVICE_POINT_NO\" TEXT," + // 3: ServicePointNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"TCN\" INTEGER NOT NULL ," + // 5: TCN
                "\"DECOMMISSION_UTRN\" TEXT," + // 6: DecommissionUTRN
                "\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 7: TransactionStatus
                "\"TOKEN_SEND_DATE_TIME\" TEXT," + // 8: TokenSendDateTime
                "\"SETTLEMENT_UTRN\" TEXT," + // 9: SettlementUTRN
                "\"READ_DATE_TIME\" TEXT," + // 10: ReadDateTime
                "\"JOB_STATUS\" INTEGER NOT NULL ," + // 11: JobStatus
                "\"METER_REMOVAL_STATE\" INTEGER NOT NULL ," + // 12: MeterRemovalState
                "\"LAST_MODIFIED_SERVER_DATE\" TEXT," + // 13: LastModifiedServerDate
                "\"SETTLEMENT_TOKEN_SYNC_STATUS\" INTEGER NOT NULL ," + // 14: SettlementTokenSyncStatus
                "\"LOCAL_ID\" INTEGER NOT NULL );"); // 15: LocalId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_METER_REMOVAL_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerMeterRemovalTable entity) {
        // The statement can be reused across entities, and a null String is skipped rather than
        // bound. Without clearing first, a previous entity's value would stay in that slot; after
        // clearing, an unbound parameter is NULL.
        stmt.clearBindings();
        // Bind indices are one-based, one above the Properties ordinal: JobId at ordinal 0 goes to
        // index 1, and MeterNo at ordinal 2 goes to index 3.
        stmt.bindLong(1, entity.getJobId());
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        // A null MeterNo leaves index 3 unbound, so the column is stored as NULL, which readEntity
        // turns back into null.
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(3, MeterNo);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
        // The int fields are widened to long for binding, and readEntity reads them back with
        // getInt.
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getTCN());
 
        String DecommissionUTRN = entity.getDecommissionUTRN();
        if (DecommissionUTRN != null) {
            stmt.bindString(7, DecommissionUTRN);
        }
        stmt.bindLong(8, entity.getTransactionStatus());
 
        String TokenSendDateTime = entity.getTokenSendDateTime();
        if (TokenSendDateTime != null) {
            stmt.bindString(9, TokenSendDateTime);
        }
 
        String SettlementUTRN = entity.getSettlementUTRN();
        if (SettlementUTRN != null) {
            stmt.bindString(10, SettlementUTRN);
        }
 
        String ReadDateTime = entity.getReadDateTime();
        if (ReadDateTime != null) {
            stmt.bindString(11, ReadDateTime);
        }
        stmt.bindLong(12, entity.getJobStatus());
        stmt.bindLong(13, entity.getMeterRemovalState());
 
        String LastModifiedServerDate = entity.getLastModifiedServerDate();
        if (LastModifiedServerDate != null) {
            stmt.bindString(14, LastModifiedServerDate);
        }
        stmt.bindLong(15, entity.getSettlementTokenSyncStatus());
        // LocalId fills the last slot, index 16, so the statement needs sixteen parameters in
        // exactly this order.
        stmt.bindLong(16, entity.getLocalId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerMeterRemovalTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobId());
        stmt.bindLong(2, entity.getAppRegistrationId());
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(3, MeterNo);
        }
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(4, ServicePointNo);
        }
        stmt.bindLong(5, entity.getSupplyType());
        stmt.bindLong(6, entity.getTCN());
 
        String DecommissionUTRN = entity.getDecommissionUTRN();
        if (DecommissionUTRN != null) {
            stmt.bindString(7, DecommissionUTRN);
        }
        stmt.bindLong(8, entity.getTransactionStatus());
 
        String TokenSendDateTime = entity.getTokenSendDateTime();
        if (TokenSendDateTime != null) {
            stmt.bindString(9, TokenSendDateTime);
        }
 
        String SettlementUTRN = entity.getSettlementUTRN();
        if (SettlementUTRN != null) {
            stmt.bindString(10, SettlementUTRN);
        }
 
        String ReadDateTime = entity.getReadDateTime();
        if (ReadDateTime != null) {
            stmt.bindString(11, ReadDateTime);
        }
        stmt.bindLong(12, entity.getJobStatus());
        stmt.bindLong(13, entity.getMeterRemovalState());
 
        String LastModifiedServerDate = entity.getLastModifiedServerDate();
        if (LastModifiedServerDate != null) {
            stmt.bindString(14, LastModifiedServerDate);
        }
        stmt.bindLong(15, entity.getSettlementTokenSyncStatus());
        stmt.bindLong(16, entity.getLocalId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's range. With offset 0 it is read from column
        // 0; with an entity whose columns start at offset 4 it is read from column 4.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InstallerMeterRemovalTable readEntity(Cursor cursor, int offset) {
        // Each cursor column is read at offset plus its ordinal and handed to the constructor in
        // the same order. The offset lets the entity start partway through a wider row; for
        // example, offset 3 reads MeterNo from column 5.
        InstallerMeterRemovalTable entity = new InstallerMeterRemovalTable(
            cursor.getLong(offset + 0), // JobId
            cursor.getLong(offset + 1), // AppRegistrationId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ServicePointNo
            cursor.getInt(offset + 4), // SupplyType
            cursor.getLong(offset + 5), // TCN
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // DecommissionUTRN
            cursor.getInt(offset + 7), // TransactionStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // TokenSendDateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // SettlementUTRN
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ReadDateTime
            cursor.getLong(offset + 11), // JobStatus
            cursor.getInt(offset + 12), // MeterRemovalState
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // LastModifiedServerDate
            cursor.getInt(offset + 14), // SettlementTokenSyncStatus
            cursor.getLong(offset + 15) // LocalId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InstallerMeterRemovalTable entity, int offset) {
        // Overwrites every field of an existing instance from the row instead of allocating a new
        // one. It uses the same offsets and null handling as the constructor form.
        entity.setJobId(cursor.getLong(offset + 0));
        entity.setAppRegistrationId(cursor.getLong(offset + 1));
        entity.setMeterNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setServicePointNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Numeric columns are read without a null check because the table declares them NOT NULL,
        // and this DAO always binds them.
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setTCN(cursor.getLong(offset + 5));
        entity.setDecommissionUTRN(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTransactionStatus(cursor.getInt(offset + 7));
        entity.setTokenSendDateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSettlementUTRN(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReadDateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setJobStatus(cursor.getLong(offset + 11));
        entity.setMeterRemovalState(cursor.getInt(offset + 12));
        entity.setLastModifiedServerDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSettlementTokenSyncStatus(cursor.getInt(offset + 14));
        entity.setLocalId(cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(InstallerMeterRemovalTable entity, long rowId) {
        // Because _id is an alias of SQLite's row id, rowId equals the JobId that was bound, so
        // this normally stores the same value again. The value is also returned as the entity's
        // key.
        entity.setJobId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InstallerMeterRemovalTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getJobId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerMeterRemovalTable entity) {
        // Throws on every call. JobId is a primitive long and so always holds a value, leaving no
        // unset-key state to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports true so AbstractDao treats these entities as modifiable in place rather than
        // read-only.
        return true;
    }
    
}
