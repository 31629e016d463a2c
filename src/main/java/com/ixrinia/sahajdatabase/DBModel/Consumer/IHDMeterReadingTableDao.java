/*
 * Maps IHDMeterReadingTable objects to and from rows of one SQLite table through the greenDAO
 * AbstractDao base class, keyed by the primitive long AppRegistrationId stored in the "_id"
 * column. The static createTable and dropTable methods manage the schema. Writes go through
 * bindValues, which copies the 27 fields into a prepared statement. Reads go through readKey and
 * the two readEntity methods, which pull the same 27 columns back out of a Cursor. Property
 * ordinals, bind indexes, cursor offsets and the column list in createTable all follow one shared
 * order, so adding, removing or moving a field means changing every one of them together.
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
 * DAO for table "IHDMETER_READING_TABLE".
 */
public class IHDMeterReadingTableDao extends AbstractDao<IHDMeterReadingTable, Long> {

    /**
     * Table name exposed to the rest of the program; createTable and dropTable repeat the same
     * literal, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "IHDMETER_READING_TABLE";

    /**
     * Properties of entity IHDMeterReadingTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, property name, a primary-key flag and the
         * column name. The ordinal is the column's position: readEntity reads it at cursor offset
         * plus ordinal, and bindValues binds it at ordinal plus one. Only this entry sets the key
         * flag to true, and its column is "_id".
         */
        public final static Property AppRegistrationId = new Property(0, long.class, "AppRegistrationId", true, "_id");
        /**
         * Every property from here on is a nullable String stored as TEXT. A null field is written
         * as SQL NULL and read back as null, so there is no empty-string default.
         */
        public final static Property MeterSerialNo = new Property(1, String.class, "MeterSerialNo", false, "METER_SERIAL_NO");
        public final static Property GeneralInfo = new Property(2, String.class, "GeneralInfo", false, "GENERAL_INFO");
        public final static Property ElectricalInfo = new Property(3, String.class, "ElectricalInfo", false, "ELECTRICAL_INFO");
        public final static Property AccountInfo = new Property(4, String.class, "AccountInfo", false, "ACCOUNT_INFO");
        public final static Property UTRNHistory = new Property(5, String.class, "UTRNHistory", false, "UTRNHISTORY");
        public final static Property SupplySwitchInfo = new Property(6, String.class, "SupplySwitchInfo", false, "SUPPLY_SWITCH_INFO");
        public final static Property MeterGeneratedUTRN = new Property(7, String.class, "MeterGeneratedUTRN", false, "METER_GENERATED_UTRN");
        public final static Property HANDiagnosticInfo = new Property(8, String.class, "HANDiagnosticInfo", false, "HANDIAGNOSTIC_INFO");
        public final static Property ReadingDate = new Property(9, String.class, "ReadingDate", false, "READING_DATE");
        public final static Property GeneralInfoTimestamp = new Property(10, String.class, "GeneralInfoTimestamp", false, "GENERAL_INFO_TIMESTAMP");
        public final static Property ElectricalInfoTimestamp = new Property(11, String.class, "ElectricalInfoTimestamp", false, "ELECTRICAL_INFO_TIMESTAMP");
        public final static Property AccountInfoTimestamp = new Property(12, String.class, "AccountInfoTimestamp", false, "ACCOUNT_INFO_TIMESTAMP");
        public final static Property UTRNHistoryTimestamp = new Property(13, String.class, "UTRNHistoryTimestamp", false, "UTRNHISTORY_TIMESTAMP");
        public final static Property SupplySwitchInfoTimestamp = new Property(14, String.class, "SupplySwitchInfoTimestamp", false, "SUPPLY_SWITCH_INFO_TIMESTAMP");
        /**
         * The column name here has no underscore before TIMESTAMP, unlike its neighbours; queries
         * must use it exactly as written, because it has to match the column in createTable.
         */
        public final static Property MeterGeneratedUTRNTimestamp = new Property(15, String.class, "MeterGeneratedUTRNTimestamp", false, "METER_GENERATED_UTRNTIMESTAMP");
        public final static Property HANDiagnosticInfoTimestamp = new Property(16, String.class, "HANDiagnosticInfoTimestamp", false, "HANDIAGNOSTIC_INFO_TIMESTAMP");
        public final static Property ConsumptionInfo = new Property(17, String.class, "ConsumptionInfo", false, "CONSUMPTION_INFO");
        public final static Property CostInfo = new Property(18, String.class, "CostInfo", false, "COST_INFO");
        public final static Property ConsumptionInfoTimestamp = new Property(19, String.class, "ConsumptionInfoTimestamp", false, "CONSUMPTION_INFO_TIMESTAMP");
        public final static Property CostInfoTimestamp = new Property(20, String.class, "CostInfoTimestamp", false, "COST_INFO_TIMESTAMP");
        public final static Property AccountBalance = new Property(21, String.class, "AccountBalance", false, "ACCOUNT_BALANCE");
        public final static Property OutstandingDebt = new Property(22, String.class, "OutstandingDebt", false, "OUTSTANDING_DEBT");
        public final static Property CounterInformation = new Property(23, String.class, "CounterInformation", false, "COUNTER_INFORMATION");
        public final static Property AuxiliaryAccountingEnergyConsumptionData = new Property(24, String.class, "AuxiliaryAccountingEnergyConsumptionData", false, "AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA");
        public final static Property AuxiliaryCostOfConsumptionInformation = new Property(25, String.class, "AuxiliaryCostOfConsumptionInformation", false, "AUXILIARY_COST_OF_CONSUMPTION_INFORMATION");
        public final static Property ConsumerLoadLimitConfiguration = new Property(26, String.class, "ConsumerLoadLimitConfiguration", false, "CONSUMER_LOAD_LIMIT_CONFIGURATION");
    }


    /**
     * Builds the DAO from a DaoConfig alone, with no DaoSession attached.
     */
    public IHDMeterReadingTableDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO inside a DaoSession, which passes in the shared configuration for this table.
     */
    public IHDMeterReadingTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement gains "IF NOT EXISTS ", so a repeat call leaves an
        // existing table untouched. With false, SQLite raises an error if the table is already
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals. "_id" is declared INTEGER PRIMARY
        // KEY, which in SQLite makes it the rowid alias, so the row id returned on insert is this
        // key. All other columns are TEXT with no NOT NULL constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"IHDMETER_READING_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: AppRegistrationId
                "\"METER_SERIAL_NO\" TEXT," + // 1: MeterSerialNo
                "\"GENERAL_INFO\" TEXT," + // 2: GeneralInfo
                "\"ELECTRICAL_INFO\" TEXT," + // 3: ElectricalInfo
                "\"ACCOUNT_INFO\" TEXT," + // 4: AccountInfo
                "\"UTRNHISTORY\" TEXT," + // 5: UTRNHistory
                "\"SUPPLY_SWITCH_INFO\" TEXT," + // 6: SupplySwitchInfo
                "\"METER_GENERATED_UTRN\" TEXT," + // 7: MeterGeneratedUTRN
                "\"HANDIAGNOSTIC_INFO\" TEXT," + // 8: HANDiagnosticInfo
                "\"READING_DATE\" TEXT," + // 9: ReadingDate
                "\"GENERAL_INFO_TIMESTAMP\" TEXT," + // 10: GeneralInfoTimestamp
                "\"ELECTRICAL_INFO_TIMESTAMP\" TEXT," + // 11: ElectricalInfoTimestamp
                "\"ACCOUNT_INFO_TIMESTAMP\" TEXT," + // 12: AccountInfoTimestamp
                "\"UTRNHISTORY_TIMESTAMP\" TEXT," + // 13: UTRNHistoryTimestamp
                "\"SUPPLY_SWITCH_INFO_TIMESTAMP\" TEXT," + // 14: SupplySwitchInfoTimestamp
                "\"METER_GENERATED_UTRNTIMESTAMP\" TEXT," + // 15: MeterGeneratedUTRNTimestamp
                "\"HANDIAGNOSTIC_INFO_TIMESTAMP\" TEXT," + // 16: HANDiagnosticInfoTimestamp
                "\"CONSUMPTION_INFO\" TEXT," + // 17: ConsumptionInfo
                "\"COST_INFO\" TEXT," + // 18: CostInfo
                "\"CONSUMPTION_INFO_TIMESTAMP\" TEXT," + // 19: ConsumptionInfoTimestamp
                "\"COST_INFO_TIMESTAMP\" TEXT," + // 20: CostInfoTimestamp
                "\"ACCOUNT_BALANCE\" TEXT," + // 21: AccountBalance
                "\"OUTSTANDING_DEBT\" TEXT," + // 22: OutstandingDebt
                "\"COUNTER_INFORMATION\" TEXT," + // 23: CounterInformation
                "\"AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA\" TEXT," + // 24: AuxiliaryAccountingEnergyConsumptionData
                "\"AUXILIARY_COST_OF_CONSUMPTION_INFORMATION\" TEXT," + // 25: AuxiliaryCostOfConsumptionInformation
                "\"CONSUMER_LOAD_LIMIT_CONFIGURATION\" TEXT);"); // 26: ConsumerLoadLimitConfiguration
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is missing; with true, the
        // call does nothing in that case. All stored rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IHDMETER_READING_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IHDMeterReadingTable entity) {
        // The statement is reused for each entity, and null fields are skipped below rather than
        // bound. Clearing first turns every parameter back to NULL, so a null field is stored as
        // NULL instead of carrying over the previous entity's value.
        stmt.clearBindings();

        // SQLite parameter indexes start at 1, so the key with ordinal 0 binds at index 1. The
        // getter returns a primitive long, so it is always bound; a new entity that still holds 0
        // is inserted with key 0.
        stmt.bindLong(1, entity.getAppRegistrationId());

        // Each block reads one getter and binds only non-null values, at index ordinal plus one.
        // For example, MeterSerialNo has ordinal 1 and binds at 2, while
        // ConsumerLoadLimitConfiguration has ordinal 26 and binds at 27.
        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(2, MeterSerialNo);
        }

        String GeneralInfo = entity.getGeneralInfo();
        if (GeneralInfo != null) {
            stmt.bindString(3, GeneralInfo);
        }

        String ElectricalInfo = entity.getElectricalInfo();
        if (ElectricalInfo != null) {
            stmt.bindString(4, ElectricalInfo);
        }

        String AccountInfo = entity.getAccountInfo();
        if (AccountInfo != null) {
            stmt.bindString(5, AccountInfo);
        }

        String UTRNHistory = entity.getUTRNHistory();
        if (UTRNHistory != null) {
            stmt.bindString(6, UTRNHistory);
        }

        String SupplySwitchInfo = entity.getSupplySwitchInfo();
        if (SupplySwitchInfo != null) {
            stmt.bindString(7, SupplySwitchInfo);
        }

        String MeterGeneratedUTRN = entity.getMeterGeneratedUTRN();
        if (MeterGeneratedUTRN != null) {
            stmt.bindString(8, MeterGeneratedUTRN);
        }

        String HANDiagnosticInfo = entity.getHANDiagnosticInfo();
        if (HANDiagnosticInfo != null) {
            stmt.bindString(9, HANDiagnosticInfo);
        }

        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(10, ReadingDate);
        }

        String GeneralInfoTimestamp = entity.getGeneralInfoTimestamp();
        if (GeneralInfoTimestamp != null) {
            stmt.bindString(11, GeneralInfoTimestamp);
        }

        String ElectricalInfoTimestamp = entity.getElectricalInfoTimestamp();
        if (ElectricalInfoTimestamp != null) {
            stmt.bindString(12, ElectricalInfoTimestamp);
        }

        String AccountInfoTimestamp = entity.getAccountInfoTimestamp();
        if (AccountInfoTimestamp != null) {
            stmt.bindString(13, AccountInfoTimestamp);
        }

        String UTRNHistoryTimestamp = entity.getUTRNHistoryTimestamp();
        if (UTRNHistoryTimestamp != null) {
            stmt.bindString(14, UTRNHistoryTimestamp);
        }

        String SupplySwitchInfoTimestamp = entity.getSupplySwitchInfoTimestamp();
        if (SupplySwitchInfoTimestamp != null) {
            stmt.bindString(15, SupplySwitchInfoTimestamp);
        }

        String MeterGeneratedUTRNTimestamp = entity.getMeterGeneratedUTRNTimestamp();
        if (MeterGeneratedUTRNTimestamp != null) {
            stmt.bindString(16, MeterGeneratedUTRNTimestamp);
        }

        String HANDiagnosticInfoTimestamp = entity.getHANDiagnosticInfoTimestamp();
        if (HANDiagnosticInfoTimestamp != null) {
            stmt.bindString(17, HANDiagnosticInfoTimestamp);
        }

        String ConsumptionInfo = entity.getConsumptionInfo();
        if (ConsumptionInfo != null) {
            stmt.bindString(18, ConsumptionInfo);
        }

        String CostInfo = entity.getCostInfo();
        if (CostInfo != null) {
            stmt.bindString(19, CostInfo);
        }

        String ConsumptionInfoTimestamp = entity.getConsumptionInfoTimestamp();
        if (ConsumptionInfoTimestamp != null) {
            stmt.bindString(20, ConsumptionInfoTimestamp);
        }

        String CostInfoTimestamp = entity.getCostInfoTimestamp();
        if (CostInfoTimestamp != null) {
            stmt.bindString(21, CostInfoTimestamp);
        }

        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(22, AccountBalance);
        }

        String OutstandingDebt = entity.getOutstandingDebt();
        if (OutstandingDebt != null) {
            stmt.bindString(23, OutstandingDebt);
        }

        String CounterInformation = entity.getCounterInformation();
        if (CounterInformation != null) {
            stmt.bindString(24, CounterInformation);
        }

        String AuxiliaryAccountingEnergyConsumptionData = entity.getAuxiliaryAccountingEnergyConsumptionData();
        if (AuxiliaryAccountingEnergyConsumptionData != null) {
            stmt.bindString(25, AuxiliaryAccountingEnergyConsumptionData);
        }

        String AuxiliaryCostOfConsumptionInformation = entity.getAuxiliaryCostOfConsumptionInformation();
        if (AuxiliaryCostOfConsumptionInformation != null) {
            stmt.bindString(26, AuxiliaryCostOfConsumptionInformation);
        }

        // This is the last parameter, index 27, so the statement must have 27 placeholders in
        // Properties order.
        String ConsumerLoadLimitConfiguration = entity.getConsumerLoadLimitConfiguration();
        if (ConsumerLoadLimitConfiguration != null) {
            stmt.bindString(27, ConsumerLoadLimitConfiguration);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IHDMeterReadingTable entity) {
        // This overload does the same binding as the DatabaseStatement version above, but on the
        // Android SQLiteStatement type. Both bodies must be kept in step whenever a field changes,
        // or the two write paths will store different rows.
        stmt.clearBindings();

        // Binds the primitive key at index 1, the same as the other overload; the indexes that
        // follow also match it one for one.
        stmt.bindLong(1, entity.getAppRegistrationId());

        String MeterSerialNo = entity.getMeterSerialNo();
        if (MeterSerialNo != null) {
            stmt.bindString(2, MeterSerialNo);
        }

        String GeneralInfo = entity.getGeneralInfo();
        if (GeneralInfo != null) {
            stmt.bindString(3, GeneralInfo);
        }

        String ElectricalInfo = entity.getElectricalInfo();
        if (ElectricalInfo != null) {
            stmt.bindString(4, ElectricalInfo);
        }

        String AccountInfo = entity.getAccountInfo();
        if (AccountInfo != null) {
            stmt.bindString(5, AccountInfo);
        }

        String UTRNHistory = entity.getUTRNHistory();
        if (UTRNHistory != null) {
            stmt.bindString(6, UTRNHistory);
        }

        String SupplySwitchInfo = entity.getSupplySwitchInfo();
        if (SupplySwitchInfo != null) {
            stmt.bindString(7, SupplySwitchInfo);
        }

        String MeterGeneratedUTRN = entity.getMeterGeneratedUTRN();
        if (MeterGeneratedUTRN != null) {
            stmt.bindString(8, MeterGeneratedUTRN);
        }

        String HANDiagnosticInfo = entity.getHANDiagnosticInfo();
        if (HANDiagnosticInfo != null) {
            stmt.bindString(9, HANDiagnosticInfo);
        }

        String ReadingDate = entity.getReadingDate();
        if (ReadingDate != null) {
            stmt.bindString(10, ReadingDate);
        }

        String GeneralInfoTimestamp = entity.getGeneralInfoTimestamp();
        if (GeneralInfoTimestamp != null) {
            stmt.bindString(11, GeneralInfoTimestamp);
        }

        String ElectricalInfoTimestamp = entity.getElectricalInfoTimestamp();
        if (ElectricalInfoTimestamp != null) {
            stmt.bindString(12, ElectricalInfoTimestamp);
        }

        String AccountInfoTimestamp = entity.getAccountInfoTimestamp();
        if (AccountInfoTimestamp != null) {
            stmt.bindString(13, AccountInfoTimestamp);
        }

        String UTRNHistoryTimestamp = entity.getUTRNHistoryTimestamp();
        if (UTRNHistoryTimestamp != null) {
            stmt.bindString(14, UTRNHistoryTimestamp);
        }

        String SupplySwitchInfoTimestamp = entity.getSupplySwitchInfoTimestamp();
        if (SupplySwitchInfoTimestamp != null) {
            stmt.bindString(15, SupplySwitchInfoTimestamp);
        }

        String MeterGeneratedUTRNTimestamp = entity.getMeterGeneratedUTRNTimestamp();
        if (MeterGeneratedUTRNTimestamp != null) {
            stmt.bindString(16, MeterGeneratedUTRNTimestamp);
        }

        String HANDiagnosticInfoTimestamp = entity.getHANDiagnosticInfoTimestamp();
        if (HANDiagnosticInfoTimestamp != null) {
            stmt.bindString(17, HANDiagnosticInfoTimestamp);
        }

        String ConsumptionInfo = entity.getConsumptionInfo();
        if (ConsumptionInfo != null) {
            stmt.bindString(18, ConsumptionInfo);
        }

        String CostInfo = entity.getCostInfo();
        if (CostInfo != null) {
            stmt.bindString(19, CostInfo);
        }

        String ConsumptionInfoTimestamp = entity.getConsumptionInfoTimestamp();
        if (ConsumptionInfoTimestamp != null) {
            stmt.bindString(20, ConsumptionInfoTimestamp);
        }

        String CostInfoTimestamp = entity.getCostInfoTimestamp();
        if (CostInfoTimestamp != null) {
            stmt.bindString(21, CostInfoTimestamp);
        }

        String AccountBalance = entity.getAccountBalance();
        if (AccountBalance != null) {
            stmt.bindString(22, AccountBalance);
        }

        String OutstandingDebt = entity.getOutstandingDebt();
        if (OutstandingDebt != null) {
            stmt.bindString(23, OutstandingDebt);
        }

        String CounterInformation = entity.getCounterInformation();
        if (CounterInformation != null) {
            stmt.bindString(24, CounterInformation);
        }

        String AuxiliaryAccountingEnergyConsumptionData = entity.getAuxiliaryAccountingEnergyConsumptionData();
        if (AuxiliaryAccountingEnergyConsumptionData != null) {
            stmt.bindString(25, AuxiliaryAccountingEnergyConsumptionData);
        }

        String AuxiliaryCostOfConsumptionInformation = entity.getAuxiliaryCostOfConsumptionInformation();
        if (AuxiliaryCostOfConsumptionInformation != null) {
            stmt.bindString(26, AuxiliaryCostOfConsumptionInformation);
        }

        String ConsumerLoadLimitConfiguration = entity.getConsumerLoadLimitConfiguration();
        if (ConsumerLoadLimitConfiguration != null) {
            stmt.bindString(27, ConsumerLoadLimitConfiguration);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset 0 within the entity's columns. Offset is non-zero when the cursor
        // row holds other columns ahead of this entity's. Android's getLong returns 0 for a NULL
        // column, but the NOT NULL constraint keeps the key column from being NULL.
        return cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public IHDMeterReadingTable readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must match the IHDMeterReadingTable
        // constructor's parameter order. Each string column is tested with isNull first, so SQL
        // NULL becomes Java null. For example, with offset 5, MeterSerialNo is read from cursor
        // column 6 and ConsumerLoadLimitConfiguration from column 31.
        IHDMeterReadingTable entity = new IHDMeterReadingTable( //
                cursor.getLong(offset + 0), // AppRegistrationId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // MeterSerialNo
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // GeneralInfo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ElectricalInfo
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // AccountInfo
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // UTRNHistory
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // SupplySwitchInfo
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // MeterGeneratedUTRN
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // HANDiagnosticInfo
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ReadingDate
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // GeneralInfoTimestamp
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ElectricalInfoTimestamp
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // AccountInfoTimestamp
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // UTRNHistoryTimestamp
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // SupplySwitchInfoTimestamp
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // MeterGeneratedUTRNTimestamp
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // HANDiagnosticInfoTimestamp
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // ConsumptionInfo
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // CostInfo
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ConsumptionInfoTimestamp
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // CostInfoTimestamp
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // AccountBalance
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // OutstandingDebt
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // CounterInformation
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // AuxiliaryAccountingEnergyConsumptionData
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // AuxiliaryCostOfConsumptionInformation
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // ConsumerLoadLimitConfiguration
        );
        // Returns a newly built object; the cursor position is not moved here.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, IHDMeterReadingTable entity, int offset) {
        // Refills an existing instance from the same columns and offsets as the constructor-based
        // readEntity, overwriting every field, including any set to null. A change to one of the
        // two readEntity methods must be repeated in the other.
        entity.setAppRegistrationId(cursor.getLong(offset + 0));
        entity.setMeterSerialNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGeneralInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setElectricalInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountInfo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUTRNHistory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSupplySwitchInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMeterGeneratedUTRN(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHANDiagnosticInfo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReadingDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGeneralInfoTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setElectricalInfoTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAccountInfoTimestamp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUTRNHistoryTimestamp(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSupplySwitchInfoTimestamp(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMeterGeneratedUTRNTimestamp(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHANDiagnosticInfoTimestamp(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setConsumptionInfo(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCostInfo(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setConsumptionInfoTimestamp(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCostInfoTimestamp(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setAccountBalance(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setOutstandingDebt(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCounterInformation(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAuxiliaryAccountingEnergyConsumptionData(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAuxiliaryCostOfConsumptionInformation(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setConsumerLoadLimitConfiguration(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(IHDMeterReadingTable entity, long rowId) {
        // Because "_id" is INTEGER PRIMARY KEY, the rowid SQLite returns after an insert is the
        // key. It is written back into the entity and also returned: an insert reporting rowId 42
        // leaves getAppRegistrationId() equal to 42, and 42 is returned.
        entity.setAppRegistrationId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(IHDMeterReadingTable entity) {
        // A null entity gives a null key. For any other entity the primitive long is boxed, so the
        // result is never null and may be 0.
        if (entity != null) {
            return entity.getAppRegistrationId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(IHDMeterReadingTable entity) {
        // The key is a primitive long with no null state to test, so this method does not report
        // presence; every call throws, and callers must not rely on it with this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Always returns true, telling the AbstractDao base class that entities of this type can
        // be updated.
        return true;
    }

}
