package com.ixrinia.liberty.online.common;
import android.content.Context;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums.AppUserType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettingsDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class DBHelper {

    private static AppUserDTO mAppUserDTO;
    private static AppInfoTable mAppInfoDTO;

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
                // Codes 101 to 114 take list entries 0 to 13 in order, so the fourteen adds above
                // must stay in code order. Code 121 is inserted separately below from the last
                // entry, index 14, which means reason121 must remain the final add.
                for (int i = 101; i <= 114; i++) {
                    TokenRejectionReasonTable trr = new TokenRejectionReasonTable();
                    trr.setRejectionCode(i);
                    trr.setRejectionReason(reasons.get(itr));
                    trr.setTimestamp(Utils.getCurrentDate());
                    SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao().insert(trr);
                    itr++;
                }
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
     * The cached app info row wins over the user sessions. The result is 0 when there is no user,
     * no default session, or a user type not listed below.
     */
    public static long GetActiveAppRegistrationID() {
        long activeAppRegId = 0;
        if (mAppInfoDTO != null) {
            activeAppRegId = mAppInfoDTO.getAppRegistrationId();
        } else {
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
     * A null meter number gives null without a query. Otherwise unique() returns null when no row
     * matches.
     */
    public static MeterEventsTable GetActiveMeterEvents(String meterNo) {
        if (meterNo != null) {
            return SumoProgram.getInstance().getDaoSession().getMeterEventsTableDao().queryBuilder().where(MeterEventsTableDao.Properties.MeterNo.eq(meterNo)).build().unique();
        }
        return null;
    }

    /**
     * On failure this returns null rather than an empty list, so callers must check for null.
     */
    public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation() {
        try {
            return SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao().queryBuilder().build().list();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Only the first settings row is read, and the result is null when the table is empty.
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
     * Only installers and registered or secondary consumers are looked up. Offline consumers and
     * any other type return 0, as does a missing row.
     */
    public static long GetAppRequestId(long appRegistrationId, AppUserType appUserType) {
        long appRequestId = 0;
        switch (appUserType) {
            case Installer:
                // unique() expects at most one row per registration id. More than one matching row
                // raises an exception that is not caught here.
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
     * Only the first row is used, and the result is null when the settings table is empty.
     */
    public static AppSettingsTable GetAppSettings() {
        List<AppSettingsTable> appSettingsList = SumoProgram.getInstance().getDaoSession().getAppSettingsTableDao().queryBuilder().list();
        if (appSettingsList != null && appSettingsList.size() > 0) {
            AppSettingsTable appSettingsTable = appSettingsList.get(0);
            return appSettingsTable;
        }
        return null;
    }

    public static AppUserDTO GetAppUser() {
        // The result is cached in a static field for the life of the process. After the first
        // successful call, later changes to the consumer or installer tables are not seen until
        // mAppUserDTO is cleared. A null result is not cached, so the database is queried again on
        // the next call.
        if (mAppUserDTO == null) {
            List<AppInfoTable> appInfoList = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao().loadAll();
            if (appInfoList != null && appInfoList.size() > 0) {
                //App info is found in user table

                mAppInfoDTO = appInfoList.get(0);
                // The stored user type id is turned into an enum here, and the consumer and
                // installer branches below rely on it. The cached mAppInfoDTO set just above is
                // what GetActiveAppRegistrationID reads first, so it must be assigned before any
                // session lookup.
                switch (AppUserType.valueOf(mAppInfoDTO.getUserTypeId())) {
                    case Installer:
                        mAppUserDTO = GetInstallerSession(mAppInfoDTO.getAppRegistrationId());
                        if (mAppUserDTO != null)
                            mAppUserDTO.appUserType = AppUserType.Installer;
                        break;
                    case RegisteredConsumer:
                    case SecondaryConsumer:
                    case OfflineConsumer:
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
                if (mAppUserDTO != null) {
                    ConsumerAppDTO dto = mAppUserDTO.getDefaultConsumerSession();
                    if (dto != null) {
                        //Found an active consumer
                        mAppUserDTO.appUserType = dto.appUserType;
                        UpdateAppInfo(mAppUserDTO.appUserType, dto.appRegistrationId);
                    } else
                        mAppUserDTO = null;
                } else {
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

    public static ConsumerAppDTO GetCaptions(long appRegistrationId) {
        MobileSupplierCaptions captionsDTO = new MobileSupplierCaptions();
        Gson gson = new Gson();
        List<ConsumerInfoTable> consumerInfolist = GetConsumerList(appRegistrationId);
        // Each row replaces captionsDTO, so the captions of the last row in Captions order are
        // returned. With no rows, a fresh empty MobileSupplierCaptions is returned.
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

    public static List<ConsumerInfoTable> GetConsumerApp(String angularFilter) {
        List<ConsumerInfoTable> consumerInfolist = null;
        // An empty filter returns every consumer row. A null filter throws here rather than being
        // treated as empty.
        if (angularFilter.isEmpty())
            consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().list();
        else
            consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.ServicePointNo.eq(angularFilter)).orderAsc(ConsumerInfoTableDao.Properties.MobileWebHostSecrets).list();
        return consumerInfolist;
    }

    public static List<TokenInfoTable> GetConsumerLatestSyncedToken() {
        long appRegistrationId = GetActiveAppRegistrationID();
        // Only reissued tokens count. The newest is chosen by transaction number, with issue date
        // breaking ties, and the result is a list holding one token at most, or empty.
        List<TokenInfoTable> tokenInfoList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.TokenSource.eq(Enums.TokenSource.Reissue.getValue()))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .limit(1)
                .list();
        return tokenInfoList;
    }

    public static List<TokenInfoTable> GetConsumerLatestSyncedTokenByMeterNumber(String meterNumber) {
        long appRegistrationId = GetActiveAppRegistrationID();
        // The same as GetConsumerLatestSyncedToken, narrowed further to one meter serial number.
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

    public static List<ConsumerInfoTable> GetConsumerList(long appRegistrationId) {
        List<ConsumerInfoTable> consumerInfolist = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
                .where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId))
                .orderAsc(ConsumerInfoTableDao.Properties.Captions)
                .list();
        return consumerInfolist;
    }

    public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegistrationId) {
        ConsumerQuickRechargeSettings consumerQuickRechSettings = null;
        try {
            // A query error, including several rows for one id, is caught and turned into null.
            // Null therefore means either no settings row or a failed read.
            consumerQuickRechSettings = SumoProgram.getInstance().getDaoSession().getConsumerQuickRechargeSettingsDao().queryBuilder().where(ConsumerQuickRechargeSettingsDao.Properties.AppRegistrationID.eq(appRegistrationId)).unique();
        } catch (Exception ex) {
            consumerQuickRechSettings = null;
            ex.printStackTrace();
        }
        return consumerQuickRechSettings;

    }

    /**
     * Every consumer row is loaded, whatever appRegistrationId is. The argument only decides which
     * entries get isDefault set to true. The phone number and country code of the whole user come
     * from the first row returned.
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
                dto.displayPhoneNo = Utils.maskPhoneNumber(dto.phoneNo);
                dto.supplierDateFormat = encryption.decrypt(consumerInfoDto.getSupplierDateFormat());
                dto.supplierDateTimeFormat = encryption.decrypt(consumerInfoDto.getSupplierDateTimeFormat());
                dto.supplierHelpLineNo = encryption.decrypt(consumerInfoDto.getSupplierHelplineNo());
                dto.supplierSupportEmail = encryption.decrypt(consumerInfoDto.getSupplierSupportEmail());
                dto.supplierShortCode = encryption.decrypt(consumerInfoDto.getSupplierSortCode());
                dto.crypticSessionPassword = encryption.decrypt(consumerInfoDto.getSession());
                dto.encryptedBleKey = encryption.decrypt(consumerInfoDto.getBleKey());
                dto.menuCsv = encryption.decrypt(consumerInfoDto.getMenuString());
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
                // The connection mode is the only enum here guarded against null. The other
                // valueOf conversions run on the stored values directly, so one bad value stops
                // the whole session from being built.
                if (consumerInfoDto.getConnectionMode() != null)
                    dto.connectionMode = ApiEnums.ConnectionMode.valueOf(consumerInfoDto.getConnectionMode());
                dto.tempConnectionEndDateTime = consumerInfoDto.getTempConnectionEndDate();
                if (dto.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS) {
                    dto.meterData = Shared.getMeterReadingFromAppDb(consumerInfoDto.getAppRegistrationID());
                }
                if (dto.appRegistrationId == appRegistrationId) {
                    dto.isDefault = true;
                }
                dto.connectionName = encryption.decrypt(consumerInfoDto.getConnectionName());
                SupplierCurrencyModeInfoTable supplierCurrencyInfoDTO = GetSupplierCurrencyInfo(consumerInfoDto.getAppRegistrationID());
                if (supplierCurrencyInfoDTO != null)
                    dto.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyInfoDTO);

                // A failure while loading vend limits is only logged. The entry is still added,
                // just without appVendAmountInfoDTO. The decrypted currency multiplier must parse
                // as a double for Double.valueOf to succeed.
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
                // while the list still holds both entries.
                appUserDTO.baseUrlHashTable.put(dto.appRegistrationId, dto.apiUrl);
            }
        }
        return appUserDTO;
    }

    public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationID) {
        ConsumerSettingsTable consumerSettingsInfoDTO = null;
        try {
            // Failures are logged and null is returned, the same result as when no settings row
            // exists.
            consumerSettingsInfoDTO = SumoProgram.getInstance().getDaoSession().getConsumerSettingsTableDao()
                    .queryBuilder().where(ConsumerSettingsTableDao.Properties.AppRegistrationID.eq(appRegistrationID)).unique();
        } catch (Exception ex) {
            Timber.e(ex, "GetConsumerSettings");
        }
        return consumerSettingsInfoDTO;
    }

    public static List<TokenInfoTable> GetConsumerTokenList() {
        long appRegistrationId = GetActiveAppRegistrationID();
        // Tokens marked for deletion are left out. The newest transaction comes first, with issue
        // date breaking ties.
        List<TokenInfoTable> tokenInfoList = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder()
                .where(TokenInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        TokenInfoTableDao.Properties.MarkedToBeDeleted.eq(false))
                .orderDesc(TokenInfoTableDao.Properties.TransactionNumber)
                .orderDesc(TokenInfoTableDao.Properties.TokenIssueDate)
                .list();
        return tokenInfoList;
    }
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
     * The result is null when no row matches. It throws when more than one row shares the
     * registration id.
     */
    public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().where(ConsumerInfoTableDao.Properties.AppRegistrationID.eq(appRegistrationId)).build().unique();
    }

    public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().where(InstallerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId)).build().unique();
    }

}
