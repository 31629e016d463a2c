package com.ixrinia.liberty.online.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.common.Enums.AppUserType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.dto.CurrencyModeInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTableDao;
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
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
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
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTableDao;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import timber.log.Timber;

/*
 * Static helpers that read, update, copy and delete the app's local database records.
 */
public class DBHelper {
    /**
     * Same value that InsertGuestUser writes as the offline guest's registration id, and that
     * DeleteOfflineUserIfAny passes to the consumer cascade.
     */
    private static final long OfflineUserAppRegistrationId = 0L;
    /**
     * Cached session built by GetAppUser; null means it has not been loaded yet.
     * ResetAppUser(true) clears it, ResetAppUser(false) rebuilds it from the tables, and
     * UpdateConsumerAccountBalance clears it after a balance write.
     */
    private static AppUserDTO mAppUserDTO;
    /**
     * Cached copy of the single AppInfo row. GetActiveAppRegistrationID prefers it to the session,
     * and UpdateAppInfo replaces it together with the table row. InsertGuestUser writes its
     * AppInfo row directly and does not touch this field.
     */
    private static AppInfoTable mAppInfoDTO;

    //region PAYMENT
    public static final ArrayList<Integer> pendingVendResultCodes = new ArrayList<Integer>(Arrays.asList(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_Retry_In_Progress.getValue(),ApiEnums.ReturnCodes.Payment_Enquiry_Required.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_In_Progress.getValue(), ApiEnums.ReturnCodes.Payment_Refund_In_Progress.getValue(),
            ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue(), ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress.getValue(),
            ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Request_In_Process.getValue()));
    //endregion

