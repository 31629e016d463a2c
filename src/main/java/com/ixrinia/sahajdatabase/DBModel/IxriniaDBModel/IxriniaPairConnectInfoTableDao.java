/*
 * Maps IxriniaPairConnectInfoTable objects to a four-column SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable handle the schema. The bindValues overloads copy the id
 * and three strings into statement slots 1 to 4, and readEntity reads them back from cursor
 * offsets 0 to 3. After an insert, updateKeyAfterInsert writes the generated id into the entity,
 * which getKey and hasKey then return.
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
 * greenDAO mapper between IxriniaPairConnectInfoTable and IXRINIA_PAIR_CONNECT_INFO_TABLE, keyed by
 * the Long row id in "_id".
 */
public class IxriniaPairConnectInfoTableDao extends AbstractDao<IxriniaPairConnectInfoTable, Long> {
    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "IXRINIA_PAIR_CONNECT_INFO_TABLE";

    /**
     * Properties of entity IxriniaPairConnectInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */

    public static class Properties {
        /**
         * Ordinals 0 to 3 equal the cursor offsets in readEntity and are one below the bind
         * indexes; ConnectedDeviceName, for example, is read at offset+3 and bound at slot 4.
         */
        public final static Property PairConnectInfoTableId = new Property(0, Long.class, "PairConnectInfoTableId", true, "_id");
        public final static Property BluetoothDeviceAddress = new Property(1, String.class, "bluetoothDeviceAddress", false, "BLUETOOTH_DEVICE_ADDRESS");
        public final static Property ConnectedMeterSerialNumber = new Property(2, String.class, "connectedMeterSerialNumber", false, "CONNECTED_METER_SERIAL_NUMBER");
        public final static Property ConnectedDeviceName = new Property(3, String.class, "connectedDeviceName", false, "CONNECTED_DEVICE_NAME");
    }

    public IxriniaPairConnectInfoTableDao(DaoConfig config) {
        super(config);
    }

    public IxriniaPairConnectInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does not
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All three data columns are nullable TEXT, matching the null checks in bindValues; _id is
        // filled by AUTOINCREMENT when left NULL on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"IXRINIA_PAIR_CONNECT_INFO_TABLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: PairConnectInfoTableId
                "\"BLUETOOTH_DEVICE_ADDRESS\" TEXT," + // 1: bluetoothDeviceAddress
                "\"CONNECTED_METER_SERIAL_NUMBER\" TEXT," + // 2: connectedMeterSerialNumber
                "\"CONNECTED_DEVICE_NAME\" TEXT);"); // 3: connectedDeviceName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IXRINIA_PAIR_CONNECT_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IxriniaPairConnectInfoTable entity) {
        // Clearing matters because any null field skips its bind; without it a reused statement
        // would keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long PairConnectInfoTableId = entity.getPairConnectInfoTableId();
        // A null id leaves slot 1 NULL so SQLite assigns the key.
        if (PairConnectInfoTableId != null) {
            stmt.bindLong(1, PairConnectInfoTableId);
        }

        String bluetoothDeviceAddress = entity.getBluetoothDeviceAddress();
        if (bluetoothDeviceAddress != null) {
            stmt.bindString(2, bluetoothDeviceAddress);
        }

        String connectedMeterSerialNumber = entity.getConnectedMeterSerialNumber();
        if (connectedMeterSerialNumber != null) {
            stmt.bindString(3, connectedMeterSerialNumber);
        }

        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(4, connectedDeviceName);
        }
    }

    /**
     * Identical mapping to the DatabaseStatement overload, for Android's SQLiteStatement; edit
     * both together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IxriniaPairConnectInfoTable entity) {
        stmt.clearBindings();

        Long PairConnectInfoTableId = entity.getPairConnectInfoTableId();
        if (PairConnectInfoTableId != null) {
            stmt.bindLong(1, PairConnectInfoTableId);
        }

        String bluetoothDeviceAddress = entity.getBluetoothDeviceAddress();
        if (bluetoothDeviceAddress != null) {
            stmt.bindString(2, bluetoothDeviceAddress);
        }

        String connectedMeterSerialNumber = entity.getConnectedMeterSerialNumber();
        if (connectedMeterSerialNumber != null) {
            stmt.bindString(3, connectedMeterSerialNumber);
        }

        String connectedDeviceName = entity.getConnectedDeviceName();
        if (connectedDeviceName != null) {
            stmt.bindString(4, connectedDeviceName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the row's offset, giving null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IxriniaPairConnectInfoTable readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so stored NULLs come back as Java nulls; the argument
        // order must match the entity constructor.
        IxriniaPairConnectInfoTable entity = new IxriniaPairConnectInfoTable(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // PairConnectInfoTableId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bluetoothDeviceAddress
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // connectedMeterSerialNumber
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // connectedDeviceName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IxriniaPairConnectInfoTable entity, int offset) {
        // Updates an existing object in place with the same offsets as the constructor path.
        entity.setPairConnectInfoTableId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBluetoothDeviceAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConnectedMeterSerialNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConnectedDeviceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(IxriniaPairConnectInfoTable entity, long rowId) {
        // Stores the row id from the insert so the entity can be updated or deleted by key
        // afterwards.
        entity.setPairConnectInfoTableId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(IxriniaPairConnectInfoTable entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getPairConnectInfoTableId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IxriniaPairConnectInfoTable entity) {
        // True when an id is present; this method, unlike getKey, expects a non-null entity.
        return entity.getPairConnectInfoTableId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update operations for this entity.
        return true;
    }

}
