package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.dto.CurrencyModeInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.Query;

import timber.log.Timber;

public class DBHelper {
    private static AppInfoTable mAppInfoDTO;
    private static AppUserDTO mAppUserDTO;

    /**
     * Insert or update a secondary consumer in the {@link SecondaryConsumerInfoTable} table
     */
    public static boolean InsertUpdateSecondaryConsumerRequest(long primaryConsumerAppRegtrnId, ConsumerSlave consumerSlave, String firstName) {
        boolean IsDataUpdated = false;

        Encryption encryption = new Encryption();

        try {
            // unique() throws if more than one row shares the request id; the empty catch below
            // then makes the method return false with nothing written.
            SecondaryConsumerInfoTable secondaryConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(consumerSlave.AppRequestId)).build().unique();

            // The name is set only when a row is created, so an existing secondary consumer keeps
            // its stored name and firstName is ignored for it.
            if (secondaryConsumerInfoTable == null) {
                secondaryConsumerInfoTable = new SecondaryConsumerInfoTable();
                secondaryConsumerInfoTable.setName(encryption.encrypt(firstName));
            }

            secondaryConsumerInfoTable.setPrimaryAppRegistrationID(primaryConsumerAppRegtrnId);
            // The phone number is re-encrypted and overwritten on every call, unlike the name.
            secondaryConsumerInfoTable.setPhoneNo(encryption.encrypt(consumerSlave.SlavePhoneNo));
            secondaryConsumerInfoTable.setAppRequestRegId(consumerSlave.AppRequestId);
            secondaryConsumerInfoTable.setSecondaryAppRegistrationID(consumerSlave.SlaveAppRegId);
            secondaryConsumerInfoTable.setSecondaryUserStatus(consumerSlave.Status.getValue());
            secondaryConsumerInfoTable.setLastUpdatedOn(Utils.getCurrentDate());

            SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().insertOrReplace(secondaryConsumerInfoTable);
            // Reached only after a successful write; every failure, including a null consumerSlave
            // or Status, is swallowed and reported as false.
            IsDataUpdated = true;
        } catch (Exception ex) {
        }

