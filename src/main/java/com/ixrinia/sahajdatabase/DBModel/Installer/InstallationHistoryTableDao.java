/*
 * Maps InstallationHistoryTable objects to and from rows of the INSTALLATION_HISTORY_TABLE SQLite
 * table for greenDAO's AbstractDao, keyed by the long JobId kept in the _id column. bindValues
 * writes the eleven fields as statement parameters 1 to 11. readEntity and readKey read the same
 * columns from a cursor starting at a given offset, and updateKeyAfterInsert puts the inserted row
 * id back on the entity. The key is the second column, so it is read at offset + 1 rather than
 * from the last column. The boolean flag travels as 1 or 0 in an INTEGER column.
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

public class InstallationHistoryTableDao extends AbstractDao<InstallationHistoryTable, Long> {

    /**
     * The same name is written literally in createTable and dropTable, so all three must change
     * together.
     */
    public static final String TABLENAME = "INSTALLATION_HISTORY_TABLE";

    /**
     * Ordinal n here is cursor offset n in readEntity and bind index n + 1 in bindValues. JobId,
     * at ordinal 1, is the only key property and maps to _id.
     */
    public static class Properties {
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property JobId = new Property(1, long.class, "JobId", true, "_id");
        public final static Property ServicePointNo = new Property(2, String.class, "ServicePointNo", false, "SERVICE_POINT_NO");
        public final static Property MeterNo = new Property(3, String.class, "MeterNo", false, "METER_NO");
        public final static Property SupplyType = new Property(4, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property JobStatus = new Property(5, String.class, "JobStatus", false, "JOB_STATUS");
        public final static Property StatusDescription = new Property(6, String.class, "StatusDescription", false, "STATUS_DESCRIPTION");
        public final static Property LastUpdateDate = new Property(7, String.class, "LastUpdateDate", false, "LAST_UPDATE_DATE");
        public final static Property IsForceNowanSuccess = new Property(8, boolean.class, "IsForceNowanSuccess", false, "IS_FORCE_NOWAN_SUCCESS");
        public final static Property ProcessDate = new Property(9, String.class, "ProcessDate", false, "PROCESS_DATE");
        public final static Property WanStatus = new Property(10, int.class, "WanStatus", false, "WAN_STATUS");
    }


    public InstallationHistoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public InstallationHistoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating over an
        // existing table raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must stay aligned with the Properties ordinals. _id is INTEGER PRIMARY
        // KEY, so it is the SQLite row id, and the flag column is INTEGER NOT NULL because SQLite
        // has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLATION_HISTORY_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: JobId
                "\"SERVICE_POINT_NO\" TEXT," + // 2: ServicePointNo
                "\"METER_NO\" TEXT," + // 3: MeterNo
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 4: SupplyType
                "\"JOB_STATUS\" TEXT," + // 5: JobStatus
                "\"STATUS_DESCRIPTION\" TEXT," + // 6: StatusDescription
                "\"LAST_UPDATE_DATE\" TEXT," + // 7: LastUpdateDate
                "\"IS_FORCE_NOWAN_SUCCESS\" INTEGER NOT NULL ," + // 8: IsForceNowanSuccess
                "\"PROCESS_DATE\" TEXT," + // 9: ProcessDate
                "\"WAN_STATUS\" INTEGER NOT NULL );"); // 10: WanStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLATION_HISTORY_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallationHistoryTable entity) {
        // Reset first so that any text field skipped below for being null is bound as NULL,
        // instead of keeping a value from an earlier use of the statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        // The key is bound as the second parameter on every call, so an insert stores the entity's
        // current JobId as _id instead of letting SQLite choose one.
        stmt.bindLong(2, entity.getJobId());
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        // SupplyType is an int widened to long, and it sits between text columns; the bind indices
        // follow the column order, not the type.
        stmt.bindLong(5, entity.getSupplyType());
 
        String JobStatus = entity.getJobStatus();
        if (JobStatus != null) {
            stmt.bindString(6, JobStatus);
        }
 
        String StatusDescription = entity.getStatusDescription();
        if (StatusDescription != null) {
            stmt.bindString(7, StatusDescription);
        }
 
        String LastUpdateDate = entity.getLastUpdateDate();
        if (LastUpdateDate != null) {
            stmt.bindString(8, LastUpdateDate);
        }
        // The flag becomes 1 for true and 0 for false, which matches the getShort(...) != 0 read
        // in readEntity.
        stmt.bindLong(9, entity.getIsForceNowanSuccess() ? 1L: 0L);
 
        String ProcessDate = entity.getProcessDate();
        if (ProcessDate != null) {
            stmt.bindString(10, ProcessDate);
        }
        // This is the last parameter: index 11 is ordinal 10 plus one.
        stmt.bindLong(11, entity.getWanStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallationHistoryTable entity) {
        // Identical bindings for a raw Android SQLiteStatement; keep this overload in step with
        // the DatabaseStatement one above.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
        stmt.bindLong(2, entity.getJobId());
 
        String ServicePointNo = entity.getServicePointNo();
        if (ServicePointNo != null) {
            stmt.bindString(3, ServicePointNo);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(4, MeterNo);
        }
        stmt.bindLong(5, entity.getSupplyType());
 
        String JobStatus = entity.getJobStatus();
        if (JobStatus != null) {
            stmt.bindString(6, JobStatus);
        }
 
        String StatusDescription = entity.getStatusDescription();
        if (StatusDescription != null) {
            stmt.bindString(7, StatusDescription);
        }
 
        String LastUpdateDate = entity.getLastUpdateDate();
        if (LastUpdateDate != null) {
            stmt.bindString(8, LastUpdateDate);
        }
        stmt.bindLong(9, entity.getIsForceNowanSuccess() ? 1L: 0L);
 
        String ProcessDate = entity.getProcessDate();
        if (ProcessDate != null) {
            stmt.bindString(10, ProcessDate);
        }
        stmt.bindLong(11, entity.getWanStatus());
    }

    @Override
    public Long getKey(InstallationHistoryTable entity) {
        if(entity != null) {
            return entity.getJobId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallationHistoryTable entity) {
        // Throws for every entity. JobId is a primitive long and cannot be null, so there is no
        // missing-key state to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True for every entity; all the setters used by the in-place readEntity and by
        // updateKeyAfterInsert are present.
        return true;
    }
    
    @Override
    public InstallationHistoryTable readEntity(Cursor cursor, int offset) {
        // Reads column n at cursor index offset + n. Text columns that are SQL NULL become null,
        // and number columns are read directly. For example, with offset 2, JobId comes from index
        // 3 and WanStatus from index 12.
        InstallationHistoryTable entity = new InstallationHistoryTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.getLong(offset + 1), // JobId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ServicePointNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterNo
            cursor.getInt(offset + 4), // SupplyType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // JobStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // StatusDescription
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // LastUpdateDate
            cursor.getShort(offset + 8) != 0, // IsForceNowanSuccess
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ProcessDate
            cursor.getInt(offset + 10) // WanStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstallationHistoryTable entity, int offset) {
        // Overwrites an existing instance using the same offsets as the constructor form. The flag
        // again maps any non-zero value to true, so a stored 2 would also read as true.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setJobId(cursor.getLong(offset + 1));
        entity.setServicePointNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplyType(cursor.getInt(offset + 4));
        entity.setJobStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatusDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastUpdateDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsForceNowanSuccess(cursor.getShort(offset + 8) != 0);
        entity.setProcessDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWanStatus(cursor.getInt(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InstallationHistoryTable entity, long rowId) {
        // Copies the inserted row id onto JobId and returns it boxed as the key.
        entity.setJobId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 1, so with offset 0 it is cursor index 1, not the last index as in
        // SecondaryConsumerInfoTableDao.
        return cursor.getLong(offset + 1);
    }
    
}
