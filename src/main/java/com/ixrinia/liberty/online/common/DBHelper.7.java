package com.ixrinia.liberty.online.common;
import android.content.Context;
import com.google.gson.Gson;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.AppInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTableDao;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import timber.log.Timber;

// Database insert and update helpers for installer, consumer, token, recharge, payment and notification records.
public class DBHelper {

    /**
     * Writes the guest app-info row and its consumer row, both with registration id 0 and the
     * offline consumer type. insertOrReplace lets repeated calls overwrite them.
     */
    public static void InsertGuestUser(Context context) {
        Encryption mEnc = new Encryption();
        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getAppInfoTableDao();
        AppInfoTable appInfoTable = new AppInfoTable();
        appInfoTable.setUserTypeId(Enums.AppUserType.OfflineConsumer.getValue());
        appInfoTable.setAppRegistrationId(0L);
        dao.insertOrReplace(appInfoTable);

        AbstractDao dao1 = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao();
        ConsumerInfoTable mConsumerInfo = new ConsumerInfoTable();
        mConsumerInfo.setAppRegistrationID(0L);
        mConsumerInfo.setAppUserType(Enums.AppUserType.OfflineConsumer.getValue());
        mConsumerInfo.setConsumerName(mEnc.encrypt("Guest"));
        mConsumerInfo.setSupplierName(mEnc.encrypt("Acme Supply Co."));
        // Menu string and currency fields are stored encrypted, like the values taken from the
        // server for registered users.
        mConsumerInfo.setMenuString(mEnc.encrypt("901,902,909"));
        mConsumerInfo.setHighCurrencyDescription(mEnc.encrypt("Rupees"));
        mConsumerInfo.setHighCurrencySymbol(mEnc.encrypt("Rs."));
        mConsumerInfo.setLowCurrencyDescription(mEnc.encrypt("Paise"));
        mConsumerInfo.setLowCurrencySymbol(mEnc.encrypt("Paise"));
        // The multiplier 100 means one high-currency unit equals 100 low-currency units, for
        // example 5 Rupees = 500 Paise.
        mConsumerInfo.setCurrencyMultiplier(mEnc.encrypt("100"));
        mConsumerInfo.setSupplyType(mEnc.encrypt(ApiEnums.SupplyType.Electricity.toString()));
        // With a null context, the connection name is left unset.
        if (context != null)
            mConsumerInfo.setConnectionName(context.getString(R.string.guest_connection_name));
        mConsumerInfo.setLowCreditThreshold(100.0);
        mConsumerInfo.setIsConsumerEnabled(true);
        dao1.insertOrReplace(mConsumerInfo);
    }

    /**
     * Insert failures are logged and swallowed, so callers get no signal that the row was not
     * saved.
     */
    public static void InsertInstallationJobRecord(InstallationHistoryTable jobHistoryTable) {
        try {
            SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().insert(jobHistoryTable);
        } catch (Exception e) {
            Timber.e(e, "InsertInstallationJobRecord");
        }
    }

