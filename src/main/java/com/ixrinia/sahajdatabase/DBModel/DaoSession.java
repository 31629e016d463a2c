/*
 * Bundles greenDAO data-access objects for 41 entity tables over one Database into a single
 * session. The constructor runs in a fixed order. First, for each table it clones the caller's
 * DaoConfig and sets up an identity scope on the clone. Then it builds that table's DAO from the
 * config and this session. Last, it registers the DAO against its entity class, so the base
 * class's generic methods can route entities to it. The cloned configs are the shared state: each
 * DAO reads and writes its cache through its own config, and clear() empties every config's
 * identity scope at once.
 */
package com.ixrinia.sahajdatabase.DBModel;

import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MobileSupplierCaptionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MobileSupplierCaptionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * As an AbstractDaoSession, this class inherits entity-level calls such as insert(entity),
 * load(Class, key) and runInTx. All of them work only through the DAOs registered in its
 * constructor; the getters below are the typed way to reach the same DAO instances.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-table configs owned by this session, one for each DAO field below. Each holds the clone
     * made in the constructor, so the identity scope set up on it belongs to this session and not
     * to the map entry it came from; clear() reaches the scopes through these fields.
     */
    private final DaoConfig appInfoTableDaoConfig;
    private final DaoConfig appSettingsTableDaoConfig;
    private final DaoConfig consumerInfoTableDaoConfig;
    private final DaoConfig consumerMultipleTokenInfoTableDaoConfig;
    private final DaoConfig consumerQuickRechargeSettingsDaoConfig;
    private final DaoConfig consumerSettingsTableDaoConfig;
    private final DaoConfig gasMeterHistoryTableDaoConfig;
    private final DaoConfig gasMeterReadingTableDaoConfig;
    private final DaoConfig iHDMeterReadingTableDaoConfig;
    private final DaoConfig meterEventsTableDaoConfig;
    private final DaoConfig mobileSupplierCaptionTableDaoConfig;
    private final DaoConfig numericParamInfoTableDaoConfig;
    private final DaoConfig paymentTransactionTableDaoConfig;
    private final DaoConfig secondaryConsumerInfoTableDaoConfig;
    private final DaoConfig installationHistoryTableDaoConfig;
    private final DaoConfig installerConsumerInfoTableDaoConfig;
    private final DaoConfig installerInfoTableDaoConfig;
    private final DaoConfig installerMeterReadingTableDaoConfig;
    private final DaoConfig installerMeterRemovalTableDaoConfig;
    private final DaoConfig multiTokenInfoTableDaoConfig;
    private final DaoConfig meterConnectionInfoTableDaoConfig;
    private final DaoConfig meterReadingTableDaoConfig;
    private final DaoConfig meterResetTokenInfoTableDaoConfig;
    private final DaoConfig multiQRScanTokenTableDaoConfig;
    private final DaoConfig notificationTableDaoConfig;
    private final DaoConfig rechargeInfoTableDaoConfig;
    private final DaoConfig refundTokenInfoTableDaoConfig;
    private final DaoConfig reissueTokenInfoTableDaoConfig;
    private final DaoConfig retainTokenInfoTableDaoConfig;
    private final DaoConfig ixriniaCustomerInfoTableDaoConfig;
    private final DaoConfig ixriniaMeterReadingCodeTableDaoConfig;
    private final DaoConfig ixriniaPairConnectInfoTableDaoConfig;
    private final DaoConfig ixriniaRechargeInfoTableDaoConfig;
    private final DaoConfig ixriniaReissueTableDaoConfig;
    private final DaoConfig ixriniaSettingsTableDaoConfig;
    private final DaoConfig ixriniaTokenDateTimeTableDaoConfig;
    private final DaoConfig ixriniaTokenRejectionReasonTableDaoConfig;
    private final DaoConfig supplierCurrencyModeInfoTableDaoConfig;
    private final DaoConfig supplyControlTokenInfoTableDaoConfig;
    private final DaoConfig tokenInfoTableDaoConfig;
    private final DaoConfig tokenRejectionReasonTableDaoConfig;

    /**
     * DAOs, each built on the config field of the same stem above. Being final, every field is
     * assigned exactly once in the constructor, and callers always receive that one instance for
     * the life of the session.
     */
    private final AppInfoTableDao appInfoTableDao;
    private final AppSettingsTableDao appSettingsTableDao;
    private final ConsumerInfoTableDao consumerInfoTableDao;
    private final ConsumerMultipleTokenInfoTableDao consumerMultipleTokenInfoTableDao;
    private final ConsumerQuickRechargeSettingsDao consumerQuickRechargeSettingsDao;
    private final ConsumerSettingsTableDao consumerSettingsTableDao;
    private final GasMeterHistoryTableDao gasMeterHistoryTableDao;
    private final GasMeterReadingTableDao gasMeterReadingTableDao;
    private final IHDMeterReadingTableDao iHDMeterReadingTableDao;
    private final MeterEventsTableDao meterEventsTableDao;
    private final MobileSupplierCaptionTableDao mobileSupplierCaptionTableDao;
    private final NumericParamInfoTableDao numericParamInfoTableDao;
    private final PaymentTransactionTableDao paymentTransactionTableDao;
    private final SecondaryConsumerInfoTableDao secondaryConsumerInfoTableDao;
    private final InstallationHistoryTableDao installationHistoryTableDao;
    private final InstallerConsumerInfoTableDao installerConsumerInfoTableDao;
    private final InstallerInfoTableDao installerInfoTableDao;
    private final InstallerMeterReadingTableDao installerMeterReadingTableDao;
    private final InstallerMeterRemovalTableDao installerMeterRemovalTableDao;
    private final MultiTokenInfoTableDao multiTokenInfoTableDao;
    private final MeterConnectionInfoTableDao meterConnectionInfoTableDao;
    private final MeterReadingTableDao meterReadingTableDao;
    private final MeterResetTokenInfoTableDao meterResetTokenInfoTableDao;
    private final MultiQRScanTokenTableDao multiQRScanTokenTableDao;
    private final NotificationTableDao notificationTableDao;
    private final RechargeInfoTableDao rechargeInfoTableDao;
    private final RefundTokenInfoTableDao refundTokenInfoTableDao;
    private final ReissueTokenInfoTableDao reissueTokenInfoTableDao;
    private final RetainTokenInfoTableDao retainTokenInfoTableDao;
    private final IxriniaCustomerInfoTableDao ixriniaCustomerInfoTableDao;
    private final IxriniaMeterReadingCodeTableDao ixriniaMeterReadingCodeTableDao;
    private final IxriniaPairConnectInfoTableDao ixriniaPairConnectInfoTableDao;
    private final IxriniaRechargeInfoTableDao ixriniaRechargeInfoTableDao;
    private final IxriniaReissueTableDao ixriniaReissueTableDao;
    private final IxriniaSettingsTableDao ixriniaSettingsTableDao;
    private final IxriniaTokenDateTimeTableDao ixriniaTokenDateTimeTableDao;
    private final IxriniaTokenRejectionReasonTableDao ixriniaTokenRejectionReasonTableDao;
    private final SupplierCurrencyModeInfoTableDao supplierCurrencyModeInfoTableDao;
    private final SupplyControlTokenInfoTableDao supplyControlTokenInfoTableDao;
    private final TokenInfoTableDao tokenInfoTableDao;
    private final TokenRejectionReasonTableDao tokenRejectionReasonTableDao;

    /**
     * db goes to the base class. type sets how entities are cached for every table alike: Session
     * keeps one object per key, None keeps none. daoConfigMap must hold an entry for each DAO
     * class looked up below; a missing entry makes get return null, the chained clone() then
     * throws NullPointerException, and no session is created.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base constructor must run first, as Java requires; it keeps db for the session's own
        // helpers such as runInTx and callInTx.
        super(db);

        // The clone is needed because initIdentityScope on the next line changes the object it is
        // called on. Working on a copy leaves the map's entry unchanged, so a later session built
        // from the same map starts from the same plain config and gets a scope of its own.
        appInfoTableDaoConfig = daoConfigMap.get(AppInfoTableDao.class).clone();
        // With IdentityScopeType.Session this gives the table a key-to-entity cache, so two loads
        // of key 7 through this session return the same Java object until clear() runs. With None
        // no scope is made, and each load of key 7 builds a fresh object from the row.
        appInfoTableDaoConfig.initIdentityScope(type);

        appSettingsTableDaoConfig = daoConfigMap.get(AppSettingsTableDao.class).clone();
        appSettingsTableDaoConfig.initIdentityScope(type);

        consumerInfoTableDaoConfig = daoConfigMap.get(ConsumerInfoTableDao.class).clone();
        consumerInfoTableDaoConfig.initIdentityScope(type);

        // This is the same clone-then-init pair as above, and the pattern repeats for all 41
        // tables. A new table needs this pair, a DAO construction line, a registerDao line, a
        // clearIdentityScope line in clear() and a getter to behave like the rest.
        consumerMultipleTokenInfoTableDaoConfig = daoConfigMap.get(ConsumerMultipleTokenInfoTableDao.class).clone();
        consumerMultipleTokenInfoTableDaoConfig.initIdentityScope(type);

        // The lookup key here is ConsumerQuickRechargeSettingsDao, which has no Table in its name
        // unlike most others. The key must be the exact DAO class, because the map matches on the
        // Class object.
        consumerQuickRechargeSettingsDaoConfig = daoConfigMap.get(ConsumerQuickRechargeSettingsDao.class).clone();
        consumerQuickRechargeSettingsDaoConfig.initIdentityScope(type);

        consumerSettingsTableDaoConfig = daoConfigMap.get(ConsumerSettingsTableDao.class).clone();
        consumerSettingsTableDaoConfig.initIdentityScope(type);

        gasMeterHistoryTableDaoConfig = daoConfigMap.get(GasMeterHistoryTableDao.class).clone();
        gasMeterHistoryTableDaoConfig.initIdentityScope(type);

        // Each table's scope is separate, so a cached GasMeterReadingTable with key 7 and a
        // GasMeterHistoryTable with key 7 never collide, even though their keys are equal.
        gasMeterReadingTableDaoConfig = daoConfigMap.get(GasMeterReadingTableDao.class).clone();
        gasMeterReadingTableDaoConfig.initIdentityScope(type);

        iHDMeterReadingTableDaoConfig = daoConfigMap.get(IHDMeterReadingTableDao.class).clone();
        iHDMeterReadingTableDaoConfig.initIdentityScope(type);

        meterEventsTableDaoConfig = daoConfigMap.get(MeterEventsTableDao.class).clone();
        meterEventsTableDaoConfig.initIdentityScope(type);

        mobileSupplierCaptionTableDaoConfig = daoConfigMap.get(MobileSupplierCaptionTableDao.class).clone();
        mobileSupplierCaptionTableDaoConfig.initIdentityScope(type);

        numericParamInfoTableDaoConfig = daoConfigMap.get(NumericParamInfoTableDao.class).clone();
        numericParamInfoTableDaoConfig.initIdentityScope(type);

        paymentTransactionTableDaoConfig = daoConfigMap.get(PaymentTransactionTableDao.class).clone();
        paymentTransactionTableDaoConfig.initIdentityScope(type);

        secondaryConsumerInfoTableDaoConfig = daoConfigMap.get(SecondaryConsumerInfoTableDao.class).clone();
        secondaryConsumerInfoTableDaoConfig.initIdentityScope(type);

        // Installer tables are set up exactly like the consumer tables above; no table gets a
        // different scope type or extra configuration.
        installationHistoryTableDaoConfig = daoConfigMap.get(InstallationHistoryTableDao.class).clone();
        installationHistoryTableDaoConfig.initIdentityScope(type);

        installerConsumerInfoTableDaoConfig = daoConfigMap.get(InstallerConsumerInfoTableDao.class).clone();
        installerConsumerInfoTableDaoConfig.initIdentityScope(type);

        installerInfoTableDaoConfig = daoConfigMap.get(InstallerInfoTableDao.class).clone();
        installerInfoTableDaoConfig.initIdentityScope(type);

        installerMeterReadingTableDaoConfig = daoConfigMap.get(InstallerMeterReadingTableDao.class).clone();
        installerMeterReadingTableDaoConfig.initIdentityScope(type);

        installerMeterRemovalTableDaoConfig = daoConfigMap.get(InstallerMeterRemovalTableDao.class).clone();
        installerMeterRemovalTableDaoConfig.initIdentityScope(type);

        multiTokenInfoTableDaoConfig = daoConfigMap.get(MultiTokenInfoTableDao.class).clone();
        multiTokenInfoTableDaoConfig.initIdentityScope(type);

        meterConnectionInfoTableDaoConfig = daoConfigMap.get(MeterConnectionInfoTableDao.class).clone();
        meterConnectionInfoTableDaoConfig.initIdentityScope(type);

        meterReadingTableDaoConfig = daoConfigMap.get(MeterReadingTableDao.class).clone();
        meterReadingTableDaoConfig.initIdentityScope(type);

        meterResetTokenInfoTableDaoConfig = daoConfigMap.get(MeterResetTokenInfoTableDao.class).clone();
        meterResetTokenInfoTableDaoConfig.initIdentityScope(type);

        multiQRScanTokenTableDaoConfig = daoConfigMap.get(MultiQRScanTokenTableDao.class).clone();
        multiQRScanTokenTableDaoConfig.initIdentityScope(type);

        notificationTableDaoConfig = daoConfigMap.get(NotificationTableDao.class).clone();
        notificationTableDaoConfig.initIdentityScope(type);

        rechargeInfoTableDaoConfig = daoConfigMap.get(RechargeInfoTableDao.class).clone();
        rechargeInfoTableDaoConfig.initIdentityScope(type);

        refundTokenInfoTableDaoConfig = daoConfigMap.get(RefundTokenInfoTableDao.class).clone();
        refundTokenInfoTableDaoConfig.initIdentityScope(type);

        reissueTokenInfoTableDaoConfig = daoConfigMap.get(ReissueTokenInfoTableDao.class).clone();
        reissueTokenInfoTableDaoConfig.initIdentityScope(type);

        retainTokenInfoTableDaoConfig = daoConfigMap.get(RetainTokenInfoTableDao.class).clone();
        retainTokenInfoTableDaoConfig.initIdentityScope(type);

        // The order of these pairs does not change the result, since each config is independent of
        // the others. What matters is only that every config exists before its DAO is built below.
        ixriniaCustomerInfoTableDaoConfig = daoConfigMap.get(IxriniaCustomerInfoTableDao.class).clone();
        ixriniaCustomerInfoTableDaoConfig.initIdentityScope(type);

        ixriniaMeterReadingCodeTableDaoConfig = daoConfigMap.get(IxriniaMeterReadingCodeTableDao.class).clone();
        ixriniaMeterReadingCodeTableDaoConfig.initIdentityScope(type);

        ixriniaPairConnectInfoTableDaoConfig = daoConfigMap.get(IxriniaPairConnectInfoTableDao.class).clone();
        ixriniaPairConnectInfoTableDaoConfig.initIdentityScope(type);

        ixriniaRechargeInfoTableDaoConfig = daoConfigMap.get(IxriniaRechargeInfoTableDao.class).clone();
        ixriniaRechargeInfoTableDaoConfig.initIdentityScope(type);

        ixriniaReissueTableDaoConfig = daoConfigMap.get(IxriniaReissueTableDao.class).clone();
        ixriniaReissueTableDaoConfig.initIdentityScope(type);

        ixriniaSettingsTableDaoConfig = daoConfigMap.get(IxriniaSettingsTableDao.class).clone();
        ixriniaSettingsTableDaoConfig.initIdentityScope(type);

        ixriniaTokenDateTimeTableDaoConfig = daoConfigMap.get(IxriniaTokenDateTimeTableDao.class).clone();
        ixriniaTokenDateTimeTableDaoConfig.initIdentityScope(type);

        ixriniaTokenRejectionReasonTableDaoConfig = daoConfigMap.get(IxriniaTokenRejectionReasonTableDao.class).clone();
        ixriniaTokenRejectionReasonTableDaoConfig.initIdentityScope(type);

        supplierCurrencyModeInfoTableDaoConfig = daoConfigMap.get(SupplierCurrencyModeInfoTableDao.class).clone();
        supplierCurrencyModeInfoTableDaoConfig.initIdentityScope(type);

        supplyControlTokenInfoTableDaoConfig = daoConfigMap.get(SupplyControlTokenInfoTableDao.class).clone();
        supplyControlTokenInfoTableDaoConfig.initIdentityScope(type);

        // Every token-related config gets the same type value as all other tables. This session
        // cannot cache entities for one table while leaving another uncached.
        tokenInfoTableDaoConfig = daoConfigMap.get(TokenInfoTableDao.class).clone();
        tokenInfoTableDaoConfig.initIdentityScope(type);

        tokenRejectionReasonTableDaoConfig = daoConfigMap.get(TokenRejectionReasonTableDao.class).clone();
        tokenRejectionReasonTableDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs exist, because each constructor takes its config.
        // Passing this hands each DAO the session while the session is still being constructed,
        // before any registerDao call has run.
        appInfoTableDao = new AppInfoTableDao(appInfoTableDaoConfig, this);
        appSettingsTableDao = new AppSettingsTableDao(appSettingsTableDaoConfig, this);
        consumerInfoTableDao = new ConsumerInfoTableDao(consumerInfoTableDaoConfig, this);
        consumerMultipleTokenInfoTableDao = new ConsumerMultipleTokenInfoTableDao(consumerMultipleTokenInfoTableDaoConfig, this);
        consumerQuickRechargeSettingsDao = new ConsumerQuickRechargeSettingsDao(consumerQuickRechargeSettingsDaoConfig, this);
        consumerSettingsTableDao = new ConsumerSettingsTableDao(consumerSettingsTableDaoConfig, this);
        gasMeterHistoryTableDao = new GasMeterHistoryTableDao(gasMeterHistoryTableDaoConfig, this);
        gasMeterReadingTableDao = new GasMeterReadingTableDao(gasMeterReadingTableDaoConfig, this);
        iHDMeterReadingTableDao = new IHDMeterReadingTableDao(iHDMeterReadingTableDaoConfig, this);
        meterEventsTableDao = new MeterEventsTableDao(meterEventsTableDaoConfig, this);
        mobileSupplierCaptionTableDao = new MobileSupplierCaptionTableDao(mobileSupplierCaptionTableDaoConfig, this);
        numericParamInfoTableDao = new NumericParamInfoTableDao(numericParamInfoTableDaoConfig, this);
        // Each DAO receives the very config object kept in the field, the same one clear()
        // empties, so the DAO's cache and clear() always act on one scope.
        paymentTransactionTableDao = new PaymentTransactionTableDao(paymentTransactionTableDaoConfig, this);
        secondaryConsumerInfoTableDao = new SecondaryConsumerInfoTableDao(secondaryConsumerInfoTableDaoConfig, this);
        installationHistoryTableDao = new InstallationHistoryTableDao(installationHistoryTableDaoConfig, this);
        installerConsumerInfoTableDao = new InstallerConsumerInfoTableDao(installerConsumerInfoTableDaoConfig, this);
        installerInfoTableDao = new InstallerInfoTableDao(installerInfoTableDaoConfig, this);
        installerMeterReadingTableDao = new InstallerMeterReadingTableDao(installerMeterReadingTableDaoConfig, this);
        installerMeterRemovalTableDao = new InstallerMeterRemovalTableDao(installerMeterRemovalTableDaoConfig, this);
        multiTokenInfoTableDao = new MultiTokenInfoTableDao(multiTokenInfoTableDaoConfig, this);
        meterConnectionInfoTableDao = new MeterConnectionInfoTableDao(meterConnectionInfoTableDaoConfig, this);
        meterReadingTableDao = new MeterReadingTableDao(meterReadingTableDaoConfig, this);
        meterResetTokenInfoTableDao = new MeterResetTokenInfoTableDao(meterResetTokenInfoTableDaoConfig, this);
        multiQRScanTokenTableDao = new MultiQRScanTokenTableDao(multiQRScanTokenTableDaoConfig, this);
        notificationTableDao = new NotificationTableDao(notificationTableDaoConfig, this);
        rechargeInfoTableDao = new RechargeInfoTableDao(rechargeInfoTableDaoConfig, this);
        refundTokenInfoTableDao = new RefundTokenInfoTableDao(refundTokenInfoTableDaoConfig, this);
        reissueTokenInfoTableDao = new ReissueTokenInfoTableDao(reissueTokenInfoTableDaoConfig, this);
        retainTokenInfoTableDao = new RetainTokenInfoTableDao(retainTokenInfoTableDaoConfig, this);
        ixriniaCustomerInfoTableDao = new IxriniaCustomerInfoTableDao(ixriniaCustomerInfoTableDaoConfig, this);
        ixriniaMeterReadingCodeTableDao = new IxriniaMeterReadingCodeTableDao(ixriniaMeterReadingCodeTableDaoConfig, this);
        ixriniaPairConnectInfoTableDao = new IxriniaPairConnectInfoTableDao(ixriniaPairConnectInfoTableDaoConfig, this);
        ixriniaRechargeInfoTableDao = new IxriniaRechargeInfoTableDao(ixriniaRechargeInfoTableDaoConfig, this);
        ixriniaReissueTableDao = new IxriniaReissueTableDao(ixriniaReissueTableDaoConfig, this);
        ixriniaSettingsTableDao = new IxriniaSettingsTableDao(ixriniaSettingsTableDaoConfig, this);
        ixriniaTokenDateTimeTableDao = new IxriniaTokenDateTimeTableDao(ixriniaTokenDateTimeTableDaoConfig, this);
        ixriniaTokenRejectionReasonTableDao = new IxriniaTokenRejectionReasonTableDao(ixriniaTokenRejectionReasonTableDaoConfig, this);
        supplierCurrencyModeInfoTableDao = new SupplierCurrencyModeInfoTableDao(supplierCurrencyModeInfoTableDaoConfig, this);
        supplyControlTokenInfoTableDao = new SupplyControlTokenInfoTableDao(supplyControlTokenInfoTableDaoConfig, this);
        tokenInfoTableDao = new TokenInfoTableDao(tokenInfoTableDaoConfig, this);
        // This is the last DAO built; at this point all 41 exist, but none is yet known to the
        // base class by entity type.
        tokenRejectionReasonTableDao = new TokenRejectionReasonTableDao(tokenRejectionReasonTableDaoConfig, this);

        // registerDao maps the entity class to its DAO in the base class. Inherited calls such as
        // insert(entity) look the DAO up by the entity's runtime class, so an entity class never
        // registered here makes them throw a DaoException.
        registerDao(AppInfoTable.class, appInfoTableDao);
        registerDao(AppSettingsTable.class, appSettingsTableDao);
        registerDao(ConsumerInfoTable.class, consumerInfoTableDao);
        registerDao(ConsumerMultipleTokenInfoTable.class, consumerMultipleTokenInfoTableDao);
        // The entity class and DAO in each pair must match. A mismatched pair would let
        // session-level calls hand entities of one table to another table's DAO.
        registerDao(ConsumerQuickRechargeSettings.class, consumerQuickRechargeSettingsDao);
        registerDao(ConsumerSettingsTable.class, consumerSettingsTableDao);
        registerDao(GasMeterHistoryTable.class, gasMeterHistoryTableDao);
        registerDao(GasMeterReadingTable.class, gasMeterReadingTableDao);
        registerDao(IHDMeterReadingTable.class, iHDMeterReadingTableDao);
        registerDao(MeterEventsTable.class, meterEventsTableDao);
        registerDao(MobileSupplierCaptionTable.class, mobileSupplierCaptionTableDao);
        registerDao(NumericParamInfoTable.class, numericParamInfoTableDao);
        registerDao(PaymentTransactionTable.class, paymentTransactionTableDao);
        registerDao(SecondaryConsumerInfoTable.class, secondaryConsumerInfoTableDao);
        registerDao(InstallationHistoryTable.class, installationHistoryTableDao);
        registerDao(InstallerConsumerInfoTable.class, installerConsumerInfoTableDao);
        registerDao(InstallerInfoTable.class, installerInfoTableDao);
        registerDao(InstallerMeterReadingTable.class, installerMeterReadingTableDao);
        registerDao(InstallerMeterRemovalTable.class, installerMeterRemovalTableDao);
        registerDao(MultiTokenInfoTable.class, multiTokenInfoTableDao);
        // Registration order does not matter, because each entity class used as a key is distinct.
        // If a class appeared twice, the later call would replace the earlier DAO in the map.
        registerDao(MeterConnectionInfoTable.class, meterConnectionInfoTableDao);
        registerDao(MeterReadingTable.class, meterReadingTableDao);
        registerDao(MeterResetTokenInfoTable.class, meterResetTokenInfoTableDao);
        registerDao(MultiQRScanTokenTable.class, multiQRScanTokenTableDao);
        registerDao(NotificationTable.class, notificationTableDao);
        // The lookup uses the exact class, so an object whose class is a subclass of a registered
        // entity class would not find this DAO through the session's generic calls.
        registerDao(RechargeInfoTable.class, rechargeInfoTableDao);
        registerDao(RefundTokenInfoTable.class, refundTokenInfoTableDao);
        registerDao(ReissueTokenInfoTable.class, reissueTokenInfoTableDao);
        registerDao(RetainTokenInfoTable.class, retainTokenInfoTableDao);
        registerDao(IxriniaCustomerInfoTable.class, ixriniaCustomerInfoTableDao);
        registerDao(IxriniaMeterReadingCodeTable.class, ixriniaMeterReadingCodeTableDao);
        registerDao(IxriniaPairConnectInfoTable.class, ixriniaPairConnectInfoTableDao);
        registerDao(IxriniaRechargeInfoTable.class, ixriniaRechargeInfoTableDao);
        registerDao(IxriniaReissueTable.class, ixriniaReissueTableDao);
        registerDao(IxriniaSettingsTable.class, ixriniaSettingsTableDao);
        registerDao(IxriniaTokenDateTimeTable.class, ixriniaTokenDateTimeTableDao);
        registerDao(IxriniaTokenRejectionReasonTable.class, ixriniaTokenRejectionReasonTableDao);
        registerDao(SupplierCurrencyModeInfoTable.class, supplierCurrencyModeInfoTableDao);
        registerDao(SupplyControlTokenInfoTable.class, supplyControlTokenInfoTableDao);
        registerDao(TokenInfoTable.class, tokenInfoTableDao);
        // Once this runs, all 41 DAOs are reachable both through the getters and, by entity class,
        // through the base class's getDao.
        registerDao(TokenRejectionReasonTable.class, tokenRejectionReasonTableDao);
    }

    /**
     * Empties the identity scope of each of the 41 tables, so the next load of a key reads the row
     * again and builds a new object instead of returning the cached one. Database rows are not
     * touched. Tables whose config got no scope, because type was None, have nothing to drop.
     */
    public void clear() {
        appInfoTableDaoConfig.clearIdentityScope();
        appSettingsTableDaoConfig.clearIdentityScope();
        consumerInfoTableDaoConfig.clearIdentityScope();
        consumerMultipleTokenInfoTableDaoConfig.clearIdentityScope();
        consumerQuickRechargeSettingsDaoConfig.clearIdentityScope();
        consumerSettingsTableDaoConfig.clearIdentityScope();
        gasMeterHistoryTableDaoConfig.clearIdentityScope();
        gasMeterReadingTableDaoConfig.clearIdentityScope();
        // Scopes are cleared one after another, each through its own config.
        iHDMeterReadingTableDaoConfig.clearIdentityScope();
        meterEventsTableDaoConfig.clearIdentityScope();
        mobileSupplierCaptionTableDaoConfig.clearIdentityScope();
        numericParamInfoTableDaoConfig.clearIdentityScope();
        paymentTransactionTableDaoConfig.clearIdentityScope();
        secondaryConsumerInfoTableDaoConfig.clearIdentityScope();
        installationHistoryTableDaoConfig.clearIdentityScope();
        installerConsumerInfoTableDaoConfig.clearIdentityScope();
        installerInfoTableDaoConfig.clearIdentityScope();
        installerMeterReadingTableDaoConfig.clearIdentityScope();
        installerMeterRemovalTableDaoConfig.clearIdentityScope();
        multiTokenInfoTableDaoConfig.clearIdentityScope();
        meterConnectionInfoTableDaoConfig.clearIdentityScope();
        meterReadingTableDaoConfig.clearIdentityScope();
        meterResetTokenInfoTableDaoConfig.clearIdentityScope();
        multiQRScanTokenTableDaoConfig.clearIdentityScope();
        notificationTableDaoConfig.clearIdentityScope();
        rechargeInfoTableDaoConfig.clearIdentityScope();
        refundTokenInfoTableDaoConfig.clearIdentityScope();
        reissueTokenInfoTableDaoConfig.clearIdentityScope();
        retainTokenInfoTableDaoConfig.clearIdentityScope();
        ixriniaCustomerInfoTableDaoConfig.clearIdentityScope();
        ixriniaMeterReadingCodeTableDaoConfig.clearIdentityScope();
        ixriniaPairConnectInfoTableDaoConfig.clearIdentityScope();
        ixriniaRechargeInfoTableDaoConfig.clearIdentityScope();
        ixriniaReissueTableDaoConfig.clearIdentityScope();
        ixriniaSettingsTableDaoConfig.clearIdentityScope();
        ixriniaTokenDateTimeTableDaoConfig.clearIdentityScope();
        ixriniaTokenRejectionReasonTableDaoConfig.clearIdentityScope();
        supplierCurrencyModeInfoTableDaoConfig.clearIdentityScope();
        supplyControlTokenInfoTableDaoConfig.clearIdentityScope();
        tokenInfoTableDaoConfig.clearIdentityScope();
        // This method must list every config field. A table left out would keep returning its
        // cached objects after clear(), while all the others reread from the database.
        tokenRejectionReasonTableDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor. Every getter below works the same way, and since
     * the fields are final, repeated calls return the same instance.
     */
    public AppInfoTableDao getAppInfoTableDao() {
        return appInfoTableDao;
    }

    public AppSettingsTableDao getAppSettingsTableDao() {
        return appSettingsTableDao;
    }

    public ConsumerInfoTableDao getConsumerInfoTableDao() {
        return consumerInfoTableDao;
    }

    public ConsumerMultipleTokenInfoTableDao getConsumerMultipleTokenInfoTableDao() {
        return consumerMultipleTokenInfoTableDao;
    }

    public ConsumerQuickRechargeSettingsDao getConsumerQuickRechargeSettingsDao() {
        return consumerQuickRechargeSettingsDao;
    }

    public ConsumerSettingsTableDao getConsumerSettingsTableDao() {
        return consumerSettingsTableDao;
    }

    public GasMeterHistoryTableDao getGasMeterHistoryTableDao() {
        return gasMeterHistoryTableDao;
    }

    public GasMeterReadingTableDao getGasMeterReadingTableDao() {
        return gasMeterReadingTableDao;
    }

    public IHDMeterReadingTableDao getIHDMeterReadingTableDao() {
        return iHDMeterReadingTableDao;
    }

    /**
     * The getters are ordered differently from the fields, but each one simply returns its own
     * field, so their order has no effect.
     */
    public InstallationHistoryTableDao getInstallationHistoryTableDao() {
        return installationHistoryTableDao;
    }

    public InstallerConsumerInfoTableDao getInstallerConsumerInfoTableDao() {
        return installerConsumerInfoTableDao;
    }

    public InstallerInfoTableDao getInstallerInfoTableDao() {
        return installerInfoTableDao;
    }

    public InstallerMeterReadingTableDao getInstallerMeterReadingTableDao() {
        return installerMeterReadingTableDao;
    }

    public InstallerMeterRemovalTableDao getInstallerMeterRemovalTableDao() {
        return installerMeterRemovalTableDao;
    }

    /**
     * The DAO returned here was built with this session's cloned config, so it shares the
     * session's identity-scope type with every other table.
     */
    public MeterConnectionInfoTableDao getMeterConnectionInfoTableDao() {
        return meterConnectionInfoTableDao;
    }

    public MeterEventsTableDao getMeterEventsTableDao() {
        return meterEventsTableDao;
    }

    public MeterReadingTableDao getMeterReadingTableDao() {
        return meterReadingTableDao;
    }

    public MeterResetTokenInfoTableDao getMeterResetTokenInfoTableDao() {
        return meterResetTokenInfoTableDao;
    }

    public MobileSupplierCaptionTableDao getMobileSupplierCaptionTableDao() {
        return mobileSupplierCaptionTableDao;
    }

    public MultiQRScanTokenTableDao getMultiQRScanTokenTableDao() {
        return multiQRScanTokenTableDao;
    }

    public MultiTokenInfoTableDao getMultiTokenInfoTableDao() {
        return multiTokenInfoTableDao;
    }

    public NotificationTableDao getNotificationTableDao() {
        return notificationTableDao;
    }

    public NumericParamInfoTableDao getNumericParamInfoTableDao() {
        return numericParamInfoTableDao;
    }

    public PaymentTransactionTableDao getPaymentTransactionTableDao() {
        return paymentTransactionTableDao;
    }

    public RechargeInfoTableDao getRechargeInfoTableDao() {
        return rechargeInfoTableDao;
    }

    public RefundTokenInfoTableDao getRefundTokenInfoTableDao() {
        return refundTokenInfoTableDao;
    }

    public ReissueTokenInfoTableDao getReissueTokenInfoTableDao() {
        return reissueTokenInfoTableDao;
    }

    public RetainTokenInfoTableDao getRetainTokenInfoTableDao() {
        return retainTokenInfoTableDao;
    }

    /**
     * The Ixrinia DAOs use the same database and identity-scope type as all the others; only their
     * tables set them apart.
     */
    public IxriniaCustomerInfoTableDao getIxriniaCustomerInfoTableDao() {
        return ixriniaCustomerInfoTableDao;
    }

    public IxriniaMeterReadingCodeTableDao getIxriniaMeterReadingCodeTableDao() {
        return ixriniaMeterReadingCodeTableDao;
    }

    public IxriniaPairConnectInfoTableDao getIxriniaPairConnectInfoTableDao() {
        return ixriniaPairConnectInfoTableDao;
    }

    public IxriniaRechargeInfoTableDao getIxriniaRechargeInfoTableDao() {
        return ixriniaRechargeInfoTableDao;
    }

    public IxriniaReissueTableDao getIxriniaReissueTableDao() {
        return ixriniaReissueTableDao;
    }

    public IxriniaSettingsTableDao getIxriniaSettingsTableDao() {
        return ixriniaSettingsTableDao;
    }

    public IxriniaTokenDateTimeTableDao getIxriniaTokenDateTimeTableDao() {
        return ixriniaTokenDateTimeTableDao;
    }

    public IxriniaTokenRejectionReasonTableDao getIxriniaTokenRejectionReasonTableDao() {
        return ixriniaTokenRejectionReasonTableDao;
    }

    /**
     * This DAO is set up like every other one, with its own cloned config and its own scope that
     * clear() empties.
     */
    public SecondaryConsumerInfoTableDao getSecondaryConsumerInfoTableDao() {
        return secondaryConsumerInfoTableDao;
    }

    public SupplierCurrencyModeInfoTableDao getSupplierCurrencyModeInfoTableDao() {
        return supplierCurrencyModeInfoTableDao;
    }

    public SupplyControlTokenInfoTableDao getSupplyControlTokenInfoTableDao() {
        return supplyControlTokenInfoTableDao;
    }

    public TokenInfoTableDao getTokenInfoTableDao() {
        return tokenInfoTableDao;
    }

    /**
     * This is the last getter. A table added to the constructor also needs a getter like this one;
     * without it, callers can reach its DAO only through the base class's untyped
     * getDao(entityClass).
     */
    public TokenRejectionReasonTableDao getTokenRejectionReasonTableDao() {
        return tokenRejectionReasonTableDao;
    }

}
