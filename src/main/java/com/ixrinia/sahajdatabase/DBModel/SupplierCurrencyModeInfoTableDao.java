/*
 * Maps SupplierCurrencyModeInfoTable objects to the SUPPLIER_CURRENCY_MODE_INFO_TABLE SQLite table
 * for greenDAO, keyed by a long stored in the _id column. createTable and dropTable manage the
 * schema, the bindValues overloads copy the nine fields into statement parameters, and readKey and
 * the readEntity methods convert cursor columns back. The Properties ordinals 0 to 8, the CREATE
 * TABLE column order, the 1-based bind indexes and the cursor offsets all follow one order. After
 * each insert, updateKeyAfterInsert stores the SQLite row id back into the entity.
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
 * DAO for table "SUPPLIER_CURRENCY_MODE_INFO_TABLE".
*/
public class SupplierCurrencyModeInfoTableDao extends AbstractDao<SupplierCurrencyModeInfoTable, Long> {

    public static final String TABLENAME = "SUPPLIER_CURRENCY_MODE_INFO_TABLE";

    /**
     * Properties of entity SupplierCurrencyModeInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Unlike the other properties, the key's column is named _id rather than the upper-cased
         * field name, so queries and raw SQL must refer to _id.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        /**
         * Each setting is a boxed Integer stored in a nullable INTEGER column.
         */
        public final static Property Default = new Property(1, Integer.class, "Default", false, "DEFAULT");
        public final static Property RatePrice = new Property(2, Integer.class, "RatePrice", false, "RATE_PRICE");
        public final static Property Taxes = new Property(3, Integer.class, "Taxes", false, "TAXES");
        public final static Property EnergyChargeSubsidy = new Property(4, Integer.class, "EnergyChargeSubsidy", false, "ENERGY_CHARGE_SUBSIDY");
        public final static Property ConsumptionRebate = new Property(5, Integer.class, "ConsumptionRebate", false, "CONSUMPTION_REBATE");
        public final static Property FuelAdjustmentCharge = new Property(6, Integer.class, "FuelAdjustmentCharge", false, "FUEL_ADJUSTMENT_CHARGE");
        public final static Property MonetaryRecoveryRate = new Property(7, Integer.class, "MonetaryRecoveryRate", false, "MONETARY_RECOVERY_RATE");
        public final static Property Vend = new Property(8, Integer.class, "Vend", false, "VEND");
    }


    public SupplierCurrencyModeInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    public SupplierCurrencyModeInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes creation on an existing schema do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it the table's rowid, so the
        // key and the row id returned by an insert are the same value.
        db.execSQL("CREATE TABLE " + constraint + "\"SUPPLIER_CURRENCY_MODE_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"DEFAULT\" INTEGER," + // 1: Default
                "\"RATE_PRICE\" INTEGER," + // 2: RatePrice
                "\"TAXES\" INTEGER," + // 3: Taxes
                "\"ENERGY_CHARGE_SUBSIDY\" INTEGER," + // 4: EnergyChargeSubsidy
                "\"CONSUMPTION_REBATE\" INTEGER," + // 5: ConsumptionRebate
                "\"FUEL_ADJUSTMENT_CHARGE\" INTEGER," + // 6: FuelAdjustmentCharge
                "\"MONETARY_RECOVERY_RATE\" INTEGER," + // 7: MonetaryRecoveryRate
                "\"VEND\" INTEGER);"); // 8: Vend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUPPLIER_CURRENCY_MODE_INFO_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SupplierCurrencyModeInfoTable entity) {
        // Clearing first matters because statements are reused: a null setting is left unbound and
        // must read as NULL, not as the previous entity's value.
        stmt.clearBindings();
        // The id is a primitive long and is always bound, so an insert writes the entity's own id
        // (0 for an instance from the no-argument constructor) instead of letting SQLite choose
        // one; a second row with the same id violates the primary key.
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        Integer Default = entity.getDefault();
        if (Default != null) {
            // Bind index is ordinal plus one: Default, ordinal 1, binds at 2, and Vend, ordinal 8,
            // binds at 9; Integer values are widened to long.
            stmt.bindLong(2, Default);
        }
 
        Integer RatePrice = entity.getRatePrice();
        if (RatePrice != null) {
            stmt.bindLong(3, RatePrice);
        }
 
        Integer Taxes = entity.getTaxes();
        if (Taxes != null) {
            stmt.bindLong(4, Taxes);
        }
 
        Integer EnergyChargeSubsidy = entity.getEnergyChargeSubsidy();
        if (EnergyChargeSubsidy != null) {
            stmt.bindLong(5, EnergyChargeSubsidy);
        }
 
        Integer ConsumptionRebate = entity.getConsumptionRebate();
        if (ConsumptionRebate != null) {
            stmt.bindLong(6, ConsumptionRebate);
        }
 
        Integer FuelAdjustmentCharge = entity.getFuelAdjustmentCharge();
        if (FuelAdjustmentCharge != null) {
            stmt.bindLong(7, FuelAdjustmentCharge);
        }
 
        Integer MonetaryRecoveryRate = entity.getMonetaryRecoveryRate();
        if (MonetaryRecoveryRate != null) {
            stmt.bindLong(8, MonetaryRecoveryRate);
        }
 
        Integer Vend = entity.getVend();
        if (Vend != null) {
            stmt.bindLong(9, Vend);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SupplierCurrencyModeInfoTable entity) {
        // Mirror of the DatabaseStatement overload for the platform SQLiteStatement; any column
        // change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
 
        Integer Default = entity.getDefault();
        if (Default != null) {
            stmt.bindLong(2, Default);
        }
 
        Integer RatePrice = entity.getRatePrice();
        if (RatePrice != null) {
            stmt.bindLong(3, RatePrice);
        }
 
        Integer Taxes = entity.getTaxes();
        if (Taxes != null) {
            stmt.bindLong(4, Taxes);
        }
 
        Integer EnergyChargeSubsidy = entity.getEnergyChargeSubsidy();
        if (EnergyChargeSubsidy != null) {
            stmt.bindLong(5, EnergyChargeSubsidy);
        }
 
        Integer ConsumptionRebate = entity.getConsumptionRebate();
        if (ConsumptionRebate != null) {
            stmt.bindLong(6, ConsumptionRebate);
        }
 
        Integer FuelAdjustmentCharge = entity.getFuelAdjustmentCharge();
        if (FuelAdjustmentCharge != null) {
            stmt.bindLong(7, FuelAdjustmentCharge);
        }
 
        Integer MonetaryRecoveryRate = entity.getMonetaryRecoveryRate();
        if (MonetaryRecoveryRate != null) {
            stmt.bindLong(8, MonetaryRecoveryRate);
        }
 
        Integer Vend = entity.getVend();
        if (Vend != null) {
            stmt.bindLong(9, Vend);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key without a null check because _id is NOT NULL; with offset 0 this is the
        // cursor's first column.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SupplierCurrencyModeInfoTable readEntity(Cursor cursor, int offset) {
        // Arguments go in column order to the nine-argument constructor; each nullable column
        // passes through isNull so NULL stays null instead of becoming 0 from getInt.
        SupplierCurrencyModeInfoTable entity = new SupplierCurrencyModeInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // Default
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // RatePrice
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Taxes
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // EnergyChargeSubsidy
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // ConsumptionRebate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // FuelAdjustmentCharge
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // MonetaryRecoveryRate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // Vend
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SupplierCurrencyModeInfoTable entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, including the id, using
        // the same offsets as the constructor path.
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        entity.setDefault(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRatePrice(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTaxes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEnergyChargeSubsidy(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setConsumptionRebate(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFuelAdjustmentCharge(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMonetaryRecoveryRate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setVend(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SupplierCurrencyModeInfoTable entity, long rowId) {
        // Writes the row id SQLite returned back into the entity and hands it to the base class as
        // the key; because _id is the rowid, this equals the id that bindValues bound.
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SupplierCurrencyModeInfoTable entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed, so a non-null
        // entity never reports a null key here.
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SupplierCurrencyModeInfoTable entity) {
        // Always throws instead of answering, because the primitive id has no unset state to tell
        // apart from a real key, as the exception message states.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and in-place refreshes for this entity
        // type.
        return true;
    }
    
}
