/*
 * Maps IxriniaCustomerInfoTable entities to rows of one SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long id that SQLite assigns on insert. Four things must follow
 * the same column sequence, because greenDAO links them only by position: the Properties ordinals,
 * the column order in createTable, the 1-based parameter indexes in both bindValues methods, and
 * the offset-based reads in both readEntity methods. Writes pass through bindValues. Reads either
 * build a new entity or refill an existing one through readEntity. After an insert,
 * updateKeyAfterInsert copies the generated row id back into the entity.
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
 * DAO for table "IXRINIA_CUSTOMER_INFO_TABLE".
*/
public class IxriniaCustomerInfoTableDao extends AbstractDao<IxriniaCustomerInfoTable, Long> {

    /**
     * Unquoted table name. The same name is written again, quoted, inside the SQL of createTable
     * and dropTable, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "IXRINIA_CUSTOMER_INFO_TABLE";

    /**
     * Properties of entity IxriniaCustomerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, the entity property name, a primary-key
         * flag and a column name. The ordinal is the cursor column read at offset plus ordinal in
         * readEntity, and it is one less than the parameter index in bindValues. Only this
         * property has the key flag set, and it maps to the _id column.
         */
        public final static Property CustomerInfoTableId = new Property(0, Long.class, "CustomerInfoTableId", true, "_id");
        public final static Property CurrencyMultiplier = new Property(1, String.class, "currencyMultiplier", false, "CURRENCY_MULTIPLIER");
        public final static Property UtilityName = new Property(2, String.class, "utilityName", false, "UTILITY_NAME");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property ServerURL = new Property(4, String.class, "serverURL", false, "SERVER_URL");
        public final static Property ConnectionNumber = new Property(5, String.class, "connectionNumber", false, "CONNECTION_NUMBER");
        public final static Property SiteId = new Property(6, String.class, "siteId", false, "SITE_ID");
        public final static Property Password = new Property(7, String.class, "password", false, "PASSWORD");
        public final static Property DynamicMenuString = new Property(8, String.class, "dynamicMenuString", false, "DYNAMIC_MENU_STRING");
        public final static Property MeterNumber = new Property(9, String.class, "meterNumber", false, "METER_NUMBER");
        public final static Property UtilityRefNumber = new Property(10, String.class, "utilityRefNumber", false, "UTILITY_REF_NUMBER");
        public final static Property CurrencyDescription = new Property(11, String.class, "currencyDescription", false, "CURRENCY_DESCRIPTION");
        public final static Property FeatureFlag = new Property(12, String.class, "featureFlag", false, "FEATURE_FLAG");
        public final static Property PgDetails = new Property(13, String.class, "pgDetails", false, "PG_DETAILS");
        public final static Property PaymentcardId = new Property(14, String.class, "paymentcardId", false, "PAYMENTCARD_ID");
        public final static Property AppId = new Property(15, String.class, "appId", false, "APP_ID");
        public final static Property AppVersion = new Property(16, String.class, "appVersion", false, "APP_VERSION");
        public final static Property UserEmailId = new Property(17, String.class, "userEmailId", false, "USER_EMAIL_ID");
        public final static Property UserMobileNumber = new Property(18, String.class, "userMobileNumber", false, "USER_MOBILE_NUMBER");
        public final static Property BluetoothFlag = new Property(19, String.class, "bluetoothFlag", false, "BLUETOOTH_FLAG");
        public final static Property AccountBalance = new Property(20, String.class, "accountBalance", false, "ACCOUNT_BALANCE");
        /**
         * Properties typed int or boolean map to NOT NULL columns in createTable. That matches
         * bindValues binding them on every call and readEntity reading them without an isNull
         * check.
         */
        public final static Property MaxAppId = new Property(21, int.class, "maxAppId", false, "MAX_APP_ID");
        public final static Property MinAppId = new Property(22, int.class, "minAppId", false, "MIN_APP_ID");
        public final static Property ConnectedDeviceName = new Property(23, String.class, "connectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        public final static Property DoNotShowMsg = new Property(24, boolean.class, "doNotShowMsg", false, "DO_NOT_SHOW_MSG");
        public final static Property ConnectionDesc = new Property(25, String.class, "ConnectionDesc", false, "CONNECTION_DESC");
        /**
         * Last property, with ordinal 26. A property added after it would take ordinal 27, be read
         * at offset + 27 and be bound at parameter 28.
         */
        public final static Property IsDGSupport = new Property(26, int.class, "isDGSupport", false, "IS_DGSUPPORT");
    }


