package com.ixrinia.liberty.online.common;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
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
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.List;
import org.greenrobot.greendao.query.DeleteQuery;

import timber.log.Timber;

/**
 * Static helpers that remove rows from the greenDAO session held by SumoProgram. Every delete here
 * uses executeDeleteWithoutDetachingEntities, so rows go from the database while entities already
 * loaded into the session's identity scope stay cached; callers that reload through the same
 * session may still get those in-memory objects back. None of the methods opens a transaction, so
 * a failure part-way leaves the deletes that already ran in place.
 */
public class DBHelper {

    /**
     * Removes every installer-side record for one consumer, matched on both appRegistrationId and
     * localId. Returns false if any lookup, query build or delete throws. Deletes that ran before
     * the exception are not undone, so false can mean a partial deletion.
     */
    public static boolean DeleteInstallerConsumerInfo(long appRegistrationId, long localId) {
        try {
            DeleteQuery<InstallerMeterReadingTable> dbInstallerMeterReading = SumoProgram.getInstance().
                    getDaoSession().getInstallerMeterReadingTableDao().
                    queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    InstallerMeterReadingTableDao.Properties.LocalId.eq(localId)).buildDelete();

            // Declared outside the inner try so it can be built after the sub-token cleanup,
            // whether or not that cleanup succeeded.
            DeleteQuery<TokenInfoTable> dbTokenInfoQuery;
            // Sub-token rows carry no localId and can only be found through the transaction
            // numbers of the parent token rows. They must therefore be removed before the token
            // rows are deleted further down. After that, the link to those transaction numbers is
            // gone and the sub-tokens would be left orphaned.
            try {
                List<TokenInfoTable> lstTokens = SumoProgram.getInstance().
                        getDaoSession().getTokenInfoTableDao().
                        queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.LocalId.eq(localId)).list();

                // An empty result skips the loop, so a consumer with no tokens simply has nothing
                // to clean up.
                if (lstTokens != null && lstTokens.size() > 0) {
                    for (TokenInfoTable tokenObjDetail : lstTokens) {
                        // The sub-tokens are keyed by the token's own registration id and
                        // transaction number, not by the localId passed in.
                        DeleteSubTokenInfoRecord(tokenObjDetail.getAppRegistrationId(), tokenObjDetail.getTransactionNumber());
                    }
                }

            } catch (Exception e) {
                // A failure while listing tokens is only printed and does not stop the method. The
                // token and related rows below are still deleted, and the method can still return
                // true.
                e.printStackTrace();
            }
            // Built only after the sub-token pass, because deleting these rows first would lose
            // the transaction numbers that pass relies on.
            dbTokenInfoQuery = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().
                    queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    TokenInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();


