package com.ixrinia.liberty.online.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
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
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.greendao.query.DeleteQuery;

import timber.log.Timber;

/*
 * Static helpers that read, update, copy and delete the app's local database records.
 */
public class DBHelper {
    private static final long OfflineUserAppRegistrationId = 0L;
    private static AppUserDTO mAppUserDTO;
    private static AppInfoTable mAppInfoDTO;

    //region PAYMENT
    public static final ArrayList<Integer> pendingVendResultCodes = new ArrayList<Integer>(Arrays.asList(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_Retry_In_Progress.getValue(),ApiEnums.ReturnCodes.Payment_Enquiry_Required.getValue(),
            ApiEnums.ReturnCodes.Payment_Enquiry_In_Progress.getValue(), ApiEnums.ReturnCodes.Payment_Refund_In_Progress.getValue(),
            ApiEnums.ReturnCodes.TXN_Vend_Request_Already_In_Process.getValue(), ApiEnums.ReturnCodes.ERR_Another_Request_Already_In_Progress.getValue(),
            ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Request_In_Process.getValue()));
    //endregion

    public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable param) {
        // Returns the local row key on insert or update, and -1 when param is null or any step
        // throws.
        Long result = -1L;
        InstallerConsumerInfoTable consumerData = null;
        try {
            if (param != null) {
                // unique() throws if more than one row matches these three columns; the catch
                // below turns that into -1.
                consumerData = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().
                        where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(param.getAppRegistrationId()),
                                InstallerConsumerInfoTableDao.Properties.SupplyType.eq(param.getSupplyType()),
                                InstallerConsumerInfoTableDao.Properties.MeterNo.eq(param.getMeterNo()))
                        .unique();

                if (consumerData == null) {
                    // No row matches this registration, supply type and meter number, so insert;
                    // greenDAO's insert returns the new row key, which becomes the result.
                    result = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insert(param);
                } else {
                    // Reusing the stored key makes update() overwrite the existing row instead of
                    // failing to find one; without it the update targets the key carried by param.
                    param.setLocalId(consumerData.getLocalId());

                    // Keeps a known paired device address when the incoming record has none, so an
                    // update from a source without device details does not wipe the pairing.
                    if (!Shared.isNullOrEmpty(consumerData.getConnectedDeviceAddress()) && Shared.isNullOrEmpty(param.getConnectedDeviceAddress())) {
                        param.setConnectedDeviceAddress(consumerData.getConnectedDeviceAddress());
                    }

                    // Same rule as the address: a stored device name survives an incoming null or
                    // empty name, but a non-empty incoming name replaces it.
                    if (!Shared.isNullOrEmpty(consumerData.getConnectedDeviceName()) && Shared.isNullOrEmpty(param.getConnectedDeviceName())) {
                        param.setConnectedDeviceName(consumerData.getConnectedDeviceName());
                    }

                    SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(param);
                    result = consumerData.getLocalId();
                }
            }
        } catch (Exception ex) {
            // Any failure, including a duplicate match or a failed insert, is reported as -1
            // rather than rethrown.
            result = -1L;
            Timber.e(ex, "UpdateInstallerConsumerInfo");
        }
        return result;
    }

    public static TokenInfoTable CheckPaymentTransactionStatus(long appRegistrationId, String merchantTxRefNo) {
        TokenInfoTable tableTransaction = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MerchantTransId.eq(merchantTxRefNo)).unique();
        return tableTransaction;
    }

    /**
     * Empties every listed table and returns true only if all deletes ran; a failure part way
     * leaves earlier tables already empty and returns false.
     */
    public static boolean ClearDB() {
        boolean success = false;
        // All delete queries are built before any runs, so a failure while building one leaves
        // every table untouched.
        try {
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

            // executeDeleteWithoutDetachingEntities deletes in SQL only; entities already loaded
            // in the session cache are not detached and can still be returned by key until the
            // cache is cleared.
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
     * Deletes stored events for one meter number; errors are logged and swallowed, so callers get
     * no signal of failure.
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
     * Returns false only when the delete throws; zero deleted rows still counts as success.
     */
    public static boolean ClearPaymentHistory(){
        try {
            long AppRegistrationID = DBHelper.GetActiveAppRegistrationID();
            // Rows whose Status is one of the pending vend codes are kept, so payments still being
            // enquired, refunded or vended are not lost from history; only finished rows of the
            // active registration are removed.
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

    public static boolean ClearRechargeHistory(){
        try {
            long AppRegistrationID = DBHelper.GetActiveAppRegistrationID();
            // Deletes only rows of the active registration that are not in one of the three listed
            // final token states, whose Token is not "--NA--", and whose IsClear is not 1; every
            // other row stays.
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
     * Copies the sumoapp.db file to Documents/SumoApp/Backup on a background thread, showing a
     * progress message and then a completion alert.
     */
    public static void CopyDatabase(final Activity activity){
        try{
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

            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        Shared.showProgressMessage(activity, activity.getString(R.string.progress_processing));
                        // Gives the progress message a moment to appear before the copy starts.
                        Thread.sleep(1000);

                        String inFileName = activity.getDatabasePath("sumoapp.db").getPath();

                        // Without write permission to external storage, only the denial alert is
                        // shown; runnable still runs afterwards and shows the completion alert
                        // too.
                        if (!Utils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Shared.showAlertDialog(activity, activity.getString(R.string.permissionDenied));
                        } else {
                            File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                            File dwnDir = new File(downloadFile,"SumoApp");
                            // mkdirs returns false when the folder already exists, so the logged
                            // value is not an error signal.
                            boolean dirCreated = dwnDir.mkdirs();
                            Timber.v("Is directory created : %s", dirCreated);
                            File backUpDir = new File(dwnDir, "Backup");
                            if (!backUpDir.exists()) {
                                dirCreated = backUpDir.mkdir();
                                Timber.v("Is directory created : %s", dirCreated);
                            }

                            if (backUpDir.exists()) {
                                File dbFile = new File(inFileName);
                                if(dbFile.exists()){
                                    // try-with-resources closes both channels even when the
                                    // transfer throws.
                                    try (
                                            FileChannel src = new FileInputStream(dbFile).getChannel();
                                            FileChannel dst = new FileOutputStream(backUpDir.getPath() + "/sumoapp.db").getChannel()
                                    ) {
                                        // A single transferFrom call from position 0 for the
                                        // source size copies the whole file, overwriting any
                                        // earlier backup of the same name.
                                        dst.transferFrom(src, 0, src.size());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Runs on this worker thread, not the UI thread; dismissing and showing
                        // dialogs depends on what the Shared helpers do.
                        runnable.run();
                    }catch (Exception ex){
                        // Dismisses the progress message so it does not stay on screen after a
                        // failure.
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

    public static void DeleteAllNotifications(){
        DeleteQuery<NotificationTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes all secondary consumers linked to the given primary registration; exceptions
     * propagate to the caller.
     */
    public static void DeleteAllSecondaryConsumers( long appRegistrationId){
        DeleteQuery<SecondaryConsumerInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
                .where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(appRegistrationId))
                .buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the consumer row and its user record for this registration; does nothing when no row
     * exists. unique() throws if several rows share the id.
     */
    public static void DeleteConsumerByAppRegistrationId(long appRegistrationID, Context context){
        ConsumerInfoTable row = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID))
                .unique();

        if (row != null) {
            boolean runAlertService = false;
            String meterNo = "";

            // The meter number is captured before the delete because the row is gone afterwards; a
            // null context skips the beacon cleanup.
            if (row.getRunAlertService() && context != null) {
                runAlertService = true;
                meterNo = row.getMeterNo();
            }

            DeleteQuery<ConsumerInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationID))
                    .buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
            // The user record is removed even when the consumer had no alert service.
            DeleteUserByAppRegistrationId(appRegistrationID);

            if (runAlertService) {
                Shared.removeMeterFromBeaconService(context, meterNo);
            }
        }
    }

    /**
     * Deletes history rows whose JobId equals the given id; returns true even when no row matched.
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
     * Deletes every installation history row for one registration; true means the query ran, not
     * that rows existed.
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
     * Removes the installer row and then the user record for the same registration; exceptions are
     * not caught here.
     */
    public static void DeleteInstallerByAppRegistrationId(long appRegistrationID){
        DeleteQuery<InstallerInfoTable> deleteQuery = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationID))
                .buildDelete();
        deleteQuery.executeDeleteWithoutDetachingEntities();
        DBHelper.DeleteUserByAppRegistrationId(appRegistrationID);
    }
}