        return IsDataUpdated;
    }

    private static void InsertUpdateSupplierCurrencyInfo(CurrencyModeInfo obj, long appRegId) {
        try {

            if (obj != null) {
                // A new entity is always built, so insertOrReplace keys on whatever key it
                // carries; null fields in obj stay at the entity defaults and are not merged from
                // an existing row.
                SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = new SupplierCurrencyModeInfoTable();

                if (obj.getVend() != null) {
                    supplierCurrencyModeInfoTable.setVend(obj.getVend().getValue());
                }
                if (obj.getConsumptionRebate() != null) {
                    supplierCurrencyModeInfoTable.setConsumptionRebate(obj.getConsumptionRebate().getValue());
                }
                if (obj.getDefault() != null) {
                    supplierCurrencyModeInfoTable.setDefault(obj.getDefault().getValue());
                }
                if (obj.getEnergyChargeSubsidy() != null) {
                    supplierCurrencyModeInfoTable.setEnergyChargeSubsidy(obj.getEnergyChargeSubsidy().getValue());
                }
                if (obj.getFuelAdjustmentCharge() != null) {
                    supplierCurrencyModeInfoTable.setFuelAdjustmentCharge(obj.getFuelAdjustmentCharge().getValue());
                }
                if (obj.getMonetaryRecoveryRate() != null) {
                    supplierCurrencyModeInfoTable.setMonetaryRecoveryRate(obj.getMonetaryRecoveryRate().getValue());
                }
                if (obj.getRatePrice() != null) {
                    supplierCurrencyModeInfoTable.setRatePrice(obj.getRatePrice().getValue());
                }
                if (obj.getTaxes() != null) {
                    supplierCurrencyModeInfoTable.setTaxes(obj.getTaxes().getValue());
                }
                supplierCurrencyModeInfoTable.setAppRegistrationID(appRegId);

                SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao().insertOrReplace(supplierCurrencyModeInfoTable);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable obj) {
        boolean flag = false;
        try {
            List<SupplyControlTokenInfoTable> dbList;
            if (obj.getTransactionId() > 0) {
                // With a positive transaction id, a row matching either the token or the id counts
                // as the same record; otherwise only the token is matched.
                dbList = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().whereOr(SupplyControlTokenInfoTableDao.Properties.Token.eq(obj.getToken()), SupplyControlTokenInfoTableDao.Properties.TransactionId.eq(obj.getTransactionId())).list();
            } else {
                dbList = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().where(SupplyControlTokenInfoTableDao.Properties.Token.eq(obj.getToken())).list();
            }

            if (dbList != null && dbList.size() != 0) {
                // Only the first match is updated, even if the OR query returns several rows; the
                // remaining rows are left unchanged.
                SupplyControlTokenInfoTable table = dbList.get(0);
                // An existing row keeps its status when it is already Accepted or when the
                // incoming status is Pending, so a late or repeated Pending report never
                // downgrades a row, and Accepted is final.
                if (!(table.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue() || obj.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue())) {
                    table.setTransactionStatus(obj.getTransactionStatus());
                }
                if (obj.getSentToMeterDate() != null) {
                    table.setSentToMeterDate(obj.getSentToMeterDate());
                }
                // A non-positive registration id in the incoming object is treated as unknown and
                // does not overwrite the stored one.
                if (obj.getAppRegistrationId() > 0) {
                    table.setAppRegistrationId(obj.getAppRegistrationId());
                }
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().update(table);
            } else {
                // With no match, the incoming object itself is inserted, so greenDAO assigns its
                // key and attaches it to the session.
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().insert(obj);
            }
            // True means the row was written; any exception leaves it false and is only logged.
            flag = true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return flag;
    }

    public static void InstallerSaveAccountBalance(long appRegistrationId, long localConsId, String meterNo, String accBalance, String meterCurrency) {

        InstallerConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.LocalId.eq(localConsId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).unique();

        if (table != null) {
            table.setAccountBalance(accBalance);
            table.setAccountBalanceUpdatedOn(Utils.getCurrentDate());

            if (!Shared.isNullOrEmpty(meterCurrency)){
                Timber.v("Updated installer consumer meter currency : %s", meterCurrency);
                table.setMeterCurrency(meterCurrency);
            }
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(table);

        }
    }

    public static boolean IsABCAlreadyReadForCurrentMonth(String meterSlNo,String abcToken) {
        return IsABCAlreadyReadForMonth(meterSlNo, new Date(),abcToken);
    }

    /**
     * A reading counts for a month when a row exists for this meter, the "MMM-yyyy" label of the
     * date and the same ABC token.
     */
    private static boolean IsABCAlreadyReadForMonth(String meterSlNo, Date date,String abcToken) {
        MeterReadingTable tab = GetMeterReadingByMeterNo(meterSlNo, Utils.formatDateTime(date, "MMM-yyyy"),abcToken);

        return null != tab;
    }

    public static boolean IsCheckAppStatusCalledToday() {
        boolean isCallToday = false;

        // The settings table is expected to hold one row; only the first row is read.
        List<AppSettingsTable> table = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();

        // With no settings row or no stored date, the check is treated as not yet done today.
        if (table != null && table.size() > 0) {
            Date lastCheckStatusDate = table.get(0).getLastCheckStatusDate();

            if (lastCheckStatusDate != null) {
                if (DateUtil.isToday(lastCheckStatusDate)) {
                    isCallToday = true;
                }
            }
        }

        return isCallToday;
    }

    /**
     * Check if connection name is allowed or not
     */
    public static boolean IsConnectionNameAllowed(String text) {
        boolean IsAllowed = false;

        try {
            // A like() pattern with no wildcards behaves as an exact match, but % or _ in text
            // would match other names; any query error counts as not allowed.
            List<ConsumerInfoTable> consInfoList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ConnectionName.like(text)).list();

            if (consInfoList != null && consInfoList.size() > 0) {
                IsAllowed = false;
            } else {
                IsAllowed = true;
            }

        } catch (Exception ex) {
            IsAllowed = false;
        }

        return IsAllowed;
    }

    public static boolean IsIncompleteTransactionAvailable() {
        boolean isAvailable = false;

        long activeId = GetActiveAppRegistrationID();

        // Only the active registration is checked, and only for the single incomplete-vend return
        // code.
        List<PaymentTransactionTable> list = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(activeId), PaymentTransactionTableDao.Properties.Status.in(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue())).build().list();

        if (list != null && list.size() > 0) {
            isAvailable = true;
        }

        return isAvailable;
    }

    /**
     * Returns true if there are pending transactions and false if no transaction is pending
     */
    public static boolean IsPendingOnlineTransactionForAllSessions() {
        List<PaymentTransactionTable> dbList = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();

        return dbList != null && dbList.size() > 0;
    }

    /**
     * Returns true if there are pending transactions and false if no transaction is pending
     */
    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        List<PaymentTransactionTable> dbList = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId), PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();

        return dbList != null && dbList.size() > 0;
    }

    /**
     * Check token rejection table is filled properly or not. If count is less than 2, consider as not filled.
     */
    private static boolean IsRejectionTableFilled() {
        long count = SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().count();
        // One row or none is treated as not filled, per the rule that fewer than 2 rows means not
        // filled.
        return count > 1;
    }

    /**
     * Check if entered servicePointNumber and meterNo exists in DB or not.
     */
    public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNo, String meterNo) {
        // Starts true so a DaoException, such as unique() finding several matches, counts as
        // existing and blocks reuse of the pair.
        boolean IsExists = true;

        try {
            ConsumerInfoTable curConsumer = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(servicePointNo), ConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)).build().unique();

            if (curConsumer == null) {
                IsExists = false;
            }
        } catch (DaoException ex) {
            IsExists = true;
        }

        return IsExists;
    }

    /**
     * Check if entered service point number or meter number exists in DB or not.
     *
     * @param useServicePointNo true = use service point no, false = use meter no
     */
    public static boolean IsServicePointNumberORMeterNumberExists(boolean useServicePointNo, String value) {
        boolean IsExists = false;
        Query q = null;
        try {

            if (useServicePointNo) {
                // The service point number is compared in encrypted form, so the stored column
                // must hold values from the same Encryption; the meter number is compared as plain
                // text.
                q = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(new Encryption().encrypt(value))).build();
            } else {
                // A null meter number leaves q null and the result false without querying.
                if (value != null) {
                    q = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.MeterNo.eq(value)).build();
                }
            }

            if (q != null) {
                ConsumerInfoTable  curCons = (ConsumerInfoTable) q.unique();

                if (curCons != null) {
                    IsExists = true;
                }
            }
        } catch (DaoException ex) {
            IsExists = false;
        }

        return IsExists;
    }

    /**
     * Check if entered UserID exists in DB or not.
     */
    public static boolean IsUserIdExists(String userId) {
        // Starts true so duplicate user ids, which make unique() throw, are reported as existing.
        boolean IsExists = true;

        try {
            InstallerInfoTable curInst = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(InstallerInfoTableDao.Properties.UserID.eq(userId)).build().unique();

            if (curInst == null) {
                IsExists = false;
            }

        } catch (DaoException ex) {
            IsExists = true;
        }

        return IsExists;
    }

    public static void RemoveMeterRemovalJob(long appRegistrationId, long jobId) {
        try {
            // Rows are deleted without detaching cached entities, so instances already loaded in
            // the session may still be returned after the delete.
            SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerMeterRemovalTableDao.Properties.JobId.eq(jobId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public static void ResetAppUser(boolean isLogout) {
        Timber.v("ResetAppUser");
        // Logout drops both cached objects; otherwise the session is rebuilt from the database
        // only when both are already cached.
        if (isLogout) {
            mAppUserDTO = null;
            mAppInfoDTO = null;
        } else if (mAppUserDTO != null && mAppInfoDTO != null) {    // reload the session of the current user type

            switch (mAppUserDTO.appUserType) {
                case RegisteredConsumer:
                case OfflineConsumer:
                case SecondaryConsumer:
                    // The user type is restored from the stored app info because the freshly
                    // loaded session object does not carry it.
                    mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());

                    if (mAppUserDTO != null) {
                        mAppUserDTO.appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                    }
                    break;
                case Installer:
                    mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                    // For installers a missing session is not tolerated: requireNonNull throws a
                    // NullPointerException instead of leaving a null type.
                    Objects.requireNonNull(mAppUserDTO).appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                    break;
            }
        }
    }

    public static void SaveDGSupport(long appRegistrationId, String slNo, int isDGSupport) {

        // This matches on registration and meter number only, unlike InstallerSaveAccountBalance,
        // which also needs the local id; several matches make unique() throw out of this method.
        InstallerConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(slNo)).unique();

        if (table != null) {
            table.setIsDGSupport(isDGSupport);
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(table);
        }
    }

    public static void SaveMeterReadInformation(String meterSlNo,
                                                String abcToken, String refundToken, String settlementToken, Enums.MeterReadingType meterReadingType) {
        if (!Shared.isNullOrEmpty(meterSlNo)) {
            MeterReadingTable meterReadingData = null, oldMeterReadData;

            try {
                // Lookup failures are only logged; meterReadingData then stays null and a fresh
                // ABC row is written below.
                meterReadingData = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().where(MeterReadingTableDao.Properties.AppRegistrationId.eq(GetActiveAppRegistrationID()),
                        MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSlNo), MeterReadingTableDao.Properties.ABCToken.eq(abcToken)).build().unique();

            } catch (Exception ex) {
                Timber.e(ex);
            }


            // A new entity is always written, so an existing reading is never edited here;
            // insertOrReplace relies on the new entity's key.
            oldMeterReadData = new MeterReadingTable();

            // The ABC token and NotSync state are set only when no row exists yet for this token;
            // otherwise the written row has no ABC token.
            if (!Shared.isNullOrEmpty(abcToken)) {
                if (meterReadingData == null) {
                    oldMeterReadData.setABCToken(abcToken);
                    oldMeterReadData.setReason(Enums.SyncStatus.NotSync.toString());
                    oldMeterReadData.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                }
            }

            if (!Shared.isNullOrEmpty(settlementToken)) {
                oldMeterReadData.setSettlementToken(settlementToken);
            }

            if (!Shared.isNullOrEmpty(refundToken)) {
                oldMeterReadData.setRefundToken(refundToken);
            }

            oldMeterReadData.setAppRegistrationId(GetActiveAppRegistrationID());
            oldMeterReadData.setMeterSerialNumber(meterSlNo);
            // The month label uses the same "MMM-yyyy" format that IsABCAlreadyReadForMonth
            // queries with, so the two must stay in step.
            oldMeterReadData.setMonth(Utils.formatDateTime(new Date(), "MMM-yyyy"));
            oldMeterReadData.setReadingDate(Utils.getCurrentDate());
            oldMeterReadData.setReadingType(meterReadingType.toString());
            SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(oldMeterReadData);

        }
    }

    public static void ToggleAlertService(boolean isAlertServiceRunning, long appRegId) {

        ConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegId)).build().unique();

        if (table != null) {
            table.setRunAlertService(isAlertServiceRunning);
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(table);
            // The cached user session is reloaded so it picks up the new alert-service flag.
            ResetAppUser(false);
        }
    }

    /**
     * Update the updated account balance field in the TokenInfoTable and RechargeInfoTable tables for a transaction
     */
    public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transId, String updatedAcc) {
        // The two updates run in separate try blocks, so a failure on the token row still lets the
        // recharge row be updated.
        try {
            TokenInfoTable table = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().where(TokenInfoTableDao.Properties.TransactionNumber.eq(transId)).build().unique();

            if (table != null) {
                table.setUpdatedAccountBalance(updatedAcc);
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(table);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

        try {
            RechargeInfoTable curRecge = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.TransactionID.eq(transId)).build().unique();

            if (curRecge != null) {
                curRecge.setUpdatedAccountBalance(updatedAcc);
                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().update(curRecge);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    /**
     * Clear previous values and add new record
     */
    public static void UpdateAppInfo(Enums.AppUserType appUserType, long appRegId) {
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        // Unknown user types leave both the table and the cached app info unchanged.
        if (appUserType != Enums.AppUserType.Unknown) {
            // The table is cleared first so it holds exactly one record, which ResetAppUser later
            // reads through the cache.
            dao.deleteAll();
            AppInfoTable appInfoDTO = new AppInfoTable();
            appInfoDTO.setAppRegistrationId(appRegId);
            appInfoDTO.setUserTypeId(appUserType.getValue());
            appInfoDTO.setIsDatabaseDataEncrypted(true);
            dao.insert(appInfoDTO);
            mAppInfoDTO = appInfoDTO;
        }
    }

    public static void UpdateAppPushNotificationTokenSyncStatus(String token, boolean syncStatus) {
        try {
            AppSettingsTableDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();

            AppSettingsTable appSettingTable = appSettingsTableDao.queryBuilder().where(AppSettingsTableDao.Properties.NotificationToken.eq(token)).unique();

            if (appSettingTable != null) {
                // The table is cleared and the matched row reinserted, leaving only the row for
                // this token; if the reinsert fails the settings are lost.
                appSettingsTableDao.deleteAll();
                appSettingTable.setIsNotificationTokenSyncedToServer(syncStatus);
                appSettingsTableDao.insertOrReplace(appSettingTable);
                Timber.v("[DB] : Push notification token sync status success.");
            }
        } catch (Exception ex) {
            Timber.v("[DB] : Push notification token sync status failure.");
            ex.printStackTrace();
        }
    }

    public static void UpdateAppUserDetails(MobileAppData data, long appRegId) {
        // Offline consumers and other user types are not updated here.
        switch (BaseSessionActivity.getAppUserType()) {
            case RegisteredConsumer:
            case SecondaryConsumer:
                UpdateConsumer(data, appRegId);
                break;
            case Installer:
                UpdateInstaller(data, appRegId);
                break;
        }
    }

    public static void UpdateAppVersionStatus(String minVer, String maxVer, int appStatus) {
        try {
            AppSettingsTableDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();

            List<AppSettingsTable> table = appSettingsTableDao.queryBuilder().list();
            AppSettingsTable appSettings;

            // As with push tokens, the single settings row is read, the table cleared, then the
            // row reinserted.
            if (table != null && table.size() > 0) {
                appSettings = table.get(0);
                appSettingsTableDao.deleteAll();
            } else {
                appSettings = new AppSettingsTable();
            }

            // Versions and the check date are written only when both versions are present, so a
            // partial reply does not mark the status as checked today.
            if (!Shared.isNullOrEmpty(maxVer) && !Shared.isNullOrEmpty(minVer)) {
                appSettings.setMaxAppVersion(maxVer);
                appSettings.setMinAppVersion(minVer);
                appSettings.setLastCheckStatusDate(new Date());
            }

            appSettings.setAppStatus(appStatus);

            appSettingsTableDao.insertOrReplace(appSettings);

            Timber.v("[DB] : App version status insert success.");

        } catch (Exception ex) {
            Timber.v("[DB] : App version status insert failure.");
            ex.printStackTrace();
        }
    }
}
