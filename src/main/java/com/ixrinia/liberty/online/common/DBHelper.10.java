package com.ixrinia.liberty.online.common;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.PaymentGatewayInfo;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DBHelper {

    /**
     * Encrypts and stores a new connection name for the consumer with this registration id.
     * Returns true only when a row was found and updated. A null or empty name returns false
     * without querying.
     */
    public static boolean UpdateConnectionName(long mLogAppId, String connectionName){

        Encryption encryption = new Encryption();

        boolean isSuccess = false;

        try {
            if(connectionName != null && !connectionName.isEmpty()) {
                // unique() throws when more than one consumer row has this registration id. The
                // catch below turns that into a false return, the same as when no row matches.
                ConsumerInfoTable table = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                        .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(mLogAppId))
                        .unique();

                if(table != null) {
                    table.setConnectionName(encryption.encrypt(connectionName));
                    SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(table);
                    // Runs only after the update succeeds, so the reset sees the new name.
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
     * Merges server-supplied consumer, supplier and payment gateway data into the stored consumer
     * row, then saves it. A null mobileAppData leaves the database untouched. Each section applies
     * only when its part of the payload is non-null.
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

            // The name parts are joined in the order title, first name, last name, and null or
            // empty parts are skipped. For example, title "Mr" and first name "A" with no last
            // name give "Mr A " with a trailing space.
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

            table.setConsumerName(encryption.encrypt(consumerNameBldr.toString()));
            table.setEmailID(encryption.encrypt(mobileAppData.ConsumerInfo.getEmailId()));
            table.setMeterNo(mobileAppData.ConsumerInfo.getMeterNo());
            table.setServicePointNo(encryption.encrypt(mobileAppData.ConsumerInfo.getServicePointNo()));
            // The supply type, bluetooth protocol, connection status and mode are each left
            // unchanged when absent from the payload.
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

                        // Range and resolution CSVs are written only when at least one range
                        // exists. Otherwise those columns keep whatever the new row defaults to.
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

                    // The vend amount limits row is written apart from the consumer row, so it
                    // persists even if saving the consumer row later fails.
                    SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insertOrReplace(numericParamInfoTable);
                }
            }catch (Exception ex)
            {
                // A failure while building the numeric parameter row is only logged. The consumer
                // row below is still updated and saved.
                Timber.e(ex);
            }
        }

            // Setter for Payment gateway
            // Empty string when no payment gateway is given
            PaymentGatewayInfo[] paymentGateways = mobileAppData.PaymentGateways;
            if (paymentGateways != null && paymentGateways.length > 0) {
                // Need to update only if Payment gateways are added
                Gson gson = new Gson();
                String json;
                json = gson.toJson(mobileAppData.PaymentGateways);
                table.setPaymentGatewayDetails(encryption.encrypt(json));
            } else {
                // When no gateways are given, the stored value is a plain empty string, not an
                // encrypted one. Readers must check for "" before decrypting.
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
                    // Without consumer info or a supply type, the generic caption is always used.
                    table.setConnectionDescription(encryption.encrypt("Service point no"));
                }

                // Store Supplier image data in the local user table
                table.setImageData(mobileAppData.SupplierInfo.getUtilityImageData());

                // The currency multiplier is changed only when the supplier sends one. Otherwise
                // the stored value stays.
                if(mobileAppData.SupplierInfo.getmHighToLowCurrency() != null)
                    table.setCurrencyMultiplier(encryption.encrypt(mobileAppData.SupplierInfo.getmHighToLowCurrency().toString()));

                table.setSupplierDateFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateFormat()));
                table.setSupplierDateTimeFormat(encryption.encrypt(mobileAppData.SupplierInfo.getDateTimeFormat()));
                table.setSupplierHelplineNo(encryption.encrypt(mobileAppData.SupplierInfo.getHelpLineNo()));
                table.setSupplierSupportEmail(encryption.encrypt(mobileAppData.SupplierInfo.getSupportEmail()));
                table.setSupplierSortCode(encryption.encrypt(mobileAppData.SupplierInfo.getUtilityShortCode()));
                // Refund payment modes are stored as a CSV built by GetTransactionPaymentModeCsv,
                // not encrypted, on both the consumer and installer paths.
                table.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(mobileAppData.SupplierInfo.getSupportedRefundPaymentMode()));

                // Populating the Mobile Web host secrets
                if(mobileAppData.SupplierInfo.getMobileWebHostSecrets() != null)
                {
                    // Host secrets are stored as plain JSON, while the neighbouring supplier
                    // fields are encrypted.
                    table.setMobileWebHostSecrets(gson.toJson(mobileAppData.SupplierInfo.getMobileWebHostSecrets()));
                }

                // Insert / Update currency related information for the supplier
                InsertUpdateSupplierCurrencyInfo(mobileAppData.SupplierInfo.getCurrencyModes(), mLogAppId);
            }

            // The check-status date is refreshed on every call, even when the payload only carried
            // payment gateway data.
            table.setLastCheckStatusDate(new Date());

            DBHelper.UpdateConsumerInfoTable(table);
    }

    public static void UpdateConsumerAccountBalance(long appRegId, String accountBalance,
                                                    String accountBalanceUpdatedOn){

        try {
            List<ConsumerInfoTable> tables = SumoProgram.getInstance().getDaoSession()
                    .getConsumerInfoTableDao().queryBuilder()
                    .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegId))
                    .build().list();

            // No matching row means nothing is written and ResetAppUser is not called.
            if(tables != null && tables.size() > 0){
                Encryption encryption = new Encryption();
                // Only the first matching row is updated. Any further rows with the same
                // registration id keep their old balance.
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
     * No exception handling here, so a failed insertOrReplace reaches the caller and ResetAppUser
     * is then skipped.
     */
    public static void UpdateConsumerInfoTable(ConsumerInfoTable table){
        // Insert Updated consumer information
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                .insertOrReplace(table);

        // Reset the app user model
        ResetAppUser(false);
    }

    /**
     * Returns true unless the update throws. The caller must pass a row that already exists, since
     * update() does not insert.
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
     * Failures are logged only, and the caller gets no result.
     */
    public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable gasMeterReadingSnapShotSyncStatus) {
        try {
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().update(gasMeterReadingSnapShotSyncStatus);
        } catch (Exception e) {
            Timber.e(e, "UpdateGasMeterReadingCurrentSnapshotSyncStatus");
        }
    }

    /**
     * insertOrReplace covers both new and existing job records. Errors are logged only.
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

        // Nothing here catches exceptions, so a duplicate MerchantTransId makes unique() throw
        // straight to the caller. No matching row means nothing is written.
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
            // paymentMode and vendJobState are dereferenced unconditionally, so callers must pass
            // non-null values.
            paymentTransactionTable.setPaymentMode(paymentMode.getValue());
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().update(paymentTransactionTable);
        }
    }

    // Update the latest transaction with status & datetime
    public static void UpdateLatestIncompletePaymentTransactionHistory(long appRegId, ApiEnums.ReturnCodes status) {
        try{
            // MerchantTransId is a string, so the descending order is lexical and "9" sorts above
            // "10". The row picked is the highest id by that ordering, and only rows still in the
            // incomplete-transaction status can be picked.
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
        // Exceptions are not caught here and go to the caller.
        SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao()
                .insertOrReplace(meterConnectionInfoTable);
    }
    /*
     * Generate the Installer information and insert / update to the database
     * */
        private static void UpdateInstaller(MobileAppData mobileAppData, long mLogAppId) {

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
                    // Installer captions are stored as plain JSON, while the consumer row stores
                    // them encrypted.
                    table.setCaptions(gson.toJson(mobileAppData.SupplierInfo.getCaptions()));
                }

                // Insert / Update currency related information for the supplier
                InsertUpdateSupplierCurrencyInfo(mobileAppData.SupplierInfo.getCurrencyModes(), mLogAppId);
            }

            table.setLastCheckStatusDate(new Date());

            DBHelper.UpdateInstallerInfoTable(table);
    }

    /**
     * As with the consumer table, ResetAppUser follows the write and is skipped if insertOrReplace
     * throws.
     */
    private static void UpdateInstallerInfoTable(InstallerInfoTable table) {
        // Insert Updated installer information
        SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao()
                .insertOrReplace(table);

        // Reset the app user model
        ResetAppUser(false);
    }

    public static void UpdateInstallerAccountExpiredStatus(long mLogAppId, boolean isAccountExpired) {
        try {

            InstallerInfoTable table = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                    .where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(mLogAppId)).unique();

            // The row is written, and the user model reset, only when the stored flag actually
            // differs. Repeated calls with the same value cost only the query.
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
        boolean isSuccess = true;

        // A null record, or a record whose local id is 0 or negative, is rejected without touching
        // the database.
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
        // False means no token row has this transaction number, or the query or update threw.
        boolean isSuccess = false;
        try {
            // unique() throws if two tokens share a transaction number, and that case also returns
            // false.
            TokenInfoTable table = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                    .queryBuilder().where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNo)).build().unique();
            if(table != null)
            {
                table.setIsTokenStatusSyncedToServer(isSyncedToServer);
                // The sync time is stamped whether the flag is set to true or false.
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
}