            // The recharge table spells its column AppRegistrationID, unlike most of the tables
            // here. The value is the same registration id.
            DeleteQuery<RechargeInfoTable> dbRechargeInfoQuery = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().
                    queryBuilder().where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId),
                    RechargeInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();

            // The multi-QR table names its registration column AppRegId.
            DeleteQuery<MultiQRScanTokenTable> dbMutiQRTokensQuery = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().
                    queryBuilder().where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(appRegistrationId),
                    MultiQRScanTokenTableDao.Properties.LocalId.eq(localId)).buildDelete();

            DeleteQuery<InstallerConsumerInfoTable> dbInstallerConsumerInfoQuery = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().
                    queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();

            DeleteQuery<SupplyControlTokenInfoTable> dbSupplyControlTokenInfoQuery = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().
                    queryBuilder().where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();

            DeleteQuery<RetainTokenInfoTable> dbRetainTokenInfoQuery = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().
                    queryBuilder().where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    RetainTokenInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();

            DeleteQuery<RefundTokenInfoTable> dbRefundTokenInfoQuery = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().
                    queryBuilder().where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    RefundTokenInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();


            // All queries are built first and run afterwards in this fixed order. An exception
            // while building a query therefore deletes nothing. An exception during execution
            // stops the sequence at that point.
            dbInstallerMeterReading.executeDeleteWithoutDetachingEntities();
            dbTokenInfoQuery.executeDeleteWithoutDetachingEntities();
            dbRechargeInfoQuery.executeDeleteWithoutDetachingEntities();
            dbMutiQRTokensQuery.executeDeleteWithoutDetachingEntities();
            dbInstallerConsumerInfoQuery.executeDeleteWithoutDetachingEntities();
            dbSupplyControlTokenInfoQuery.executeDeleteWithoutDetachingEntities();
            dbRetainTokenInfoQuery.executeDeleteWithoutDetachingEntities();
            dbRefundTokenInfoQuery.executeDeleteWithoutDetachingEntities();

            return true;
        } catch (Exception ex) {
            Timber.e(ex, "DeleteInstallerConsumerInfo");
            return false;
        }

    }

    /**
     * Deletes the multi-QR scan rows for one token, matched on registration id and transaction
     * number. Returns false only if the query throws. Matching no rows still returns true.
     */
    public static boolean DeleteMultiQRToken(long tokenAppRegId, long transactionNumber) {
        try {
            SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder()
                    .where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(tokenAppRegId),
                            MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(transactionNumber))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception ex) {
            Timber.e(ex);
            return false;
        }
    }

    /**
     * Delete notifications for the active AppRegistrationID and those with AppRegistrationID 0.
     */
    public static void DeleteNotificationsForActiveAppRegId() {

        // Rows with registration id 0 are also removed. So notifications not tied to any
        // registration are cleared together with those of the active one.
        long activeAppRegRegID = DBHelper.GetActiveAppRegistrationID();
        DeleteQuery<NotificationTable> notificationTableDeleteQuery =
                SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
                        .queryBuilder()
                        .whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(activeAppRegRegID),
                                NotificationTableDao.Properties.AppRegistrationID.eq(0))
                        .buildDelete();
        notificationTableDeleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * First removes consumers stored with the offline user type, whatever their registration id.
     * Then it clears the data held under registration id 0, which is where records without a real
     * registration are kept.
     */
    public static void DeleteOfflineUserIfAny() {
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                .queryBuilder().where(ConsumerInfoTableDao.Properties.AppUserType.eq(Enums.AppUserType.OfflineConsumer.getValue()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Runs after the type-based delete. Any exception from either step propagates, because
        // this method has no catch.
        DBHelper.DeleteConsumerByAppRegistrationId(0L, null);
    }

    /**
     * This method will delete the payment history.
     *
     * @param payGTransactionID The transaction id whose history needs to be deleted.
     * @return true for success, false for failure.
     */
    public static boolean DeletePaymentHistoryByMerchantTransId(String payGTransactionID) {

        try {
            // Matches on the merchant transaction id only, so every payment row sharing that id is
            // removed, across all registrations. Matching no rows still counts as success.
            SumoProgram.getInstance().getDaoSession()
                    .getPaymentTransactionTableDao()
                    .queryBuilder()
                    .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(payGTransactionID))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Matches the requesting registration's id (AppRequestRegId). This is a different column from
     * the PrimaryAppRegistrationID that the full user delete uses for the same table.
     */
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long AppRegistrationId) {

        // Exceptions are not caught here and reach the caller.
        SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(AppRegistrationId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * @param appRegID      registration id
     * @param transactionNo token transaction no
     */
    public static void DeleteSubTokenInfoRecord(long appRegID, long transactionNo) {
        // Failures are logged and swallowed, so the caller cannot tell whether the sub-token rows
        // were removed. DeleteInstallerConsumerInfo relies on this to continue with its own
        // deletes.
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder()
                    .where(ConsumerMultipleTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegID),
                            ConsumerMultipleTokenInfoTableDao.Properties.TransactionNo.eq(transactionNo))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            Timber.e(e, "DeleteSubTokenInfoRecord");
        }
    }

    /**
     * Wipes every table holding data for one registration. Unlike the public delete methods, this
     * has no try/catch: any exception reaches the caller. Deletes executed before the failure stay
     * applied.
     */
    private static void DeleteUserByAppRegistrationId(long registrationId) {
        DeleteQuery<AppInfoTable> appInfoTable = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().queryBuilder().where(AppInfoTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<MeterConnectionInfoTable> connectionInfoTable = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().where(MeterConnectionInfoTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        // Sub-token rows for this registration are removed by the ConsumerMultipleTokenInfo delete
        // below, matched on registration id alone. So there is no need to walk the token
        // transaction numbers first, as DeleteInstallerConsumerInfo does.
        DeleteQuery<TokenInfoTable> tokenInfoTable = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<RechargeInfoTable> rechargeInfoTable = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.
                Properties.AppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<ReissueTokenInfoTable> reissueTokenInfoTable = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().where(ReissueTokenInfoTableDao.
                Properties.AppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<PaymentTransactionTable> paymentTransactionTable = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<MeterReadingTable> meterReadingTable = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().where(MeterReadingTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<MeterEventsTable> meterEventsTable = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().where(MeterEventsTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        // Also removes notifications stored with registration id 0, the same rule as
        // DeleteNotificationsForActiveAppRegId.
        DeleteQuery<NotificationTable> notificationTable = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder()
                .whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(registrationId),
                        NotificationTableDao.Properties.AppRegistrationID.eq(0))
                .buildDelete();

        // Secondary consumers are matched by the primary registration they belong to, so all
        // secondaries linked to this user go with it.
        DeleteQuery<SecondaryConsumerInfoTable> secondaryConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<InstallerConsumerInfoTable> installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<IHDMeterReadingTable> ihdMeterReadingTable = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().
                where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        // Has no where clause, so app settings for every registration are deleted, not just this
        // one.
        DeleteQuery<AppSettingsTable> appSettingsTable = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().buildDelete();// delete the whole appsettng table

        DeleteQuery<ConsumerQuickRechargeSettings> consumerQuickRechargeSettings = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().
                where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<InstallationHistoryTable> installationHistoryTable = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().
                where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<InstallerMeterReadingTable> installerMeterReadingTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().
                where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<InstallerMeterRemovalTable> installerMeterRemovalTable = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().
                where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<MultiTokenInfoTable> multiTokenInfoTable = SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder().
                where(MultiTokenInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<ConsumerSettingsTable> consumerSettingsTable = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().queryBuilder().
                where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<ConsumerMultipleTokenInfoTable> consumerMultipleTokenInfoTable = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder().
                where(ConsumerMultipleTokenInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<NumericParamInfoTable> numericParamInfoTable = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder().
                where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<GasMeterHistoryTable> gasMeterHistoryTable = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder().
                where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<GasMeterReadingTable> gasMeterReadingTable = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder().
                where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<MultiQRScanTokenTable> multiQRScanTokenTable = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao().queryBuilder().
                where(MultiQRScanTokenTableDao.Properties.AppRegId.eq(registrationId)).buildDelete();

        DeleteQuery<SupplierCurrencyModeInfoTable> supplierCurrencytable = SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().queryBuilder().
                where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<RetainTokenInfoTable> retainToken = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().
                where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<RefundTokenInfoTable> refundTokenTbl = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().
                where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<SupplyControlTokenInfoTable> supplyControlTokenTbl = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().
                where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        // Runs only after all queries have been built, so a failure while building leaves every
        // table untouched. The table order has no effect on which rows match, because each query
        // filters on its own column.
        appInfoTable.executeDeleteWithoutDetachingEntities();
        connectionInfoTable.executeDeleteWithoutDetachingEntities();
        tokenInfoTable.executeDeleteWithoutDetachingEntities();
        rechargeInfoTable.executeDeleteWithoutDetachingEntities();
        reissueTokenInfoTable.executeDeleteWithoutDetachingEntities();
        paymentTransactionTable.executeDeleteWithoutDetachingEntities();
        meterReadingTable.executeDeleteWithoutDetachingEntities();
        meterEventsTable.executeDeleteWithoutDetachingEntities();
        notificationTable.executeDeleteWithoutDetachingEntities();
        secondaryConsumerInfoTable.executeDeleteWithoutDetachingEntities();
        installerConsumerInfoTable.executeDeleteWithoutDetachingEntities();
        // This clears the whole settings table, even when registrationId has no other rows
        // anywhere.
        appSettingsTable.executeDeleteWithoutDetachingEntities();
        ihdMeterReadingTable.executeDeleteWithoutDetachingEntities();
        consumerQuickRechargeSettings.executeDeleteWithoutDetachingEntities();
        installationHistoryTable.executeDeleteWithoutDetachingEntities();
        installerMeterReadingTable.executeDeleteWithoutDetachingEntities();
        installerMeterRemovalTable.executeDeleteWithoutDetachingEntities();
        multiTokenInfoTable.executeDeleteWithoutDetachingEntities();
        consumerSettingsTable.executeDeleteWithoutDetachingEntities();
        consumerMultipleTokenInfoTable.executeDeleteWithoutDetachingEntities();
        numericParamInfoTable.executeDeleteWithoutDetachingEntities();
        gasMeterHistoryTable.executeDeleteWithoutDetachingEntities();
        gasMeterReadingTable.executeDeleteWithoutDetachingEntities();
        multiQRScanTokenTable.executeDeleteWithoutDetachingEntities();
        supplierCurrencytable.executeDeleteWithoutDetachingEntities();
        retainToken.executeDeleteWithoutDetachingEntities();
        refundTokenTbl.executeDeleteWithoutDetachingEntities();
        supplyControlTokenTbl.executeDeleteWithoutDetachingEntities();
    }

}
