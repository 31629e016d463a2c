package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

/**
 * Database query helpers for tokens, meter readings, installers, consumers and recharges,
 * plus the installer session builder.
 */
public class DBHelper {

    /**
     * notEq(true) keeps only rows whose flag is stored as false; how rows with a null flag behave
     * depends on SQL comparison with NULL. Newest snapshot first, and any failure returns null.
     */
    public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings (long appRegistrationId){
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
     * Builds an installer session holding one InstallerAppDTO per stored installer row, decrypting
     * each stored text field. Returns null when no installer rows exist.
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
            // Phone number and country code for the session come from the first installer row
            // only; with several registrations, each entry's own phone number is still set per row
            // below.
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
                installerAppDTO.logoBytes = (installerInfoTable.getImageData());
                // valueOf throws IllegalArgumentException if the stored supply type text does not
                // match an ApiEnums.SupportedSupply constant, and nothing here catches it, so one
                // bad row aborts the whole session build.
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
                // Currency info is optional; when no row exists for this registration,
                // supplierCurrencyInfoDTO is left unset rather than filled with defaults.
                if (supplierCurrencyModeInfoTable != null) {
                    installerAppDTO.supplierCurrencyInfoDTO = AppController.GetSupplierCurrencyInfoDTO(supplierCurrencyModeInfoTable);
                }

                // The match compares the stored app registration id against the argument named
                // activeAppRequestId, so callers must pass a registration id here even though the
                // name says request id; only the matching entry is flagged as default and every
                // other entry keeps isDefault false.
                if (installerInfoTable.getAppRegistrationId() == activeAppRequestId) {
                    installerAppDTO.isDefault = true;
                }

                installerAppDTO.lastStatusCheckDate = installerInfoTable.getLastCheckStatusDate();
                installerAppDTO.isAccountExpired = installerInfoTable.getIsAccountExpired();
                installerAppDTO.SupportedRefundPaymentModeCsv = (installerInfoTable.getRefundPaymentModeCsv());

                appUserDTO.installerAppDTOList.add(installerAppDTO);
                // Keyed by app registration id; if two rows share a registration id, the later
                // row's API url replaces the earlier one in the table while both entries stay in
                // the list.
                appUserDTO.baseUrlHashTable.put(installerAppDTO.appRegistrationId, installerAppDTO.apiUrl);
            }
            return appUserDTO;
        }
        return null;
    }

    public static InstallerConsumerInfoTable GetInstallerSpecificConsumer(long appRegistrationId, long localId) {
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),InstallerConsumerInfoTableDao.Properties.LocalId.eq(localId))
                .unique();
    }

    /**
     * unique() throws if more than one row has this transaction number, and returns null when none
     * does.
     */
    public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(
            long transactionNumber) {
        return SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao()
                .queryBuilder()
                .where(TokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber))
                .build().unique();
    }

    /**
     * The transaction number takes priority: any value above zero searches only by number, even
     * when a token string is also given. The token string is used only when the number is zero or
     * negative, and null is returned when neither is usable.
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
     * Expects at most one connection row per registration; unique() throws otherwise, and this
     * method does not catch it.
     */
    public static MeterConnectionInfoTable GetLastConnectedMeterInformation(long activeAppRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getMeterConnectionInfoTableDao()
                .queryBuilder()
                .where(MeterConnectionInfoTableDao.Properties.AppRegistrationId.eq(activeAppRegistrationId))
                .build().unique();
    }

    /**
     * unique() throws when more than one reading exists for the registration; that exception is
     * caught and null is returned, the same as when no row exists.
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

    public static List<MeterResetTokenInfoTable> GetLatestMeterResetTokenList(long appRegistrationId, long localId) {
        // A localId of zero or less drops the consumer filter and returns the latest reset token
        // across the whole registration.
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
     * unique() throws if the same meter number is stored twice under one registration.
     */
    public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId, String meterSerialNo) {
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
                        InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterSerialNo)
                ).unique();
    }

    /**
     * Returns the BLE key for the given request id and user type, or null when the type is null,
     * no matching row exists, or the type is neither a consumer kind nor Installer.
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
                    // Only the first consumer row with this request id supplies the key, and it is
                    // returned as stored, without decryption, unlike the installer branch below
                    // which decrypts it.
                    if (consumerList != null && consumerList.size() > 0) {
                        return consumerList.get(0).getBleKey();
                    }
                    break;
                case Installer:
                    Encryption encryption = new Encryption();
                    List<InstallerInfoTable> installerInfoTableList = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder()
                            .where(InstallerInfoTableDao.Properties.AppRequestId.eq(activeAppRequestId))
                            .build()
                            .list();
                    // Only the first installer row with this request id is used; further rows with
                    // the same request id are ignored.
                    if (installerInfoTableList != null && installerInfoTableList.size() > 0) {
                        List<InstallerConsumerInfoTable> installerConsumerInfoTableList = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder()
                                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(installerInfoTableList.get(0).getAppRequestId()))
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
     * Despite the name, every matching row is returned, newest issue date first, not only the last
     * one.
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
     * Limiting to 1 before unique() keeps unique() from throwing when several accepted recharges
     * exist; any query failure yields null.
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
     * Ordered by service point number ascending; if that column is text, the order is by
     * characters, not numbers.
     */
    public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {
        return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao()
                .queryBuilder()
                .where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId))
                .orderAsc(InstallerConsumerInfoTableDao.Properties.ServicePointNumber)
                .list();
    }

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

    public static List<InstallationHistoryTable> GetInstallationJobRecords(long activeAppRegistrationId, Long inputJobId) {
        try {
            // A null or non-positive job id returns every job for the registration instead of one
            // job.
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
     * Returns at most one token, the newest reissued token for this meter and supply type;
     * activeSupplyType must not be null, since getValue() is called on it directly.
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
     * Unlike the single-result variant above, this returns every non-deleted token for the meter
     * and supply type, whatever its source.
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
     * unique() throws if the job id appears more than once across all registrations, since no
     * registration filter is applied.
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
     * Always scoped to the currently active registration; any status other than Success counts as
     * incomplete, newest merchant transaction id first.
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
     * n caps the number of rows; the newest snapshots by timestamp come first, and a query failure
     * returns null instead of an empty list.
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

}
