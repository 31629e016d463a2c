/*
 * Creates the greenDAO schema and hands out sessions for it. Static calls on each DAO class create
 * or drop its table, and the constructor registers the same DAO classes so their configurations
 * fill daoConfigMap, which new DaoSession objects are built from. SCHEMA_VERSION flows into the
 * open helpers: Android compares it with the version stored in the database file, then calls
 * onCreate for a new file or onUpgrade when the stored version is lower. OpenHelper supplies
 * onCreate, and DevOpenHelper adds an onUpgrade that rebuilds the schema from scratch. The create,
 * drop and register lists name the same DAOs in the same order, so a new table must be added to
 * all three.
 */
package com.ixrinia.sahajdatabase.DBModel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MobileSupplierCaptionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper stores this number in the database file. Raising it sends existing installs
     * through onUpgrade on their next open; with DevOpenHelper, that means the listed tables are
     * dropped and recreated empty.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS to each CREATE TABLE. With false, as onCreate passes, a
        // table that already exists makes execSQL throw, and the creates after it never run. Each
        // DAO's static createTable builds its own DDL, for example the METER_CONNECTION_INFO_TABLE
        // statement in MeterConnectionInfoTableDao.
        AppInfoTableDao.createTable(db, ifNotExists);
        AppSettingsTableDao.createTable(db, ifNotExists);
        ConsumerInfoTableDao.createTable(db, ifNotExists);
        ConsumerMultipleTokenInfoTableDao.createTable(db, ifNotExists);
        ConsumerQuickRechargeSettingsDao.createTable(db, ifNotExists);
        ConsumerSettingsTableDao.createTable(db, ifNotExists);
        GasMeterHistoryTableDao.createTable(db, ifNotExists);
        GasMeterReadingTableDao.createTable(db, ifNotExists);
        IHDMeterReadingTableDao.createTable(db, ifNotExists);
        MeterEventsTableDao.createTable(db, ifNotExists);
        MobileSupplierCaptionTableDao.createTable(db, ifNotExists);
        NumericParamInfoTableDao.createTable(db, ifNotExists);
        PaymentTransactionTableDao.createTable(db, ifNotExists);
        SecondaryConsumerInfoTableDao.createTable(db, ifNotExists);
        InstallationHistoryTableDao.createTable(db, ifNotExists);
        InstallerConsumerInfoTableDao.createTable(db, ifNotExists);
        InstallerInfoTableDao.createTable(db, ifNotExists);
        InstallerMeterReadingTableDao.createTable(db, ifNotExists);
        InstallerMeterRemovalTableDao.createTable(db, ifNotExists);
        MultiTokenInfoTableDao.createTable(db, ifNotExists);
        MeterConnectionInfoTableDao.createTable(db, ifNotExists);
        MeterReadingTableDao.createTable(db, ifNotExists);
        MeterResetTokenInfoTableDao.createTable(db, ifNotExists);
        MultiQRScanTokenTableDao.createTable(db, ifNotExists);
        NotificationTableDao.createTable(db, ifNotExists);
        RechargeInfoTableDao.createTable(db, ifNotExists);
        RefundTokenInfoTableDao.createTable(db, ifNotExists);
        ReissueTokenInfoTableDao.createTable(db, ifNotExists);
        RetainTokenInfoTableDao.createTable(db, ifNotExists);
        IxriniaCustomerInfoTableDao.createTable(db, ifNotExists);
        IxriniaMeterReadingCodeTableDao.createTable(db, ifNotExists);
        IxriniaPairConnectInfoTableDao.createTable(db, ifNotExists);
        IxriniaRechargeInfoTableDao.createTable(db, ifNotExists);
        IxriniaReissueTableDao.createTable(db, ifNotExists);
        IxriniaSettingsTableDao.createTable(db, ifNotExists);
        IxriniaTokenDateTimeTableDao.createTable(db, ifNotExists);
        IxriniaTokenRejectionReasonTableDao.createTable(db, ifNotExists);
        SupplierCurrencyModeInfoTableDao.createTable(db, ifNotExists);
        SupplyControlTokenInfoTableDao.createTable(db, ifNotExists);
        TokenInfoTableDao.createTable(db, ifNotExists);
        TokenRejectionReasonTableDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, as DevOpenHelper passes, a table the old schema never had is
        // skipped. With false, the first missing table throws and leaves the tables after it in
        // place.
        AppInfoTableDao.dropTable(db, ifExists);
        AppSettingsTableDao.dropTable(db, ifExists);
        ConsumerInfoTableDao.dropTable(db, ifExists);
        ConsumerMultipleTokenInfoTableDao.dropTable(db, ifExists);
        ConsumerQuickRechargeSettingsDao.dropTable(db, ifExists);
        ConsumerSettingsTableDao.dropTable(db, ifExists);
        GasMeterHistoryTableDao.dropTable(db, ifExists);
        GasMeterReadingTableDao.dropTable(db, ifExists);
        IHDMeterReadingTableDao.dropTable(db, ifExists);
        MeterEventsTableDao.dropTable(db, ifExists);
        MobileSupplierCaptionTableDao.dropTable(db, ifExists);
        NumericParamInfoTableDao.dropTable(db, ifExists);
        PaymentTransactionTableDao.dropTable(db, ifExists);
        SecondaryConsumerInfoTableDao.dropTable(db, ifExists);
        InstallationHistoryTableDao.dropTable(db, ifExists);
        InstallerConsumerInfoTableDao.dropTable(db, ifExists);
        InstallerInfoTableDao.dropTable(db, ifExists);
        InstallerMeterReadingTableDao.dropTable(db, ifExists);
        InstallerMeterRemovalTableDao.dropTable(db, ifExists);
        MultiTokenInfoTableDao.dropTable(db, ifExists);
        MeterConnectionInfoTableDao.dropTable(db, ifExists);
        MeterReadingTableDao.dropTable(db, ifExists);
        MeterResetTokenInfoTableDao.dropTable(db, ifExists);
        MultiQRScanTokenTableDao.dropTable(db, ifExists);
        NotificationTableDao.dropTable(db, ifExists);
        RechargeInfoTableDao.dropTable(db, ifExists);
        RefundTokenInfoTableDao.dropTable(db, ifExists);
        ReissueTokenInfoTableDao.dropTable(db, ifExists);
        RetainTokenInfoTableDao.dropTable(db, ifExists);
        IxriniaCustomerInfoTableDao.dropTable(db, ifExists);
        IxriniaMeterReadingCodeTableDao.dropTable(db, ifExists);
        IxriniaPairConnectInfoTableDao.dropTable(db, ifExists);
        IxriniaRechargeInfoTableDao.dropTable(db, ifExists);
        IxriniaReissueTableDao.dropTable(db, ifExists);
        IxriniaSettingsTableDao.dropTable(db, ifExists);
        IxriniaTokenDateTimeTableDao.dropTable(db, ifExists);
        IxriniaTokenRejectionReasonTableDao.dropTable(db, ifExists);
        SupplierCurrencyModeInfoTableDao.dropTable(db, ifExists);
        SupplyControlTokenInfoTableDao.dropTable(db, ifExists);
        TokenInfoTableDao.dropTable(db, ifExists);
        TokenRejectionReasonTableDao.dropTable(db, ifExists);
    }

    /** Opens a writable database with DevOpenHelper and returns a new session on it. */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and runs onCreate, or DevOpenHelper.onUpgrade,
        // before returning, so an outdated database is wiped at this call.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Leaves onUpgrade to subclasses. Both constructors pin the version to SCHEMA_VERSION, so a
     * caller cannot open the file under another number.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough because onCreate runs only when the file has no stored version yet,
            // that is, when it is new.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS means a table introduced after oldVersion, and so not yet in the file,
            // does not abort the drop.
            dropAllTables(db, true);
            // Recreating through onCreate leaves every listed table empty at the new version; rows
            // from oldVersion are not carried over.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase, so both constructors
        // share the Database-based path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The superclass keeps db and the schema version. Each registerDaoClass then builds a
        // DaoConfig from the DAO class, picking up its TABLENAME and Properties, and stores it in
        // daoConfigMap. A DAO left out here has no config, so sessions built from this master
        // cannot serve it.
        super(db, SCHEMA_VERSION);
        // daoConfigMap is keyed by DAO class, so the order of registration does not affect lookup;
        // it mirrors createAllTables only for easy comparison.
        registerDaoClass(AppInfoTableDao.class);
        registerDaoClass(AppSettingsTableDao.class);
        registerDaoClass(ConsumerInfoTableDao.class);
        registerDaoClass(ConsumerMultipleTokenInfoTableDao.class);
        registerDaoClass(ConsumerQuickRechargeSettingsDao.class);
        registerDaoClass(ConsumerSettingsTableDao.class);
        registerDaoClass(GasMeterHistoryTableDao.class);
        registerDaoClass(GasMeterReadingTableDao.class);
        registerDaoClass(IHDMeterReadingTableDao.class);
        registerDaoClass(MeterEventsTableDao.class);
        registerDaoClass(MobileSupplierCaptionTableDao.class);
        registerDaoClass(NumericParamInfoTableDao.class);
        registerDaoClass(PaymentTransactionTableDao.class);
        registerDaoClass(SecondaryConsumerInfoTableDao.class);
        registerDaoClass(InstallationHistoryTableDao.class);
        registerDaoClass(InstallerConsumerInfoTableDao.class);
        registerDaoClass(InstallerInfoTableDao.class);
        registerDaoClass(InstallerMeterReadingTableDao.class);
        registerDaoClass(InstallerMeterRemovalTableDao.class);
        registerDaoClass(MultiTokenInfoTableDao.class);
        registerDaoClass(MeterConnectionInfoTableDao.class);
        registerDaoClass(MeterReadingTableDao.class);
        registerDaoClass(MeterResetTokenInfoTableDao.class);
        registerDaoClass(MultiQRScanTokenTableDao.class);
        registerDaoClass(NotificationTableDao.class);
        registerDaoClass(RechargeInfoTableDao.class);
        registerDaoClass(RefundTokenInfoTableDao.class);
        registerDaoClass(ReissueTokenInfoTableDao.class);
        registerDaoClass(RetainTokenInfoTableDao.class);
        registerDaoClass(IxriniaCustomerInfoTableDao.class);
        registerDaoClass(IxriniaMeterReadingCodeTableDao.class);
        registerDaoClass(IxriniaPairConnectInfoTableDao.class);
        registerDaoClass(IxriniaRechargeInfoTableDao.class);
        registerDaoClass(IxriniaReissueTableDao.class);
        registerDaoClass(IxriniaSettingsTableDao.class);
        registerDaoClass(IxriniaTokenDateTimeTableDao.class);
        registerDaoClass(IxriniaTokenRejectionReasonTableDao.class);
        registerDaoClass(SupplierCurrencyModeInfoTableDao.class);
        registerDaoClass(SupplyControlTokenInfoTableDao.class);
        registerDaoClass(TokenInfoTableDao.class);
        registerDaoClass(TokenRejectionReasonTableDao.class);
    }
    
    public DaoSession newSession() {
        // IdentityScopeType.Session gives the session an identity cache. Loading the same key
        // twice in that session returns the same object instance until the cache is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Pass IdentityScopeType.None to skip that cache, so each load builds a fresh entity. The
        // db and config map are shared with every other session made by this master.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
