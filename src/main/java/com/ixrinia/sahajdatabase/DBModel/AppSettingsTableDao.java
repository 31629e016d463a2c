/*
 * greenDAO data access object that maps AppSettingsTable objects to the APP_SETTINGS_TABLE SQLite
 * table, which has no primary key column. Because of this, the key type is Void: readKey, getKey
 * and updateKeyAfterInsert all return null, and hasKey always reports false. bindValues writes the
 * six fields to statement parameters 1 to 6, and readEntity reads them back from cursor columns
 * offset to offset+5. Nullable fields are skipped when binding and checked with isNull when
 * reading, so a null value survives the round trip. The Properties ordinals, the CREATE column
 * order, the bind indexes and the cursor offsets must stay in step.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_SETTINGS_TABLE".
*/
public class AppSettingsTableDao extends AbstractDao<AppSettingsTable, Void> {

    public static final String TABLENAME = "APP_SETTINGS_TABLE";

    /**
     * Properties of entity AppSettingsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * None of these properties is flagged as a primary key, which matches the Void key type of
         * this DAO.
         */
        public final static Property NotificationToken = new Property(0, String.class, "NotificationToken", false, "NOTIFICATION_TOKEN");
        public final static Property IsNotificationTokenSyncedToServer = new Property(1, boolean.class, "IsNotificationTokenSyncedToServer", false, "IS_NOTIFICATION_TOKEN_SYNCED_TO_SERVER");
        public final static Property MaxAppVersion = new Property(2, String.class, "MaxAppVersion", false, "MAX_APP_VERSION");
        public final static Property MinAppVersion = new Property(3, String.class, "MinAppVersion", false, "MIN_APP_VERSION");
        /**
         * The Java type is Date, but the column holds epoch milliseconds as INTEGER.
         */
        public final static Property LastCheckStatusDate = new Property(4, Date.class, "LastCheckStatusDate", false, "LAST_CHECK_STATUS_DATE");
        public final static Property AppStatus = new Property(5, int.class, "AppStatus", false, "APP_STATUS");
    }


    public AppSettingsTableDao(DaoConfig config) {
        super(config);
    }
    
    public AppSettingsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the flag and APP_STATUS columns are NOT NULL, because those fields are primitives.
        // The TEXT and date columns accept NULL, which matches the nullable object fields.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_SETTINGS_TABLE\" (" + //
                "\"NOTIFICATION_TOKEN\" TEXT," + // 0: NotificationToken
                "\"IS_NOTIFICATION_TOKEN_SYNCED_TO_SERVER\" INTEGER NOT NULL ," + // 1: IsNotificationTokenSyncedToServer
                "\"MAX_APP_VERSION\" TEXT," + // 2: MaxAppVersion
                "\"MIN_APP_VERSION\" TEXT," + // 3: MinAppVersion
                "\"LAST_CHECK_STATUS_DATE\" INTEGER," + // 4: LastCheckStatusDate
                "\"APP_STATUS\" INTEGER NOT NULL );"); // 5: AppStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_SETTINGS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppSettingsTable entity) {
        // clearBindings resets every parameter to NULL, so a skipped bind below leaves that column
        // NULL. Without it, a value from the previously bound entity could remain.
        stmt.clearBindings();
 
        String NotificationToken = entity.getNotificationToken();
        if (NotificationToken != null) {
            stmt.bindString(1, NotificationToken);
        }
        // The boolean is stored as 1 or 0.
        stmt.bindLong(2, entity.getIsNotificationTokenSyncedToServer() ? 1L: 0L);
 
        String MaxAppVersion = entity.getMaxAppVersion();
        if (MaxAppVersion != null) {
            stmt.bindString(3, MaxAppVersion);
        }
 
        String MinAppVersion = entity.getMinAppVersion();
        if (MinAppVersion != null) {
            stmt.bindString(4, MinAppVersion);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            // The date is stored as milliseconds since the epoch. For example, new Date(1000) is
            // stored as 1000.
            stmt.bindLong(5, LastCheckStatusDate.getTime());
        }
        // The int is widened to long for binding.
        stmt.bindLong(6, entity.getAppStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppSettingsTable entity) {
        stmt.clearBindings();
 
        String NotificationToken = entity.getNotificationToken();
        if (NotificationToken != null) {
            stmt.bindString(1, NotificationToken);
        }
        stmt.bindLong(2, entity.getIsNotificationTokenSyncedToServer() ? 1L: 0L);
 
        String MaxAppVersion = entity.getMaxAppVersion();
        if (MaxAppVersion != null) {
            stmt.bindString(3, MaxAppVersion);
        }
 
        String MinAppVersion = entity.getMinAppVersion();
        if (MinAppVersion != null) {
            stmt.bindString(4, MinAppVersion);
        }
 
        java.util.Date LastCheckStatusDate = entity.getLastCheckStatusDate();
        if (LastCheckStatusDate != null) {
            stmt.bindLong(5, LastCheckStatusDate.getTime());
        }
        stmt.bindLong(6, entity.getAppStatus());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AppSettingsTable readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull before reading, so a stored NULL becomes a
        // Java null rather than an empty string or a zero date. The stored millisecond value is
        // turned back into a Date, so 1000 becomes new Date(1000).
        AppSettingsTable entity = new AppSettingsTable( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // NotificationToken
            cursor.getShort(offset + 1) != 0, // IsNotificationTokenSyncedToServer
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MaxAppVersion
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MinAppVersion
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // LastCheckStatusDate
            cursor.getInt(offset + 5) // AppStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AppSettingsTable entity, int offset) {
        // Refills an existing entity using the same column offsets and null handling as the
        // constructor-based readEntity above.
        entity.setNotificationToken(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsNotificationTokenSyncedToServer(cursor.getShort(offset + 1) != 0);
        entity.setMaxAppVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMinAppVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastCheckStatusDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setAppStatus(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(AppSettingsTable entity, long rowId) {
        // The rowId from the insert is ignored, because the entity has no field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AppSettingsTable entity) {
        // Returns null for every entity, so greenDAO has no key to find this row by.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AppSettingsTable entity) {
        // Always false, because entities of this type never carry a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, but greenDAO update calls locate rows by key, and getKey returns null
        // here.
        return true;
    }
    
}
