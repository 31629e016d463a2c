/*
 * Maps InstallerConsumerInfoTable entities to rows of one SQLite table through greenDAO's
 * AbstractDao. The key is the nullable Long LocalId, stored in the "_id" column. createTable and
 * dropTable manage the schema. The two bindValues methods write entity fields into insert or
 * update statements by 1-based parameter position. readKey and both readEntity methods read rows
 * back by 0-based cursor column offset. Every one of these methods follows the ordinal order
 * declared in Properties, so adding, removing or moving a column needs matching edits in all of
 * them and in createTable.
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

/**
 * DAO for table "INSTALLER_CONSUMER_INFO_TABLE".
*/
public class InstallerConsumerInfoTableDao extends AbstractDao<InstallerConsumerInfoTable, Long> {

    public static final String TABLENAME = "INSTALLER_CONSUMER_INFO_TABLE";

    /**
     * Properties of entity InstallerConsumerInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, and every other method is indexed from it: a
         * bound parameter is ordinal + 1 and a cursor column is offset + ordinal. For example,
         * MeterNo with ordinal 10 is bound at parameter 11 and read at offset + 10. Primitive
         * types here (long, int, boolean) match NOT NULL columns, while boxed types match nullable
         * ones.
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
        public final static Property ServicePointNumber = new Property(1, String.class, "ServicePointNumber", false, "SERVICE_POINT_NUMBER");
        public final static Property SupplyType = new Property(2, int.class, "SupplyType", false, "SUPPLY_TYPE");
        public final static Property ConnectedDeviceName = new Property(3, String.class, "ConnectedDeviceName", false, "CONNECTED_DEVICE_NAME");
        public final static Property ConnectedDeviceAddress = new Property(4, String.class, "ConnectedDeviceAddress", false, "CONNECTED_DEVICE_ADDRESS");
        public final static Property BleKey = new Property(5, String.class, "BleKey", false, "BLE_KEY");
        public final static Property IsDGSupport = new Property(6, int.class, "IsDGSupport", false, "IS_DGSUPPORT");
        public final static Property MeterProtocol = new Property(7, int.class, "MeterProtocol", false, "METER_PROTOCOL");
        public final static Property AccountBalance = new Property(8, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property AccountBalanceUpdatedOn = new Property(9, String.class, "AccountBalanceUpdatedOn", false, "ACCOUNT_BALANCE_UPDATED_ON");
        public final static Property MeterNo = new Property(10, String.class, "MeterNo", false, "METER_NO");
        /**
         * LocalId is the only property flagged as primary key. It sits at ordinal 11, not 0, which
         * is why readKey reads offset + 11 rather than the first column.
         */
        public final static Property LocalId = new Property(11, Long.class, "LocalId", true, "_id");
        public final static Property PreviousAccountBalance = new Property(12, String.class, "PreviousAccountBalance", false, "PREVIOUS_ACCOUNT_BALANCE");
        public final static Property BluetoothProtocol = new Property(13, int.class, "BluetoothProtocol", false, "BLUETOOTH_PROTOCOL");
        /**
         * The boolean is stored as an INTEGER holding 1 or 0. bindValues writes it that way, and
         * readEntity turns any nonzero value back into true.
         */
        public final static Property IsMeterInfoCalled = new Property(14, boolean.class, "IsMeterInfoCalled", false, "IS_METER_INFO_CALLED");
        /**
         * Integer rather than int lets this column hold NULL, and readEntity maps NULL back to a
         * null field.
         */
        public final static Property MeterStatus = new Property(15, Integer.class, "MeterStatus", false, "METER_STATUS");
        public final static Property DetailsFetchedOn = new Property(16, String.class, "DetailsFetchedOn", false, "DETAILS_FETCHED_ON");
        public final static Property MeterCurrency = new Property(17, String.class, "MeterCurrency", false, "METER_CURRENCY");
        public final static Property WanStatus = new Property(18, Integer.class, "WanStatus", false, "WAN_STATUS");
    }


    public InstallerConsumerInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession on to AbstractDao along with the config; the other constructor passes
     * only the config.
     */
    public InstallerConsumerInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement below, so ifNotExists guards both the
        // table and its unique index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Properties ordinals. "_id" is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so an insert that leaves it NULL gets a new row id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTALLER_CONSUMER_INFO_TABLE\" (" + //
                "\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0: AppRegistrationId
                "\"SERVICE_POINT_NUMBER\" TEXT," + // 1: ServicePointNumber
                "\"SUPPLY_TYPE\" INTEGER NOT NULL ," + // 2: SupplyType
                "\"CONNECTED_DEVICE_NAME\" TEXT," + // 3: ConnectedDeviceName
                "\"CONNECTED_DEVICE_ADDRESS\" TEXT," + // 4: ConnectedDeviceAddress
                "\"BLE_KEY\" TEXT," + // 5: BleKey
                "\"IS_DGSUPPORT\" INTEGER NOT NULL ," + // 6: IsDGSupport
                "\"METER_PROTOCOL\" INTEGER NOT NULL ," + // 7: MeterProtocol
                "\"ACCOUNT_BALANCE\" TEXT," + // 8: AccountBalance
                "\"ACCOUNT_BALANCE_UPDATED_ON\" TEXT," + // 9: AccountBalanceUpdatedOn
                "\"METER_NO\" TEXT," + // 10: MeterNo
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 11: LocalId
                "\"PREVIOUS_ACCOUNT_BALANCE\" TEXT," + // 12: PreviousAccountBalance
                "\"BLUETOOTH_PROTOCOL\" INTEGER NOT NULL ," + // 13: BluetoothProtocol
                "\"IS_METER_INFO_CALLED\" INTEGER NOT NULL ," + // 14: IsMeterInfoCalled
                "\"METER_STATUS\" INTEGER," + // 15: MeterStatus
                "\"DETAILS_FETCHED_ON\" TEXT," + // 16: DetailsFetchedOn
                "\"METER_CURRENCY\" TEXT," + // 17: MeterCurrency
                "\"WAN_STATUS\" INTEGER);"); // 18: WanStatus
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_INSTALLER_CONSUMER_INFO_TABLE_APP_REGISTRATION_ID_SUPPLY_TYPE_METER_NO ON \"INSTALLER_CONSUMER_INFO_TABLE\"" +
                " (\"APP_REGISTRATION_ID\" ASC,\"SUPPLY_TYPE\" ASC,\"METER_NO\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail. With true, the
        // statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTALLER_CONSUMER_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstallerConsumerInfoTable entity) {
        // Null fields are skipped rather than bound, so their parameters must start out NULL.
        // Clearing first resets every parameter, so a reused statement cannot carry a previous
        // entity's value into a column that is null now.
        stmt.clearBindings();
        // Parameter indices are ordinal + 1; AppRegistrationId, with ordinal 0, goes to parameter
        // 1.
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(2, ServicePointNumber);
        }
        stmt.bindLong(3, entity.getSupplyType());
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(4, ConnectedDeviceName);
        }
 
        String ConnectedDeviceAddress = entity.getConnectedDeviceAddress();
        if (ConnectedDeviceAddress != null) {
            stmt.bindString(5, ConnectedDeviceAddress);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(6, BleKey);
        }
        stmt.bindLong(7, entity.getIsDGSupport());
        stmt.bindLong(8, entity.getMeterProtocol());
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(9, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(10, AccountBalanceUpdatedOn);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(11, MeterNo);
        }
 
        // When LocalId is null, parameter 12 stays NULL after clearBindings, so an insert lets
        // SQLite assign "_id", which updateKeyAfterInsert then copies back into the entity.
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(12, LocalId);
        }
 
        String PreviousAccountBalance = entity.getPreviousAccountBalance();
        if (PreviousAccountBalance != null) {
            stmt.bindString(13, PreviousAccountBalance);
        }
        stmt.bindLong(14, entity.getBluetoothProtocol());
        // The boolean becomes 1 or 0, matching the INTEGER NOT NULL column.
        stmt.bindLong(15, entity.getIsMeterInfoCalled() ? 1L: 0L);
 
        // A non-null Integer is widened to long for binding, and null leaves the parameter NULL.
        Integer MeterStatus = entity.getMeterStatus();
        if (MeterStatus != null) {
            stmt.bindLong(16, MeterStatus);
        }
 
        String DetailsFetchedOn = entity.getDetailsFetchedOn();
        if (DetailsFetchedOn != null) {
            stmt.bindString(17, DetailsFetchedOn);
        }
 
        String MeterCurrency = entity.getMeterCurrency();
        if (MeterCurrency != null) {
            stmt.bindString(18, MeterCurrency);
        }
 
        Integer WanStatus = entity.getWanStatus();
        if (WanStatus != null) {
            stmt.bindLong(19, WanStatus);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InstallerConsumerInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationId());
 
        String ServicePointNumber = entity.getServicePointNumber();
        if (ServicePointNumber != null) {
            stmt.bindString(2, ServicePointNumber);
        }
        stmt.bindLong(3, entity.getSupplyType());
 
        String ConnectedDeviceName = entity.getConnectedDeviceName();
        if (ConnectedDeviceName != null) {
            stmt.bindString(4, ConnectedDeviceName);
        }
 
        String ConnectedDeviceAddress = entity.getConnectedDeviceAddress();
        if (ConnectedDeviceAddress != null) {
            stmt.bindString(5, ConnectedDeviceAddress);
        }
 
        String BleKey = entity.getBleKey();
        if (BleKey != null) {
            stmt.bindString(6, BleKey);
        }
        stmt.bindLong(7, entity.getIsDGSupport());
        stmt.bindLong(8, entity.getMeterProtocol());
 
        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(9, AccountBalance);
        }
 
        String AccountBalanceUpdatedOn = entity.getAccountBalanceUpdatedOn();
        if (AccountBalanceUpdatedOn != null) {
            stmt.bindString(10, AccountBalanceUpdatedOn);
        }
 
        String MeterNo = entity.getMeterNo();
        if (MeterNo != null) {
            stmt.bindString(11, MeterNo);
        }
 
        Long LocalId = entity.getLocalId();
        if (LocalId != null) {
            stmt.bindLong(12, LocalId);
        }
 
        String PreviousAccountBalance = entity.getPreviousAccountBalance();
        if (PreviousAccountBalance != null) {
            stmt.bindString(13, PreviousAccountBalance);
        }
        stmt.bindLong(14, entity.getBluetoothProtocol());
        stmt.bindLong(15, entity.getIsMeterInfoCalled() ? 1L: 0L);
 
        Integer MeterStatus = entity.getMeterStatus();
        if (MeterStatus != null) {
            stmt.bindLong(16, MeterStatus);
        }
 
        String DetailsFetchedOn = entity.getDetailsFetchedOn();
        if (DetailsFetchedOn != null) {
            stmt.bindString(17, DetailsFetchedOn);
        }
 
        String MeterCurrency = entity.getMeterCurrency();
        if (MeterCurrency != null) {
            stmt.bindString(18, MeterCurrency);
        }
 
        Integer WanStatus = entity.getWanStatus();
        if (WanStatus != null) {
            stmt.bindLong(19, WanStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when "_id" is NULL; otherwise it returns the row id from column offset +
        // 11.
        return cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11);
    }    

    @Override
    public InstallerConsumerInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments go positionally into the entity's all-fields constructor, so their order must
        // match that constructor's parameters. NOT NULL columns are read without an isNull check,
        // while nullable ones yield null for NULL.
        InstallerConsumerInfoTable entity = new InstallerConsumerInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ServicePointNumber
            cursor.getInt(offset + 2), // SupplyType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ConnectedDeviceName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ConnectedDeviceAddress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // BleKey
            cursor.getInt(offset + 6), // IsDGSupport
            cursor.getInt(offset + 7), // MeterProtocol
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // AccountBalance
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // AccountBalanceUpdatedOn
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // MeterNo
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // LocalId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // PreviousAccountBalance
            cursor.getInt(offset + 13), // BluetoothProtocol
            cursor.getShort(offset + 14) != 0, // IsMeterInfoCalled
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // MeterStatus
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // DetailsFetchedOn
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // MeterCurrency
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // WanStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InstallerConsumerInfoTable entity, int offset) {
        // Refills an existing entity in place with the same offsets as the constructing
        // readEntity, overwriting every field including LocalId.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setServicePointNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSupplyType(cursor.getInt(offset + 2));
        entity.setConnectedDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConnectedDeviceAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBleKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsDGSupport(cursor.getInt(offset + 6));
        entity.setMeterProtocol(cursor.getInt(offset + 7));
        entity.setAccountBalance(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAccountBalanceUpdatedOn(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMeterNo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // A NULL "_id" sets LocalId to null, which makes hasKey return false for this entity.
        entity.setLocalId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPreviousAccountBalance(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBluetoothProtocol(cursor.getInt(offset + 13));
        // Any nonzero stored value reads as true, so 1, and any other nonzero number, gives true.
        entity.setIsMeterInfoCalled(cursor.getShort(offset + 14) != 0);
        entity.setMeterStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setDetailsFetchedOn(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMeterCurrency(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setWanStatus(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InstallerConsumerInfoTable entity, long rowId) {
        // Stores the generated row id into the entity so later update or delete calls find it
        // through getKey. For example, an entity inserted with a null LocalId that receives row id
        // 42 ends up with LocalId 42, and hasKey then returns true.
        entity.setLocalId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InstallerConsumerInfoTable entity) {
        // A null entity yields a null key instead of a dereference.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InstallerConsumerInfoTable entity) {
        // True only once LocalId has been set, for example after an insert or after loading from
        // the table.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update operations on this table run; they bind values through
        // bindValues, keyed by LocalId.
        return true;
    }
    
}