    public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable param) {
        // Returns a row id: the new id after an insert, the existing LocalId after an update, and
        // -1 for a null argument or any failure, including the DaoException that unique() throws
        // when two rows share the same registration, supply type and meter number.
        Long result = -1L;
        InstallerConsumerInfoTable consumerData = null;
        try {
            if (param != null) {
                // The match key is the triple of registration id, supply type and meter number.
                // unique() returns null when nothing matches, which sends the record down the
                // insert path.
                consumerData = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().
                        where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(param.getAppRegistrationId()),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(param.getSupplyType()),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(param.getMeterNo()))
                        .unique();

                if (consumerData == null) {
                    // greenDAO's insert returns the SQLite row id, which becomes the new LocalId
                    // of the record.
                    result = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insert(param);
                } else {
                    // Copying the stored LocalId onto the caller's object makes update() below
                    // overwrite that row by primary key. From then on the caller's object is the
                    // stored state, field for field, apart from the two device fields merged next.
                    param.setLocalId(consumerData.getLocalId());

                    // An incoming record without a paired device keeps the device already stored.
                    // Example: stored address non-empty and incoming address null gives the stored
                    // address; a non-empty incoming address replaces it. The device name below
                    // follows the same rule.
                    if (!Shared.isNullOrEmpty(consumerData.getConnectedDeviceAddress()) && Shared.isNullOrEmpty(param.getConnectedDeviceAddress())) {
                        param.setConnectedDeviceAddress(consumerData.getConnectedDeviceAddress());
                    }

                    if (!Shared.isNullOrEmpty(consumerData.getConnectedDeviceName()) && Shared.isNullOrEmpty(param.getConnectedDeviceName())) {
                        param.setConnectedDeviceName(consumerData.getConnectedDeviceName());
                    }

                    SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(param);
                    result = consumerData.getLocalId();
                }
            }
        } catch (Exception ex) {
            result = -1L;
            Timber.e(ex, "UpdateInstallerConsumerInfo");
        }
        return result;
    }

    /**
     * Finds the token row created for a payment by registration id and merchant transaction
     * reference. Returns null when none exists; unique() throws DaoException when two rows share
     * the pair.
     */
    public static TokenInfoTable CheckPaymentTransactionStatus(long appRegistrationId, String merchantTxRefNo) {
        TokenInfoTable tableTransaction = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MerchantTransId.eq(merchantTxRefNo)).unique();
        return tableTransaction;
    }

    /**
     * Empties 22 data tables with unconditional delete queries. The app info, consumer info and
     * installer info tables are not in the list, so registered sessions and the cached session
     * survive. The rejection-reason table and the multi-QR, retain, refund, supply-control,
     * meter-reset and supplier-currency tables are kept as well.
     */
    public static boolean ClearDB() {
        boolean success = false;
        try {
            // All delete queries are built first and executed afterwards. Nothing wraps them in a
            // transaction, so an exception part-way through returns false with the earlier tables
            // already emptied.
            DeleteQuery<MeterConnectionInfoTable> mtrConnDelete = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<TokenInfoTable> transDelete = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<RechargeInfoTable> rechargeDelete = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<ReissueTokenInfoTable> reissueDelete = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<PaymentTransactionTable> paymentHistoryDelete = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().buildDelete();
            DeleteQuery<MeterReadingTable> mtrReadingDelete = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<MeterEventsTable> mtrEventsDelete = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().buildDelete();
            DeleteQuery<NotificationTable> notificationsDelete = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().buildDelete();
            DeleteQuery<SecondaryConsumerInfoTable> secondaryMtrDelete = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerConsumerInfoTable> installerConsumerInfoDelete = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<AppSettingsTable> appSettingsDelete = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().buildDelete();
            DeleteQuery<IHDMeterReadingTable> ihdMeterReadingDelete = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerQuickRechargeSettings> consumerQuickRechargeSettingsDelete = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().buildDelete();
            DeleteQuery<InstallationHistoryTable> installationHistoryDelete = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerMeterReadingTable> installerMeterReadingDelete = SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().queryBuilder().buildDelete();
            DeleteQuery<InstallerMeterRemovalTable> installerMeterRemovalDelete = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().buildDelete();
            DeleteQuery<MultiTokenInfoTable> multiTokenInfoTableDelete = SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerSettingsTable> consumerSettingsTableDelete = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().queryBuilder().buildDelete();
            DeleteQuery<ConsumerMultipleTokenInfoTable> consumerMultipleTokenInfoTableDelete = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<NumericParamInfoTable> numericParamInfoTableDelete = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder().buildDelete();
            DeleteQuery<GasMeterHistoryTable> gasMeterHistoryTableDelete = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder().buildDelete();
            DeleteQuery<GasMeterReadingTable> gasMeterReadingTableDelete = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder().buildDelete();

            // executeDeleteWithoutDetachingEntities removes the rows in SQLite but leaves entity
            // objects already loaded into greenDAO's identity scope in place, so objects held
            // elsewhere keep their old values.
            mtrConnDelete.executeDeleteWithoutDetachingEntities();
            transDelete.executeDeleteWithoutDetachingEntities();
            rechargeDelete.executeDeleteWithoutDetachingEntities();
            reissueDelete.executeDeleteWithoutDetachingEntities();
            paymentHistoryDelete.executeDeleteWithoutDetachingEntities();
            mtrReadingDelete.executeDeleteWithoutDetachingEntities();
            mtrEventsDelete.executeDeleteWithoutDetachingEntities();
            notificationsDelete.executeDeleteWithoutDetachingEntities();
            secondaryMtrDelete.executeDeleteWithoutDetachingEntities();
            installerConsumerInfoDelete.executeDeleteWithoutDetachingEntities();
            appSettingsDelete.executeDeleteWithoutDetachingEntities();
            ihdMeterReadingDelete.executeDeleteWithoutDetachingEntities();
            consumerQuickRechargeSettingsDelete.executeDeleteWithoutDetachingEntities();
            installationHistoryDelete.executeDeleteWithoutDetachingEntities();
            installerMeterReadingDelete.executeDeleteWithoutDetachingEntities();
            installerMeterRemovalDelete.executeDeleteWithoutDetachingEntities();
            multiTokenInfoTableDelete.executeDeleteWithoutDetachingEntities();
            consumerSettingsTableDelete.executeDeleteWithoutDetachingEntities();
            consumerMultipleTokenInfoTableDelete.executeDeleteWithoutDetachingEntities();
            numericParamInfoTableDelete.executeDeleteWithoutDetachingEntities();
            gasMeterHistoryTableDelete.executeDeleteWithoutDetachingEntities();
            gasMeterReadingTableDelete.executeDeleteWithoutDetachingEntities();
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Removes the stored event row of a meter number under every registration, since only the
     * meter number is matched. Errors are logged and swallowed.
     */
    public static void ClearEvents(String selectedMeter){
        try{
            DeleteQuery<MeterEventsTable> mtrEventsDelete = SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder()
                    .where(MeterEventsTableDao.Properties.MeterNo.eq(selectedMeter))
                    .buildDelete();
            mtrEventsDelete.executeDeleteWithoutDetachingEntities();
        }catch (Exception ex){
            Timber.e(ex);
        }
    }

    /**
     * Deletes payment rows of the active registration except those whose status is in
     * pendingVendResultCodes. The kept rows are still found by
     * GetPendingOnlinePaymentTransactionListForAllSessions and
     * IsPendingOnlineTransactionForSpecificSession. Returns false only when the delete throws.
     */
    public static boolean ClearPaymentHistory(){
        try {
            // The active id comes from the cached session, so this call may load the session
            // through GetAppUser when nothing is cached yet.
            long AppRegistrationID = DBHelper.GetActiveAppRegistrationID();
            // pendingVendResultCodes mixes a MobileAppVendJobState value with ReturnCodes values
            // because both kinds end up in the same Status column: InsertPaymentRequest stores
            // PaymentRequestInitiated, and UpdateLatestIncompletePaymentTransactionHistory stores
            // a ReturnCodes value.
            DeleteQuery<PaymentTransactionTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                    .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(AppRegistrationID), PaymentTransactionTableDao.Properties.Status.notIn(pendingVendResultCodes))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes recharge rows of the active registration but keeps four kinds: rows whose status
     * text is one of the three listed final messages, rows with the placeholder token "--NA--",
     * and rows whose IsClear equals 1. Returns false only when the delete throws.
     */
    public static boolean ClearRechargeHistory(){
        try {
            long AppRegistrationID = DBHelper.GetActiveAppRegistrationID();
            DeleteQuery<RechargeInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
                    .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(AppRegistrationID),
                            RechargeInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.", "Token(s) rejected due to authenticator failure."),
                            RechargeInfoTableDao.Properties.Token.notEq("--NA--"),
                            RechargeInfoTableDao.Properties.IsClear.notEq(1))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies the app's SQLite file to a Backup folder under Documents/SumoApp on external storage.
     * The copy runs on a background thread, with a progress message shown first and a completion
     * alert at the end.
     */
    public static void CopyDatabase(final Activity activity){
        try{
            // Completion step: dismisses the progress message and shows the completed alert. The
            // worker thread below calls it as its last step.
            final Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        Shared.dismissProgressMessage(activity);
                        Shared.showAlertDialog(activity, activity.getString(R.string.completed));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };

            // A new thread does the work, so the sleep and the file copy do not block the calling
            // thread.
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        Shared.showProgressMessage(activity, activity.getString(R.string.progress_processing));
                        Thread.sleep(1000);

                        // Only the file named sumoapp.db in the activity's database directory is
                        // copied; no other file in that directory is included.
                        String inFileName = activity.getDatabasePath("sumoapp.db").getPath();

                        // Without WRITE_EXTERNAL_STORAGE no directory is created and no copy is
                        // attempted.
                        if (!Utils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Shared.showAlertDialog(activity, activity.getString(R.string.permissionDenied));
                        } else {
                            File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                            File dwnDir = new File(downloadFile,"SumoApp");
                            // mkdirs returns false both when creation fails and when the folder
                            // already exists, so the result is only logged and the existence check
                            // below decides.
                            boolean dirCreated = dwnDir.mkdirs();
                            Timber.v("Is directory created : %s", dirCreated);
                            File backUpDir = new File(dwnDir, "Backup");
                            if (!backUpDir.exists()) {
                                dirCreated = backUpDir.mkdir();
                                Timber.v("Is directory created : %s", dirCreated);
                            }

                            // The copy needs both the backup folder and the source database file
                            // to exist.
                            if (backUpDir.exists()) {
                                File dbFile = new File(inFileName);
                                if(dbFile.exists()){
                                    // try-with-resources closes both channels, even when the
                                    // transfer throws.
                                    try (
                                            FileChannel src = new FileInputStream(dbFile).getChannel();
                                            FileChannel dst = new FileOutputStream(backUpDir.getPath() + "/sumoapp.db").getChannel()
                                    ) {
                                        // transferFrom copies src.size() bytes into the
                                        // destination starting at offset 0. Opening the
                                        // FileOutputStream without append has already truncated
                                        // any older backup.
                                        dst.transferFrom(src, 0, src.size());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Runs the completion step on this same worker thread.
                        runnable.run();
                    }catch (Exception ex){
                        Shared.dismissProgressMessage(activity);
                        ex.printStackTrace();
                        Timber.e(ex);
                    }
                }
            }).start();
        }catch (Exception ex){
            ex.printStackTrace();
            Timber.e(ex);
        }
    }

    /**
     * Deletes the notifications of every registration, unlike
     * DeleteNotificationsForActiveAppRegId.
     */
    public static void DeleteAllNotifications(){
        DeleteQuery<NotificationTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the secondary-consumer rows that belong to one primary registration.
     */
    public static void DeleteAllSecondaryConsumers( long appRegistrationId){
        DeleteQuery<SecondaryConsumerInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(appRegistrationId))
                .buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the consumer row of a registration, then every dependent row through
     * DeleteUserByAppRegistrationId, and finally takes the meter off the beacon service if alerts
     * were on. Nothing happens when no consumer row has that id, and the DaoException from
     * unique() propagates when two rows share it.
     */
    public static void DeleteConsumerByAppRegistrationId(long appRegistrationID, Context context){
        ConsumerInfoTable row = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID))
                .unique();

        if (row != null) {
            boolean runAlertService = false;
            String meterNo = "";

            // The alert flag and meter number are read before the delete because the row is gone
            // afterwards. A null context skips the beacon step, which DeleteOfflineUserIfAny
            // relies on.
            if (row.getRunAlertService() && context != null) {
                runAlertService = true;
                meterNo = row.getMeterNo();
            }

            DeleteQuery<ConsumerInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
            // The cascade also removes the AppInfo row of this id and empties the whole app
            // settings table.
            DeleteUserByAppRegistrationId(appRegistrationID);

            if (runAlertService) {
                Shared.removeMeterFromBeaconService(context, meterNo);
            }
        }
    }

    /**
     * Deletes installation history rows by job id under any registration. Returns false only when
     * the delete throws; no match also gives true.
     */
    public static boolean DeleteInstallationJobRecord(long GlobalID){
        boolean success = false;
        try {
            DeleteQuery<InstallationHistoryTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.JobId.eq(GlobalID))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
            success = true;

        }catch (Exception ex){
            Timber.e(ex, "DeleteInstallationJobRecord");
        }
        return success;
    }

    /**
     * Deletes every installation history row of one registration. Returns false only when the
     * delete throws.
     */
    public static boolean DeleteInstallationJobRecords(long AppRegistrationID){
        boolean success = false;
        try {
            DeleteQuery<InstallationHistoryTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(AppRegistrationID))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
            success = true;

        }catch (Exception ex){
            Timber.e(ex, "DeleteInstallationJobRecords");
        }
        return success;
    }

    /**
     * Deletes the installer row of a registration, then runs the same dependent-row cascade as for
     * consumers. Exceptions propagate to the caller.
     */
    public static void DeleteInstallerByAppRegistrationId(long appRegistrationID){
        DeleteQuery<InstallerInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID))
                .buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
        DBHelper.DeleteUserByAppRegistrationId(appRegistrationID);
    }


    /**
     * Removes everything recorded for one installer-side consumer, identified by registration id
     * and LocalId: its meter readings, its tokens and their sub-tokens, recharge rows, multi-part
     * QR parts, the consumer row itself, and its supply-control, retain and refund tokens. Returns
     * false when any of the main deletes throws.
     */
    public static boolean DeleteInstallerConsumerInfo(long appRegistrationId, long localId) {
        try {
            DeleteQuery<InstallerMeterReadingTable> dbInstallerMeterReading = SumoProgram.getInstance().
                    getDaoSession().getInstallerMeterReadingTableDao().
                    queryBuilder().where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    InstallerMeterReadingTableDao.Properties.LocalId.eq(localId)).buildDelete();

            DeleteQuery<TokenInfoTable> dbTokenInfoQuery;
            // Sub-token rows are keyed by transaction number rather than LocalId, so they are
            // found through the token rows. This has to run before the token delete, or the
            // transaction numbers would be gone.
            try {
                List<TokenInfoTable> lstTokens = SumoProgram.getInstance().
                        getDaoSession().getTokenInfoTableDao().
                        queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.LocalId.eq(localId)).list();

                if (lstTokens != null && lstTokens.size() > 0) {
                    for (TokenInfoTable tokenObjDetail : lstTokens) {
                        DeleteSubTokenInfoRecord(tokenObjDetail.getAppRegistrationId(), tokenObjDetail.getTransactionNumber());
                    }
                }

            } catch (Exception e) {
                // A failure here is only logged, so the remaining deletes still run.
                e.printStackTrace();
            }
            dbTokenInfoQuery = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().
                    queryBuilder().where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                    TokenInfoTableDao.Properties.LocalId.eq(localId)).buildDelete();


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


            // The deletes run in this order with no transaction. An exception stops the rest and
            // returns false, with the earlier tables already cleared.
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
     * Deletes the scanned parts of one multi-part QR token for a registration and transaction
     * number. Returns true also when nothing matched, and false when the delete throws.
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

        // Reading the active id may load the session from the database through GetAppUser. Id 0,
        // the second condition, is the registration id InsertGuestUser gives the offline guest.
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
     * Removes the offline guest before a real sign-in: first every consumer row of type
     * OfflineConsumer, then the registration cascade for id 0, the id InsertGuestUser uses. The
     * null context means no beacon-service call is made.
     */
    public static void DeleteOfflineUserIfAny() {
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                .queryBuilder().where(ConsumerInfoTableDao.Properties.AppUserType.eq(Enums.AppUserType.OfflineConsumer.getValue()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        DBHelper.DeleteConsumerByAppRegistrationId(0L, null);
    }

    /**
     * This method will delete the payment history.
     *
     * @param payGTransactionID The transaction id whose history needs to be deleted.
     * @return true for success, false for failure.
     */
    public static boolean DeletePaymentHistoryByMerchantTransId(String payGTransactionID) {

        // Deletes payment rows by merchant transaction id under any registration. Returns true
        // also when nothing matched, and false when the delete throws.
        try {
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
     * Removes the secondary consumer matched on its request registration id, the same key
     * InsertUpdateSecondaryConsumerRequest looks rows up by. Exceptions propagate.
     */
    public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long AppRegistrationId) {

        SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(AppRegistrationId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * @param appRegID      registration id
     * @param transactionNo token transaction no
     */
    public static void DeleteSubTokenInfoRecord(long appRegID, long transactionNo) {
        // Deletes the per-token detail rows of one multi-token transaction. Errors are logged and
        // swallowed, so callers such as DeleteInstallerConsumerInfo keep going.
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
     * Cascade used when a consumer or installer is removed: deletes the rows tied to the
     * registration id in 28 tables. Notifications with id 0 go too, and the app settings table is
     * emptied whatever the id. The consumer or installer row itself is deleted by the caller
     * beforehand. The deletes run without a transaction, and exceptions propagate.
     */
    private static void DeleteUserByAppRegistrationId(long registrationId) {
        DeleteQuery<AppInfoTable> appInfoTable = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().queryBuilder().where(AppInfoTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<MeterConnectionInfoTable> connectionInfoTable = SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().where(MeterConnectionInfoTableDao.
                Properties.AppRegistrationId.eq(registrationId)).buildDelete();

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

        DeleteQuery<NotificationTable> notificationTable = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder()
                .whereOr(NotificationTableDao.Properties.AppRegistrationID.eq(registrationId),
                        NotificationTableDao.Properties.AppRegistrationID.eq(0))
                .buildDelete();

        DeleteQuery<SecondaryConsumerInfoTable> secondaryConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(registrationId)).buildDelete();

        DeleteQuery<InstallerConsumerInfoTable> installerConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

        DeleteQuery<IHDMeterReadingTable> ihdMeterReadingTable = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().
                where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(registrationId)).buildDelete();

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

        // Execution starts only after every query has been built, so a failure while building the
        // queries deletes nothing.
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


    /**
     * Seeds the rejection-reason lookup with 15 rows: codes 101 to 114 are paired in order with
     * the first 14 strings, then code 121 with the last one. IsRejectionTableFilled skips the work
     * when the table already has two or more rows.
     */
    public static void FillTokenRejectionReasonTable(Context context) {
        if (!IsRejectionTableFilled()) {
            try {
                ArrayList<String> reasons = new ArrayList<>();
                reasons.add(context.getString(R.string.reason101));
                reasons.add(context.getString(R.string.reason102));
                reasons.add(context.getString(R.string.reason103));
                reasons.add(context.getString(R.string.reason104));
                reasons.add(context.getString(R.string.reason105));
                reasons.add(context.getString(R.string.reason106));
                reasons.add(context.getString(R.string.reason107));
                reasons.add(context.getString(R.string.reason108));
                reasons.add(context.getString(R.string.reason109));
                reasons.add(context.getString(R.string.reason110));
                reasons.add(context.getString(R.string.reason111));
                reasons.add(context.getString(R.string.reason112));
                reasons.add(context.getString(R.string.reason113));
                reasons.add(context.getString(R.string.reason114));
                reasons.add(context.getString(R.string.reason121));
                int itr = 0;
                // itr runs alongside i: code 101 takes reasons[0] and code 114 takes reasons[13].
                for (int i = 101; i <= 114; i++) {
                    TokenRejectionReasonTable trr = new TokenRejectionReasonTable();
                    trr.setRejectionCode(i);
                    trr.setRejectionReason(reasons.get(itr));
                    trr.setTimestamp(Utils.getCurrentDate());
                    SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().insert(trr);
                    itr++;
                }
                // Code 121 lies outside the loop range, so it is added separately with the
                // fifteenth string, reasons.get(14).
                TokenRejectionReasonTable trr = new TokenRejectionReasonTable();
                trr.setRejectionCode(121);
                trr.setRejectionReason(reasons.get(reasons.size() - 1));
                trr.setTimestamp(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().insert(trr);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Returns the registration id that scopes most queries. The cached AppInfo row wins; without
     * it the id of the session's default installer or consumer is used. The result is 0 when there
     * is no user, no default session, or a type outside the listed cases. Example: cached AppInfo
     * with id 42 gives 42 without touching the database.
     */
    public static long GetActiveAppRegistrationID() {
        long activeAppRegId = 0;
        if (mAppInfoDTO != null) {
            activeAppRegId = mAppInfoDTO.getAppRegistrationId();
        } else {
            // GetAppUser sets mAppInfoDTO whenever it reads an AppInfo row or writes a new one, so
            // later calls usually take the first branch.
            AppUserDTO appUser = GetAppUser();
            if (appUser != null) {
                switch (appUser.appUserType) {
                    case Installer:
                        InstallerAppDTO installerAppDTO = appUser.getDefaultInstallerSession();
                        if (installerAppDTO != null)
                            activeAppRegId = installerAppDTO.appRegistrationId;
                        break;
                    case RegisteredConsumer:
                    case SecondaryConsumer:
                    case OfflineConsumer:
                        ConsumerAppDTO dto = appUser.getDefaultConsumerSession();
                        if (dto != null)
                            activeAppRegId = dto.appRegistrationId;
                        break;
                    default:
                        break;
                }
            }
        }
        return activeAppRegId;
    }

    /**
     * Returns the active events of a meter, matched by meter number alone. A null meter number
     * returns null without a query, and rows for the same meter under two registrations make
     * unique() throw DaoException.
     */
    public static MeterEventsTable GetActiveMeterEvents(String meterNo) {
        if (meterNo != null) {
            // A read with no events stores the row with a null event list: no active events
            return SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().where(MeterEventsTableDao.Properties.MeterNo.eq(meterNo), MeterEventsTableDao.Properties.EventIdCsv.isNotNull()).build().unique();
        }
        return null;
    }

    /**
     * Returns every stored meter connection row across registrations, or null instead of an empty
     * list when the query throws.
     */
    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation() {
        try {
            return SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().build().list();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the push token from the first app settings row. The writers of that table delete all
     * rows before inserting, so normally only one row exists. Returns null when there is no row or
     * the row has no token.
     */
    public static String GetAppPushNotificationToken() {
        String appToken = null;
        List<AppSettingsTable> appSettingsList = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();
        if (appSettingsList != null && appSettingsList.size() > 0) {
            AppSettingsTable appSettingsTable = appSettingsList.get(0);
            Timber.v("App push notification token found");
            appToken = appSettingsTable.getNotificationToken();
        } else
            Timber.v("No push notification token found");
        return appToken;
    }

    /**
     * Looks up the server request id stored at registration for an installer or a registered or
     * secondary consumer. The offline guest and other types fall through to 0, as does a missing
     * row; duplicate rows make unique() throw DaoException.
     */
    public static long GetAppRequestId(long appRegistrationId, AppUserType appUserType) {
        long appRequestId = 0;
        switch (appUserType) {
            case Installer:
                InstallerInfoTable installerInfoDTO = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).build().unique();
                if (installerInfoDTO != null)
                    return installerInfoDTO.getAppRequestId();
                break;
            case RegisteredConsumer:
            case SecondaryConsumer:
                ConsumerInfoTable consumerInfoDto = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();
                if (consumerInfoDto != null)
                    return consumerInfoDto.getAppRequestId();
                break;

            default:
                break;
        }
        return appRequestId;
    }

    /**
     * Returns the first app settings row, or null when the table is empty; this is the same
     * single-row table GetAppPushNotificationToken reads.
     */
    public static AppSettingsTable GetAppSettings() {
        List<AppSettingsTable> appSettingsList = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();
        if (appSettingsList != null && appSettingsList.size() > 0) {
            return appSettingsList.get(0);
        }
        return null;
    }

    /**
     * Returns the cached session and builds it on first use. Normal path: the AppInfo row names
     * the user type and the active registration, and the matching session builder flags that
     * registration as default. Recovery path, when no AppInfo row exists: rebuild from the
     * consumer table, else from the installer table, and write a new AppInfo row for the default
     * that was found.
     */
    public static AppUserDTO GetAppUser() {
        if (mAppUserDTO == null) {
            List<AppInfoTable> appInfoList = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().loadAll();
            if (appInfoList != null && appInfoList.size() > 0) {
                //App info is found in user table

                mAppInfoDTO = appInfoList.get(0);
                // Only the first AppInfo row is used; UpdateAppInfo keeps the table at one row. A
                // type outside the listed cases leaves the cache null, so the next call reads the
                // table again.
                switch (AppUserType.valueOf(mAppInfoDTO.getUserTypeId())) {
                    case Installer:
                        mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                        if (mAppUserDTO != null)
                            mAppUserDTO.appUserType = AppUserType.Installer;
                        break;
                    case RegisteredConsumer:
                    case SecondaryConsumer:
                    case OfflineConsumer:
                        // The consumer builder loads every consumer row and flags as default the
                        // one whose id equals the AppInfo id.
                        mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());
                        if (mAppUserDTO != null)
                            mAppUserDTO.appUserType = AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                        break;
                    default:
                        break;
                }
            } else {
                //AppInfo record not found
                //check if somehow we have removed app info entry from storage
                //If found then fetch the info from either consumer or installer
                //table and create new record in appinfo table
                mAppUserDTO = GetConsumerSession(0);
                // GetConsumerSession(0) above flags only a consumer row with registration id 0 as
                // default, which is the id of the offline guest. When the DTO reports no default
                // consumer session, the cache is left null.
                if (mAppUserDTO != null) {
                    ConsumerAppDTO dto = mAppUserDTO.getDefaultConsumerSession();
                    if (dto != null) {
                        //Found an active consumer
                        mAppUserDTO.appUserType = dto.appUserType;
                        // Writing AppInfo also sets mAppInfoDTO, so the next
                        // GetActiveAppRegistrationID takes the cached branch.
                        UpdateAppInfo(mAppUserDTO.appUserType, dto.appRegistrationId);
                    } else
                        mAppUserDTO = null;
                } else {
                    // Reached only when the consumer table is empty. Passing 0 again flags only an
                    // installer row with id 0 as default.
                    mAppUserDTO = GetInstallerSession(0);
                    if (mAppUserDTO != null) {
                        mAppUserDTO.appUserType = AppUserType.Installer;
                        InstallerAppDTO dto = mAppUserDTO.getDefaultInstallerSession();
                        if (dto != null) {
                            UpdateAppInfo(AppUserType.Installer, dto.appRegistrationId);
                        } else
                            mAppUserDTO = null;
                    }
                }
            }
        }
        return mAppUserDTO;
    }

    /**
     * Builds a ConsumerAppDTO that carries only captions. InsertConsumer and UpdateConsumer store
     * consumer captions as encrypted JSON, so each row's value is decrypted and parsed with Gson.
     * With several rows the last one wins; with none, the empty captions object created here is
     * returned.
     */
    public static ConsumerAppDTO GetCaptions(long appRegistrationId) {
        MobileSupplierCaptions captionsDTO = new MobileSupplierCaptions();
        Gson gson = new Gson();
        List<ConsumerInfoTable> consumerInfolist = GetConsumerList(appRegistrationId);
        for (ConsumerInfoTable ConsumerInfoDTO : consumerInfolist) {
            captionsDTO = gson.fromJson(new Encryption().decrypt(ConsumerInfoDTO.getCaptions()), MobileSupplierCaptions.class);
            if (ConsumerInfoDTO.getCaptions() != null && ConsumerInfoDTO.getCaptions().equals("Captions")) {
                captionsDTO = gson.fromJson(new Encryption().decrypt(ConsumerInfoDTO.getCaptions()), MobileSupplierCaptions.class);
            }
        }
        ConsumerAppDTO consumerAppDTO = new ConsumerAppDTO();
        consumerAppDTO.setCaptions(captionsDTO);
        return consumerAppDTO;
    }

    /**
     * Lists consumer rows: all of them for an empty filter, otherwise those whose ServicePointNo
     * equals the filter, ordered by the MobileWebHostSecrets column. InsertConsumer writes
     * ServicePointNo encrypted, so the filter matches only in that encrypted form. A null filter
     * throws NullPointerException at isEmpty().
     */
    public static List<ConsumerInfoTable> GetConsumerApp(String angularFilter) {
        List<ConsumerInfoTable> consumerInfolist = null;
        if (angularFilter.isEmpty())
            consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().list();
        else
            consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(angularFilter)).orderAsc(ConsumerInfoTableDao.Properties.MobileWebHostSecrets).list();
        return consumerInfolist;
    }

    /**
     * Returns the newest reissued token of the active registration as a list of at most one
     * element. Transaction number decides first, and issue date breaks ties.
     */
    public static List<TokenInfoTable> GetConsumerLatestSyncedToken() {
        long appRegistrationId = GetActiveAppRegistrationID();
        List<TokenInfoTable> tokenInfoList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
        return tokenInfoList;
    }

    /**
     * Same as GetConsumerLatestSyncedToken, narrowed to one meter serial number.
     */
    public static List<TokenInfoTable> GetConsumerLatestSyncedTokenByMeterNumber(String meterNumber) {
        long appRegistrationId = GetActiveAppRegistrationID();
        List<TokenInfoTable> tokenInfoList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNumber),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
        return tokenInfoList;
    }

    /**
     * Returns the consumer rows of one registration, ordered by the stored captions column.
     */
    public static List<ConsumerInfoTable> GetConsumerList(long appRegistrationId) {
        List<ConsumerInfoTable> consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .orderAsc(ConsumerInfoTableDao.Properties.Captions)
                .list();
        return consumerInfolist;
    }

    /**
     * Returns the quick-recharge presets of one registration, or null. A query failure, including
     * two rows for the same id, also gives null.
     */
    public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegistrationId) {
        ConsumerQuickRechargeSettings consumerQuickRechSettings = null;
        try {
            consumerQuickRechSettings = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(appRegistrationId)).unique();
        } catch (Exception ex) {
            consumerQuickRechSettings = null;
            ex.printStackTrace();
        }
        return consumerQuickRechSettings;

    }

    /**
     * Rebuilds the consumer side of the session from every consumer row, decrypting the stored
     * columns into ConsumerAppDTO objects. The row whose registration id equals the argument is
     * flagged isDefault. Returns null when the consumer table is empty.
     */
    private static AppUserDTO GetConsumerSession(long appRegistrationId) {
        AppUserDTO appUserDTO = null;
        MobileSupplierCaptions captionsDTO = null;
        List<ConsumerInfoTable> consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().build().list();
        if (consumerInfolist != null && consumerInfolist.size() > 0) {
            //Consumer Sessions are found
            Encryption encryption = new Encryption();
            appUserDTO = new AppUserDTO();
            appUserDTO.consumerAppDTOList = new ArrayList<>();
            appUserDTO.baseUrlHashTable = new Hashtable<>();
            ConsumerAppDTO dto = null;
            captionsDTO = new MobileSupplierCaptions();
            // The session-level phone number and country code are taken from the first row only.
            appUserDTO.phoneNo = encryption.decrypt(consumerInfolist.get(0).getPhoneNo());
            appUserDTO.countryCode = encryption.decrypt(consumerInfolist.get(0).getCountryCode());

            for (ConsumerInfoTable consumerInfoDto : consumerInfolist) {
                dto = new ConsumerAppDTO();
                dto.appRegistrationId = consumerInfoDto.getAppRegistrationID();
                dto.appRequestId = consumerInfoDto.getAppRequestId();
                dto.apiUrl = encryption.decrypt(consumerInfoDto.getApiUrl());
                dto.consumerName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(consumerInfoDto.getConsumerName()));
                dto.supplierName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(consumerInfoDto.getSupplierName()));
                dto.emailId = encryption.decrypt(consumerInfoDto.getEmailID());
                dto.servicePointDescription = encryption.decrypt(consumerInfoDto.getConnectionDescription());
                dto.servicePointNumber = encryption.decrypt(consumerInfoDto.getServicePointNo());
                dto.meterNo = consumerInfoDto.getMeterNo();
                dto.highCurrencySymbol = encryption.decrypt(consumerInfoDto.getHighCurrencySymbol());
                dto.highCurrencyDescription = encryption.decrypt(consumerInfoDto.getHighCurrencyDescription());
                dto.lowCurrencySymbol = encryption.decrypt(consumerInfoDto.getLowCurrencySymbol());
                dto.lowCurrencyDescription = encryption.decrypt(consumerInfoDto.getLowCurrencyDescription());
                dto.currencyMultiplier = encryption.decrypt(consumerInfoDto.getCurrencyMultiplier());
                dto.supplyType = encryption.decrypt(consumerInfoDto.getSupplyType());
                dto.lastAccountBalance = encryption.decrypt(consumerInfoDto.getAccountBalance());
                dto.lastAccountBalanceUpdatedOn = encryption.decrypt(consumerInfoDto.getAccountBalanceUpdatedOn());
                dto.paymentGatewayDetails = encryption.decrypt(consumerInfoDto.getPaymentGatewayDetails());
                dto.phoneNo = encryption.decrypt(consumerInfoDto.getPhoneNo());
                // displayPhoneNo holds Utils.maskPhoneNumber applied to the decrypted number,
                // while phoneNo keeps the number itself.
                dto.displayPhoneNo = Utils.maskPhoneNumber(dto.phoneNo);
                dto.supplierDateFormat = encryption.decrypt(consumerInfoDto.getSupplierDateFormat());
                dto.supplierDateTimeFormat = encryption.decrypt(consumerInfoDto.getSupplierDateTimeFormat());
                dto.supplierHelpLineNo = encryption.decrypt(consumerInfoDto.getSupplierHelplineNo());
                dto.supplierSupportEmail = encryption.decrypt(consumerInfoDto.getSupplierSupportEmail());
                dto.supplierShortCode = encryption.decrypt(consumerInfoDto.getSupplierSortCode());
                dto.crypticSessionPassword = encryption.decrypt(consumerInfoDto.getSession());
                dto.encryptedBleKey = encryption.decrypt(consumerInfoDto.getBleKey());
                dto.menuCsv = encryption.decrypt(consumerInfoDto.getMenuString());
                // Meter protocol, user type, Bluetooth protocol and connection status are stored
                // as numeric enum values and mapped back with valueOf.
                dto.meterProtocol = ApiEnums.MeterProtocol.valueOf(consumerInfoDto.getMeterProtocol());
                dto.runAlertService = consumerInfoDto.getRunAlertService();
                dto.isDGSupport = consumerInfoDto.getIsDGSupport();
                dto.appUserType = AppUserType.valueOf(consumerInfoDto.getAppUserType());
                dto.logoBytes = consumerInfoDto.getImageData();
                dto.bluetoothProtocol = ApiEnums.BluetoothProtocol.valueOf(consumerInfoDto.getBluetoothProtocol());
                dto.lastStatusCheckDate = consumerInfoDto.getLastCheckStatusDate();
                dto.isConsumerEnabled = consumerInfoDto.getIsConsumerEnabled();
                dto.connectionStatus = ApiEnums.ConnectionStatus.valueOf(consumerInfoDto.getConnectionStatus());
                dto.SupportedRefundPaymentModeCsv = consumerInfoDto.getRefundPaymentModeCsv();
                // The connection mode is optional: InsertConsumer writes it only when the server
                // sent one, so a null column leaves the DTO field unset.
                if (consumerInfoDto.getConnectionMode() != null)
                    dto.connectionMode = ApiEnums.ConnectionMode.valueOf(consumerInfoDto.getConnectionMode());
                dto.tempConnectionEndDateTime = consumerInfoDto.getTempConnectionEndDate();
                // Only DLMS meters get their stored meter reading attached when the session is
                // built.
                if (dto.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS) {
                    dto.meterData = Shared.getMeterReadingFromAppDb(consumerInfoDto.getAppRegistrationID());
                }
                // isDefault marks the registration the caller asked for: GetAppUser and
                // ResetAppUser pass the AppInfo id, and the recovery path passes 0.
                if (dto.appRegistrationId == appRegistrationId) {
                    dto.isDefault = true;
                }
                dto.connectionName = encryption.decrypt(consumerInfoDto.getConnectionName());
                // The per-registration currency modes written by InsertUpdateSupplierCurrencyInfo
                // are converted by AppController when a row exists.
                SupplierCurrencyModeInfoTable supplierCurrencyInfoDTO = GetSupplierCurrencyInfo(consumerInfoDto.getAppRegistrationID());
                if (supplierCurrencyInfoDTO != null)
                    dto.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyInfoDTO);

                // Vend limits come from the first numeric-parameter row and are built with the
                // decrypted currency multiplier parsed as a Double. A missing or unparsable
                // multiplier throws inside this try and only skips the limits.
                try {
                    List<NumericParamInfoTable> numericDTO = SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().queryBuilder()
                            .where(NumericParamInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().list();
                    if (numericDTO != null && numericDTO.size() > 0)
                        dto.appVendAmountInfoDTO = Shared.getVendLimits(numericDTO.get(0), Double.valueOf(encryption.decrypt(consumerInfoDto.getCurrencyMultiplier())));
                } catch (Exception ex) {
                    Timber.e(ex);
                }
                appUserDTO.consumerAppDTOList.add(dto);
                // The map is keyed by registration id. A repeated id keeps the last row's API URL,
                // while the list still holds both entries. The guest has no API URL (a Hashtable
                // takes no null), so it gets no entry and its calls use the default server.
                if (dto.apiUrl != null)
                    appUserDTO.baseUrlHashTable.put(dto.appRegistrationId, dto.apiUrl);
            }
        }
        return appUserDTO;
    }

    /**
     * Returns the settings row of one registration, or null when it is missing or the lookup
     * throws.
     */
    public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationID) {
        ConsumerSettingsTable consumerSettingsInfoDTO = null;
        try {
            consumerSettingsInfoDTO = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao()
                    .queryBuilder().where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(appRegistrationID)).unique();
        } catch (Exception ex) {
            Timber.e(ex, "GetConsumerSettings");
        }
        return consumerSettingsInfoDTO;
    }

    /**
     * Returns the tokens of the active registration that are not marked for deletion, newest
     * transaction first, with issue date breaking ties.
     */
    public static List<TokenInfoTable> GetConsumerTokenList() {
        long appRegistrationId = GetActiveAppRegistrationID();
        List<TokenInfoTable> tokenInfoList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
        return tokenInfoList;
    }
    /**
     * Same list as GetConsumerTokenList, narrowed to one meter serial number.
     */
    public static List<TokenInfoTable> GetConsumerTokenListByMeterNumber(String meterNumber) {
        long appRegistrationId = GetActiveAppRegistrationID();
        List<TokenInfoTable> tokenInfoList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNumber),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
        return tokenInfoList;
    }

    /**
     * Returns the raw consumer row with its encrypted columns; null when it is absent,
     * DaoException when the id is duplicated.
     */
    public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();
    }

    /**
     * Returns the raw installer row of a registration, with the same null and duplicate rules.
     */
    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).build().unique();
    }

    /*
     * Database query helpers for tokens, meter readings, installers, consumers and recharges,
     * plus the installer session builder.
     */

    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings (long appRegistrationId){
        // Returns the gas readings of a registration whose current snapshot is not marked synced,
        // newest snapshot first, or null when the query throws.
        try {
            return SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder()
                    .where(GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            GasMeterReadingTableDao.Properties.IsCurrentSnapshotSynced.notEq(true)
                            )
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)

                    .list();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Installer counterpart of GetConsumerSession: decrypts every installer row into an
     * InstallerAppDTO, flags as default the one whose registration id equals the argument, and
     * returns null when the installer table is empty. The argument is compared with registration
     * ids.
     */
    private static AppUserDTO GetInstallerSession(long activeAppRequestId) {
        List<InstallerInfoTable> installerInfoTableList = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao()
                .queryBuilder().build().list();

        if (installerInfoTableList != null && installerInfoTableList.size() > 0) {
            Encryption encryption = new Encryption();
            AppUserDTO appUserDTO = new AppUserDTO();
            appUserDTO.appUserType = Enums.AppUserType.Installer;
            appUserDTO.installerAppDTOList = new ArrayList<>();
            appUserDTO.baseUrlHashTable = new Hashtable<>();
            // The session's phone number and country code come from the first installer row.
            appUserDTO.phoneNo = encryption.decrypt(installerInfoTableList.get(0).getPhoneNo());
            appUserDTO.countryCode = encryption.decrypt(installerInfoTableList.get(0).getCountryCode());
            for (InstallerInfoTable installerInfoTable : installerInfoTableList) {

                InstallerAppDTO installerAppDTO = new InstallerAppDTO();
                installerAppDTO.appRegistrationId = installerInfoTable.getAppRegistrationId();
                installerAppDTO.appRequestId = installerInfoTable.getAppRequestId();
                installerAppDTO.apiUrl = encryption.decrypt(installerInfoTable.getApiUrl());
                installerAppDTO.installerName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfoTable.getInstallerName()));
                installerAppDTO.phoneNo = encryption.decrypt(installerInfoTable.getPhoneNo());
                installerAppDTO.displayPhoneNo = Utils.maskPhoneNumber(installerAppDTO.phoneNo);
                installerAppDTO.supplierName = Utils.capitalizeFirstLetterOfEachWord(encryption.decrypt(installerInfoTable.getSupplierName()));

                installerAppDTO.highCurrencySymbol = encryption.decrypt(installerInfoTable.getHighCurrencySymbol());
                installerAppDTO.highCurrencyDescription = encryption.decrypt(installerInfoTable.getHighCurrencyDescription());
                installerAppDTO.lowCurrencySymbol = encryption.decrypt(installerInfoTable.getLowCurrencySymbol());
                installerAppDTO.lowCurrencyDescription = encryption.decrypt(installerInfoTable.getLowCurrencyDescription());

                /***
                 * LOAD SUPPLIER RELATED INFORMATION
                 */
                installerAppDTO.userId = encryption.decrypt(installerInfoTable.getUserID());
                installerAppDTO.crypticSessionPassword = encryption.decrypt(installerInfoTable.getSession());
                installerAppDTO.menuCsv = encryption.decrypt(installerInfoTable.getMenuString());
                // The logo bytes are stored unencrypted and copied as they are.
                installerAppDTO.logoBytes = (installerInfoTable.getImageData());
                // The supported supply type is stored as its numeric value and mapped back with
                // valueOf.
                installerAppDTO.supportedSupply = ApiEnums.SupportedSupply.valueOf(installerInfoTable.getSupportedSupplyType());

                installerAppDTO.currencyMultiplier = encryption.decrypt(installerInfoTable.getCurrencyMultiplier());

                installerAppDTO.electricityKNoCaption = encryption.decrypt(installerInfoTable.getElectricityCaption());
                installerAppDTO.gasKNoCaption = encryption.decrypt(installerInfoTable.getGasCaption());
                installerAppDTO.heatKNoCaption = encryption.decrypt(installerInfoTable.getHeatCaption());

                installerAppDTO.supplierDateFormat = encryption.decrypt(installerInfoTable.getSupplierDateFormat());
                installerAppDTO.supplierDateTimeFormat = encryption.decrypt(installerInfoTable.getSupplierDateTimeFormat());

                installerAppDTO.supplierHelpLineNo = encryption.decrypt(installerInfoTable.getSupplierHelplineNo());
                installerAppDTO.supplierSupportEmail = encryption.decrypt(installerInfoTable.getSupplierSupportEmail());
                installerAppDTO.supplierShortCode = encryption.decrypt(installerInfoTable.getSupplierSortCode());

                //LOAD SUPPLIER CURRENCY INFO IF ITS AVAILABLE
                SupplierCurrencyModeInfoTable supplierCurrencyModeInfoTable = GetSupplierCurrencyInfo(installerInfoTable.getAppRegistrationId());
                if (supplierCurrencyModeInfoTable != null) {
                    installerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                }

                // isDefault marks the registration that GetAppUser or ResetAppUser asked for.
                if (installerInfoTable.getAppRegistrationId() == activeAppRequestId) {
                    installerAppDTO.isDefault = true;
                }

                installerAppDTO.lastStatusCheckDate = installerInfoTable.getLastCheckStatusDate();
                installerAppDTO.isAccountExpired = installerInfoTable.getIsAccountExpired();
                installerAppDTO.SupportedRefundPaymentModeCsv = (installerInfoTable.getRefundPaymentModeCsv());

                appUserDTO.installerAppDTOList.add(installerAppDTO);
                // Unlike the consumer builder, every installer gets a map entry keyed by its
                // registration id.
                appUserDTO.baseUrlHashTable.put(installerAppDTO.appRegistrationId, installerAppDTO.apiUrl);
            }
            return appUserDTO;
        }
        return null;
    }

    /**
     * Returns the installer-side consumer for a registration and LocalId, or null when absent.
     */
    public static InstallerConsumerInfoTable GetInstallerSpecificConsumer(long appRegistrationId, long localId) {
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId))
                .unique();
    }

    /**
     * Finds a token row by transaction number under any registration; two rows sharing the number
     * make unique() throw DaoException.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(
            long transactionNumber) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber))
                .build().unique();
    }

    /**
     * Prefers the transaction number and falls back to the token text. Example: (0, token)
     * searches by token text; (55, token) searches by 55 only and ignores the text; (0, empty
     * text) returns null without a query.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumberOrToken(
            long transactionNumber, String token) {
        if (transactionNumber > 0) {
            return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder()
                    .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber))
                    .build().unique();
        } else if (!Shared.isNullOrEmpty(token)) {
            return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder()
                    .where(TokenInfoTableDao.Properties.TokenString.eq(token))
                    .build().unique();
        } else {
            return null;
        }

    }

    /**
     * Returns the single connection row of a registration; UpdateLastConnectedMeterInformation
     * replaces it.
     */
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(long activeAppRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao()
                .queryBuilder()
                .where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationId))
                .build().unique();
    }

    /**
     * Returns the IHD readings row of a registration, which InsertUpdateIHDMeterReadings keeps at
     * one per id. Null when absent or when the query throws.
     */
    public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(long appRegistrationId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder()
                    .where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).unique();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the latest meter-reset token as a list of at most one. A positive LocalId narrows
     * the search to that consumer; otherwise any consumer of the registration qualifies.
     * Transaction id orders first and issue date breaks ties.
     */
    public static List<MeterResetTokenInfoTable> GetLatestMeterResetTokenList(long appRegistrationId, long localId) {
        if (localId > 0) {
            return SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao()
                    .queryBuilder()
                    .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            MeterResetTokenInfoTableDao.Properties.LocalId.eq(localId))
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                    .limit(1).list();
        } else {
            return SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao()
                    .queryBuilder()
                    .where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)
                    )
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
                    .limit(1).list();
        }
    }

    /**
     * Finds an installer-side consumer by meter number. unique() throws DaoException when the same
     * meter is stored under two supply types, which the insert paths allow because they key on
     * supply type as well.
     */
    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId, String meterSerialNo) {
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterSerialNo)
                ).unique();
    }

    /**
     * Resolves the Bluetooth key for a server request id and returns it decrypted. Consumers read
     * the key from their own row; installers go through their registration to the first
     * installer-side consumer row. A null type, the offline guest and missing rows give null.
     */
    public static String GetEncryptedBleKeyByAppRequestId(long activeAppRequestId, Enums.AppUserType registeredAppUserType) {
        if (registeredAppUserType != null) {
            switch (registeredAppUserType) {
                case SecondaryConsumer:
                case RegisteredConsumer:
                    List<ConsumerInfoTable> consumerList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                            .where(ConsumerInfoTableDao.Properties.AppRequestId.eq(activeAppRequestId))
                            .build()
                            .list();
                    // Only the first consumer row with this request id supplies the key; it is
                    // stored encrypted, so it is decrypted as in the installer branch below.
                    if (consumerList != null && consumerList.size() > 0) {
                        return new Encryption().decrypt(consumerList.get(0).getBleKey());
                    }
                    break;
                case Installer:
                    Encryption encryption = new Encryption();
                    List<InstallerInfoTable> installerInfoTableList = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                            .where(InstallerInfoTableDao.Properties.AppRequestId.eq(activeAppRequestId))
                            .build()
                            .list();
                    if (installerInfoTableList != null && installerInfoTableList.size() > 0) {
                        // The installer row supplies only its registration id; the key comes from
                        // the first consumer row stored under that registration.
                        List<InstallerConsumerInfoTable> installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerInfoTableList.get(0).getAppRegistrationId()))
                                .build()
                                .list();
                        if (installerConsumerInfoTableList != null && installerConsumerInfoTableList.size() > 0) {
                            return encryption.decrypt(installerConsumerInfoTableList.get(0).getBleKey());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns the tokens of a meter that were accepted, have real token text and a non-zero
     * amount, newest issue date first. The status is matched on its stored message text.
     */
    public static List<TokenInfoTable> GetLastSuccessfulTokenSentLog(long appRegistrationId, String meterSerialNo) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
                        TokenInfoTableDao.Properties.Status.eq("Token(s) accepted."),
                        TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                        TokenInfoTableDao.Properties.Amount.notEq(0)
                )
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    /**
     * Returns the latest accepted recharge by sent time, using the numeric TransactionStatus
     * rather than the status text. Null when there is none or when the query throws.
     */
    public static RechargeInfoTable GetLastSuccessfulRechargeLog(long appRegistrationID) {
        try {
            return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao()
                    .queryBuilder()
                    .where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID),
                            RechargeInfoTableDao.Properties.TransactionStatus.eq(Enums.TokenTransactionStatus.Accepted.getValue())
                    )
                    .orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime)
                    .limit(1)
                    .unique();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns every installer-side consumer of a registration, ordered by service point number.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderAsc(InstallerConsumerInfoTableDao.Properties.ServicePointNumber)
                .list();
    }

    /**
     * Returns the readings of one installer-side consumer, newest first. A query failure gives
     * null, as opposed to an empty list when there is no data.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localId))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build().list();

        } catch (Exception ex) {
            Timber.e(ex, "GetInstallerMeterReadingsByLocalId");
            return null;
        }
    }

    /**
     * A positive job id returns just that job; a null or non-positive id returns every job of the
     * registration. Both are ordered by job id, highest first, and null comes back on failure.
     */
    public static List<InstallationHistoryTable> GetInstallationJobRecords(long activeAppRegistrationId, Long inputJobId) {
        try {
            if (inputJobId != null && inputJobId > 0) {
                return SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationId),
                                InstallationHistoryTableDao.Properties.JobId.eq(inputJobId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            } else {
                return SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                        .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationId))
                        .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                        .list();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the jobs that match both service point and meter for a registration, newest job
     * first, or null when the query throws.
     */
    public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegistrationId, String inputServicePOintNumber, String inputMeterNo) {
        try {
            return SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder()
                    .where(InstallationHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallationHistoryTableDao.Properties.ServicePointNo.eq(inputServicePOintNumber),
                            InstallationHistoryTableDao.Properties.MeterNo.eq(inputMeterNo))
                    .orderDesc(InstallationHistoryTableDao.Properties.JobId)
                    .list();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the tokens of one installer-side consumer that still need sending. A token is left
     * out when its status is one of the accepted or duplicate texts or one of the
     * TokenTransferBitMask success or duplicate names, since the Status column may hold either
     * form. Placeholder and deleted tokens are also left out. Oldest transaction first.
     */
    public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long localId, String meterSerialNo) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
                        TokenInfoTableDao.Properties.LocalId.eq(localId),
                        TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.",
                                "Token(s) rejected due to duplicate token.",
                                TokenTransferBitMask.Transaction_Successful.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()
                        ),
                        TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false)
                )
                .orderAsc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderAsc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    /**
     * Returns the latest reissued token for a meter and supply type, at most one element.
     */
    public static List<TokenInfoTable> GetInstallerConsumerLatestReIssueVendList(long appRegistrationId, String meterSerialNo, ApiEnums.SupplyType activeSupplyType) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
                        TokenInfoTableDao.Properties.SupplyType.eq(activeSupplyType.getValue()),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue())
                )
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
    }

    /**
     * Returns every non-deleted token for a meter and supply type, newest first; unlike the method
     * above it ignores the token source.
     */
    public static List<TokenInfoTable> GetInstallerReIssueVendList(long appRegistrationId, String meterSerialNo, ApiEnums.SupplyType activeSupplyType) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
                        TokenInfoTableDao.Properties.SupplyType.eq(activeSupplyType.getValue()),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false)
                )
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
    }

    /**
     * Finds an installation job by job id alone; null when absent, DaoException when two
     * registrations share the job id.
     */
    public static InstallationHistoryTable GetInstallationRecord(Long inputJobId) {
        InstallationHistoryTable record = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().
                where(InstallationHistoryTableDao.Properties.JobId.eq(inputJobId)).
                unique();
        if (record != null) {
            return record;
        } else {
            return null;
        }
    }

    /**
     * Returns the stored gas history of a registration, highest history index first, or null on
     * failure. InsertGasHistoricalSnapshots reads it to skip indexes that are already saved.
     */
    public static List<GasMeterHistoryTable> GetGasHistoricalSnapshots(long appRegistrationID) {
        try {
            return SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.AppRegistrationId.eq(appRegistrationID))
                    .orderDesc(GasMeterHistoryTableDao.Properties.HistoryIndex)
                    .list();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the payment rows of the active registration whose status is anything but Success,
     * ordered by merchant id in descending text order.
     */
    public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory() {
        long appRegistrationID = GetActiveAppRegistrationID();
        return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
                .queryBuilder()
                .where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationID),
                        PaymentTransactionTableDao.Properties.Status.notEq(ApiEnums.ReturnCodes.Success.getValue())
                )
                .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                .build()
                .list();
    }

    /**
     * Returns the n newest gas readings of a registration by snapshot time, or null on failure.
     */
    public static List<GasMeterReadingTable> GetLastnMeterReading(long appRegistrationID, int n) {
        try {
            return SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder()
                    .where(
                            GasMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationID)
                    )
                    .orderDesc(GasMeterReadingTableDao.Properties.CurrentSnapshotTimestamp)
                    .limit(n)
                    .list();
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * Database query helpers for tokens, refunds, meter readings, removal jobs,
     * notifications and payments.
     */

	public static List<RefundTokenInfoTable> GetLatestRefundTokenList(long appRegistrationId, String meterNo, ApiEnums.SupplyType supplyType) {

		// Returns the latest refund token for a meter and supply type, ordered by transaction id
		// and then issue date, at most one element.
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao()
				.queryBuilder()
				.where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),
						RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
				.orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
				.limit(1)
				.list();
	}

	public static List<RetainTokenInfoTable> GetLatestRetainVendList(long appRegistrationId, String meterNo, ApiEnums.SupplyType supplyType) {

		// Returns the latest retain token for a meter and supply type, with the same ordering and
		// limit as the refund lookup.
		return SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao()
				.queryBuilder()
				.where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						RetainTokenInfoTableDao.Properties.MeterNo.eq(meterNo),
						RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
				.orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
				.orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
				.limit(1)
				.list();
	}

	public static List<SupplyControlTokenInfoTable> GetLatestSupplyControlTokenList(long appRegistrationId, long localId) {
		// Returns the latest supply-control token. A positive LocalId narrows the search to that
		// consumer; otherwise the whole registration is searched.
		if (localId > 0) {
			return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao()
					.queryBuilder()
					.where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							SupplyControlTokenInfoTableDao.Properties.LocalId.eq(localId))
					.orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
					.orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate)
					.limit(1)
					.list();
		} else {
			return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao()
					.queryBuilder()
					.where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
					.orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
					.orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate)
					.limit(1)
					.list();
		}
	}

	// get local id from the installer consumer info table
	public static long GetLocalIdByMeterNSupplyType(String meterNo, long appRegistrationId, ApiEnums.SupplyType supplyType) {
		// Returns the LocalId of the first matching installer-side consumer, or 0 when none
		// matches or its LocalId is not positive. 0 is the value that
		// GetLatestSupplyControlTokenList and GetLatestMeterResetTokenList treat as "do not narrow
		// by consumer".
		List<InstallerConsumerInfoTable> records = SumoProgram.getInstance().getDaoSession()
				.getInstallerConsumerInfoTableDao()
				.queryBuilder()
				.where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
						InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType)).list();

		if (records != null && !records.isEmpty() && records.get(0).getLocalId() > 0) {
			return records.get(0).getLocalId();
		}
		return 0;
	}


	/**
	 * Returns the single reading row for the active registration, meter serial, month label and
	 * reading type; null when absent, DaoException when two rows match.
	 */
	private static MeterReadingTable GetMeterReadingByMeterNo(String meterSerialNumber, String monthName, String readingType) {
		long appRegistrationId = GetActiveAppRegistrationID();

		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao()
				.queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSerialNumber),
						MeterReadingTableDao.Properties.Month.eq(monthName),
						MeterReadingTableDao.Properties.ReadingType.eq(readingType))
				.build()
				.unique();
	}

	/**
	 * Returns every reading of a registration, newest reading date first.
	 */
	public static List<MeterReadingTable> GetMeterReadings(long appRegistrationId) {
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao()
				.queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
				.orderDesc(MeterReadingTableDao.Properties.ReadingDate)
				.build()
				.list();
	}

	/**
	 * Returns the readings of one type, compared with the enum name, which is the form
	 * SaveMeterReadInformation stores.
	 */
	public static List<MeterReadingTable> GetMeterReadingsByReadingType(long appRegistrationId, Enums.MeterReadingType readingType) {
		return SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao()
				.queryBuilder()
				.where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						MeterReadingTableDao.Properties.ReadingType.eq(readingType.toString()))
				.orderDesc(MeterReadingTableDao.Properties.ReadingDate)
				.build()
				.list();
	}

	/**
	 * Returns the removal job for a registration and job id, or null when it is absent or the
	 * lookup fails.
	 */
	public static InstallerMeterRemovalTable GetMeterRemovalJobByJobId(long appRegistrationId, long jobId) {
		try {
			return SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao()
					.queryBuilder()
					.where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							InstallerMeterRemovalTableDao.Properties.JobId.eq(jobId))
					.unique();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the removal jobs of a registration, latest server modification first, or null on
	 * failure.
	 */
	public static List<InstallerMeterRemovalTable> GetMeterRemovalJobRecords(long appRegistrationId) {
		try {
			return SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao()
					.queryBuilder()
					.where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
					.orderDesc(InstallerMeterRemovalTableDao.Properties.LastModifiedServerDate)
					.list();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}



	/**
	 * Returns every meter-reset token, with the same LocalId narrowing and ordering as
	 * GetLatestMeterResetTokenList but without the limit.
	 */
	public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long appRegistrationId, long localId) {

		if (localId > 0) {
			return SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao()
					.queryBuilder()
					.where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							MeterResetTokenInfoTableDao.Properties.LocalId.eq(localId))
					.orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
					.orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
					.list();
		} else {
			return SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao()
					.queryBuilder()
					.where(MeterResetTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
					.orderDesc(MeterResetTokenInfoTableDao.Properties.TransactionId)
					.orderDesc(MeterResetTokenInfoTableDao.Properties.IssueDate)
					.list();
		}
	}

	/**
	 * Returns the scanned parts of a multi-part QR token by transaction number under any
	 * registration, highest part index first.
	 */
	public static List<MultiQRScanTokenTable> GetMultiPartQRToken(long transactionNumber) {
		return SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao()
				.queryBuilder()
				.where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(transactionNumber))
				.orderDesc(MultiQRScanTokenTableDao.Properties.TokenIndex)
				.list();
	}

	/**
	 * Finds a detail row matched on meter, transaction number and token text;
	 * InsertUpdateMultipleTokenDetail uses it to choose between insert and update.
	 */
	public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNO, long transactionNumber, String token) {
		return SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao()
				.queryBuilder()
				.where(MultiTokenInfoTableDao.Properties.MeterNumber.eq(meterNO),
						MultiTokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber),
						MultiTokenInfoTableDao.Properties.Token.eq(token)).unique();
	}

	/**
	 * Returns every notification, newest first, and as a side effect marks each unread one as read
	 * with its own update.
	 */
	public static List<NotificationTable> GetNotifications() {
		// order desc is must so latest top
		List<NotificationTable> notificationsList = SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
				.queryBuilder()
				.orderDesc(NotificationTableDao.Properties.Timestamp).list();

		// all set mark as read
		for (NotificationTable notification : notificationsList) {
			// Only unread rows are written, so rows already read cost no update. The returned
			// objects already carry the new flag.
			if (!notification.getMarkAsRead()) {
				notification.setMarkAsRead(true);
				SumoProgram.getInstance().getDaoSession().getNotificationTableDao().update(notification);
			}
		}
		return notificationsList;
	}

	/**
	 * Returns the notifications whose title is in the given list, oldest first.
	 */
	public static List<NotificationTable> GetNotificationsByType(List<String> titles) {
		return SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder()
				.where(NotificationTableDao.Properties.Title.in(titles))
                .orderAsc(NotificationTableDao.Properties.Timestamp).list();
	}

	/**
	 * Returns the payment rows of a registration that are still at PaymentRequestInitiated or were
	 * cancelled by the user, or null on failure.
	 */
	public static List<PaymentTransactionTable> GetPaymentCancelledTransactions(long appRegistrationId) {
		try {
			return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
					.queryBuilder()
					.where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							PaymentTransactionTableDao.Properties.Status.in(ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue(),
									ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()))
					.list();
		} catch (Exception e) {
			Timber.e(e, "GetPaymentCancelledTransactions");
			return null;
		}
	}

	public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions() {

		// Returns the pending payments of every registration, using the same status list that
		// ClearPaymentHistory keeps.
		return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
				.queryBuilder()
				.where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
				.build()
				.list();
	}

	/**
	 * Returns the tokens with a final status (accepted or duplicate, in text or
	 * TokenTransferBitMask form) whose result has not yet been reported to the server. Null comes
	 * back only when the query throws. UpdateIsTokenStatusSyncedToServer sets the flag that takes
	 * a row off this list.
	 */
	public static List<TokenInfoTable> GetPendingRecordFoundForTokenStatusSyncingToServer(long appRegistrationId) {
		try {
			return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
					.queryBuilder()
					.where(TokenInfoTableDao.Properties.IsTokenStatusSyncedToServer.eq(false),
							TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							TokenInfoTableDao.Properties.Status.in("Token(s) accepted.", "Token(s) rejected due to duplicate token.",
									TokenTransferBitMask.Transaction_Successful.toString(),
									TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
									TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
							TokenInfoTableDao.Properties.TokenString.notEq("--NA--"))
					.build()
					.list();
		} catch (Exception e) {
			Timber.e(e);
		}

		return null;
	}

	public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long appRegistrationId, String meterNo, ApiEnums.SupplyType supplyType) {
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao()
				.queryBuilder()
				.where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),
						RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),
						RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(false))
				.orderDesc(RefundTokenInfoTableDao.Properties.LastUpdatedOn)
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
				.orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
				.list();
	}

	/**
	 * Finds the pending recharge row for a token text in the active registration. The ordering
	 * does not pick one row: unique() still throws DaoException when two pending rows share the
	 * token.
	 */
	public static RechargeInfoTable GetPendingTokenFromTokenStringForCurrentSession(String token) {
		long appRegistrationID = GetActiveAppRegistrationID();

		return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder()
				.where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID),
						RechargeInfoTableDao.Properties.Token.eq(token),
						RechargeInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.",
								TokenTransferBitMask.Transaction_Successful.toString(),
								TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
								TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
						RechargeInfoTableDao.Properties.Token.notEq("--NA--"))
				.orderDesc(RechargeInfoTableDao.Properties.IssueDate)
				.orderDesc(RechargeInfoTableDao.Properties.TransactionID).build().unique();
	}

	public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long appRegistrationId, String meterSerialNo) {
		// The offline guest sees the pending tokens of every meter, while signed-in users see only
		// those of the given meter serial. Both lists are newest transaction first.
		if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
			return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
					.where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.",
									TokenTransferBitMask.Transaction_Successful.toString(),
									TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
									TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
						TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
							TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
					.orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
					.orderDesc(TokenInfoTableDao.Properties.TokenIssueDate).build().list();
		} else {
			return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
					.where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
							TokenInfoTableDao.Properties.MeterSerialNo.eq(meterSerialNo),
							TokenInfoTableDao.Properties.Status.notIn("Token(s) accepted.", "Token(s) rejected due to duplicate token.",
									TokenTransferBitMask.Transaction_Successful.toString(),
									TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
									TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
							TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
							TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
					.orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
					.orderDesc(TokenInfoTableDao.Properties.TokenIssueDate).build().list();
		}
	}

	/**
	 * Returns the refund tokens already processed for a meter and supply type, newest issue date
	 * first.
	 */
	public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long appRegistrationId, String meterNo, ApiEnums.SupplyType supplyType) {
		return SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao()
				.queryBuilder()
				.where(RefundTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						RefundTokenInfoTableDao.Properties.MeterNo.eq(meterNo),
						RefundTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()),
						RefundTokenInfoTableDao.Properties.IsRefundProcessed.eq(true))
				.orderDesc(RefundTokenInfoTableDao.Properties.RefundIssueDate)
				.orderDesc(RefundTokenInfoTableDao.Properties.TransactionId)
				.list();
	}

	/**
	 * Returns the recharge history of the active registration: rows whose status is non-empty and
	 * is neither the Pending nor the Clear enum name, newest sent time first.
	 */
	public static List<RechargeInfoTable> GetRechargeHistory() {
		long appRegistrationID = GetActiveAppRegistrationID();

		return SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao()
				.queryBuilder()
				.where(RechargeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID),
						RechargeInfoTableDao.Properties.Status.isNotNull(), RechargeInfoTableDao.Properties.Status.notEq(""),
						RechargeInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Pending.toString()),
						RechargeInfoTableDao.Properties.Status.notEq(Enums.TokenTransactionStatus.Clear.toString()))
				.orderDesc(RechargeInfoTableDao.Properties.TokenSentDateTime).list();
	}

	/**
	 * Returns the consumer rows of registered and secondary users; the offline guest row is left
	 * out.
	 */
	public static List<ConsumerInfoTable> GetRegisteredConsumerList() {
		Long[] consumerTypes = {Enums.AppUserType.RegisteredConsumer.getValue(), Enums.AppUserType.SecondaryConsumer.getValue()};
		ArrayList<Long> consumerType = new ArrayList<Long>(Arrays.asList(consumerTypes));

		return SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
				.where(ConsumerInfoTableDao.Properties.AppUserType.in(consumerType)).build().list();
	}

	/**
	 * Returns the rejection text for a code seeded by FillTokenRejectionReasonTable, or null for
	 * an unknown code.
	 */
	public static TokenRejectionReasonTable GetRejectionReason(int reasonCode) {
		return SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao()
				.queryBuilder().where(TokenRejectionReasonTableDao.Properties.RejectionCode.eq(reasonCode)).unique();
	}

	/**
	 * Returns every retain token for a meter and supply type, newest first.
	 */
	public static List<RetainTokenInfoTable> GetRetainTokenList(long appRegistrationId, String meterNo, ApiEnums.SupplyType supplyType) {

		return SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao()
				.queryBuilder()
				.where(RetainTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						RetainTokenInfoTableDao.Properties.MeterNo.eq(meterNo),
						RetainTokenInfoTableDao.Properties.SupplyType.eq(supplyType.getValue()))
				.orderDesc(RetainTokenInfoTableDao.Properties.TransactionId)
				.orderDesc(RetainTokenInfoTableDao.Properties.IssueDate)
				.list();
	}

	/**
	 * Returns the secondary consumers of a primary registration except cancelled ones, sorted by
	 * status value.
	 */
	public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long primaryAppRegistrationID) {
		return SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
				.where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(primaryAppRegistrationID),
						SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus.notEq(ApiEnums.ConsumerSlaveStatus.Cancelled.getValue()))
				.orderAsc(SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus)
				.build().list();
	}

    /**
     * Returns the tokens eligible for a send-all run: a positive transaction number, a non-final
     * status, real token text, not deleted, and AllowSingleSend false. Oldest transaction first.
     */
    public static List<TokenInfoTable> GetSendAllTokenListForCurrentSession(long appRegistrationId, String meterNo) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.TransactionNumber.gt(0),
                        TokenInfoTableDao.Properties.MeterSerialNo.eq(meterNo),
                        TokenInfoTableDao.Properties.Status.notIn(
                                "Token(s) accepted.",
                                "Token(s) rejected due to duplicate token.",
                                TokenTransferBitMask.Transaction_Successful.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Engineering.toString(),
                                TokenTransferBitMask.Duplicate_Transaction_Non_Engineering.toString()),
                        TokenInfoTableDao.Properties.TokenString.notEq("--NA--"),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false),
                        TokenInfoTableDao.Properties.AllowSingleSend.eq(false))
                .orderAsc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderAsc(TokenInfoTableDao.Properties.TokenIssueDate)
                .build().list();
    }

    /**
     * Finds a sub-token row by parent transaction number and token text. Returns null when it is
     * absent or when the lookup throws, including when two rows match.
     */
    public static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long parentTransactionId, String singleToken) {
        try {
            return SumoProgram.getInstance().getDaoSession()
                    .getConsumerMultipleTokenInfoTableDao()
                    .queryBuilder()
                    .where(ConsumerMultipleTokenInfoTableDao.Properties.TransactionNo.eq(parentTransactionId),
                            ConsumerMultipleTokenInfoTableDao.Properties.SingleToken.eq(singleToken))
                    .unique();
        } catch (Exception exc) {
            Timber.e(exc, "GetSubTokenInfo");
        }
        return null;
    }

    /**
     * Returns the currency-mode row of a registration, or null; failures are logged.
     */
    private static SupplierCurrencyModeInfoTable GetSupplierCurrencyInfo(long appRegistrationId) {
        try {
            return SumoProgram.getInstance().getDaoSession().getSupplierCurrencyModeInfoTableDao()
                    .queryBuilder()
                    .where(SupplierCurrencyModeInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                    .build()
                    .unique();
        } catch (Exception exc) {
            Timber.e(exc);
        }

        return null;
    }

    /**
     * Returns the supply-control tokens that have non-empty token text. A positive id narrows the
     * list to that LocalId; otherwise the whole registration is used. Newest transaction first.
     */
    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId,
                                                                              long meterId) {
        if (meterId > 0) {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao()
                    .queryBuilder()
                    .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.LocalId.eq(meterId),
                            SupplyControlTokenInfoTableDao.Properties.Token.notEq(""),
                            SupplyControlTokenInfoTableDao.Properties.Token.isNotNull())
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).list();
        } else {
            return SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao()
                    .queryBuilder()
                    .where(SupplyControlTokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            SupplyControlTokenInfoTableDao.Properties.Token.notEq(""),
                            SupplyControlTokenInfoTableDao.Properties.Token.isNotNull())
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.TransactionId)
                    .orderDesc(SupplyControlTokenInfoTableDao.Properties.IssueDate).list();
        }
    }

    /**
     * Joins the numeric values of the payment modes with commas and skips null entries. Example:
     * modes with values 1, null and 3 give "1,3". A null or empty list gives null.
     */
    private static String GetTransactionPaymentModeCsv(List<ApiEnums.TransactionPaymentMode> transactionPaymentModeList) {
        if (transactionPaymentModeList == null) return null;

        if (transactionPaymentModeList.size() <= 0) return null;

        StringBuilder sb = new StringBuilder();

        for (int index = 0; index < transactionPaymentModeList.size(); index++){
            if (transactionPaymentModeList.get(index) == null) continue;

            if (index > 0) {
                sb.append(",");
            }
            sb.append(transactionPaymentModeList.get(index).getValue());
        }
        return sb.toString();
    }

    /**
     * Returns the installer readings of a registration whose SyncStatus holds the NotSync name,
     * newest first, or null on failure.
     */
    public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
        try {
            List<InstallerMeterReadingTable> meterReadingTableList = SumoProgram.getInstance()
                    .getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                    .orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate)
                    .build()
                    .list();

            return meterReadingTableList;
        } catch (Exception exc) {
            Timber.e(exc, "GetUnSyncedInstallerMeterReadingsByLocalId");
        }
        return null;
    }

    /**
     * Same filter for consumer meter readings; here exceptions propagate.
     */
    public static List<MeterReadingTable> GetUnSyncedMeterReadings(long appRegistrationId) {
        List<MeterReadingTable> meterReadingTableList = SumoProgram.getInstance()
                .getDaoSession()
                .getMeterReadingTableDao()
                .queryBuilder()
                .where(MeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        MeterReadingTableDao.Properties.SyncStatus.eq(Enums.SyncStatus.NotSync.toString()))
                .orderDesc(MeterReadingTableDao.Properties.ReadingDate)
                .build()
                .list();

        return meterReadingTableList;
    }

    /**
     * Returns the gas history rows of every registration that are not marked synced.
     * InsertGasHistoricalSnapshots stores new rows with false, so they appear here.
     */
    public static List<GasMeterHistoryTable> GetUnsyncedGasHistoricalSnapshots() {
        try {
            return SumoProgram.getInstance()
                    .getDaoSession().getGasMeterHistoryTableDao()
                    .queryBuilder()
                    .where(GasMeterHistoryTableDao.Properties.SyncStatus.notEq(true))
                    .list();
        } catch (Exception exc) {
            Timber.e(exc, "GetUnsyncedGasHistoricalSnapshots");
        }
        return null;
    }

    /**
     * Stores a freshly verified sign-in. The order matters: the offline guest's rows are removed
     * first, then the consumer or installer row is written, then AppInfo is replaced so the cached
     * id points at the new registration. Null input does nothing.
     */
    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if(appUserDTO == null || verifyOtpResponse == null){
            return;
        }

        DeleteOfflineUserIfAny();

        InsertAppUser(appUserDTO, verifyOtpResponse, appRequestId);
        // UpdateAppInfo ignores the Unknown type and otherwise leaves a single AppInfo row for
        // this registration. The cached session object is not rebuilt here.
        UpdateAppInfo(appUserDTO.appUserType, verifyOtpResponse.AppRegistrationId);
    }


    /**
     * Dispatches on user type; offline and unknown types write no user row.
     */
    private static void InsertAppUser(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO != null) {
            switch (appUserDTO.appUserType) {
                case SecondaryConsumer:
                case RegisteredConsumer:
                    InsertConsumer(appUserDTO, verifyOtpResponse, appRequestId);
                    break;
                case Installer:
                    InsertInstaller(appUserDTO, verifyOtpResponse, appRequestId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds and stores the consumer row from the server's verify response, encrypting most text
     * columns with Encryption. It also writes default quick-recharge presets, vend limits and
     * supplier currency modes for the same registration. Returns early when the response has no
     * registration id.
     */
    private static void InsertConsumer(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO == null || verifyOtpResponse == null) return;

        if (verifyOtpResponse.AppRegistrationId == null) return;

        Encryption encryption = new Encryption();
        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();

        // Every later query finds this row by registration id; the row is written at the end with
        // insertOrReplace.
        consumerInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
        consumerInfoTable.setAppRequestId(appRequestId);
        consumerInfoTable.setApiUrl(encryption.encrypt(appUserDTO.sumoHesUrl));
        consumerInfoTable.setCountryCode(encryption.encrypt(appUserDTO.countryCode));
        consumerInfoTable.setPhoneNo(encryption.encrypt(appUserDTO.phoneNo));
        // The user type is stored as its numeric value so GetConsumerSession can map it back.
        consumerInfoTable.setAppUserType(appUserDTO.appUserType.getValue());

        if (verifyOtpResponse.AppUserInfo != null) {
            consumerInfoTable.setSession(encryption.encrypt(verifyOtpResponse.AppUserInfo.getSessionPassword()));
            consumerInfoTable.setMenuString(encryption.encrypt(verifyOtpResponse.AppUserInfo.getFullRights()));
        }

        if (verifyOtpResponse.ConsumerInfo != null) {
            // The name is built from title, first name and last name, each followed by a space
            // except the last, and empty parts are skipped. Example: title "Mr", first "A", last
            // "B" gives "Mr A B"; with no last name the result is "Mr A " with a trailing space.
            StringBuilder finalConsumerName = new StringBuilder();
            if (verifyOtpResponse.ConsumerInfo.getTitle() != null && !verifyOtpResponse.ConsumerInfo.getTitle().isEmpty()) {
                finalConsumerName.append(verifyOtpResponse.ConsumerInfo.getTitle());
                finalConsumerName.append(" ");
            }
            if (verifyOtpResponse.ConsumerInfo.getFirstName() != null && !verifyOtpResponse.ConsumerInfo.getFirstName().isEmpty()) {
                finalConsumerName.append(verifyOtpResponse.ConsumerInfo.getFirstName());
                finalConsumerName.append(" ");
            }
            if (verifyOtpResponse.ConsumerInfo.getLastName() != null && !verifyOtpResponse.ConsumerInfo.getLastName().isEmpty()) {
                finalConsumerName.append(verifyOtpResponse.ConsumerInfo.getLastName());
            }
            consumerInfoTable.setConsumerName(encryption.encrypt(finalConsumerName.toString()));
            consumerInfoTable.setEmailID(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getEmailId()));
            // The meter number is kept in plain text, so IsServicePointNumberORMeterNumberExists
            // and similar lookups compare it directly.
            consumerInfoTable.setMeterNo(verifyOtpResponse.ConsumerInfo.getMeterNo());
            consumerInfoTable.setServicePointNo(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getServicePointNo()));
            if (verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                consumerInfoTable.setSupplyType(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getSupplyType().toString()));
            }
            consumerInfoTable.setLowCreditThreshold(verifyOtpResponse.ConsumerInfo.getLowCreditAlarmThreshold());
            // getMeterProtocol() is called without a null check, so a response without a meter
            // protocol throws NullPointerException here and the consumer row is not written.
            consumerInfoTable.setMeterProtocol(verifyOtpResponse.ConsumerInfo.getMeterProtocol().getValue());
            consumerInfoTable.setBleKey(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getBLEKey()));
            if (verifyOtpResponse.ConsumerInfo.getBluetoothProtocol() != null)
                consumerInfoTable.setBluetoothProtocol(verifyOtpResponse.ConsumerInfo.getBluetoothProtocol().getValue());
            consumerInfoTable.setIsConsumerEnabled(verifyOtpResponse.ConsumerInfo.getIsConsumerEnabled());
            if (verifyOtpResponse.ConsumerInfo.getConnectionStatus() != null) {
                consumerInfoTable.setConnectionStatus(verifyOtpResponse.ConsumerInfo.getConnectionStatus().getValue());
            }
            if (verifyOtpResponse.ConsumerInfo.getConnectionMode() != null) {
                consumerInfoTable.setConnectionMode(verifyOtpResponse.ConsumerInfo.getConnectionMode().getValue());
            }
            consumerInfoTable.setTempConnectionEndDate(verifyOtpResponse.ConsumerInfo.getTempConnectionEndDate());
            // Default quick-recharge presets are written before the consumer row;
            // InsertUpdateConsumerQuickRechargeSettings holds the amounts for each supply type.
            InsertUpdateConsumerQuickRechargeSettings(verifyOtpResponse.AppRegistrationId,
                    null, true, verifyOtpResponse.ConsumerInfo.getSupplyType());

            // VendAmountLimits
            try {
                // Vend limits go into their own table. Any failure here is logged, and the
                // consumer row is still written.
                if (verifyOtpResponse.ConsumerInfo.getVendAmountLimits() != null) {
                    NumericParameter numericParameter = verifyOtpResponse.ConsumerInfo.getVendAmountLimits();
                    NumericParamInfoTable numericParamInfoTable = new NumericParamInfoTable();
                    numericParamInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
                    numericParamInfoTable.setIsMandatory(numericParameter.IsMandatory);
                    numericParamInfoTable.setParameterName(numericParameter.ParameterName);
                    numericParamInfoTable.setMeterCurrencyMode(numericParameter.MeterCurrencyMode.getValue());
                    numericParamInfoTable.setMinValue(numericParameter.MinValue);
                    numericParamInfoTable.setMaxValue(numericParameter.MaxValue);
                    numericParamInfoTable.setResolution(numericParameter.Resolution);
                    numericParamInfoTable.setIsRangeApplicable(numericParameter.IsRangeApplicable);
                    numericParamInfoTable.setInOutCurrencyMode(numericParameter.InOutCurrencyMode.getValue());
                    numericParamInfoTable.setDefaultValue(numericParameter.DefaultValue);
                    numericParamInfoTable.setUnit(numericParameter.Unit);
                    numericParamInfoTable.setMaxDecimalPlaces(numericParameter.MaxDecimalPlaces);
                    if (numericParameter.RangeInfo != null) {
                        numericParamInfoTable.setResolutionType(numericParameter.RangeInfo.getResolutionType().getValue());

                        if (numericParameter.RangeInfo.getRanges() != null) {
                            // Ranges and resolutions are flattened to comma lists with Guava's
                            // Joiner. Example: ranges [10.0, 50.0] become "10.0,50.0".
                            if (numericParameter.RangeInfo.getRanges().length >= 1) {
                                List<Double> rangeList = new ArrayList<>();
                                for (int index = 0; index < numericParameter.RangeInfo.getRanges().length; index++) {
                                    rangeList.add(numericParameter.RangeInfo.getRanges()[index]);
                                }
                                String rangeCsv = Joiner.on(",").join(rangeList);

                                List<Double> resolutionList = new ArrayList<>();
                                // The resolutions array is read only when at least one range
                                // exists.
                                for (int index = 0; index < numericParameter.RangeInfo.getResolutions().length; index++) {
                                    resolutionList.add(numericParameter.RangeInfo.getResolutions()[index]);
                                }
                                String resolutionCsv = Joiner.on(",").join(resolutionList);

                                numericParamInfoTable.setRangeCsv(rangeCsv);
                                numericParamInfoTable.setResolutionCsv(resolutionCsv);
                            }
                        }
                    }

                    SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insert(numericParamInfoTable);
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            // The connection name starts out as the meter number; UpdateConnectionName can change
            // it later.
            consumerInfoTable.setConnectionName(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getMeterNo()));
        }

        // Payment gateways are kept as encrypted JSON; when the response has none, the column
        // stays unset.
        if (verifyOtpResponse.PaymentGateways != null && verifyOtpResponse.PaymentGateways.length > 0) {
            Gson gson = new Gson();
            consumerInfoTable.setPaymentGatewayDetails(encryption.encrypt(gson.toJson(verifyOtpResponse.PaymentGateways)));
        }

        if (verifyOtpResponse.SupplierInfo != null) {
            Gson gson = new Gson();
            // Consumer captions are stored as encrypted JSON, whereas InsertInstaller stores
            // installer captions as plain JSON; GetCaptions decrypts before parsing.
            consumerInfoTable.setCaptions(encryption.encrypt(gson.toJson(verifyOtpResponse.SupplierInfo.getCaptions())));
            consumerInfoTable.setSupplierName(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupplierName()));
            consumerInfoTable.setHighCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencySymbol()));
            consumerInfoTable.setHighCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencyDesc()));
            consumerInfoTable.setLowCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencySymbol()));
            consumerInfoTable.setLowCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencyDesc()));
            // WebHostSecrets
            if (verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets() != null) {
                // Web host secrets are stored as plain JSON without passing through Encryption.
                consumerInfoTable.setMobileWebHostSecrets(gson.toJson(verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets()));
            }
            if (verifyOtpResponse.ConsumerInfo != null && verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                // The connection description is the supplier's connection-id caption for the
                // consumer's supply type. It falls back to the literal "Service point no" when
                // that supply has no settings, the type is not listed, or no supply type was sent.
                switch (verifyOtpResponse.ConsumerInfo.getSupplyType()) {
                    case Electricity:
                        if (verifyOtpResponse.SupplierInfo.getElectricity() != null) {
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getElectricity().getConnectionIDCaption()));
                        } else {
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        }
                        break;
                    case Gas:
                        if (verifyOtpResponse.SupplierInfo.getGas() != null) {
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getGas().getConnectionIDCaption()));
                        } else {
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        }
                        break;
                    case Heat:
                        if (verifyOtpResponse.SupplierInfo.getHeat() != null) {
                            consumerInfoTable.setConnectionDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHeat().getConnectionIDCaption()));
                        } else {
                            consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        }
                        break;
                    default:
                        consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
                        break;
                }
            } else {
                consumerInfoTable.setConnectionDescription(encryption.encrypt("Service point no"));
            }

            consumerInfoTable.setImageData(verifyOtpResponse.SupplierInfo.getUtilityImageData());
            if (verifyOtpResponse.SupplierInfo.getmHighToLowCurrency() != null) {
                // The high-to-low currency value is stored in its toString form and parsed back
                // with Double.valueOf when the session builds vend limits.
                consumerInfoTable.setCurrencyMultiplier(encryption.encrypt(verifyOtpResponse.SupplierInfo.getmHighToLowCurrency().toString()));
            }
            consumerInfoTable.setSupplierDateFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateFormat()));
            consumerInfoTable.setSupplierDateTimeFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateTimeFormat()));
            consumerInfoTable.setSupplierHelplineNo(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHelpLineNo()));
            consumerInfoTable.setSupplierSupportEmail(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupportEmail()));
            consumerInfoTable.setSupplierSortCode(encryption.encrypt(verifyOtpResponse.SupplierInfo.getUtilityShortCode()));
            // Refund payment modes are flattened to a comma list, for example "1,3";
            // GetTransactionPaymentModeCsv does the joining.
            consumerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyOtpResponse.SupplierInfo.getSupportedRefundPaymentMode()));

            // Currency modes are stored per registration in the supplier currency table.
            InsertUpdateSupplierCurrencyInfo(verifyOtpResponse.SupplierInfo.getCurrencyModes(), verifyOtpResponse.AppRegistrationId);
        }
        // Stamps the time of this status check on the row.
        consumerInfoTable.setLastCheckStatusDate(new Date());
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumerInfoTable);
    }

    /**
     * Stores gas meter history snapshots and skips any whose history index is already saved for
     * the registration. Example: saved indexes 1, 2, 3 and incoming 3, 4 store only index 4.
     * Duplicates within the incoming list itself are not filtered. A failure is logged and ends
     * the loop.
     */
    public static void InsertGasHistoricalSnapshots(List<HistoricalSnapshot> historicalDataList, String deviceID, long appRegistrationId) {
        if (historicalDataList == null || historicalDataList.size() == 0) {
            return;
        }
        try {
            // Skip snapshots whose history index is already stored
            List<GasMeterHistoryTable> savedHistoricalDataList = GetGasHistoricalSnapshots(appRegistrationId);
            List<HistoricalSnapshot> filteredHistoricalDataList = new ArrayList<>();
            if (savedHistoricalDataList != null && savedHistoricalDataList.size() > 0) {
                for (int i = 0; i < historicalDataList.size(); i++) {
                    boolean alreadyExist = false;
                    for (int j = 0; j < savedHistoricalDataList.size(); j++) {
                        if (savedHistoricalDataList.get(j).getHistoryIndex() == historicalDataList.get(i).historyIndex) {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (!alreadyExist) {
                        filteredHistoricalDataList.add(historicalDataList.get(i));
                    }
                }
                // The filtered list replaces the input only when saved rows exist; with none
                // saved, every incoming snapshot is kept.
                historicalDataList = filteredHistoricalDataList;
            }

            Gson gson = new Gson();
            for (HistoricalSnapshot dto : Objects.requireNonNull(historicalDataList)) {
                // Null entries in the list are skipped.
                if (dto == null) continue;
                GasMeterHistoryTable gasMeterHistoryTable = new GasMeterHistoryTable();
                gasMeterHistoryTable.setSnapshotTime(dto.billingDateTime);
                gasMeterHistoryTable.setMeterSerialNumber(deviceID);
                gasMeterHistoryTable.setHistoryIndex(dto.historyIndex);
                // The whole snapshot is serialized to JSON and encrypted into one column, while
                // time, index and serial stay in plain columns for querying.
                gasMeterHistoryTable.setData(new Encryption().encrypt(gson.toJson(dto)));
                gasMeterHistoryTable.setAppRegistrationId(appRegistrationId);
                // New rows start unsynced, so GetUnsyncedGasHistoricalSnapshots returns them.
                gasMeterHistoryTable.setSyncStatus(false);
                SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insert(gasMeterHistoryTable);
            }
        } catch (Exception exc) {
            Timber.e(exc);
        }
    }

    /**
     * Inserts a gas reading; the timestamp is only logged. Null input is ignored and failures are
     * logged.
     */
    public static void InsertGasMeterReading(GasMeterReadingTable gasMeterReadingTable) {
        if (gasMeterReadingTable == null) return;

        try {
            if (gasMeterReadingTable.getCurrentSnapshotTimestamp() != null) {
                Timber.v("Insert current snapshot data : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());
            }
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().insert(gasMeterReadingTable);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // Database insert and update helpers for installer, consumer, token, recharge, payment and notification records.

    public static void InsertGuestUser(Context context) {
        // Registers the offline guest: an AppInfo row with registration id 0 and type
        // OfflineConsumer, and a consumer row with id 0 filled with fixed placeholder supplier,
        // currency and menu values. GetAppUser and GetActiveAppRegistrationID then resolve to id
        // 0.
        Encryption mEnc = new Encryption();
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        AppInfoTable appInfoTable = new AppInfoTable();
        appInfoTable.setUserTypeId(Enums.AppUserType.OfflineConsumer.getValue());
        appInfoTable.setAppRegistrationId(0L);
        // The AppInfo row is written directly rather than through UpdateAppInfo, so mAppInfoDTO is
        // not set here and the next GetAppUser reads it from the table.
        dao.insertOrReplace(appInfoTable);

        AbstractDao dao1 = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
        ConsumerInfoTable mConsumerInfo = new ConsumerInfoTable();
        mConsumerInfo.setAppRegistrationID(0L);
        mConsumerInfo.setAppUserType(Enums.AppUserType.OfflineConsumer.getValue());
        // These text columns go through Encryption, as in InsertConsumer, so GetConsumerSession
        // decrypts them the same way.
        mConsumerInfo.setConsumerName(mEnc.encrypt("Guest"));
        mConsumerInfo.setSupplierName(mEnc.encrypt("Acme Supply Co."));
        mConsumerInfo.setMenuString(mEnc.encrypt("901,902,909"));
        mConsumerInfo.setHighCurrencyDescription(mEnc.encrypt("Rupees"));
        mConsumerInfo.setHighCurrencySymbol(mEnc.encrypt("Rs."));
        mConsumerInfo.setLowCurrencyDescription(mEnc.encrypt("Paise"));
        mConsumerInfo.setLowCurrencySymbol(mEnc.encrypt("Paise"));
        // The currency multiplier is stored in the same string form that InsertConsumer stores
        // from the server.
        mConsumerInfo.setCurrencyMultiplier(mEnc.encrypt("100"));
        mConsumerInfo.setSupplyType(mEnc.encrypt(ApiEnums.SupplyType.Electricity.toString()));
        // Without a context the connection name stays unset.
        if (context != null)
            mConsumerInfo.setConnectionName(context.getString(R.string.guest_connection_name));
        mConsumerInfo.setLowCreditThreshold(100.0);
        mConsumerInfo.setIsConsumerEnabled(true);
        dao1.insertOrReplace(mConsumerInfo);
    }

    /**
     * Inserts a new installation job; failures are logged.
     */
    public static void InsertInstallationJobRecord(InstallationHistoryTable jobHistoryTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insert(jobHistoryTable);
        } catch (Exception e) {
            Timber.e(e, "InsertInstallationJobRecord");
        }
    }

    /**
     * Installer counterpart of InsertConsumer: encrypts the user, supplier and contact fields into
     * an InstallerInfoTable row, stores the supplier currency modes, and writes the row with
     * insertOrReplace. Null inputs do nothing.
     */
    private static void InsertInstaller(AppUserDTO appUserDTO, VerifyOtpResponse response, long requestId) {
        if (appUserDTO == null || response == null) {
            return;
        }
        Encryption mEnc = new Encryption();
        InstallerInfoTable infoTable = new InstallerInfoTable();

        infoTable.setAppRegistrationId(response.AppRegistrationId);
        infoTable.setAppRequestId(requestId);
        //appUserDTO
        infoTable.setApiUrl(mEnc.encrypt(appUserDTO.sumoHesUrl));

        //MobileUserInfo
        if (response.AppUserInfo != null) {
            infoTable.setInstallerName(mEnc.encrypt(response.AppUserInfo.getUserName()));
            infoTable.setSession(mEnc.encrypt(response.AppUserInfo.getSessionPassword()));
            infoTable.setMenuString(mEnc.encrypt(response.AppUserInfo.getFullRights()));
        }

        //MobileSupplierInfo
        if (response.SupplierInfo != null) {
            // Store captions as JSON in DB
            if (response.SupplierInfo.getCaptions() != null) {

                Gson gson = new Gson();
                String captionsJson = gson.toJson(response.SupplierInfo.getCaptions());
                // Unlike the consumer row, installer captions are stored as plain JSON.
                infoTable.setCaptions(captionsJson);
            }

            if (response.SupplierInfo.getmHighToLowCurrency() != null) {
                infoTable.setCurrencyMultiplier(mEnc.encrypt(response.SupplierInfo.getmHighToLowCurrency().toString()));
            }
            infoTable.setSupplierName(mEnc.encrypt(response.SupplierInfo.getSupplierName()));
            infoTable.setHighCurrencySymbol(mEnc.encrypt(response.SupplierInfo.getHigherCurrencySymbol()));
            infoTable.setHighCurrencyDescription(mEnc.encrypt(response.SupplierInfo.getHigherCurrencyDesc()));
            infoTable.setLowCurrencySymbol(mEnc.encrypt(response.SupplierInfo.getLowerCurrencySymbol()));
            infoTable.setLowCurrencyDescription(mEnc.encrypt(response.SupplierInfo.getLowerCurrencyDesc()));
            if (response.SupplierInfo.getSupportedSupply() != null) {
                infoTable.setSupportedSupplyType(response.SupplierInfo.getSupportedSupply().getValue());
            }
            infoTable.setSupplierDateFormat(mEnc.encrypt(response.SupplierInfo.getDateFormat()));
            infoTable.setSupplierDateTimeFormat(mEnc.encrypt(response.SupplierInfo.getDateTimeFormat()));
            infoTable.setSupplierHelplineNo(mEnc.encrypt(response.SupplierInfo.getHelpLineNo()));
            infoTable.setSupplierSupportEmail(mEnc.encrypt(response.SupplierInfo.getSupportEmail()));
            infoTable.setSupplierSortCode(mEnc.encrypt(response.SupplierInfo.getUtilityShortCode()));
            infoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(response.SupplierInfo.getSupportedRefundPaymentMode()));

            if (response.SupplierInfo.getAppSettings() != null) {
                // Installer-only settings from the supplier: whether forced no-WAN installation
                // and antenna switching are allowed, and the no-WAN reinstallation wait period.
                infoTable.setAllowedForceNoWanInstallation(response.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                infoTable.setAllowedSwitchAntenna(response.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                infoTable.setNoWanReInstallationWaitPeriod(response.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
            }
            InsertUpdateSupplierCurrencyInfo(response.SupplierInfo.getCurrencyModes(), response.AppRegistrationId);
        }

        infoTable.setCountryCode(mEnc.encrypt(appUserDTO.countryCode));
        infoTable.setPhoneNo(mEnc.encrypt(appUserDTO.phoneNo));
        // The installer's user id is stored encrypted; IsUserIdExists encrypts its input the same
        // way before comparing.
        infoTable.setUserID(mEnc.encrypt(appUserDTO.installerUserId));
        // A new registration starts unexpired; UpdateInstallerAccountExpiredStatus changes the
        // flag later.
        infoTable.setIsAccountExpired(false);
        infoTable.setLastCheckStatusDate(new Date());

        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao();
        dao.insertOrReplace(infoTable);
    }

    /**
     * Adds an installer-side consumer or reuses an existing one with the same registration, meter
     * number and supply type. Returns the LocalId, or -1 when the record is null or has no
     * positive registration id. With canOverwriteExistingDetails every match is removed and the
     * new record stored; otherwise only the device name and address are copied onto the first
     * match.
     */
    public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable, boolean canOverwriteExistingDetails) {
        Timber.v("InsertInstallerConsumerInfo");
        if (installerConsumerInfoTable != null && installerConsumerInfoTable.getAppRegistrationId() > 0) {

            Timber.v("MAC ID : %s", installerConsumerInfoTable.getConnectedDeviceAddress());

            // Check if meter details are already available
            List<InstallerConsumerInfoTable> list = SumoProgram.getInstance().getDaoSession()
                    .getInstallerConsumerInfoTableDao()
                    .queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerConsumerInfoTable.getAppRegistrationId()),
                            InstallerConsumerInfoTableDao.Properties.MeterNo.eq(installerConsumerInfoTable.getMeterNo()),
                            InstallerConsumerInfoTableDao.Properties.SupplyType.eq(installerConsumerInfoTable.getSupplyType())).list();
            // If not available insert the details
            if (list == null || list.size() == 0) {
                Timber.v("Record not found. Inserting new record");
                // DetailsFetchedOn records when the server details were stored.
                installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());

                // insertOrReplace returns the row id of the stored record.
                return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
            } else {
                Timber.v("Record found.");
                // If available and overwrite flag is set delete the existing details and insert new details
                if (canOverwriteExistingDetails) {
                    for (InstallerConsumerInfoTable consumerInfo : list) {
                        Timber.v("Deleting record.");
                        // Each matching record is removed through AppController before the new one
                        // is stored.
                        AppController.DeleteInstallerConsumerInfo(consumerInfo.getAppRegistrationId(), consumerInfo.getLocalId());
                    }
                    installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());
                    Timber.v("Update");

                    SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
                    // greenDAO writes the generated key back into the entity after an insert, so
                    // LocalId is the stored row's id.
                    return installerConsumerInfoTable.getLocalId();
                } else { // If available and overwrite flag not set, update connected device details.
                    InstallerConsumerInfoTable infoTableToBeUpdated = list.get(0);

                    // Only non-empty incoming device fields replace the stored ones; every other
                    // stored column is kept.
                    if (!Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceName())) {
                        infoTableToBeUpdated.setConnectedDeviceName(installerConsumerInfoTable.getConnectedDeviceName());
                    }
                    if (!Shared.isNullOrEmpty(installerConsumerInfoTable.getConnectedDeviceAddress())) {
                        infoTableToBeUpdated.setConnectedDeviceAddress(installerConsumerInfoTable.getConnectedDeviceAddress());
                    }
                    Timber.v("Updating existing record.");
                    SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(infoTableToBeUpdated);
                    return infoTableToBeUpdated.getLocalId();
                }
            }
        }
        return -1L;
    }

    /**
     * Records the outcome of sending a token to a meter: writes a recharge row copied from the
     * token with the given status, then updates the token row. A blank status text is replaced by
     * the status enum's name. Nothing is written when no token row has the transaction number, and
     * errors are logged.
     */
    public static void InsertInstallerRechargeInfo(long tokenTransactionNumber, Enums.TokenTransactionStatus status, String serverToken, int bleTokenTransStatusCode, String upatedBalance, UtrnRejectionDTO mUtrnRejectionDTO) {

        new Encryption();
        try {

            // Fall back to the status name when no message is given
            if (serverToken.trim().equals(""))
                serverToken = status.toString();

            // A null serverToken has already thrown at trim() and been caught by the outer block,
            // so it stores nothing.
            try {
                TokenInfoTable tokenModel = DBHelper.GetDBTokenInfoModelByTransactionNumber(tokenTransactionNumber);

                if (tokenModel != null) {

                    RechargeInfoTable rechargeInfo = new RechargeInfoTable();
                    rechargeInfo.setToken(tokenModel.getTokenString());
                    rechargeInfo.setMeterSerialNumber(tokenModel.getMeterSerialNo());
                    rechargeInfo.setTransactionID(tokenTransactionNumber);
                    rechargeInfo.setTokenReceiveDateTime(tokenModel.getTokenReceiveDateTime());
                    rechargeInfo.setIssueDate(tokenModel.getTokenIssueDate());
                    // The sent time is now; the token row later gets the same instant formatted as
                    // "dd MMM yyyy hh:mm:ss a".
                    rechargeInfo.setTokenSentDateTime(Utils.getDate());
                    rechargeInfo.setTransactionStatus(status.getValue());
                    rechargeInfo.setStatus(serverToken);
                    rechargeInfo.setAmount(tokenModel.getAmount());
                    rechargeInfo.setCurrencyDescription(tokenModel.getCurrencyDescription());
                    // The recharge row is filed under the active registration.
                    rechargeInfo.setAppRegistrationID(GetActiveAppRegistrationID());
                    rechargeInfo.setLocalId(tokenModel.getLocalId());
                    rechargeInfo.setBLETokenTransStatusCode(bleTokenTransStatusCode);

                    if (!Shared.isNullOrEmpty(upatedBalance))
                        rechargeInfo.setUpdatedAccountBalance(upatedBalance);

                    // A rejection reason is written to both rows, so token and recharge carry the
                    // same code.
                    if (mUtrnRejectionDTO != null && mUtrnRejectionDTO.UtrnRejectionReason != null) {
                        rechargeInfo.setApiRejectCode(mUtrnRejectionDTO.UtrnRejectionReason.getValue());
                        tokenModel.setApiRejectCode(mUtrnRejectionDTO.UtrnRejectionReason.getValue());
                    }

                    SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfo);

                    tokenModel.setStatus(serverToken);
                    tokenModel.setTransactionStatus(status.getValue());
                    tokenModel.setTransactionDateTime(Utils.formatDateTime(rechargeInfo.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                    if (!Shared.isNullOrEmpty(upatedBalance))
                        tokenModel.setUpdatedAccountBalance(upatedBalance);

                    // An accepted token clears any earlier rejection code to 0.
                    if (status == Enums.TokenTransactionStatus.Accepted)
                        tokenModel.setApiRejectCode(0);

                    // The token row is saved through AppController.
                    AppController.UpdateTokenInfo(tokenModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Inserts a manually entered token unless its text is already stored. Returns Success after an
     * insert, MarkDeleted when the stored row is marked for deletion, DuplicateToken otherwise,
     * and Failure on any exception, including DaoException when two rows already share the text.
     */
    public static Enums.TokenParseStatus InsertManualTokenInfo(TokenInfoTable tokenInfoTable) {
        try {
            AbstractDao<TokenInfoTable, Long> dao = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao();
            TokenInfoTable dbTokenInfoTable = dao.queryBuilder()
                    .where(TokenInfoTableDao.Properties.TokenString.eq(tokenInfoTable.getTokenString()))
                    .unique();
            if (dbTokenInfoTable == null) {
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(tokenInfoTable);
                return Enums.TokenParseStatus.Success;
            } else if (dbTokenInfoTable != null && dbTokenInfoTable.getMarkedToBeDeleted()) {
                return Enums.TokenParseStatus.MarkDeleted;
            } else {
                return Enums.TokenParseStatus.DuplicateToken;
            }
        } catch (Exception e) {
            Timber.e(e);
            return Enums.TokenParseStatus.Failure;
        }
    }

    /**
     * Stores one scanned part of a multi-part QR token unless a part with the same transaction
     * number and index exists, so scanning the same part again adds nothing. Errors are logged.
     */
    public static void InsertMultiPartQRToken(MultiQRScanTokenTable mTokenInfoTable) {
        if (mTokenInfoTable != null) {
            try {
                AbstractDao multiDao = SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao();
                List<MultiQRScanTokenTable> list = multiDao.queryBuilder()
                        .where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(mTokenInfoTable.getTransactionNumber()),
                                MultiQRScanTokenTableDao.Properties.TokenIndex.eq(mTokenInfoTable.getTokenIndex()))
                        .list();
                if (list == null || list.size() == 0) {
                    multiDao.insert(mTokenInfoTable);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Ignores null; insert errors propagate.
     */
    public static void InsertNotification(NotificationTable object) {
        if (object == null)
            return;

        SumoProgram.getInstance().getDaoSession().getNotificationTableDao().insert(object);
    }

    /**
     * Writes a payment row only when it has a non-empty merchant id. A null id throws inside the
     * try and is logged.
     */
    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable paymentRequest) {
        try {
            if (paymentRequest != null && !paymentRequest.getMerchantTransId().isEmpty())
                SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insertOrReplace(paymentRequest);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Inserts or replaces a gas history row; returns false on failure.
     */
    public static boolean InsertOrUpdateGasMeterHistory(GasMeterHistoryTable gasMeterHistoryTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insertOrReplace(gasMeterHistoryTable);
            return true;
        } catch (Exception e) {
            Timber.e(e, "InsertOrUpdateGasMeterHistory");
            return false;
        }
    }

    /**
     * Creates the local payment row when the server registers a vend. The row starts at
     * PaymentRequestInitiated, which is in pendingVendResultCodes, so it counts as pending until
     * UpdatePaymentTransactionHistory sets another state. It carries the placeholder token
     * "--NA--" until a token is known. Missing response data skips the insert.
     */
    public static void InsertPaymentRequest(RegisterVendResponse response, RegisterVendRequest request) {
        if (response == null || response.getTransactionInfo() == null || response.getTransactionInfo().getMerchantTransId().isEmpty()) {
            Timber.v("[DB] Invalid request for insert payment request");
            return;
        }

        try {
            PaymentTransactionTable paymentRequest = new PaymentTransactionTable();
            String currentDate = Utils.getCurrentDate();

            paymentRequest.setAppRegistrationId(request.getAppRegistrationID());
            paymentRequest.setToken("--NA--");
            paymentRequest.setMerchantTransId(response.getTransactionInfo().getMerchantTransId());
            paymentRequest.setVendAmount(request.getVendAmount());
            paymentRequest.setStatus(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue());
            paymentRequest.setPaymentGatewayId(request.getPaymentGatewayId());
            paymentRequest.setRequestDate(response.getTransactionInfo().getPaymentRegistrationDate());
            paymentRequest.setLastUpdatedDate(currentDate);
            paymentRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.Online_PaymentGateway.getValue());

            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insert(paymentRequest);
        } catch (Exception ex) {
            Timber.e(ex, "[DB] Unable to insert payment request for merchant trans id %s", response.getTransactionInfo().getMerchantTransId());
        }
    }

    /**
     * Inserts or replaces a reissued token row; errors are printed.
     */
    public static void InsertReIssueTokenInfo(ReissueTokenInfoTable reissueToken) {
        try {
            SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().insertOrReplace(reissueToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a recharge row after syncing its token. The token is found by transaction number or
     * token text, updated with the recharge status, date and balance, and its transaction number,
     * amount, currency and meter are copied into the recharge. Without a matching token no
     * recharge row is written.
     */
    public static void InsertRechargeInfo(RechargeInfoTable data) {

        new Encryption();
        try {

            TokenInfoTable tokenModel = GetDBTokenInfoModelByTransactionNumberOrToken(data.getTransactionID(), data.getToken());
            if (tokenModel != null) {

                tokenModel.setStatus(data.getStatus());
                tokenModel.setTransactionStatus(data.getTransactionStatus());
                tokenModel.setTransactionDateTime(Utils.formatDateTime(data.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                if (!Shared.isNullOrEmpty(data.getUpdatedAccountBalance()))
                    tokenModel.setUpdatedAccountBalance(data.getUpdatedAccountBalance());

                AppController.UpdateTokenInfo(tokenModel);

                // Copying the token's transaction number fills it in when the lookup went by token
                // text.
                data.setTransactionID(tokenModel.getTransactionNumber());
                data.setCurrencyDescription(tokenModel.getCurrencyDescription());
                data.setMeterSerialNumber(tokenModel.getMeterSerialNo());
                data.setAmount(tokenModel.getAmount());
                data.setAppRegistrationID(GetActiveAppRegistrationID());

                SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Inserts a token or merges it into the stored row. With a positive transaction number the
     * lookup matches by token text or by number; otherwise by text only, and the first match is
     * merged. Returns false only when something throws.
     */
    public static boolean InsertTokenInfo(TokenInfoTable newTokenModel, boolean updateIsTokenStatusSyncedToServer) {
        try {
            List<TokenInfoTable> queryList;
            if (newTokenModel.getTransactionNumber() > 0) {
                queryList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                        .queryBuilder()
                        .whereOr(TokenInfoTableDao.Properties.TokenString.eq(newTokenModel.getTokenString()),
                                TokenInfoTableDao.Properties.TransactionNumber.eq(newTokenModel.getTransactionNumber()))
                        .list();
            } else {
                queryList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                        .queryBuilder()
                        .where(TokenInfoTableDao.Properties.TokenString.eq(newTokenModel.getTokenString()))
                        .list();
            }

            if (queryList == null || queryList.size() == 0) { // New token. Insert into DB

                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().insert(newTokenModel);
            } else {

                // The merge rules follow; fields not named below keep their stored values.
                TokenInfoTable existingTokenInfo = queryList.get(0);

                // If token information exists with 0 transaction ID
                // then set the transaction ID of the new token
                if (newTokenModel.getTransactionNumber() > 0
                        && existingTokenInfo.getTransactionNumber() == 0) {

                    // A transaction number is filled in only for rows stored without one. Example:
                    // stored token with number 0 and incoming number 55 give the stored row number
                    // 55, plus the amount and currency if it lacked them, and the incoming supply
                    // type.
                    existingTokenInfo.setTransactionNumber(newTokenModel.getTransactionNumber());
                    if (existingTokenInfo.getAmount() == null && newTokenModel.getAmount() != null)
                        existingTokenInfo.setAmount(newTokenModel.getAmount());

                    if (existingTokenInfo.getCurrencyDescription() == null && newTokenModel.getCurrencyDescription() != null)
                        existingTokenInfo.setCurrencyDescription(newTokenModel.getCurrencyDescription());

                    existingTokenInfo.setSupplyType(newTokenModel.getSupplyType());
                }

                // The merchant id is filled in once and never overwritten.
                if (existingTokenInfo.getMerchantTransId() == null && newTokenModel.getMerchantTransId() != null) {
                    existingTokenInfo.setMerchantTransId(newTokenModel.getMerchantTransId());
                }

                // If existing service point number is blank take it from the new token.
                if (Shared.isNullOrEmpty(existingTokenInfo.getServicePointNumber())) {
                    existingTokenInfo.setServicePointNumber(new Encryption().encrypt(newTokenModel.getServicePointNumber())); // Note: encrypted
                    existingTokenInfo.setSupplyType(newTokenModel.getSupplyType());
                }

                // A non-null incoming issue date always replaces the stored one.
                if (newTokenModel.getTokenIssueDate() != null) {
                    existingTokenInfo.setTokenIssueDate(newTokenModel.getTokenIssueDate());
                }

                // The synced flag is copied only when the caller asks for it, so a plain refresh
                // does not reset a status that was already reported.
                if (updateIsTokenStatusSyncedToServer)
                    existingTokenInfo.setIsTokenStatusSyncedToServer(newTokenModel.getIsTokenStatusSyncedToServer());

                // The status only moves out of Pending. Example: stored Pending and incoming
                // Accepted give Accepted; stored Accepted and incoming Pending stay Accepted;
                // stored Rejected and incoming Accepted stay Rejected.
                if (existingTokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() &&
                        newTokenModel.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    existingTokenInfo.setTransactionStatus(newTokenModel.getTransactionStatus());
                    existingTokenInfo.setStatus(newTokenModel.getStatus());
                }

                // The transaction time is set only when none is stored.
                if (Shared.isNullOrEmpty(existingTokenInfo.getTransactionDateTime()) &&
                        !Shared.isNullOrEmpty(newTokenModel.getTransactionDateTime())) {
                    existingTokenInfo.setTransactionDateTime(newTokenModel.getTransactionDateTime());
                }

                // Balance credit and debt deduction are taken only from reissued or online tokens.
                if (newTokenModel.getTokenSource() == Enums.TokenSource.Reissue.getValue() || newTokenModel.getTokenSource() == Enums.TokenSource.Online.getValue()) {
                    existingTokenInfo.setBalanceCredit(newTokenModel.getBalanceCredit());
                    existingTokenInfo.setDebtDeduction(newTokenModel.getDebtDeduction());
                }

                // The token source is always overwritten, which can move a row into or out of the
                // reissue lists.
                existingTokenInfo.setTokenSource(newTokenModel.getTokenSource());

                // The token type is filled in once.
                if (newTokenModel.getTokenType() != null && existingTokenInfo.getTokenType() == null) {
                    existingTokenInfo.setTokenType(newTokenModel.getTokenType());
                }

                // Overwrite amount, currency description and updated balance when the new token has them.
                if (!Shared.isNullOrEmpty(newTokenModel.getAmount())) existingTokenInfo.setAmount(newTokenModel.getAmount());
                if (!Shared.isNullOrEmpty(newTokenModel.getCurrencyDescription()))
                    existingTokenInfo.setCurrencyDescription(newTokenModel.getCurrencyDescription());
                if (!Shared.isNullOrEmpty(newTokenModel.getUpdatedAccountBalance()))
                    existingTokenInfo.setUpdatedAccountBalance(newTokenModel.getUpdatedAccountBalance());

                // The incoming registration id always wins.
                existingTokenInfo.setAppRegistrationId(newTokenModel.getAppRegistrationId());

                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(existingTokenInfo);

            }
        } catch (Exception e) {
            Timber.v(e);
            e.printStackTrace();
            return false;
        }

        return true;
    }
    
    /**
     * Keeps the push token in the single app settings row. An unchanged token is left alone; a new
     * one resets the synced flag so it is sent again. A stored token that ends with the given text
     * counts as unchanged.
     */
    public static void InsertUpdateAppPushNotificationToken(String token) {
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();
        List<AppSettingsTable> list = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().build().list();
        if (list != null && list.size() > 0) {
            AppSettingsTable item = list.get(0);
            if (item.getNotificationToken() != null && item.getNotificationToken().endsWith(token)) {
                Timber.v("No change in app notification token");
            } else {
                item.setNotificationToken(token);
                item.setIsNotificationTokenSyncedToServer(false);
                // deleteAll followed by insert keeps the table at a single row.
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
    
    /**
     * Writes quick-recharge presets. With isDefaultQuickRecharge a new object is built from
     * supply-type defaults and the passed item is ignored: electricity gets 500 to 3000 in steps
     * of 500, gas 100 to 600 in steps of 100, and other supply types get no amounts. Otherwise the
     * caller's item is saved under the given registration. Returns false on failure.
     */
    public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationId,
                                                                    ConsumerQuickRechargeSettings item,
                                                                    boolean isDefaultQuickRecharge,
                                                                    ApiEnums.SupplyType supplyTypeId) {
        try {
            AbstractDao abstractDao = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao();
            if (isDefaultQuickRecharge) {
                item = new ConsumerQuickRechargeSettings();
                item.setAppRegistrationID(appRegistrationId);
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
    
    /**
     * Inserts or replaces a consumer settings row; returns false on failure.
     */
    public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable item) {
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao().insertOrReplace(item);
            return true;
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateConsumerSettings");
            return false;
        }
    }
    
    /**
     * Inserts or replaces one sub-token row of a multi-token transaction; errors are logged.
     */
    public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable multipleDetail) {
        try {
            AbstractDao abstractDao = SumoProgram.getInstance().getDaoSession().getConsumerMultipleTokenInfoTableDao();
            abstractDao.insertOrReplace(multipleDetail);
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateSubTokenInfo");
        }
    }
    
    /**
     * Keeps one IHD readings row per registration. A first reading is inserted as it is; later
     * ones overwrite only the sections they carry, each with its timestamp, so a partial read does
     * not wipe data from earlier reads. Readings with a non-positive registration id are ignored.
     */
    public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable meterReading) {
        Encryption encryption = new Encryption();
        try {
            if (meterReading != null && meterReading.getAppRegistrationId() > 0) {
                QueryBuilder qb = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().where(IHDMeterReadingTableDao.Properties.AppRegistrationId.eq(meterReading.getAppRegistrationId()));
                IHDMeterReadingTable record = (IHDMeterReadingTable) qb.unique();
                if (record == null) {
                    SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().insert(meterReading);
                } else {
                    // only overwrite sections that carry data in the new reading
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getGeneralInfo()))) {
                        record.setGeneralInfo(meterReading.getGeneralInfo());
                        record.setGeneralInfoTimestamp(meterReading.getGeneralInfoTimestamp());
                    }
                    // The general, account, electrical and supply-switch sections are tested for
                    // emptiness after decryption; the other sections are tested as stored.
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getAccountInfo()))) {
                        record.setAccountInfo(meterReading.getAccountInfo());
                        record.setAccountInfoTimestamp(meterReading.getAccountInfoTimestamp());
                    }
                    if (!Shared.isNullOrEmpty(encryption.decrypt(meterReading.getElectricalInfo()))) {
                        record.setElectricalInfo(meterReading.getElectricalInfo());
                        record.setElectricalInfoTimestamp(meterReading.getElectricalInfoTimestamp());
                    }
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
                    // The balance, debt and remaining fields have no timestamp column.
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
                // Rebuilds the cached session after the write.
                ResetAppUser(false);
            }
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateIHDMeterReadings");
        }
    }
    
    /**
     * Saves an installer reading after looking for an earlier row of the same consumer that shares
     * one of its tokens, trying ABC, then refund, then settlement. Tokens missing on the new
     * reading are filled from the match, and a Sync status found on an ABC match is carried over.
     * The reading is then stored with insertOrReplace.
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
                // A reading already synced keeps that status and reason, so saving it again does
                // not mark it as unsynced.
                if (!Shared.isNullOrEmpty(meterReadingList.get(0).getSyncStatus()) && meterReadingList.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.Sync.toString())) {
                    meterReading.setSyncStatus(meterReadingList.get(0).getSyncStatus());
                    meterReading.setReason(meterReadingList.get(0).getReason());
                }
                // Example: a new reading with ABC token X and no settlement token, and a stored
                // row with X and settlement S: the new reading gets S.
                if (Shared.isNullOrEmpty(meterReading.getSettlementToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getSettlementToken())) {
                    meterReading.setSettlementToken(meterReadingList.get(0).getSettlementToken());
                }
                if (Shared.isNullOrEmpty(meterReading.getRefundToken()) && !Shared.isNullOrEmpty(meterReadingList.get(0).getRefundToken())) {
                    meterReading.setRefundToken(meterReadingList.get(0).getRefundToken());
                }
            }
        }
        
        // The refund-token lookup runs only when the ABC lookup found nothing.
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
        
        // The settlement-token lookup is the last fallback.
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
        SumoProgram.getInstance().getDaoSession().getInstallerMeterReadingTableDao().insertOrReplace(meterReading);
    }
    
    /**
     * Stores the event list of a meter as one row per registration and meter. The registration id
     * comes from the logged-in user's meter mapping. Unless doAlwaysUpdate is set, an existing row
     * keeps its sequence number and only the events and timestamp change.
     */
    public static void InsertUpdateMeterEventRecord(String meterNumber, int sequenceNumber, List<Enums.Event> meterEvents, Date addTs, boolean doAlwaysUpdate) {
        
        try {
            long appRegistrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(meterNumber);
            MeterEventsTable oldItem = null;
            try {
                oldItem = SumoProgram.getInstance().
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
            
            if (oldItem != null && !doAlwaysUpdate) {
                item.setSequenceNumber(oldItem.getSequenceNumber());
                Timber.v("[DB]: sequence no : " + oldItem.getSequenceNumber() + " Meter no : " + meterNumber);
            } else {
                item.setSequenceNumber(sequenceNumber);
                Timber.v("[DB]: sequence no : " + sequenceNumber + " Meter no : " + meterNumber);
            }
            item.setTimestamp(Utils.formatDateTime(addTs, "dd MMM yyyy hh:mm:ss a"));
            
            List<Integer> list = new ArrayList<Integer>();
            
            for (Enums.Event ev : meterEvents) {
                list.add(ev.getValue());
            }
            
            // Event values are joined with commas, for example 3 and 7 give "3,7"; an empty list
            // stores null, the case GetActiveMeterEvents filters out.
            item.setEventIdCsv(list.size() > 0 ? Joiner.on(",").join(list) : null);
            SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().insertOrReplace(item);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
    
    /**
     * Inserts or replaces a consumer meter reading; errors propagate.
     */
    public static void InsertUpdateMeterReadInformation(MeterReadingTable meterReading) {
        SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(meterReading);
    }
    
    /**
     * Inserts or replaces a removal job and ignores null; errors are logged.
     */
    public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable meterRemovalJob) {
        try {
            if (meterRemovalJob != null) {
                SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().insertOrReplace(meterRemovalJob);
            }
        } catch (Exception ex) {
            Timber.e(ex, "InsertUpdateMeterRemovalJob");
        }
    }
    
    /**
     * Inserts a meter-reset token or updates the stored one found by token text, or also by
     * transaction number when one is given. Accepted is final and Pending never overwrites: stored
     * Accepted with incoming Rejected stays Accepted; stored Rejected with incoming Accepted
     * becomes Accepted; stored Rejected with incoming Pending stays Rejected. Returns false on
     * failure.
     */
    public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable item) {
        try {
            List<MeterResetTokenInfoTable> statusList = null;
            if (item.getTransactionId() > 0) {
                statusList = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().whereOr(MeterResetTokenInfoTableDao.Properties.Token.eq(item.getToken()), MeterResetTokenInfoTableDao.Properties.TransactionId.eq(item.getTransactionId())).list();
            } else {
                statusList = SumoProgram.getInstance().getDaoSession().getMeterResetTokenInfoTableDao().queryBuilder().where(MeterResetTokenInfoTableDao.Properties.Token.eq(item.getToken())).list();
            }
            if (statusList != null && statusList.size() != 0) {
                MeterResetTokenInfoTable statusItem = statusList.get(0);
                if (statusItem.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && item.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    statusItem.setTransactionStatus(item.getTransactionStatus());
                }
                if (item.getSentToMeterDate() != null) {
                    statusItem.setSentToMeterDate(item.getSentToMeterDate());
                }
                // A zero or negative incoming registration id keeps the stored one.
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
    
    /**
     * Updates the status, time and transaction status of the detail row matched on meter,
     * transaction number and token, or inserts the row when none matches; errors are printed.
     */
    public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable multipleDetail) {
        try {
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
    
    /**
     * Refund tokens are matched by token text only. When one exists, the passed entity is written
     * with update(), which targets a row by the entity's own primary key; otherwise the entity is
     * inserted. Returns false on failure.
     */
    public static boolean InsertUpdateRefundTokenInfo(RefundTokenInfoTable item) {
        try {
            List<RefundTokenInfoTable> statusList = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().where(RefundTokenInfoTableDao.Properties.Token.eq(item.getToken())).list();
            if (statusList != null && statusList.size() > 0) {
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
    
    /**
     * Retain tokens follow the same status rule as meter-reset tokens, but the retain amount and
     * registration id are always copied, even when they are zero.
     */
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
                if (statusItem.getTransactionStatus() != Enums.TokenTransactionStatus.Accepted.getValue() && item.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    statusItem.setTransactionStatus(item.getTransactionStatus());
                }
                if (item.getSentToMeterDate() != null) {
                    statusItem.setSentToMeterDate(item.getSentToMeterDate());
                }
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

    /**
     * Insert or update a secondary consumer in the {@link SecondaryConsumerInfoTable} table
     */
    public static boolean InsertUpdateSecondaryConsumerRequest(long primaryConsumerAppRegtrnId, ConsumerSlave consumerSlave, String firstName) {
        // Finds the secondary consumer by its request registration id or creates one; the
        // encrypted name is set only on creation. Phone, ids, status and update time are refreshed
        // every time. Any failure returns false without logging.
        boolean IsDataUpdated = false;

        Encryption encryption = new Encryption();

        try {
            SecondaryConsumerInfoTable secondaryConsumerInfoTable = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().where(SecondaryConsumerInfoTableDao.Properties.AppRequestRegId.eq(consumerSlave.AppRequestId)).build().unique();

            if (secondaryConsumerInfoTable == null) {
                secondaryConsumerInfoTable = new SecondaryConsumerInfoTable();
                secondaryConsumerInfoTable.setName(encryption.encrypt(firstName));
            }

            secondaryConsumerInfoTable.setPrimaryAppRegistrationID(primaryConsumerAppRegtrnId);
            secondaryConsumerInfoTable.setPhoneNo(encryption.encrypt(consumerSlave.SlavePhoneNo));
            secondaryConsumerInfoTable.setAppRequestRegId(consumerSlave.AppRequestId);
            secondaryConsumerInfoTable.setSecondaryAppRegistrationID(consumerSlave.SlaveAppRegId);
            secondaryConsumerInfoTable.setSecondaryUserStatus(consumerSlave.Status.getValue());
            secondaryConsumerInfoTable.setLastUpdatedOn(Utils.getCurrentDate());

            SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().insertOrReplace(secondaryConsumerInfoTable);
            IsDataUpdated = true;
        } catch (Exception ex) {
        }

        return IsDataUpdated;
    }

    /**
     * Stores the supplier currency modes of a registration, copying each non-null mode's numeric
     * value. Null currency info stores nothing, and failures are logged.
     */
    private static void InsertUpdateSupplierCurrencyInfo(CurrencyModeInfo obj, long appRegId) {
        try {

            if (obj != null) {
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

    /**
     * Supply-control tokens use the same rules as meter-reset tokens: the condition not (stored
     * Accepted or incoming Pending) equals stored not Accepted and incoming not Pending. Returns
     * false on failure.
     */
    public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable obj) {
        boolean flag = false;
        try {
            List<SupplyControlTokenInfoTable> dbList;
            if (obj.getTransactionId() > 0) {
                dbList = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().whereOr(SupplyControlTokenInfoTableDao.Properties.Token.eq(obj.getToken()), SupplyControlTokenInfoTableDao.Properties.TransactionId.eq(obj.getTransactionId())).list();
            } else {
                dbList = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().where(SupplyControlTokenInfoTableDao.Properties.Token.eq(obj.getToken())).list();
            }

            if (dbList != null && dbList.size() != 0) {
                SupplyControlTokenInfoTable table = dbList.get(0);
                if (!(table.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue() || obj.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue())) {
                    table.setTransactionStatus(obj.getTransactionStatus());
                }
                if (obj.getSentToMeterDate() != null) {
                    table.setSentToMeterDate(obj.getSentToMeterDate());
                }
                if (obj.getAppRegistrationId() > 0) {
                    table.setAppRegistrationId(obj.getAppRegistrationId());
                }
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().update(table);
            } else {
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().insert(obj);
            }
            flag = true;
        } catch (Exception ex) {
            Timber.v(ex);
            ex.printStackTrace();
        }

        return flag;
    }

    /**
     * Saves an installer-side consumer's account balance in plain text with the current time, plus
     * the meter currency when one is given. The row is matched on registration, LocalId and meter;
     * nothing happens when no row matches.
     */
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

    /**
     * Checks whether a reading row exists for the meter in the current month, using a month label
     * formatted "MMM-yyyy" from the current date.
     */
    public static boolean IsABCAlreadyReadForCurrentMonth(String meterSlNo,String abcToken) {
        return IsABCAlreadyReadForMonth(meterSlNo, new Date(),abcToken);
    }

    private static boolean IsABCAlreadyReadForMonth(String meterSlNo, Date date,String abcToken) {
        MeterReadingTable tab = GetMeterReadingByMeterNo(meterSlNo, Utils.formatDateTime(date, "MMM-yyyy"),abcToken);

        return null != tab;
    }

    /**
     * True when the first app settings row has a last status check on today's date.
     * UpdateAppVersionStatus writes that date when both version bounds are present.
     */
    public static boolean IsCheckAppStatusCalledToday() {
        boolean isCallToday = false;

        List<AppSettingsTable> table = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();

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
        // A name is allowed only when no consumer row's ConnectionName matches it with SQL LIKE,
        // so % and _ in the text act as wildcards. A query failure counts as not allowed.
        boolean IsAllowed = false;

        try {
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

        // Reading the active id can load the cached session.
        long activeId = GetActiveAppRegistrationID();

        // True when the active registration has a payment in the incomplete-transaction state.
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
        // Uses the same status list as GetPendingOnlinePaymentTransactionListForAllSessions,
        // across every registration.
        List<PaymentTransactionTable> dbList = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();

        return dbList != null && dbList.size() > 0;
    }

    /**
     * Returns true if there are pending transactions and false if no transaction is pending
     */
    public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
        // Same check, limited to one registration.
        List<PaymentTransactionTable> dbList = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder().where(PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegistrationId), PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes)).build().list();

        return dbList != null && dbList.size() > 0;
    }

    /**
     * Check token rejection table is filled properly or not. If count is less than 2, consider as not filled.
     */
    private static boolean IsRejectionTableFilled() {
        // FillTokenRejectionReasonTable writes 15 rows, so a count of 0 or 1 means the table still
        // needs filling.
        long count = SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().queryBuilder().count();
        return count > 1;
    }

    /**
     * Check if entered servicePointNumber and meterNo exists in DB or not.
     */
    public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNo, String meterNo) {
        boolean IsExists = true;

        try {
            // The service point is compared as given. A DaoException from unique(), which means
            // more than one match, counts as existing.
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
        // A service point is encrypted before comparing because InsertConsumer stores it
        // encrypted; meter numbers are stored plain. A null meter number returns false without a
        // query, and unlike the AND variant a DaoException counts as not existing.
        boolean IsExists = false;
        Query q = null;
        try {

            if (useServicePointNo) {
                q = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(new Encryption().encrypt(value))).build();
            } else {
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
        // The user id is encrypted before comparing, the form InsertInstaller stores; a
        // DaoException counts as existing.
        boolean IsExists = true;

        try {
            InstallerInfoTable curInst = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(InstallerInfoTableDao.Properties.UserID.eq(new Encryption().encrypt(userId))).build().unique();

            if (curInst == null) {
                IsExists = false;
            }

        } catch (DaoException ex) {
            IsExists = true;
        }

        return IsExists;
    }

    /**
     * Deletes one removal job; errors are logged.
     */
    public static void RemoveMeterRemovalJob(long appRegistrationId, long jobId) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().where(InstallerMeterRemovalTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerMeterRemovalTableDao.Properties.JobId.eq(jobId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Drops or rebuilds the cached session. On logout both caches are cleared, so the next
     * GetAppUser reads the database again. Otherwise, when both caches are set, the session is
     * rebuilt for the same user type and AppInfo registration so its decrypted fields reflect the
     * latest writes.
     */
    public static void ResetAppUser(boolean isLogout) {
        Timber.v("ResetAppUser");
        if (isLogout) {
            mAppUserDTO = null;
            mAppInfoDTO = null;
        } else if (mAppUserDTO != null && mAppInfoDTO != null) {    // reload the session of the current user type

            switch (mAppUserDTO.appUserType) {
                case RegisteredConsumer:
                case OfflineConsumer:
                case SecondaryConsumer:
                    mAppUserDTO = GetConsumerSession(mAppInfoDTO.getAppRegistrationId());

                    if (mAppUserDTO != null) {
                        mAppUserDTO.appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                    }
                    break;
                case Installer:
                    mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                    // The installer branch needs at least one installer row; with none,
                    // requireNonNull throws NullPointerException.
                    Objects.requireNonNull(mAppUserDTO).appUserType = Enums.AppUserType.valueOf(mAppInfoDTO.getUserTypeId());
                    break;
            }
        }
    }

    /**
     * Stores the DG-support flag on the installer-side consumer matched by registration and meter
     * serial; nothing happens without a match.
     */
    public static void SaveDGSupport(long appRegistrationId, String slNo, int isDGSupport) {

        InstallerConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId), InstallerConsumerInfoTableDao.Properties.MeterNo.eq(slNo)).unique();

        if (table != null) {
            table.setIsDGSupport(isDGSupport);
            SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(table);
        }
    }

    /**
     * Records that a meter was read this month by storing a reading row for the active
     * registration with the month label, date, type and any tokens given. An ABC token, with
     * NotSync status and reason, is set only when no row with the same registration, meter and ABC
     * token exists. An empty serial does nothing.
     */
    public static void SaveMeterReadInformation(String meterSlNo,
                                                String abcToken, String refundToken, String settlementToken, Enums.MeterReadingType meterReadingType) {
        if (!Shared.isNullOrEmpty(meterSlNo)) {
            MeterReadingTable meterReadingData = null, oldMeterReadData;

            try {
                meterReadingData = SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().queryBuilder().where(MeterReadingTableDao.Properties.AppRegistrationId.eq(GetActiveAppRegistrationID()),
                        MeterReadingTableDao.Properties.MeterSerialNumber.eq(meterSlNo), MeterReadingTableDao.Properties.ABCToken.eq(abcToken)).build().unique();

            } catch (Exception ex) {
                Timber.e(ex);
            }


            // A fresh entity is always built, so insertOrReplace below adds a new row.
            oldMeterReadData = new MeterReadingTable();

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
            oldMeterReadData.setMonth(Utils.formatDateTime(new Date(), "MMM-yyyy"));
            oldMeterReadData.setReadingDate(Utils.getCurrentDate());
            oldMeterReadData.setReadingType(meterReadingType.toString());
            SumoProgram.getInstance().getDaoSession().getMeterReadingTableDao().insertOrReplace(oldMeterReadData);

        }
    }

    /**
     * Stores whether the alert service runs for a consumer and rebuilds the cached session.
     * DeleteConsumerByAppRegistrationId reads this flag to decide whether to remove the meter from
     * the beacon service.
     */
    public static void ToggleAlertService(boolean isAlertServiceRunning, long appRegId) {

        ConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegId)).build().unique();

        if (table != null) {
            table.setRunAlertService(isAlertServiceRunning);
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(table);
            ResetAppUser(false);
        }
    }

    /**
     * Update the updated account balance field in the TokenInfoTable and RechargeInfoTable tables for a transaction
     */
    public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transId, String updatedAcc) {
        // The two lookups by transaction number are independent, so a failure on the token row
        // still lets the recharge row be updated, and the other way round.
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
        // Keeps the AppInfo table at one row: all rows are deleted, and a new row with the type,
        // registration id and encrypted-data flag is inserted and cached in mAppInfoDTO. The
        // Unknown type changes nothing.
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        if (appUserType != Enums.AppUserType.Unknown) {
            dao.deleteAll();
            AppInfoTable appInfoDTO = new AppInfoTable();
            appInfoDTO.setAppRegistrationId(appRegId);
            appInfoDTO.setUserTypeId(appUserType.getValue());
            appInfoDTO.setIsDatabaseDataEncrypted(true);
            dao.insert(appInfoDTO);
            mAppInfoDTO = appInfoDTO;
        }
    }

    /**
     * Sets the sync flag on the settings row whose token equals the given one; if the token has
     * changed in the meantime, nothing is written. deleteAll followed by insertOrReplace keeps the
     * single row.
     */
    public static void UpdateAppPushNotificationTokenSyncStatus(String token, boolean syncStatus) {
        try {
            AppSettingsTableDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();

            AppSettingsTable appSettingTable = appSettingsTableDao.queryBuilder().where(AppSettingsTableDao.Properties.NotificationToken.eq(token)).unique();

            if (appSettingTable != null) {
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

    /**
     * Routes a server refresh to the consumer or installer updater by the session's user type;
     * other types do nothing.
     */
    public static void UpdateAppUserDetails(MobileAppData data, long appRegId) {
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

    /**
     * Stores the version bounds and the app status in the single settings row, reusing the other
     * fields of an existing row. The versions and check date change only when both bounds are
     * non-empty; the status is always written.
     */
    public static void UpdateAppVersionStatus(String minVer, String maxVer, int appStatus) {
        try {
            AppSettingsTableDao appSettingsTableDao = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao();

            List<AppSettingsTable> table = appSettingsTableDao.queryBuilder().list();
            AppSettingsTable appSettings;

            if (table != null && table.size() > 0) {
                appSettings = table.get(0);
                appSettingsTableDao.deleteAll();
            } else {
                appSettings = new AppSettingsTable();
            }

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

    /**
     * Encrypts and stores a consumer's connection name, then rebuilds the cached session. Returns
     * false for empty input, a missing row or a failure.
     */
    public static boolean UpdateConnectionName(long mLogAppId, String connectionName){

        Encryption encryption = new Encryption();

        boolean isSuccess = false;

        try {
            if(connectionName != null && !connectionName.isEmpty()) {
                ConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(mLogAppId))
                        .unique();

                if(table != null) {
                    table.setConnectionName(encryption.encrypt(connectionName));
                    SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(table);
                    ResetAppUser(false);
                    isSuccess = true;
                }
            }
        }catch (Exception ex){
            isSuccess = false;
        }
        return isSuccess;
    }


    /**
     * Applies a server refresh to the stored consumer row and saves it through
     * UpdateConsumerInfoTable, which also rebuilds the session. A consumer row must exist for the
     * id; without one, the first write to it throws NullPointerException.
     */
    private static void UpdateConsumer(MobileAppData mobileAppData, long mLogAppId){

        if(mobileAppData == null)
                return;

        Encryption encryption = new Encryption();
        ConsumerInfoTable table = DBHelper.GetDBConsumerModel(mLogAppId);

        // Update Menu String
        if(mobileAppData.AppUserInfo != null) {
            table.setMenuString(encryption.encrypt(mobileAppData.AppUserInfo.getFullRights()));
        }

        if(mobileAppData.ConsumerInfo != null) {

            StringBuilder consumerNameBldr = new StringBuilder();
            if(mobileAppData.ConsumerInfo.getTitle() != null && !mobileAppData.ConsumerInfo.getTitle().isEmpty()){
                consumerNameBldr.append(mobileAppData.ConsumerInfo.getTitle());
                consumerNameBldr.append(" ");
            }

            if(mobileAppData.ConsumerInfo.getFirstName() != null && !mobileAppData.ConsumerInfo.getFirstName().isEmpty()){
                consumerNameBldr.append(mobileAppData.ConsumerInfo.getFirstName());
                consumerNameBldr.append(" ");
            }
            if(mobileAppData.ConsumerInfo.getLastName() != null && !mobileAppData.ConsumerInfo.getLastName().isEmpty()){
                consumerNameBldr.append(mobileAppData.ConsumerInfo.getLastName());
            }

            // The name is assembled from title, first and last name the same way as in
            // InsertConsumer.
            table.setConsumerName(encryption.encrypt(consumerNameBldr.toString()));
            table.setEmailID(encryption.encrypt(mobileAppData.ConsumerInfo.getEmailId()));
            table.setMeterNo(mobileAppData.ConsumerInfo.getMeterNo());
            table.setServicePointNo(encryption.encrypt(mobileAppData.ConsumerInfo.getServicePointNo()));
            if (mobileAppData.ConsumerInfo.getSupplyType() != null)
                table.setSupplyType(encryption.encrypt(mobileAppData.ConsumerInfo.getSupplyType().toString()));
            table.setLowCreditThreshold(mobileAppData.ConsumerInfo.getLowCreditAlarmThreshold());
            table.setMeterProtocol(mobileAppData.ConsumerInfo.getMeterProtocol().getValue());
            table.setBleKey(encryption.encrypt(mobileAppData.ConsumerInfo.getBLEKey()));

            if(mobileAppData.ConsumerInfo.getBluetoothProtocol() != null)
                table.setBluetoothProtocol(mobileAppData.ConsumerInfo.getBluetoothProtocol().getValue());

            table.setIsConsumerEnabled(mobileAppData.ConsumerInfo.getIsConsumerEnabled());

            if (mobileAppData.ConsumerInfo.getConnectionStatus() != null)
            {
                table.setConnectionStatus(mobileAppData.ConsumerInfo.getConnectionStatus().getValue());
            }

            if (mobileAppData.ConsumerInfo.getConnectionMode() != null) {
                table.setConnectionMode(mobileAppData.ConsumerInfo.getConnectionMode().getValue());
            }


            table.setTempConnectionEndDate(mobileAppData.ConsumerInfo.getTempConnectionEndDate());

            try
            {
                if(mobileAppData.ConsumerInfo.getVendAmountLimits() != null)
                {
                    NumericParameter numericParameter = mobileAppData.ConsumerInfo.getVendAmountLimits();
                    NumericParamInfoTable numericParamInfoTable = new NumericParamInfoTable();
                    numericParamInfoTable.setAppRegistrationID(mLogAppId);
                    numericParamInfoTable.setIsMandatory(numericParameter.IsMandatory);
                    numericParamInfoTable.setParameterName(numericParameter.ParameterName);
                    numericParamInfoTable.setMeterCurrencyMode(numericParameter.MeterCurrencyMode.getValue());
                    numericParamInfoTable.setMinValue(numericParameter.MinValue);
                    numericParamInfoTable.setMaxValue(numericParameter.MaxValue);
                    numericParamInfoTable.setResolution(numericParameter.Resolution);
                    numericParamInfoTable.setIsRangeApplicable(numericParameter.IsRangeApplicable);
                    numericParamInfoTable.setInOutCurrencyMode(numericParameter.InOutCurrencyMode.getValue());
                    numericParamInfoTable.setDefaultValue(numericParameter.DefaultValue);
                    numericParamInfoTable.setUnit(numericParameter.Unit);
                    numericParamInfoTable.setMaxDecimalPlaces(numericParameter.MaxDecimalPlaces);

                    if (numericParameter.RangeInfo != null){
                        numericParamInfoTable.setResolutionType(numericParameter.RangeInfo.getResolutionType().getValue());

                        if(numericParameter.RangeInfo.getRanges()!= null
                                && numericParameter.RangeInfo.getRanges().length >= 1){
                            List<Double> ranges = new ArrayList<>();
                            for(int i = 0; i < numericParameter.RangeInfo.getRanges().length; i++){
                                ranges.add(numericParameter.RangeInfo.getRanges()[i]);
                            }

                            // Combine the array into Csv
                            String rangeCsv = Joiner.on(",").join(ranges);

                            List<Double> resolutions = new ArrayList<>();
                            for(int i = 0; i < numericParameter.RangeInfo.getResolutions().length; i++){
                                resolutions.add(numericParameter.RangeInfo.getResolutions()[i]);
                            }

                            // Combine the array into Csv
                            String resolutionCsv = Joiner.on(",").join(resolutions);

                            numericParamInfoTable.setRangeCsv(rangeCsv);
                            numericParamInfoTable.setResolutionCsv(resolutionCsv);
                        }
                    }

                    SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insertOrReplace(numericParamInfoTable);
                }
            }catch (Exception ex)
            {
                Timber.e(ex);
            }
        }

            // Setter for Payment gateway
            // Empty string when no payment gateway is given
            PaymentGatewayInfo[] paymentGateways = mobileAppData.PaymentGateways;
            // Gateways are replaced with new encrypted JSON when the server sends some.
            if (paymentGateways != null && paymentGateways.length > 0) {
                // Need to update only if Payment gateways are added
                Gson gson = new Gson();
                String json;
                json = gson.toJson(mobileAppData.PaymentGateways);
                table.setPaymentGatewayDetails(encryption.encrypt(json));
            } else {
                table.setPaymentGatewayDetails("");
            }

            if(mobileAppData.SupplierInfo != null) {
                // Refresh the supplier name, currency description and symbol
                Gson gson = new Gson();

                table.setSupplierName(encryption.encrypt(mobileAppData.SupplierInfo.getSupplierName()));
                table.setHighCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencySymbol()));
                table.setHighCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencyDesc()));
                table.setLowCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencySymbol()));
                table.setLowCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencyDesc()));

                // Captions are replaced only when they are sent, and are stored encrypted as in
                // InsertConsumer.
                if(mobileAppData.SupplierInfo.getCaptions() != null)
                    table.setCaptions(encryption.encrypt(gson.toJson(mobileAppData.SupplierInfo.getCaptions())));

                if (mobileAppData.ConsumerInfo != null && mobileAppData.ConsumerInfo.getSupplyType() != null) {

                    // Update the connection description - Service point no, connection id
                    switch (mobileAppData.ConsumerInfo.getSupplyType()){

                        case Electricity:
                            if(mobileAppData.SupplierInfo.getElectricity() != null) {
                                table.setConnectionDescription(encryption.encrypt(mobileAppData.SupplierInfo.getElectricity().getConnectionIDCaption()));
                            }else {
                                table.setConnectionDescription(encryption.encrypt("Service point no"));
                            }
                            break;

                        case Heat:
                            if(mobileAppData.SupplierInfo.getHeat() != null) {
                                table.setConnectionDescription(encryption.encrypt(mobileAppData.SupplierInfo.getHeat().getConnectionIDCaption()));
                            }else {
                                table.setConnectionDescription(encryption.encrypt("Service point no"));
                            }
                            break;

                        case Gas:
                            if(mobileAppData.SupplierInfo.getGas() != null) {
                                table.setConnectionDescription(encryption.encrypt(mobileAppData.SupplierInfo.getGas().getConnectionIDCaption()));
                            }else {
                                table.setConnectionDescription(encryption.encrypt("Service point no"));
                            }
                            break;

                        default:
                            table.setConnectionDescription(encryption.encrypt("Service point no"));
                            break;
                    }
                }
                else
                {
                    table.setConnectionDescription(encryption.encrypt("Service point no"));
                }

                // Store Supplier image data in the local user table
                table.setImageData(mobileAppData.SupplierInfo.getUtilityImageData());

                if(mobileAppData.SupplierInfo.getmHighToLowCurrency() != null)
                    table.setCurrencyMultiplier(encryption.encrypt(mobileAppData.SupplierInfo.getmHighToLowCurrency().toString()));

                table.setSupplierDateFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateFormat()));
                table.setSupplierDateTimeFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateTimeFormat()));
                table.setSupplierHelplineNo(encryption.encrypt(mobileAppData.SupplierInfo.getHelpLineNo()));
                table.setSupplierSupportEmail(encryption.encrypt(mobileAppData.SupplierInfo.getSupportEmail()));
                table.setSupplierSortCode(encryption.encrypt(mobileAppData.SupplierInfo.getUtilityShortCode()));
                table.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(mobileAppData.SupplierInfo.getSupportedRefundPaymentMode()));

                // Populating the Mobile Web host secrets
                if(mobileAppData.SupplierInfo.getMobileWebHostSecrets() != null)
                {
                    table.setMobileWebHostSecrets(gson.toJson(mobileAppData.SupplierInfo.getMobileWebHostSecrets()));
                }

                // Insert / Update currency related information for the supplier
                InsertUpdateSupplierCurrencyInfo(mobileAppData.SupplierInfo.getCurrencyModes(), mLogAppId);
            }

            // Stamps the time of this refresh.
            table.setLastCheckStatusDate(new Date());

            DBHelper.UpdateConsumerInfoTable(table);
    }

    /**
     * Stores an encrypted account balance and its update time on the first consumer row of a
     * registration, then clears the cached session so the next GetAppUser reloads it.
     */
    public static void UpdateConsumerAccountBalance(long appRegId, String accountBalance,
                                                    String accountBalanceUpdatedOn){

        try {
            List<ConsumerInfoTable> tables = SumoProgram.getInstance().getDaoSession()
                    .getConsumerInfoTableDao().queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegId))
                    .build().list();

            if(tables != null && tables.size() > 0){
                Encryption encryption = new Encryption();
                ConsumerInfoTable consumerInfoTable = tables.get(0);
                consumerInfoTable.setAccountBalance(encryption.encrypt(accountBalance));
                consumerInfoTable.setAccountBalanceUpdatedOn(encryption.encrypt(accountBalanceUpdatedOn));
                SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                        .update(consumerInfoTable);

                // Update the local user model
                ResetAppUser(true);
            }
        }catch (Exception ex){
            Timber.e(ex);
        }
    }

    /**
     * Writes the consumer row and rebuilds the cached session; UpdateConsumer ends here.
     */
    public static void UpdateConsumerInfoTable(ConsumerInfoTable table){
        // Insert Updated consumer information
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                .insertOrReplace(table);

        // Reset the app user model
        ResetAppUser(false);
    }

    /**
     * Updates a consumer row without touching the cached session; callers that need the session to
     * show the change must call ResetAppUser.
     */
    public static boolean UpdateDBConsumerModel(ConsumerInfoTable consumerInfoTable){
        boolean isSuccess = true;
        try {
            SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                    .update(consumerInfoTable);
        } catch (Exception ex) {
            isSuccess = false;
            Timber.e(ex);
        }
        return isSuccess;
    }


    /**
     * Writes the whole gas reading entity back; errors are logged.
     */
    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable gasMeterReadingSnapShotSyncStatus) {
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().update(gasMeterReadingSnapShotSyncStatus);
        } catch (Exception e) {
            Timber.e(e, "UpdateGasMeterReadingCurrentSnapshotSyncStatus");
        }
    }

    /**
     * Inserts or replaces an installation job; errors are logged.
     */
    public static void UpdateInstallationJobRecord(InstallationHistoryTable installationHistory) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insertOrReplace(installationHistory);
        } catch (Exception e) {
            Timber.e(e, "UpdateInstallationJobRecord");
        }
    }

    // Update Payment transaction history table
    public static void UpdatePaymentTransactionHistory(String merchantTransId, String token, ApiEnums.MobileAppVendJobState vendJobState,
                                                       ApiEnums.TransactionPaymentMode paymentMode) {

        // Updates the token, state, time and payment mode of the payment row with this merchant
        // id. A missing row does nothing, and the DaoException from two matches propagates.
        PaymentTransactionTable paymentTransactionTable = SumoProgram.getInstance()
                .getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(merchantTransId))
                .build()
                .unique();
        if(paymentTransactionTable != null)
        {
            paymentTransactionTable.setToken(token);
            paymentTransactionTable.setStatus(vendJobState.getValue());
            paymentTransactionTable.setLastUpdatedDate(Utils.getCurrentDate());
            paymentTransactionTable.setPaymentMode(paymentMode.getValue());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(paymentTransactionTable);
        }
    }

    // Update the latest transaction with status & datetime
    public static void UpdateLatestIncompletePaymentTransactionHistory(long appRegId, ApiEnums.ReturnCodes status) {
        // Moves the newest incomplete payment of a registration, chosen by merchant id in
        // descending text order, to the given status; errors are printed.
        try{
            PaymentTransactionTable paymentTransactionTable = SumoProgram.getInstance()
                    .getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                    .where(PaymentTransactionTableDao.Properties.Status.eq(ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found.getValue()), PaymentTransactionTableDao.Properties.AppRegistrationId.eq(appRegId))
                    .orderDesc(PaymentTransactionTableDao.Properties.MerchantTransId)
                    .limit(1)
                    .build()
                    .unique();
            if(paymentTransactionTable != null)
            {
                paymentTransactionTable.setStatus(status.getValue());
                paymentTransactionTable.setLastUpdatedDate(Utils.getCurrentDate());
                SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(paymentTransactionTable);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /*
    * Method to update the latest meter connection information in the table
    * */
    public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable meterConnectionInfoTable) {
        // Inserts or replaces the connection row; GetLastConnectedMeterInformation expects one row
        // per registration.
        SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao()
                .insertOrReplace(meterConnectionInfoTable);
    }
    /*
     * Generate the Installer information and insert / update to the database
     * */
        private static void UpdateInstaller(MobileAppData mobileAppData, long mLogAppId) {

            // Applies a server refresh to the installer row and saves it through
            // UpdateInstallerInfoTable. An installer row must exist for the id.
            if (mobileAppData == null)
                return;

            Encryption encryption = new Encryption();
            InstallerInfoTable table = GetDBInstallerModel(mLogAppId);

            if (mobileAppData.AppUserInfo != null) {
                table.setInstallerName(encryption.encrypt(mobileAppData.AppUserInfo.getUserName()));
                // Update the menu string
                table.setMenuString(encryption.encrypt(mobileAppData.AppUserInfo.getFullRights()));
            }
            // Update the supplier and currency information stored in the table
            if (mobileAppData.SupplierInfo != null) {

                if(mobileAppData.SupplierInfo.getmHighToLowCurrency() != null)
                    table.setCurrencyMultiplier(encryption.encrypt(mobileAppData.SupplierInfo.getmHighToLowCurrency().toString()));

                table.setSupplierName(encryption.encrypt(mobileAppData.SupplierInfo.getSupplierName()));
                table.setHighCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencySymbol()));
                table.setHighCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getHigherCurrencyDesc()));
                table.setLowCurrencySymbol(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencySymbol()));
                table.setLowCurrencyDescription(encryption.encrypt(mobileAppData.SupplierInfo.getLowerCurrencyDesc()));

                if (mobileAppData.SupplierInfo.getSupportedSupply() != null)
                    table.setSupportedSupplyType(mobileAppData.SupplierInfo.getSupportedSupply().getValue());

                table.setSupplierDateFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateFormat()));
                table.setSupplierDateTimeFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateTimeFormat()));
                table.setSupplierHelplineNo(encryption.encrypt(mobileAppData.SupplierInfo.getHelpLineNo()));
                table.setSupplierSupportEmail(encryption.encrypt(mobileAppData.SupplierInfo.getSupportEmail()));
                table.setSupplierSortCode(encryption.encrypt(mobileAppData.SupplierInfo.getUtilityShortCode()));
                table.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(mobileAppData.SupplierInfo.getSupportedRefundPaymentMode()));

                //region APPLICATION SETTINGS
                if(mobileAppData.SupplierInfo.getAppSettings() != null)
                {
                    table.setAllowedForceNoWanInstallation(mobileAppData.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                    table.setAllowedSwitchAntenna(mobileAppData.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                    table.setNoWanReInstallationWaitPeriod(mobileAppData.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
                }
                //endregion

                if (mobileAppData.SupplierInfo.getCaptions() != null) {
                    Gson gson = new Gson();
                    // Installer captions stay plain JSON, as in InsertInstaller.
                    table.setCaptions(gson.toJson(mobileAppData.SupplierInfo.getCaptions()));
                }

                // Insert / Update currency related information for the supplier
                InsertUpdateSupplierCurrencyInfo(mobileAppData.SupplierInfo.getCurrencyModes(), mLogAppId);
            }

            table.setLastCheckStatusDate(new Date());

            DBHelper.UpdateInstallerInfoTable(table);
    }

    /**
     * Writes the installer row and rebuilds the cached session.
     */
    private static void UpdateInstallerInfoTable(InstallerInfoTable table) {
        // Insert Updated installer information
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao()
                .insertOrReplace(table);

        // Reset the app user model
        ResetAppUser(false);
    }

    /**
     * Writes the row and rebuilds the session only when the expired flag actually changes.
     */
    public static void UpdateInstallerAccountExpiredStatus(long mLogAppId, boolean isAccountExpired) {
        try {

            InstallerInfoTable table = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                    .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(mLogAppId)).unique();

            if (table != null && table.getIsAccountExpired() != isAccountExpired) {
                // update account expired status
                table.setIsAccountExpired(isAccountExpired);
                SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().update(table);

                // Reset the app user model
                ResetAppUser(false);
            }

        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /*
       * Update Installer Consumer Info Table
       * */
    public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable){
        // Updates an installer-side consumer row by its LocalId. Returns false when the record is
        // null, has no positive LocalId, or the update throws.
        boolean isSuccess = true;

        if(installerConsumerInfoTable != null
                && installerConsumerInfoTable.getLocalId() > 0) {

            try {
                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                        .update(installerConsumerInfoTable);
            }catch (Exception ex){
                isSuccess = false;
                Timber.e(ex, "UpdateInstallerConsumerInfo");
            }

        }else{
            isSuccess = false;
        }
        return isSuccess;
    }

    // Only updates the token status
    public static boolean UpdateIsTokenStatusSyncedToServer(long transactionNo, boolean isSyncedToServer){
        // Sets the reported flag and report time on the token with this transaction number.
        // Returns false when none exists or on failure. Setting the flag to true takes the token
        // off GetPendingRecordFoundForTokenStatusSyncingToServer.
        boolean isSuccess = false;
        try {
            TokenInfoTable table = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder().where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNo)).build().unique();
            if(table != null)
            {
                table.setIsTokenStatusSyncedToServer(isSyncedToServer);
                table.setSyncedStatusToServerOn(Utils.getDate());
                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(table);
                isSuccess = true;
            }
        } catch (Exception ex) {
            isSuccess = false;
            Timber.e(ex);
        }
        return isSuccess;
    }

    // Static database helper methods for updating recharge, token and payment records and for querying
    // installer consumers and meter readings.

    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable){
        // Saves a recharge row, then copies its reject code, status, transaction status, sent time
        // and balance onto the matching token, found by transaction number or token text. The
        // recharge row is stored even when no token matches.
        try {
            SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);

            TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumberOrToken(rechargeInfoTable.getTransactionID(), rechargeInfoTable.getToken());
            if(tokenInfoTable == null){
                return;
            }
            tokenInfoTable.setApiRejectCode(rechargeInfoTable.getApiRejectCode());
            tokenInfoTable.setStatus(rechargeInfoTable.getStatus());
            tokenInfoTable.setTransactionStatus(rechargeInfoTable.getTransactionStatus());

            if(rechargeInfoTable.getTokenSentDateTime() == null) {
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
            }
            tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));

            if(!Shared.isNullOrEmpty(rechargeInfoTable.getUpdatedAccountBalance())) {
                tokenInfoTable.setUpdatedAccountBalance(rechargeInfoTable.getUpdatedAccountBalance());
            }

            if(rechargeInfoTable.getApiRejectCode() != 0)
                tokenInfoTable.setApiRejectCode(rechargeInfoTable.getApiRejectCode());

            AppController.UpdateTokenInfo(tokenInfoTable);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a token row directly; errors are printed.
     */
    public static void UpdateTokenInfo(TokenInfoTable tokenInfoTable){
        try {
            SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfoTable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the installer-side consumers of a registration filtered by the chosen key; a search
     * mode not listed in the switch returns null.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId, String meterNo, String servicePointNumber, ApiEnums.SupplyType supplyType, Enums.InstallerConsumerSearchBy searchBy) {
        List<InstallerConsumerInfoTable> installerConsumerInfoTableList = null;
        switch (searchBy) {
            case MeterNo:
                installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession().
                        getInstallerConsumerInfoTableDao().
                        queryBuilder().
                        where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo)
                        ).
                        list();
                break;
            case ServicePointNumber:
                installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession().
                        getInstallerConsumerInfoTableDao().
                        queryBuilder().
                        where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNumber)
                        ).
                        list();
                break;
            case MeterNoAndServicePointNo:
                installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession().
                        getInstallerConsumerInfoTableDao().
                        queryBuilder().
                        where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
                                InstallerConsumerInfoTableDao.Properties.ServicePointNumber.eq(servicePointNumber)
                        ).
                        list();
                break;
            case MeterNoAndSupplyType:
                installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession().
                        getInstallerConsumerInfoTableDao().
                        queryBuilder().
                        where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType.getValue())
                        ).
                        list();
                break;
        }

        return installerConsumerInfoTableList;
    }

    /**
     * Returns the readings of one consumer and type, newest first, or null on failure.
     */
    public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId, Enums.MeterReadingType readingType){
        List<InstallerMeterReadingTable> installerMeterReadingTables = null;
        try {
            installerMeterReadingTables = SumoProgram.getInstance()
                    .getDaoSession()
                    .getInstallerMeterReadingTableDao()
                    .queryBuilder()
                    .where(InstallerMeterReadingTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                            InstallerMeterReadingTableDao.Properties.LocalId.eq(localId),
                            InstallerMeterReadingTableDao.Properties.ReadingType.eq(readingType.toString())
                    ).orderDesc(InstallerMeterReadingTableDao.Properties.ReadingDate).build().list();
        } catch (Exception e) {
            Timber.e(e, "GetInstallerMeterReadingsByLocalId");
        }
        return installerMeterReadingTables;
    }



    /**
     * Integer-status overload of UpdatePaymentTransactionHistory: sets token, status and time but
     * leaves the payment mode unchanged.
     */
    public static void UpdatePaymentTransactionHistory(String paymentTransId, String token, int status) {
        PaymentTransactionTable ptt = SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().queryBuilder()
                .where(PaymentTransactionTableDao.Properties.MerchantTransId.eq(paymentTransId)).build().unique();
        if (ptt != null){
            ptt.setToken(token);
            ptt.setStatus(status);
            ptt.setLastUpdatedDate(Utils.getCurrentDate());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(ptt);
        }
    }
}
