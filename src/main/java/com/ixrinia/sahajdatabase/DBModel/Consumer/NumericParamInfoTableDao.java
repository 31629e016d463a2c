/*
 * Maps NumericParamInfoTable objects to and from rows of the NUMERIC_PARAM_INFO_TABLE SQLite table
 * through greenDAO's AbstractDao, keyed by the long AppRegistrationID held in the _id column.
 * Several places follow the same 0 to 14 column sequence: the Properties ordinals, the column
 * order in createTable, the 1-based parameter positions in both bindValues overloads, and the
 * cursor offsets in both readEntity methods. A column that is added or moved must therefore be
 * changed in all of them together. Booleans travel as 0 or 1 integers, and each wrapper-typed
 * field is written as SQL NULL when null and read back as null.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NUMERIC_PARAM_INFO_TABLE".
*/
public class NumericParamInfoTableDao extends AbstractDao<NumericParamInfoTable, Long> {

    /**
     * Table name, also written out literally in createTable and dropTable, so a rename has to
     * change all three places.
     */
    public static final String TABLENAME = "NUMERIC_PARAM_INFO_TABLE";

    /**
     * Properties of entity NumericParamInfoTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property records its ordinal, Java type, field name, whether it is the primary key,
         * and its column name. The ordinal is the column's position in createTable and its offset
         * in the cursor, and ordinal plus one is its bind position. Only AppRegistrationID is
         * flagged as the key, and its column is _id.
         */
        public final static Property AppRegistrationID = new Property(0, long.class, "AppRegistrationID", true, "_id");
        public final static Property IsMandatory = new Property(1, boolean.class, "IsMandatory", false, "IS_MANDATORY");
        public final static Property ParameterName = new Property(2, String.class, "ParameterName", false, "PARAMETER_NAME");
        /**
         * Wrapper types such as Integer and Double mark columns that may hold NULL. Primitive
         * long, boolean and double mark the columns declared NOT NULL in createTable.
         */
        public final static Property MeterCurrencyMode = new Property(3, Integer.class, "MeterCurrencyMode", false, "METER_CURRENCY_MODE");
        public final static Property MinValue = new Property(4, double.class, "MinValue", false, "MIN_VALUE");
        public final static Property MaxValue = new Property(5, double.class, "MaxValue", false, "MAX_VALUE");
        public final static Property Resolution = new Property(6, Double.class, "Resolution", false, "RESOLUTION");
        public final static Property IsRangeApplicable = new Property(7, boolean.class, "IsRangeApplicable", false, "IS_RANGE_APPLICABLE");
        public final static Property InOutCurrencyMode = new Property(8, Integer.class, "InOutCurrencyMode", false, "IN_OUT_CURRENCY_MODE");
        public final static Property DefaultValue = new Property(9, Double.class, "DefaultValue", false, "DEFAULT_VALUE");
        public final static Property Unit = new Property(10, String.class, "Unit", false, "UNIT");
        public final static Property MaxDecimalPlaces = new Property(11, Integer.class, "MaxDecimalPlaces", false, "MAX_DECIMAL_PLACES");
        public final static Property ResolutionType = new Property(12, Integer.class, "ResolutionType", false, "RESOLUTION_TYPE");
        public final static Property RangeCsv = new Property(13, String.class, "RangeCsv", false, "RANGE_CSV");
        public final static Property ResolutionCsv = new Property(14, String.class, "ResolutionCsv", false, "RESOLUTION_CSV");
    }


    /**
     * Builds the DAO from greenDAO's table configuration alone, without a session.
     */
    public NumericParamInfoTableDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also ties the DAO to the DaoSession that created it.
     */
    public NumericParamInfoTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the
        // rowid. That is why updateKeyAfterInsert can copy the returned row id into
        // AppRegistrationID.
        db.execSQL("CREATE TABLE " + constraint + "\"NUMERIC_PARAM_INFO_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationID
                "\"IS_MANDATORY\" INTEGER NOT NULL ," + // 1: IsMandatory
                "\"PARAMETER_NAME\" TEXT," + // 2: ParameterName
                "\"METER_CURRENCY_MODE\" INTEGER," + // 3: MeterCurrencyMode
                "\"MIN_VALUE\" REAL NOT NULL ," + // 4: MinValue
                "\"MAX_VALUE\" REAL NOT NULL ," + // 5: MaxValue
                "\"RESOLUTION\" REAL," + // 6: Resolution
                "\"IS_RANGE_APPLICABLE\" INTEGER NOT NULL ," + // 7: IsRangeApplicable
                "\"IN_OUT_CURRENCY_MODE\" INTEGER," + // 8: InOutCurrencyMode
                "\"DEFAULT_VALUE\" REAL," + // 9: DefaultValue
                "\"UNIT\" TEXT," + // 10: Unit
                "\"MAX_DECIMAL_PLACES\" INTEGER," + // 11: MaxDecimalPlaces
                "\"RESOLUTION_TYPE\" INTEGER," + // 12: ResolutionType
                "\"RANGE_CSV\" TEXT," + // 13: RangeCsv
                "\"RESOLUTION_CSV\" TEXT);"); // 14: ResolutionCsv
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For ifExists true this yields DROP TABLE IF EXISTS "NUMERIC_PARAM_INFO_TABLE", which
        // does nothing when the table is absent. With false, dropping a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NUMERIC_PARAM_INFO_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity in column order: parameter n holds the
     * property whose ordinal is n - 1, so AppRegistrationID is 1 and ResolutionCsv is 15.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NumericParamInfoTable entity) {
        // Clearing first leaves every parameter NULL. A null field that is skipped below is then
        // stored as NULL, rather than keeping the value bound for the previous entity when the
        // statement is reused.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
        // Booleans go in as 1 or 0. For example, true becomes 1L, and readEntity turns it back
        // into true because 1 != 0.
        stmt.bindLong(2, entity.getIsMandatory() ? 1L: 0L);
 
        // Skipping the bind for a null ParameterName relies on the clearBindings call above to
        // store NULL.
        String ParameterName = entity.getParameterName();
        if (ParameterName != null) {
            stmt.bindString(3, ParameterName);
        }
 
        Integer MeterCurrencyMode = entity.getMeterCurrencyMode();
        if (MeterCurrencyMode != null) {
            stmt.bindLong(4, MeterCurrencyMode);
        }
        // MinValue and MaxValue are primitives and are always bound, matching their NOT NULL
        // columns.
        stmt.bindDouble(5, entity.getMinValue());
        stmt.bindDouble(6, entity.getMaxValue());
 
        // Resolution is nullable and bound only when set, unlike MinValue and MaxValue just above.
        Double Resolution = entity.getResolution();
        if (Resolution != null) {
            stmt.bindDouble(7, Resolution);
        }
        stmt.bindLong(8, entity.getIsRangeApplicable() ? 1L: 0L);
 
        Integer InOutCurrencyMode = entity.getInOutCurrencyMode();
        if (InOutCurrencyMode != null) {
            stmt.bindLong(9, InOutCurrencyMode);
        }
 
        Double DefaultValue = entity.getDefaultValue();
        if (DefaultValue != null) {
            stmt.bindDouble(10, DefaultValue);
        }
 
        String Unit = entity.getUnit();
        if (Unit != null) {
            stmt.bindString(11, Unit);
        }
 
        Integer MaxDecimalPlaces = entity.getMaxDecimalPlaces();
        if (MaxDecimalPlaces != null) {
            stmt.bindLong(12, MaxDecimalPlaces);
        }
 
        Integer ResolutionType = entity.getResolutionType();
        if (ResolutionType != null) {
            stmt.bindLong(13, ResolutionType);
        }
 
        String RangeCsv = entity.getRangeCsv();
        if (RangeCsv != null) {
            stmt.bindString(14, RangeCsv);
        }
 
        String ResolutionCsv = entity.getResolutionCsv();
        if (ResolutionCsv != null) {
            stmt.bindString(15, ResolutionCsv);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for Android's SQLiteStatement. The
     * two must stay identical, or rows written through one path would differ from rows written
     * through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NumericParamInfoTable entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAppRegistrationID());
        stmt.bindLong(2, entity.getIsMandatory() ? 1L: 0L);
 
        String ParameterName = entity.getParameterName();
        if (ParameterName != null) {
            stmt.bindString(3, ParameterName);
        }
 
        Integer MeterCurrencyMode = entity.getMeterCurrencyMode();
        if (MeterCurrencyMode != null) {
            stmt.bindLong(4, MeterCurrencyMode);
        }
        stmt.bindDouble(5, entity.getMinValue());
        stmt.bindDouble(6, entity.getMaxValue());
 
        Double Resolution = entity.getResolution();
        if (Resolution != null) {
            stmt.bindDouble(7, Resolution);
        }
        stmt.bindLong(8, entity.getIsRangeApplicable() ? 1L: 0L);
 
        Integer InOutCurrencyMode = entity.getInOutCurrencyMode();
        if (InOutCurrencyMode != null) {
            stmt.bindLong(9, InOutCurrencyMode);
        }
 
        Double DefaultValue = entity.getDefaultValue();
        if (DefaultValue != null) {
            stmt.bindDouble(10, DefaultValue);
        }
 
        String Unit = entity.getUnit();
        if (Unit != null) {
            stmt.bindString(11, Unit);
        }
 
        Integer MaxDecimalPlaces = entity.getMaxDecimalPlaces();
        if (MaxDecimalPlaces != null) {
            stmt.bindLong(12, MaxDecimalPlaces);
        }
 
        Integer ResolutionType = entity.getResolutionType();
        if (ResolutionType != null) {
            stmt.bindLong(13, ResolutionType);
        }
 
        String RangeCsv = entity.getRangeCsv();
        if (RangeCsv != null) {
            stmt.bindString(14, RangeCsv);
        }
 
        String ResolutionCsv = entity.getResolutionCsv();
        if (ResolutionCsv != null) {
            stmt.bindString(15, ResolutionCsv);
        }
    }

    /**
     * Reads the key from the first column of this table's part of the row, so with offset 0 it is
     * column 0, the _id value.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the row starting at offset, which lets this table's columns follow
     * other columns in a joined query. For example, with offset 5, MinValue is read from column 9.
     */
    @Override
    public NumericParamInfoTable readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getInt, getDouble and the
        // other primitive getters cannot return null. Without the check, an absent value could not
        // be told apart from a stored number.
        NumericParamInfoTable entity = new NumericParamInfoTable( //
            cursor.getLong(offset + 0), // AppRegistrationID
            cursor.getShort(offset + 1) != 0, // IsMandatory
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ParameterName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // MeterCurrencyMode
            cursor.getDouble(offset + 4), // MinValue
            cursor.getDouble(offset + 5), // MaxValue
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // Resolution
            cursor.getShort(offset + 7) != 0, // IsRangeApplicable
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // InOutCurrencyMode
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // DefaultValue
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Unit
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // MaxDecimalPlaces
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // ResolutionType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // RangeCsv
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // ResolutionCsv
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at offset, using the same column
     * positions and null checks as the constructor path above.
     */
    @Override
    public void readEntity(Cursor cursor, NumericParamInfoTable entity, int offset) {
        entity.setAppRegistrationID(cursor.getLong(offset + 0));
        // Booleans are read as shorts, and any non-zero value counts as true.
        entity.setIsMandatory(cursor.getShort(offset + 1) != 0);
        entity.setParameterName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterCurrencyMode(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // MinValue and MaxValue come from NOT NULL columns and are read without a null check.
        entity.setMinValue(cursor.getDouble(offset + 4));
        entity.setMaxValue(cursor.getDouble(offset + 5));
        entity.setResolution(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setIsRangeApplicable(cursor.getShort(offset + 7) != 0);
        entity.setInOutCurrencyMode(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDefaultValue(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setUnit(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMaxDecimalPlaces(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setResolutionType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setRangeCsv(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setResolutionCsv(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /**
     * Called after an insert with the SQLite row id. Since _id aliases the rowid, inserting an
     * entity with AppRegistrationID 42 returns row id 42, which is written back to the entity and
     * returned as its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(NumericParamInfoTable entity, long rowId) {
        entity.setAppRegistrationID(rowId);
        return rowId;
    }
    
    /**
     * Returns null only for a null entity; otherwise it returns the primitive key, boxed.
     */
    @Override
    public Long getKey(NumericParamInfoTable entity) {
        if(entity != null) {
            return entity.getAppRegistrationID();
        } else {
            return null;
        }
    }

    /**
     * Always throws UnsupportedOperationException. The key is a primitive long with no null state,
     * so there is no absent key for this method to detect.
     */
    @Override
    public boolean hasKey(NumericParamInfoTable entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Tells the AbstractDao base that entities of this type can be changed in place, for example
     * by having their key set after insert.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
