package com.ixrinia.liberty.online.common;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.webAPI.dto.NumericParameter;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class DBHelper {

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

    public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId,
                                                                              long meterId) {
        // A meterId of zero or below drops the meter filter, so all of the registration's supply
        // control tokens are returned. Both branches exclude empty and null tokens and return the
        // newest transaction first.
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

    private static String GetTransactionPaymentModeCsv(List<ApiEnums.TransactionPaymentMode> transactionPaymentModeList) {
        if (transactionPaymentModeList == null) return null;

        // An empty list gives null rather than an empty string, the same as a null list.
        if (transactionPaymentModeList.size() <= 0) return null;

        StringBuilder sb = new StringBuilder();

        for (int index = 0; index < transactionPaymentModeList.size(); index++){
            // Null entries are skipped, but the comma test uses the list index rather than the
            // count of entries appended. For [null, A, B] this gives ",A,B", with a leading comma.
            if (transactionPaymentModeList.get(index) == null) continue;

            if (index > 0) {
                sb.append(",");
            }
            sb.append(transactionPaymentModeList.get(index).getValue());
        }
        return sb.toString();
    }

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
     * Unlike the installer variant, this has no try/catch, so a query failure reaches the caller
     * instead of becoming null.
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

    public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if(appUserDTO == null || verifyOtpResponse == null){
            return;
        }

        // Any offline user is removed before the new user is inserted. The app info is then
        // updated to point at the new registration id.
        DeleteOfflineUserIfAny();

        InsertAppUser(appUserDTO, verifyOtpResponse, appRequestId);
        UpdateAppInfo(appUserDTO.appUserType, verifyOtpResponse.AppRegistrationId);
    }


    private static void InsertAppUser(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO != null) {
            // Only consumer and installer user types get a stored record. Any other type is
            // skipped with no error, but UpdateAppInfo still runs afterwards.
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

    private static void InsertConsumer(AppUserDTO appUserDTO, VerifyOtpResponse verifyOtpResponse, long appRequestId) {
        if (appUserDTO == null || verifyOtpResponse == null) return;

        // A consumer row cannot be built without a registration id, since it is used as the key
        // for the insertOrReplace below.
        if (verifyOtpResponse.AppRegistrationId == null) return;

        Encryption encryption = new Encryption();
        ConsumerInfoTable consumerInfoTable = new ConsumerInfoTable();

        consumerInfoTable.setAppRegistrationID(verifyOtpResponse.AppRegistrationId);
        consumerInfoTable.setAppRequestId(appRequestId);
        consumerInfoTable.setApiUrl(encryption.encrypt(appUserDTO.sumoHesUrl));
        consumerInfoTable.setCountryCode(encryption.encrypt(appUserDTO.countryCode));
        consumerInfoTable.setPhoneNo(encryption.encrypt(appUserDTO.phoneNo));
        consumerInfoTable.setAppUserType(appUserDTO.appUserType.getValue());

        if (verifyOtpResponse.AppUserInfo != null) {
            consumerInfoTable.setSession(encryption.encrypt(verifyOtpResponse.AppUserInfo.getSessionPassword()));
            consumerInfoTable.setMenuString(encryption.encrypt(verifyOtpResponse.AppUserInfo.getFullRights()));
        }

        if (verifyOtpResponse.ConsumerInfo != null) {
            // The name is built from the non-empty parts, each followed by a space. If the last
            // name is missing, a trailing space remains. For example, "Mr" and "John" give "Mr
            // John ".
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
            consumerInfoTable.setMeterNo(verifyOtpResponse.ConsumerInfo.getMeterNo());
            consumerInfoTable.setServicePointNo(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getServicePointNo()));
            if (verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
                consumerInfoTable.setSupplyType(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getSupplyType().toString()));
            }
            consumerInfoTable.setLowCreditThreshold(verifyOtpResponse.ConsumerInfo.getLowCreditAlarmThreshold());
            // Unlike the other enum fields, the meter protocol is not null-checked. A null
            // protocol throws here and the consumer row is never saved.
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
            // Quick recharge settings are written before the consumer row exists. If a later step
            // throws, these settings are left without a matching consumer row.
            InsertUpdateConsumerQuickRechargeSettings(verifyOtpResponse.AppRegistrationId,
                    null, true, verifyOtpResponse.ConsumerInfo.getSupplyType());

            // VendAmountLimits
            try {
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
                            // The range and resolution arrays are joined by position into two CSV
                            // strings. For example, ranges {10.0,50.0} and resolutions {1.0,5.0}
                            // give "10.0,50.0" and "1.0,5.0". The code does not check that the two
                            // arrays have the same length.
                            if (numericParameter.RangeInfo.getRanges().length >= 1) {
                                List<Double> rangeList = new ArrayList<>();
                                for (int index = 0; index < numericParameter.RangeInfo.getRanges().length; index++) {
                                    rangeList.add(numericParameter.RangeInfo.getRanges()[index]);
                                }
                                String rangeCsv = Joiner.on(",").join(rangeList);

                                List<Double> resolutionList = new ArrayList<>();
                                for (int index = 0; index < numericParameter.RangeInfo.getResolutions().length; index++) {
                                    resolutionList.add(numericParameter.RangeInfo.getResolutions()[index]);
                                }
                                String resolutionCsv = Joiner.on(",").join(resolutionList);

                                numericParamInfoTable.setRangeCsv(rangeCsv);
                                numericParamInfoTable.setResolutionCsv(resolutionCsv);
                            }
                        }
                    }

                    // insert, not insertOrReplace, is used here, so logging in again for the same
                    // registration adds another vend limits row.
                    SumoProgram.getInstance().getDaoSession().getNumericParamInfoTableDao().insert(numericParamInfoTable);
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            // The connection name is stored as the encrypted meter number.
            consumerInfoTable.setConnectionName(encryption.encrypt(verifyOtpResponse.ConsumerInfo.getMeterNo()));
        }

        if (verifyOtpResponse.PaymentGateways != null && verifyOtpResponse.PaymentGateways.length > 0) {
            Gson gson = new Gson();
            consumerInfoTable.setPaymentGatewayDetails(encryption.encrypt(gson.toJson(verifyOtpResponse.PaymentGateways)));
        }

        if (verifyOtpResponse.SupplierInfo != null) {
            Gson gson = new Gson();
            consumerInfoTable.setCaptions(encryption.encrypt(gson.toJson(verifyOtpResponse.SupplierInfo.getCaptions())));
            consumerInfoTable.setSupplierName(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupplierName()));
            consumerInfoTable.setHighCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencySymbol()));
            consumerInfoTable.setHighCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHigherCurrencyDesc()));
            consumerInfoTable.setLowCurrencySymbol(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencySymbol()));
            consumerInfoTable.setLowCurrencyDescription(encryption.encrypt(verifyOtpResponse.SupplierInfo.getLowerCurrencyDesc()));
            // WebHostSecrets
            if (verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets() != null) {
                // This is the only supplier field stored as plain JSON, without encryption.
                consumerInfoTable.setMobileWebHostSecrets(gson.toJson(verifyOtpResponse.SupplierInfo.getMobileWebHostSecrets()));
            }
            // Each supply type uses its supplier's connection ID caption when it is present.
            // Otherwise it falls back to "Service point no", as it also does when the supply type
            // is unknown.
            if (verifyOtpResponse.ConsumerInfo != null && verifyOtpResponse.ConsumerInfo.getSupplyType() != null) {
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
                consumerInfoTable.setCurrencyMultiplier(encryption.encrypt(verifyOtpResponse.SupplierInfo.getmHighToLowCurrency().toString()));
            }
            consumerInfoTable.setSupplierDateFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateFormat()));
            consumerInfoTable.setSupplierDateTimeFormat(encryption.encrypt(verifyOtpResponse.SupplierInfo.getDateTimeFormat()));
            consumerInfoTable.setSupplierHelplineNo(encryption.encrypt(verifyOtpResponse.SupplierInfo.getHelpLineNo()));
            consumerInfoTable.setSupplierSupportEmail(encryption.encrypt(verifyOtpResponse.SupplierInfo.getSupportEmail()));
            consumerInfoTable.setSupplierSortCode(encryption.encrypt(verifyOtpResponse.SupplierInfo.getUtilityShortCode()));
            consumerInfoTable.setRefundPaymentModeCsv(GetTransactionPaymentModeCsv(verifyOtpResponse.SupplierInfo.getSupportedRefundPaymentMode()));

            InsertUpdateSupplierCurrencyInfo(verifyOtpResponse.SupplierInfo.getCurrencyModes(), verifyOtpResponse.AppRegistrationId);
        }
        consumerInfoTable.setLastCheckStatusDate(new Date());
        // insertOrReplace keyed by the registration id overwrites an existing consumer row, so a
        // repeat login replaces the row instead of failing.
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insertOrReplace(consumerInfoTable);
    }

    public static void InsertGasHistoricalSnapshots(List<HistoricalSnapshot> historicalDataList, String deviceID, long appRegistrationId) {
        if (historicalDataList == null || historicalDataList.size() == 0) {
            return;
        }
        try {
            // Skip snapshots whose history index is already stored
            List<GasMeterHistoryTable> savedHistoricalDataList = GetGasHistoricalSnapshots(appRegistrationId);
            List<HistoricalSnapshot> filteredHistoricalDataList = new ArrayList<>();
            // The filter only runs when rows are already stored. With no saved rows, the whole
            // incoming list is inserted as is. Duplicate indexes within one incoming batch are
            // never filtered out.
            if (savedHistoricalDataList != null && savedHistoricalDataList.size() > 0) {
                for (int i = 0; i < historicalDataList.size(); i++) {
                    boolean alreadyExist = false;
                    for (int j = 0; j < savedHistoricalDataList.size(); j++) {
                        // Compares the two history indexes with ==, so the field types decide the
                        // outcome. If both are primitives, equal values match. If either side is a
                        // boxed Integer or Long, the comparison is by reference and two equal
                        // indexes can be seen as different. A snapshot whose index is already
                        // stored is then inserted again.
                        if (savedHistoricalDataList.get(j).getHistoryIndex() == historicalDataList.get(i).historyIndex) {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (!alreadyExist) {
                        filteredHistoricalDataList.add(historicalDataList.get(i));
                    }
                }
                // After this, historicalDataList may be empty. In that case the insert loop runs
                // zero times and nothing is written.
                historicalDataList = filteredHistoricalDataList;
            }

            Gson gson = new Gson();
            // requireNonNull cannot fail here, because the list was checked for null on entry and
            // reassignment only gives it a new ArrayList. Any exception inside the loop goes to
            // the catch below. Rows already inserted before the failure stay in the table.
            for (HistoricalSnapshot dto : Objects.requireNonNull(historicalDataList)) {
                if (dto == null) continue;
                GasMeterHistoryTable gasMeterHistoryTable = new GasMeterHistoryTable();
                gasMeterHistoryTable.setSnapshotTime(dto.billingDateTime);
                gasMeterHistoryTable.setMeterSerialNumber(deviceID);
                gasMeterHistoryTable.setHistoryIndex(dto.historyIndex);
                // The whole snapshot is kept as encrypted JSON. The time, meter number and index
                // are also stored in their own columns so rows can be filtered without decrypting.
                gasMeterHistoryTable.setData(new Encryption().encrypt(gson.toJson(dto)));
                gasMeterHistoryTable.setAppRegistrationId(appRegistrationId);
                // New snapshots start unsynced so that GetUnsyncedGasHistoricalSnapshots picks
                // them up.
                gasMeterHistoryTable.setSyncStatus(false);
                SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().insert(gasMeterHistoryTable);
            }
        } catch (Exception exc) {
            Timber.e(exc);
        }
    }

    public static void InsertGasMeterReading(GasMeterReadingTable gasMeterReadingTable) {
        if (gasMeterReadingTable == null) return;

        try {
            // The timestamp is only logged when present. The row is inserted either way.
            if (gasMeterReadingTable.getCurrentSnapshotTimestamp() != null) {
                Timber.v("Insert current snapshot data : %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());
            }
            SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().insert(gasMeterReadingTable);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

}
