package com.ixrinia.liberty.online.common;

import com.google.common.base.Joiner;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import timber.log.Timber;

public class DBHelper {
    
    public static void InsertUpdateAppPushNotificationToken(String token) {
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
        List<AppSettingsTable> list = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();
        if (list != null && list.size() > 0) {
            AppSettingsTable item = list.get(0);
            // endsWith is used, so a stored token that ends with the new one counts as unchanged
            // and nothing is written.
            if (item.getNotificationToken() != null && item.getNotificationToken().endsWith(token)) {
                Timber.v("No change in app notification token");
            } else {
                item.setNotificationToken(token);
                // A new token is marked unsynced so that it is sent to the server again.
                item.setIsNotificationTokenSyncedToServer(false);
                // The table holds a single settings row: every row is deleted and the changed one
                // is inserted again.
                dao.deleteAll();
                Timber.v("Deleted existing app notification token");
                dao.insert(item);
                Timber.v("Inserted new app notification token");
            }
        } else {
            AppSettingsTable item = new AppSettingsTable();
            item.setNotificationToken(token);
            item.setIsNotificationTokenSyncedToServer(false);
            dao.insert(item);
            Timber.v("Inserted new app notification token");
        }
    }
    
    public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationId,
                                                                    ConsumerQuickRechargeSettings item,
                                                                    boolean isDefaultQuickRecharge,
                                                                    ApiEnums.SupplyType supplyTypeId) {
        try {
            AbstractDao abstractDao = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao();
            // Any item passed in is discarded and replaced by a fresh default row for the given
            // supply type.
            if (isDefaultQuickRecharge) {
                item = new ConsumerQuickRechargeSettings();
                item.setAppRegistrationID(appRegistrationId);
                // A supply type other than Electricity or Gas leaves all six amounts unset, yet
                // the row is still saved.
                if (supplyTypeId == ApiEnums.SupplyType.Electricity) {
                    // set electricity quick recharge default values
                    item.setAmount1("500");
                    item.setAmount2("1000");
                    item.setAmount3("1500");
                    item.setAmount4("2000");
                    item.setAmount5("2500");
                    item.setAmount6("3000");
                } else if (supplyTypeId == ApiEnums.SupplyType.Gas) {
                    // set gas quick recharge default values
                    item.setAmount1("100");
                    item.setAmount2("200");
                    item.setAmount3("300");
                    item.setAmount4("400");
                    item.setAmount5("500");
                    item.setAmount6("600");
                }
                // insertOrReplace keys on the entity's primary key, which a fresh item leaves
                // unset.
                abstractDao.insertOrReplace(item);
            } else {
                item.setAppRegistrationID(appRegistrationId);
                abstractDao.insertOrReplace(item);
            }
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateConsumerQuickRechargeSettings");
            return false;
        }
    }
    
    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable item) {
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().insertOrReplace(item);
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateConsumerSettings");
            return false;
        }
    }
    
    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable multipleDetail) {
        try {
            AbstractDao abstractDao = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao();
            abstractDao.insertOrReplace(multipleDetail);
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateSubTokenInfo");
        }
    }
    
    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable meterReading) {
        Encryption encryption = new Encryption();
        try {
            // A reading with no positive registration id is ignored, because the lookup key below
            // would not match a single owner.
            if (meterReading != null && meterReading.getAppRegistrationId() > 0) {
                QueryBuilder qb = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(meterReading.getAppRegistrationId()));
                // unique() throws when more than one row shares the registration id; the catch
                // below then logs it and nothing is written.
                IHDMeterReadingTable record = (IHDMeterReadingTable) qb.unique();
                if (record == null) {
                    SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().insert(meterReading);
                } else {
                    // only overwrite sections that carry data in the new reading
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getGeneralInfo()))) {
                        record.setGeneralInfo(meterReading.getGeneralInfo());
                        record.setGeneralInfoTimestamp(meterReading.getGeneralInfoTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getAccountInfo()))) {
                        record.setAccountInfo(meterReading.getAccountInfo());
                        record.setAccountInfoTimestamp(meterReading.getAccountInfoTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getElectricalInfo()))) {
                        record.setElectricalInfo(meterReading.getElectricalInfo());
                        record.setElectricalInfoTimestamp(meterReading.getElectricalInfoTimestamp());
                    }
                    // These sections are checked as stored, without decryption, unlike general,
                    // account, electrical and supply switch info.
                    if (!Shared.isNullOrEmpty(meterReading.getUTRNHistory())) {
                        record.setUTRNHistory(meterReading.getUTRNHistory());
                        record.setUTRNHistoryTimestamp(meterReading.getUTRNHistoryTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getMeterGeneratedUTRN())) {
                        record.setMeterGeneratedUTRN(meterReading.getMeterGeneratedUTRN());
                        record.setMeterGeneratedUTRNTimestamp(meterReading.getMeterGeneratedUTRNTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getSupplySwitchInfo()))) {
                        record.setSupplySwitchInfo(meterReading.getSupplySwitchInfo());
                        record.setSupplySwitchInfoTimestamp(meterReading.getSupplySwitchInfoTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getHANDiagnosticInfo())) {
                        record.setHANDiagnosticInfo(meterReading.getHANDiagnosticInfo());
                        record.setHANDiagnosticInfoTimestamp(meterReading.getHANDiagnosticInfoTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getConsumptionInfo())) {
                        record.setConsumptionInfo(meterReading.getConsumptionInfo());
                        record.setConsumptionInfoTimestamp(meterReading.getConsumptionInfoTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getCostInfo())) {
                        record.setCostInfo(meterReading.getCostInfo());
                        record.setCostInfoTimestamp(meterReading.getCostInfoTimestamp());
                    }
                    // Balance, debt, counters, auxiliary data and load limit carry no timestamp,
                    // so only the value is replaced.
                    if (!Shared.isNullOrEmpty(meterReading.getAccountBalance())) {
                        record.setAccountBalance(meterReading.getAccountBalance());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getOutstandingDebt())) {
                        record.setOutstandingDebt(meterReading.getOutstandingDebt());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getCounterInformation())) {
                        record.setCounterInformation(meterReading.getCounterInformation());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getAuxiliaryAccountingEnergyConsumptionData())) {
                        record.setAuxiliaryAccountingEnergyConsumptionData(meterReading.getAuxiliaryAccountingEnergyConsumptionData());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getAuxiliaryCostOfConsumptionInformation())) {
                        record.setAuxiliaryCostOfConsumptionInformation(meterReading.getAuxiliaryCostOfConsumptionInformation());
                    }
                    if (!Shared.isNullOrEmpty(meterReading.getConsumerLoadLimitConfiguration())) {
                        record.setConsumerLoadLimitConfiguration(meterReading.getConsumerLoadLimitConfiguration());
                    }
                    SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().update(record);
                }
                // Runs after both the insert and the update path, but is skipped when the reading
                // is null or has no positive registration id.
                ResetAppUser(false);
            }
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateIHDMeterReadings");
        }
    }
    
    /**
     * The incoming reading is changed in place before it is saved: sync status, reason and missing
     * tokens may be copied from the first matching stored row.
     */
    public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable meterReading) {
        List<InstallerMeterReadingTable> meterReadingList = null;
        if (!Shared.isNullOrEmpty(meterReading.getABCToken())) {
            QueryBuilder<InstallerMeterReadingTable> qb = SumoProgram.getInstance().
                    getDaoSession().
                    getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(meterReading.getAppRegistrationId()),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(meterReading.getLocalId()),
                            InstallerMeterReadingTableDao.Properties.ABCToken.eq(meterReading.getABCToken()));
            meterReadingList = qb.build().list();
            if (meterReadingList != null && meterReadingList.size() > 0) {
                // A row already marked as synced keeps its sync status and reason, so a re-save of
                // the same reading is not queued to sync again.
                if (!Shared.isNullOrEmpty(meterReadingList.get(0).getSyncStatus()) && meterReadingList.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.Sync.toString())) {
                    meterReading.setSyncStatus(meterReadingList.get(0).getSyncStatus());
                    meterReading.setReason(meterReadingList.get(0).getReason());
                }
                // Tokens missing from the new reading are carried over from the stored row so that
                // insertOrReplace does not blank them.
                if (Shared.isNullOrEmpty(meterReading.getSettlementToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getSettlementToken())) {
                    meterReading.setSettlementToken(meterReadingList.get(0).getSettlementToken());
                }
                if (Shared.isNullOrEmpty(meterReading.getRefundToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getRefundToken())) {
                    meterReading.setRefundToken(meterReadingList.get(0).getRefundToken());
                }
            }
        }
        
        // Falls through to a lookup by refund token only when the ABC token lookup was skipped or
        // found nothing.
        if (meterReadingList == null || meterReadingList.size() == 0) {
            if (!Shared.isNullOrEmpty(meterReading.getRefundToken())) {
                QueryBuilder<InstallerMeterReadingTable> qb = SumoProgram.getInstance().
                        getDaoSession().
                        getInstallerMeterReadingTableDao()
                        .queryBuilder()
                        .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(meterReading.getAppRegistrationId()),
                                InstallerMeterReadingTableDao.Properties.LocalId.eq(meterReading.getLocalId()),
                                InstallerMeterReadingTableDao.Properties.RefundToken.eq(meterReading.getRefundToken()));
                meterReadingList = qb.build().list();
                if (meterReadingList != null && meterReadingList.size() > 0) {
                    if (Shared.isNullOrEmpty(meterReading.getSettlementToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getSettlementToken())) {
                        meterReading.setSettlementToken(meterReadingList.get(0).getSettlementToken());
                    }
                    if (Shared.isNullOrEmpty(meterReading.getABCToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getABCToken())) {
                        meterReading.setABCToken(meterReadingList.get(0).getABCToken());
                    }
                }
            }
        }
        
        // Last lookup, by settlement token, runs only when neither earlier lookup matched. All
        // three lookups are scoped to the same registration id and local id.
        if (meterReadingList == null || meterReadingList.size() == 0) {
            if (!Shared.isNullOrEmpty(meterReading.getSettlementToken())) {
                QueryBuilder<InstallerMeterReadingTable> qb = SumoProgram.getInstance().
                        getDaoSession().
                        getInstallerMeterReadingTableDao()
                        .queryBuilder()
                        .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(meterReading.getAppRegistrationId()),
                                InstallerMeterReadingTableDao.Properties.LocalId.eq(meterReading.getLocalId()),
                                InstallerMeterReadingTableDao.Properties.SettlementToken.eq(meterReading.getSettlementToken()));
                meterReadingList = qb.build().list();
                if (meterReadingList != null && meterReadingList.size() > 0) {
                    if (Shared.isNullOrEmpty(meterReading.getRefundToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getRefundToken())) {
                        meterReading.setRefundToken(meterReadingList.get(0).getRefundToken());
                    }
                    if (Shared.isNullOrEmpty(meterReading.getABCToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getABCToken())) {
                        meterReading.setABCToken(meterReadingList.get(0).getABCToken());
                    }
                }
            }
        }
        // Always written, even when no lookup ran or matched. insertOrReplace keys on the entity's
        // primary key, not on the tokens used in the lookups above. This method has no catch, so a
        // database error reaches the caller.
        SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().insertOrReplace(meterReading);
    }
    
    public static void InsertUpdateMeterEventRecord(String meterNumber, int sequenceNumber, List<Enums.Event> meterEvents, Date addTs, boolean doAlwaysUpdate) {
        
        try {
            long appRegistrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterNumber);
            MeterEventsTable oldItem = null;
            try {
                oldItem = (MeterEventsTable) SumoProgram.getInstance().
                        getDaoSession().
                        getMeterEventsTableDao()
                        .queryBuilder()
                        .where(MeterEventsTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                MeterEventsTableDao.Properties.MeterNo.eq(meterNumber))
                        .build()
                        .unique();
            } catch (Exception ex) {
                Timber.e(ex);
            }
            MeterEventsTable item = new MeterEventsTable();
            item.setAppRegistrationId(appRegistrationId);
            item.setMeterNo(meterNumber);
            
            // An existing row keeps its stored sequence number unless doAlwaysUpdate is set; a
            // first record always takes the given number.
            if (oldItem != null && !doAlwaysUpdate) {
                item.setSequenceNumber(oldItem.getSequenceNumber());
                Timber.v("[DB]: sequence no : " + oldItem.getSequenceNumber() + " Meter no : " + meterNumber);
            } else {
                item.setSequenceNumber(sequenceNumber);
                Timber.v("[DB]: sequence no : " + sequenceNumber + " Meter no : " + meterNumber);
            }
            // The timestamp is stored as formatted 12-hour text with an AM/PM marker, not as a
            // date value.
            item.setTimestamp(Utils.formatDateTime(addTs, "dd MMM yyyy hh:mm:ss a"));
            
            List<Integer> list = new ArrayList<Integer>();
            
            for (Enums.Event ev : meterEvents) {
                list.add(ev.getValue());
            }
            
            // Event values are joined in list order, for example 3, 7 and 12 become "3,7,12"; an
            // empty event list stores null.
            item.setEventIdCsv(list.size() > 0 ? Joiner.on(",").join(list) : null);
            SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().insertOrReplace(item);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
    
    public static void InsertUpdateMeterReadInformation(MeterReadingTable meterReading) {
        // No null check or catch here, so database errors reach the caller.
        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReading);
    }
    
    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable meterRemovalJob) {
        try {
            // A null job is ignored without any log entry.
            if (meterRemovalJob != null) {
                SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().insertOrReplace(meterRemovalJob);
            }
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateMeterRemovalJob");
        }
    }
    
    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable item) {
        try {
            List<MeterResetTokenInfoTable> statusList = null;
            // A positive transaction id also matches rows by id, so a token that changed for the
            // same transaction still updates the existing row.
            if (item.getTransactionId() > 0) {
                statusList = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().whereOr(MeterResetTokenInfoTableDao.Properties.Token.eq(item.getToken()), MeterResetTokenInfoTableDao.Properties.TransactionId.eq(item.getTransactionId())).list();
            } else {
                statusList = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().where(MeterResetTokenInfoTableDao.Properties.Token.eq(item.getToken())).list();
            }
            if (statusList != null && statusList.size() != 0) {
                // Only the first match is updated when the token and the id hit different rows.
                MeterResetTokenInfoTable statusItem = statusList.get(0);
                // Once a stored row is Accepted its status never changes, and an incoming Pending
                // never overwrites any stored status.
                if (statusItem.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && item.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    statusItem.setTransactionStatus(item.getTransactionStatus());
                }
                if (item.getSentToMeterDate() != null) {
                    statusItem.setSentToMeterDate(item.getSentToMeterDate());
                }
                // A registration id of zero or less leaves the stored owner unchanged.
                if (item.getAppRegistrationId() > 0) {
                    statusItem.setAppRegistrationId(item.getAppRegistrationId());
                }
                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().update(statusItem);
            } else {
                SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().insert(item);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multipleDetail) {
        try {
            // Matched by meter number, transaction number and token together; only status,
            // transaction time and transaction status are refreshed on a match.
            MultiTokenInfoTable item = GetMultipleTokenDetail(multipleDetail.getMeterNumber(), multipleDetail.getTransactionNumber(), multipleDetail.getToken());
            if (item == null) {
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().insert(multipleDetail);
            } else {
                item.setStatus(multipleDetail.getStatus());
                item.setTransactionDateTime(multipleDetail.getTransactionDateTime());
                item.setTransactionStatus(multipleDetail.getTransactionStatus());
                SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().update(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
    
    public static boolean InsertUpdateRefundTokenInfo(RefundTokenInfoTable item) {
        try {
            List<RefundTokenInfoTable> statusList = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.Token.eq(item.getToken())).list();
            if (statusList != null && statusList.size() > 0) {
                // The update uses the incoming item's own key, not the key of the row found by
                // token.
                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().update(item);
            } else {
                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().insert(item);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }
    
    public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable item) {
        try {
            List<RetainTokenInfoTable> statusList = null;
            if (item.getTransactionId() > 0) {
                statusList = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().whereOr(RetainTokenInfoTableDao.Properties.Token.eq(item.getToken()), RetainTokenInfoTableDao.Properties.TransactionId.eq(item.getTransactionId())).list();
            } else {
                statusList = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().where(RetainTokenInfoTableDao.Properties.Token.eq(item.getToken())).list();
            }
            if (statusList != null && statusList.size() != 0) {
                RetainTokenInfoTable statusItem = statusList.get(0);
                // Same status rule as for meter reset tokens: Accepted is final and Pending never
                // overwrites.
                if (statusItem.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && item.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    statusItem.setTransactionStatus(item.getTransactionStatus());
                }
                if (item.getSentToMeterDate() != null) {
                    statusItem.setSentToMeterDate(item.getSentToMeterDate());
                }
                // Unlike the meter reset path, retain amount and registration id are always
                // overwritten, even with zero.
                statusItem.setRetainAmount(item.getRetainAmount());
                statusItem.setAppRegistrationId(item.getAppRegistrationId());
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().update(statusItem);
            } else {
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().insert(item);
            }
            return true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
            return false;
        }
    }
    
}