    /**
     * Builds the installer row from the OTP response. Supplier fields stay unset when SupplierInfo
     * is null. insertOrReplace overwrites any existing row with the same key.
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

                // Captions are stored as plain JSON. The other supplier text fields are encrypted.
                Gson gson = new Gson();
                String captionsJson = gson.toJson(response.SupplierInfo.getCaptions());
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
                infoTable.setAllowedForceNoWanInstallation(response.SupplierInfo.getAppSettings().IsAllowedForceNoWanInstallation);
                infoTable.setAllowedSwitchAntenna(response.SupplierInfo.getAppSettings().IsAllowedSwitchAntenna);
                infoTable.setNoWanReInstallationWaitPeriod(response.SupplierInfo.getAppSettings().getNoWanReInstallationWaitPeriod());
            }
            // Supplier currency modes are saved before the installer row, so that write happens
            // even if the insert below fails.
            InsertUpdateSupplierCurrencyInfo(response.SupplierInfo.getCurrencyModes(), response.AppRegistrationId);
        }

        infoTable.setCountryCode(mEnc.encrypt(appUserDTO.countryCode));
        infoTable.setPhoneNo(mEnc.encrypt(appUserDTO.phoneNo));
        infoTable.setUserID(mEnc.encrypt(appUserDTO.installerUserId));
        infoTable.setIsAccountExpired(false);
        infoTable.setLastCheckStatusDate(new Date());

        AbstractDao dao = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao();
        dao.insertOrReplace(infoTable);
    }

    /**
     * Returns the local id of the inserted or updated row, or -1 when the input is null or its
     * registration id is not above zero. A match requires the same registration id, meter number
     * and supply type.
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
                installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());

                return SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
            } else {
                Timber.v("Record found.");
                // If available and overwrite flag is set delete the existing details and insert new details
                if (canOverwriteExistingDetails) {
                    for (InstallerConsumerInfoTable consumerInfo : list) {
                        Timber.v("Deleting record.");
                        AppController.DeleteInstallerConsumerInfo(consumerInfo.getAppRegistrationId(), consumerInfo.getLocalId());
                    }
                    installerConsumerInfoTable.setDetailsFetchedOn(Utils.getCurrentDate());
                    Timber.v("Update");

                    SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().insertOrReplace(installerConsumerInfoTable);
                    return installerConsumerInfoTable.getLocalId();
                } else { // If available and overwrite flag not set, update connected device details.
                    InstallerConsumerInfoTable infoTableToBeUpdated = list.get(0);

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
     * Writes a recharge record for the stored token with this transaction number and copies the
     * outcome back onto that token. Nothing is written when no token matches.
     */
    public static void InsertInstallerRechargeInfo(long tokenTransactionNumber, Enums.TokenTransactionStatus status, String serverToken, int bleTokenTransStatusCode, String upatedBalance, UtrnRejectionDTO mUtrnRejectionDTO) {

        new Encryption();
        try {

            // Fall back to the status name when no message is given
            if (serverToken.trim().equals(""))
                serverToken = status.toString();

            try {
                TokenInfoTable tokenModel = DBHelper.GetDBTokenInfoModelByTransactionNumber(tokenTransactionNumber);

                if (tokenModel != null) {

                    RechargeInfoTable rechargeInfo = new RechargeInfoTable();
                    rechargeInfo.setToken(tokenModel.getTokenString());
                    rechargeInfo.setMeterSerialNumber(tokenModel.getMeterSerialNo());
                    rechargeInfo.setTransactionID(tokenTransactionNumber);
                    rechargeInfo.setTokenReceiveDateTime(tokenModel.getTokenReceiveDateTime());
                    rechargeInfo.setIssueDate(tokenModel.getTokenIssueDate());
                    rechargeInfo.setTokenSentDateTime(Utils.getDate());
                    rechargeInfo.setTransactionStatus(status.getValue());
                    rechargeInfo.setStatus(serverToken);
                    rechargeInfo.setAmount(tokenModel.getAmount());
                    rechargeInfo.setCurrencyDescription(tokenModel.getCurrencyDescription());
                    rechargeInfo.setAppRegistrationID(GetActiveAppRegistrationID());
                    // The recharge row reuses the token's local id, so insertOrReplace keeps one
                    // recharge row per token.
                    rechargeInfo.setLocalId(tokenModel.getLocalId());
                    rechargeInfo.setBLETokenTransStatusCode(bleTokenTransStatusCode);

                    if (!Shared.isNullOrEmpty(upatedBalance))
                        rechargeInfo.setUpdatedAccountBalance(upatedBalance);

                    // The reject code is set on both the recharge row and the token, and the
                    // token's code is cleared again below when the status is Accepted.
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

                    if (status == Enums.TokenTransactionStatus.Accepted)
                        tokenModel.setApiRejectCode(0);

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
     * Token strings are looked up with unique(), so more than one stored row with the same string
     * throws and is reported as Failure. A row marked for deletion is reported separately from a
     * live duplicate.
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
     * The pair of transaction number and token index identifies a part, so a part that has already
     * been scanned is ignored.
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

    public static void InsertNotification(NotificationTable object) {
        if (object == null)
            return;

        SumoProgram.getInstance().getDaoSession().getNotificationTableDao().insert(object);
    }

    public static void InsertOrReplacePaymentRequest(PaymentTransactionTable paymentRequest) {
        try {
            // A null merchant transaction id throws and is caught here, while an empty one is
            // skipped without writing.
            if (paymentRequest != null && !paymentRequest.getMerchantTransId().isEmpty())
                SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insertOrReplace(paymentRequest);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Returns false when the write throws, and true otherwise.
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
     * A null request throws inside the try and is logged. A response without a merchant
     * transaction id is skipped before anything is built.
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
            // "--NA--" stands in until a token is issued for this payment.
            paymentRequest.setToken("--NA--");
            paymentRequest.setMerchantTransId(response.getTransactionInfo().getMerchantTransId());
            paymentRequest.setVendAmount(request.getVendAmount());
            paymentRequest.setStatus(ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue());
            paymentRequest.setPaymentGatewayId(request.getPaymentGatewayId());
            paymentRequest.setRequestDate(response.getTransactionInfo().getPaymentRegistrationDate());
            paymentRequest.setLastUpdatedDate(currentDate);
            paymentRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.Online_PaymentGateway.getValue());

            // Uses insert rather than insertOrReplace, so a payment already stored under the same
            // key fails and is only logged.
            SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao().insert(paymentRequest);
        } catch (Exception ex) {
            Timber.e(ex, "[DB] Unable to insert payment request for merchant trans id %s", response.getTransactionInfo().getMerchantTransId());
        }
    }

    public static void InsertReIssueTokenInfo(ReissueTokenInfoTable reissueToken) {
        try {
            SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().insertOrReplace(reissueToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the token by transaction id or token string. The matched token's number, currency,
     * meter and amount then replace the incoming values before the recharge row is saved.
     */
    public static void InsertRechargeInfo(RechargeInfoTable data) {

        new Encryption();
        try {

            // A null data argument throws and is caught below, so nothing is saved.
            TokenInfoTable tokenModel = GetDBTokenInfoModelByTransactionNumberOrToken(data.getTransactionID(), data.getToken());
            if (tokenModel != null) {

                tokenModel.setStatus(data.getStatus());
                tokenModel.setTransactionStatus(data.getTransactionStatus());
                tokenModel.setTransactionDateTime(Utils.formatDateTime(data.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a"));
                if (!Shared.isNullOrEmpty(data.getUpdatedAccountBalance()))
                    tokenModel.setUpdatedAccountBalance(data.getUpdatedAccountBalance());

                AppController.UpdateTokenInfo(tokenModel);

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
     * Merges a token into the stored row matched by token string, or by transaction number when
     * that number is above zero, and inserts it when nothing matches. Only the first match is
     * updated, even if the string matches one row and the number another. Returns false only when
     * an exception is caught.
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

                // Fields on the existing row are filled or overwritten field by field, so the
                // order of the checks below decides which value survives.
                TokenInfoTable existingTokenInfo = queryList.get(0);

                // If token information exists with 0 transaction ID
                // then set the transaction ID of the new token
                if (newTokenModel.getTransactionNumber() > 0
                        && existingTokenInfo.getTransactionNumber() == 0) {

                    existingTokenInfo.setTransactionNumber(newTokenModel.getTransactionNumber());
                    if (existingTokenInfo.getAmount() == null && newTokenModel.getAmount() != null)
                        existingTokenInfo.setAmount(newTokenModel.getAmount());

                    if (existingTokenInfo.getCurrencyDescription() == null && newTokenModel.getCurrencyDescription() != null)
                        existingTokenInfo.setCurrencyDescription(newTokenModel.getCurrencyDescription());

                    existingTokenInfo.setSupplyType(newTokenModel.getSupplyType());
                }

                if (existingTokenInfo.getMerchantTransId() == null && newTokenModel.getMerchantTransId() != null) {
                    existingTokenInfo.setMerchantTransId(newTokenModel.getMerchantTransId());
                }

                // If existing service point number is blank take it from the new token.
                if (Shared.isNullOrEmpty(existingTokenInfo.getServicePointNumber())) {
                    // The incoming service point number is encrypted before it is stored on the
                    // existing row.
                    existingTokenInfo.setServicePointNumber(new Encryption().encrypt(newTokenModel.getServicePointNumber())); // Note: encrypted
                    existingTokenInfo.setSupplyType(newTokenModel.getSupplyType());
                }

                if (newTokenModel.getTokenIssueDate() != null) {
                    existingTokenInfo.setTokenIssueDate(newTokenModel.getTokenIssueDate());
                }

                if (updateIsTokenStatusSyncedToServer)
                    existingTokenInfo.setIsTokenStatusSyncedToServer(newTokenModel.getIsTokenStatusSyncedToServer());

                // Status moves only out of Pending. A settled status is never set back to Pending,
                // and one settled status is never replaced by another here.
                if (existingTokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() &&
                        newTokenModel.getTransactionStatus() != Enums.TokenTransactionStatus.Pending.getValue()) {
                    existingTokenInfo.setTransactionStatus(newTokenModel.getTransactionStatus());
                    existingTokenInfo.setStatus(newTokenModel.getStatus());
                }

                if (Shared.isNullOrEmpty(existingTokenInfo.getTransactionDateTime()) &&
                        !Shared.isNullOrEmpty(newTokenModel.getTransactionDateTime())) {
                    existingTokenInfo.setTransactionDateTime(newTokenModel.getTransactionDateTime());
                }

                // Balance credit and debt deduction are copied only from reissued or online
                // tokens. Tokens from other sources keep the stored values.
                if (newTokenModel.getTokenSource() == Enums.TokenSource.Reissue.getValue() || newTokenModel.getTokenSource() == Enums.TokenSource.Online.getValue()) {
                    existingTokenInfo.setBalanceCredit(newTokenModel.getBalanceCredit());
                    existingTokenInfo.setDebtDeduction(newTokenModel.getDebtDeduction());
                }

                // Token source is always overwritten, so the most recent caller's source wins.
                existingTokenInfo.setTokenSource(newTokenModel.getTokenSource());

                if (newTokenModel.getTokenType() != null && existingTokenInfo.getTokenType() == null) {
                    existingTokenInfo.setTokenType(newTokenModel.getTokenType());
                }

                // Overwrite amount, currency description and updated balance when the new token has them.
                if (!Shared.isNullOrEmpty(newTokenModel.getAmount())) existingTokenInfo.setAmount(newTokenModel.getAmount());
                if (!Shared.isNullOrEmpty(newTokenModel.getCurrencyDescription()))
                    existingTokenInfo.setCurrencyDescription(newTokenModel.getCurrencyDescription());
                if (!Shared.isNullOrEmpty(newTokenModel.getUpdatedAccountBalance()))
                    existingTokenInfo.setUpdatedAccountBalance(newTokenModel.getUpdatedAccountBalance());

                // The registration id is always taken from the new token, so the row moves to
                // whichever registration last supplied it.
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
}
