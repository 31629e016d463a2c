package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import java.util.List;

import timber.log.Timber;

// Static database helper methods for updating recharge, token and payment records and for querying
// installer consumers and meter readings.
public class DBHelper {

    /**
     * Saves or overwrites the recharge row first, so it is stored even when no matching token row
     * exists and the method returns early below. Any exception is only printed, never passed to
     * the caller.
     */
    public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable){
        try {
            SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().insertOrReplace(rechargeInfoTable);

            // The matching token row is found by either the transaction ID or the token. If
            // nothing matches, only the recharge row is written.
            TokenInfoTable tokenInfoTable = GetDBTokenInfoModelByTransactionNumberOrToken(rechargeInfoTable.getTransactionID(), rechargeInfoTable.getToken());
            if(tokenInfoTable == null){
                return;
            }
            tokenInfoTable.setApiRejectCode(rechargeInfoTable.getApiRejectCode());
            tokenInfoTable.setStatus(rechargeInfoTable.getStatus());
            tokenInfoTable.setTransactionStatus(rechargeInfoTable.getTransactionStatus());

            // A missing sent time is filled in with the current date, but only after the insert
            // above. So this date reaches the token row's formatted time and is not written to the
            // recharge row here.
            if(rechargeInfoTable.getTokenSentDateTime() == null) {
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
            }
            tokenInfoTable.setTransactionDateTime(Utils.formatDateTime(rechargeInfoTable.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));

            // An empty or null balance leaves the token row's existing balance unchanged instead
            // of clearing it.
            if(!Shared.isNullOrEmpty(rechargeInfoTable.getUpdatedAccountBalance())) {
                tokenInfoTable.setUpdatedAccountBalance(rechargeInfoTable.getUpdatedAccountBalance());
            }

            if(rechargeInfoTable.getApiRejectCode() != 0)
                tokenInfoTable.setApiRejectCode(rechargeInfoTable.getApiRejectCode());

            // The token row is saved through AppController, not through this class's
            // UpdateTokenInfo.
            AppController.UpdateTokenInfo(tokenInfoTable);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses update, not insert, so the row must already exist with its key. Any failure is only
     * printed.
     */
    public static void UpdateTokenInfo(TokenInfoTable tokenInfoTable){
        try {
            SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(tokenInfoTable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the fields used by searchBy are matched. For example, supplyType is read only for
     * MeterNoAndSupplyType, so it must not be null there. The result is null for any searchBy
     * value without a case. A null searchBy throws when the switch runs.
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
     * Readings are matched on the enum's toString() value and returned newest ReadingDate first.
     * The result is null if the query fails, which is different from the empty list returned when
     * nothing matches.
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
     * The lookup is by merchant transaction ID and expects at most one row, since unique() fails
     * on duplicates. That failure is not caught here. If no row matches, nothing is changed.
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