    /**
     * Builds the DAO from its DaoConfig alone. Only the two-argument constructor below hands a
     * DaoSession to the base class.
     */
    public IxriniaCustomerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao along with the config, so the base class keeps a reference
     * to the session that created this DAO.
     */
    public IxriniaCustomerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it against
        // a schema that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id stops SQLite from reusing the row id of a deleted row. The trailing
        // comments give each column's property ordinal, which has to match Properties and the bind
        // and read indexes below.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_CUSTOMER_INFO_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: CustomerInfoTableId
                "\"CURRENCY_MULTIPLIER\" TEXT," + // 1: currencyMultiplier
                "\"UTILITY_NAME\" TEXT," + // 2: utilityName
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"SERVER_URL\" TEXT," + // 4: serverURL
                "\"CONNECTION_NUMBER\" TEXT," + // 5: connectionNumber
                "\"SITE_ID\" TEXT," + // 6: siteId
                "\"PASSWORD\" TEXT," + // 7: password
                "\"DYNAMIC_MENU_STRING\" TEXT," + // 8: dynamicMenuString
                "\"METER_NUMBER\" TEXT," + // 9: meterNumber
                "\"UTILITY_REF_NUMBER\" TEXT," + // 10: utilityRefNumber
                "\"CURRENCY_DESCRIPTION\" TEXT," + // 11: currencyDescription
                "\"FEATURE_FLAG\" TEXT," + // 12: featureFlag
                "\"PG_DETAILS\" TEXT," + // 13: pgDetails
                "\"PAYMENTCARD_ID\" TEXT," + // 14: paymentcardId
                "\"APP_ID\" TEXT," + // 15: appId
                "\"APP_VERSION\" TEXT," + // 16: appVersion
                "\"USER_EMAIL_ID\" TEXT," + // 17: userEmailId
                "\"USER_MOBILE_NUMBER\" TEXT," + // 18: userMobileNumber
                "\"BLUETOOTH_FLAG\" TEXT," + // 19: bluetoothFlag
                "\"ACCOUNT_BALANCE\" TEXT," + // 20: accountBalance
                "\"MAX_APP_ID\" INTEGER NOT NULL ," + // 21: maxAppId
                "\"MIN_APP_ID\" INTEGER NOT NULL ," + // 22: minAppId
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 23: connectedDeviceName
                "\"DO_NOT_SHOW_MSG\" INTEGER NOT NULL ," + // 24: doNotShowMsg
                "\"CONNECTION_DESC\" TEXT," + // 25: ConnectionDesc
                "\"IS_DGSUPPORT\" INTEGER NOT NULL );"); // 26: isDGSupport
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not present makes execSQL fail with an SQL
        // error rather than silently succeeding.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_CUSTOMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's Database abstraction.
     * Parameter n carries the property with ordinal n - 1; for example connectionNumber, ordinal
     * 5, is bound at 6.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaCustomerInfoTable entity) {
        // Clearing first leaves every parameter unbound, which SQLite treats as NULL. A null field
        // skipped below is therefore written as NULL instead of keeping a value bound for an
        // earlier entity if the statement is reused.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert SQLite's INTEGER PRIMARY KEY
        // AUTOINCREMENT chooses the id itself.
        Long CustomerInfoTableId = entity.getCustomerInfoTableId();
        if (CustomerInfoTableId != null) {
            stmt.bindLong(1, CustomerInfoTableId);
        }
 
        // Each String field from here on follows one pattern: it is bound only when non-null, and
        // otherwise the column is left NULL by the earlier clearBindings.
        String currencyMultiplier = entity.getCurrencyMultiplier();
        if (currencyMultiplier != null) {
            stmt.bindString(2, currencyMultiplier);
        }
 
        String utilityName = entity.getUtilityName();
        if (utilityName != null) {
            stmt.bindString(3, utilityName);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String serverURL = entity.getServerURL();
        if (serverURL != null) {
            stmt.bindString(5, serverURL);
        }
 
        String connectionNumber = entity.getConnectionNumber();
        if (connectionNumber != null) {
            stmt.bindString(6, connectionNumber);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(7, siteId);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
 
        String dynamicMenuString = entity.getDynamicMenuString();
        if (dynamicMenuString != null) {
            stmt.bindString(9, dynamicMenuString);
        }
 
        String meterNumber = entity.getMeterNumber();
        if (meterNumber != null) {
            stmt.bindString(10, meterNumber);
        }
 
        String utilityRefNumber = entity.getUtilityRefNumber();
        if (utilityRefNumber != null) {
            stmt.bindString(11, utilityRefNumber);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(12, currencyDescription);
        }
 
        String featureFlag = entity.getFeatureFlag();
        if (featureFlag != null) {
            stmt.bindString(13, featureFlag);
        }
 
        String pgDetails = entity.getPgDetails();
        if (pgDetails != null) {
            stmt.bindString(14, pgDetails);
        }
 
        String paymentcardId = entity.getPaymentcardId();
        if (paymentcardId != null) {
            stmt.bindString(15, paymentcardId);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(16, appId);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(17, appVersion);
        }
 
        String userEmailId = entity.getUserEmailId();
        if (userEmailId != null) {
            stmt.bindString(18, userEmailId);
        }
 
        String userMobileNumber = entity.getUserMobileNumber();
        if (userMobileNumber != null) {
            stmt.bindString(19, userMobileNumber);
        }
 
        String bluetoothFlag = entity.getBluetoothFlag();
        if (bluetoothFlag != null) {
            stmt.bindString(20, bluetoothFlag);
        }
 
        String accountBalance = entity.getAccountBalance();
        if (accountBalance != null) {
            stmt.bindString(21, accountBalance);
        }
        // These int properties have NOT NULL columns, so they are bound on every call with no null
        // check, unlike the String fields around them.
        stmt.bindLong(22, entity.getMaxAppId());
        stmt.bindLong(23, entity.getMinAppId());
 
        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(24, connectedDeviceName);
        }
        // The boolean is stored as 1 or 0. readEntity turns any nonzero value back into true.
        stmt.bindLong(25, entity.getDoNotShowMsg() ? 1L: 0L);
 
        String ConnectionDesc = entity.getConnectionDesc();
        if (ConnectionDesc != null) {
            stmt.bindString(26, ConnectionDesc);
        }
        // Parameter 27 is the last one. A new column needs a matching index here, in the
        // SQLiteStatement variant, in createTable and in both readEntity methods.
        stmt.bindLong(27, entity.getIsDGSupport());
    }

    /**
     * Same binding as the DatabaseStatement variant, but for a plain Android SQLiteStatement. Both
     * bodies must keep the same indexes and null handling, or rows written through one path would
     * differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaCustomerInfoTable entity) {
        // Required first for the same reason as in the other variant: an SQLiteStatement keeps
        // earlier bindings until they are cleared.
        stmt.clearBindings();
 
        Long CustomerInfoTableId = entity.getCustomerInfoTableId();
        if (CustomerInfoTableId != null) {
            stmt.bindLong(1, CustomerInfoTableId);
        }
 
        String currencyMultiplier = entity.getCurrencyMultiplier();
        if (currencyMultiplier != null) {
            stmt.bindString(2, currencyMultiplier);
        }
 
        String utilityName = entity.getUtilityName();
        if (utilityName != null) {
            stmt.bindString(3, utilityName);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String serverURL = entity.getServerURL();
        if (serverURL != null) {
            stmt.bindString(5, serverURL);
        }
 
        String connectionNumber = entity.getConnectionNumber();
        if (connectionNumber != null) {
            stmt.bindString(6, connectionNumber);
        }
 
        String siteId = entity.getSiteId();
        if (siteId != null) {
            stmt.bindString(7, siteId);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(8, password);
        }
 
        String dynamicMenuString = entity.getDynamicMenuString();
        if (dynamicMenuString != null) {
            stmt.bindString(9, dynamicMenuString);
        }
 
        String meterNumber = entity.getMeterNumber();
        if (meterNumber != null) {
            stmt.bindString(10, meterNumber);
        }
 
        String utilityRefNumber = entity.getUtilityRefNumber();
        if (utilityRefNumber != null) {
            stmt.bindString(11, utilityRefNumber);
        }
 
        String currencyDescription = entity.getCurrencyDescription();
        if (currencyDescription != null) {
            stmt.bindString(12, currencyDescription);
        }
 
        String featureFlag = entity.getFeatureFlag();
        if (featureFlag != null) {
            stmt.bindString(13, featureFlag);
        }
 
        String pgDetails = entity.getPgDetails();
        if (pgDetails != null) {
            stmt.bindString(14, pgDetails);
        }
 
        String paymentcardId = entity.getPaymentcardId();
        if (paymentcardId != null) {
            stmt.bindString(15, paymentcardId);
        }
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(16, appId);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(17, appVersion);
        }
 
        String userEmailId = entity.getUserEmailId();
        if (userEmailId != null) {
            stmt.bindString(18, userEmailId);
        }
 
        String userMobileNumber = entity.getUserMobileNumber();
        if (userMobileNumber != null) {
            stmt.bindString(19, userMobileNumber);
        }
 
        String bluetoothFlag = entity.getBluetoothFlag();
        if (bluetoothFlag != null) {
            stmt.bindString(20, bluetoothFlag);
        }
 
        String accountBalance = entity.getAccountBalance();
        if (accountBalance != null) {
            stmt.bindString(21, accountBalance);
        }
        // The NOT NULL int columns are bound unconditionally, exactly as in the DatabaseStatement
        // variant.
        stmt.bindLong(22, entity.getMaxAppId());
        stmt.bindLong(23, entity.getMinAppId());
 
        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(24, connectedDeviceName);
        }
        stmt.bindLong(25, entity.getDoNotShowMsg() ? 1L: 0L);
 
        String ConnectionDesc = entity.getConnectionDesc();
        if (ConnectionDesc != null) {
            stmt.bindString(26, ConnectionDesc);
        }
        stmt.bindLong(27, entity.getIsDGSupport());
    }

    /**
     * Runs after an insert with the row id SQLite produced. Storing it in the entity lets a later
     * update or delete of the same object find its row. The returned value is passed back to
     * greenDAO as the entity's key.
     */
    @Override
    protected final Long updateKeyAfterInsert(IxriniaCustomerInfoTable entity, long rowId) {
        entity.setCustomerInfoTableId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key rather than an exception. Otherwise the result is the
     * entity's id, which is null before the first insert.
     */
    @Override
    public Long getKey(IxriniaCustomerInfoTable entity) {
        if(entity != null) {
            return entity.getCustomerInfoTableId();
        } else {
            return null;
        }
    }

    /**
     * Returns true once the id is non-null, for example after updateKeyAfterInsert has stored the
     * row id. The entity itself must not be null, because it is dereferenced directly.
     */
    @Override
    public boolean hasKey(IxriniaCustomerInfoTable entity) {
        return entity.getCustomerInfoTableId() != null;
    }

    /**
     * Returning true lets greenDAO run UPDATE statements for this entity type, taking the column
     * values from bindValues.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row block that starts at offset. Checking isNull
        // first keeps a NULL id as null instead of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /**
     * Builds a new entity from the 27 columns that start at offset. For example, with offset 10
     * the meterNumber column, ordinal 9, is read at cursor index 19.
     */
    @Override
    public IxriniaCustomerInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's parameter order, which matches the
        // property ordinals. Every object column is checked with isNull so SQL NULL becomes Java
        // null, while the NOT NULL int and boolean columns are read directly.
        IxriniaCustomerInfoTable entity = new IxriniaCustomerInfoTable(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // CustomerInfoTableId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // currencyMultiplier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // utilityName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // serverURL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // connectionNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // siteId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // password
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dynamicMenuString
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // meterNumber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // utilityRefNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // currencyDescription
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // featureFlag
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pgDetails
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // paymentcardId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // appId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // appVersion
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // userEmailId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userMobileNumber
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // bluetoothFlag
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // accountBalance
            cursor.getInt(offset + 21), // maxAppId
            cursor.getInt(offset + 22), // minAppId
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // connectedDeviceName
            cursor.getShort(offset + 24) != 0, // doNotShowMsg
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // ConnectionDesc
            cursor.getInt(offset + 26) // isDGSupport
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column mapping as the constructor-based
     * readEntity and overwriting every field. The two methods must be changed together.
     */
    @Override
    public void readEntity(Cursor cursor, IxriniaCustomerInfoTable entity, int offset) {
        // The id is overwritten too, so the refilled entity takes whatever id the row holds,
        // including null when that column is NULL.
        entity.setCustomerInfoTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurrencyMultiplier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUtilityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setServerURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConnectionNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSiteId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPassword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDynamicMenuString(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMeterNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUtilityRefNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCurrencyDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFeatureFlag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPgDetails(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPaymentcardId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAppId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAppVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUserEmailId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUserMobileNumber(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBluetoothFlag(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAccountBalance(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMaxAppId(cursor.getInt(offset + 21));
        entity.setMinAppId(cursor.getInt(offset + 22));
        entity.setConnectedDeviceName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // Any nonzero stored value reads as true, matching the 1 or 0 written by bindValues.
        entity.setDoNotShowMsg(cursor.getShort(offset + 24) != 0);
        entity.setConnectionDesc(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsDGSupport(cursor.getInt(offset + 26));
     }
    
}
