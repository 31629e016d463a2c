/*
 * Runs a fixed sequence of background sync jobs for the logged-in user's consumer sessions, off
 * the UI thread through AsyncTask. The jobs resubmit incomplete vend transactions, sync token
 * acceptance and unsynced ABC readings, and ask the server about pending online payments. They
 * also upload decrypted gas meter historical and current snapshots, push the notification device
 * ID and force-cancel cancelled or stalled payment requests. All of them read the logged-in user
 * from BaseSessionActivity and go through AppController for local tables and server calls. Each
 * job catches its own exceptions, so one failing job does not stop the later ones, and server
 * replies for vend status and cancellation come back through two callback fields.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterDiagnosticInfo;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterEvents;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Has no input, progress or result types; all the work is done as side effects by the private
 * methods below.
 */
public class ConsumerBackgroundTask extends AsyncTask<Void, Void, Void> {

    public ConsumerBackgroundTask() {

    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<ConsumerAppDTO> consumerAppDTOList = BaseSessionActivity.getLoggedInUserInfo().consumerAppDTOList;

        // With a null or empty session list none of the jobs run. The historical snapshot job is
        // gated by this check too, even though it reads unsynced history rows for all sessions
        // rather than walking this list.
        if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
            checkAndSubmitPendingPaymentTransactions();
            syncTokenAcceptanceStatus(consumerAppDTOList);
            syncABCData(consumerAppDTOList);
            checkPendingOnlineTxnVendStatus();
            syncHistoricalSnapshotData();
            syncCurrentSnapshotData();
            syncPushNotificationDeviceID();
            forceCancelPaymentTransactions(consumerAppDTOList);
        }

        return null;
    }

    /**
     * Only calls CheckIncompleteVendTransaction when AppController reports an incomplete
     * transaction, passing null for both callbacks. Any exception is printed and swallowed so the
     * remaining jobs still run.
     */
    private void checkAndSubmitPendingPaymentTransactions() {
        try {
            boolean isIncompleteTransactionAvailable = AppController.IsIncompleteTransactionAvailable();

            if (isIncompleteTransactionAvailable) {
                AppController.CheckIncompleteVendTransaction(BaseSessionActivity.getActivity(), null, null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each pending online payment across all sessions, asks the server for its vend status
     * through getVendRequestStatus once the row is old enough. Rows with an unreadable date, or
     * whose date handling throws, are queried anyway.
     */
    private void checkPendingOnlineTxnVendStatus() {
        try {
            boolean isPendingOnlineTxn = AppController.IsPendingOnlineTransactionForAllSessions();
            if (isPendingOnlineTxn) {
                List<PaymentTransactionTable> paymentTransactionTables = AppController.GetPendingOnlinePaymentTransactionListForAllSessions();

                if (paymentTransactionTables != null && paymentTransactionTables.size() > 0) {
                    Timber.v("%d pending online payment transactions found.", paymentTransactionTables.size());

                    for (PaymentTransactionTable transactionTable : paymentTransactionTables) {
                        try {
                            // Parses the last-updated text as day, abbreviated month, year and
                            // 12-hour time with an AM/PM marker.
                            Date txnDate = DateUtil.stringToDate(transactionTable.getLastUpdatedDate(),
                                    "dd MMM yyyy hh:mm:ss a");

                            if (txnDate != null) {
                                long minutes = DateUtil.minutesBetweenTwoDates(txnDate, Utils.getDate());

                                // Rows updated less than 3 minutes ago are left for a later run,
                                // giving the payment time to finish. For example, a difference of
                                // 2 minutes skips the row, while 3 or more queries the server.
                                if (minutes >= 3) // call server api to check whether txn created successfully or not !!!!!
                                {
                                    getVendRequestStatus(transactionTable);
                                }
                            } else {
                                // A date that parses to null is treated as old enough, so the
                                // status is still checked.
                                getVendRequestStatus(transactionTable);
                            }
                        } catch (Exception ex1) {
                            // Reached when date handling throws, and also when the first
                            // getVendRequestStatus call itself throws, so such a row is queried a
                            // second time. A failure here is only logged and the loop moves on to
                            // the next row.
                            try {
                                getVendRequestStatus(transactionTable);
                            } catch (Exception ex2) {
                                Timber.e(ex2);
                            }
                        }
                    }
                } else
                    Timber.v("No pending online payment transactions found.");
            } else {
                Timber.v("No pending online payment transactions found.");
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * For each session, fetches its cancelled-payment rows and sends a force-cancel request for
     * each qualifying one. The replies go to cancelVendRequestSuccessCallback. The only catch
     * wraps the whole loop, so an exception on one row also skips all later rows and sessions.
     */
    private void forceCancelPaymentTransactions(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                List<PaymentTransactionTable> paymentTransTableList = AppController.GetPaymentCancelledTransactions(
                        consumerAppDTO.appRegistrationId);

                if (paymentTransTableList != null && paymentTransTableList.size() > 0) {
                    Timber.v("%s payment cancelled transaction(s) found", paymentTransTableList.size());
                    for (PaymentTransactionTable txnTable : paymentTransTableList) {
                        // Set true once the row is at least 3 minutes old, or when its date parses
                        // to null.
                        boolean isFiveMinutePassed = false;
                        Date txnDate = DateUtil.stringToDate(txnTable.getLastUpdatedDate(),
                                "dd MMM yyyy hh:mm:ss a");

                        if (txnDate != null) {
                            long minutes = DateUtil.minutesBetweenTwoDates(txnDate, Utils.getDate());

                            if (minutes >= 3) {
                                isFiveMinutePassed = true;
                            }
                        } else {
                            isFiveMinutePassed = true;
                        }

                        // A row marked PaymentCancelledByUser is cancelled at once. A row still at
                        // PaymentRequestInitiated is cancelled only after the 3-minute wait, so
                        // one updated 1 minute ago is left alone. Any other status is ignored.
                        if (txnTable.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()
                                || (txnTable.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()
                                && isFiveMinutePassed)) {

                            // The request identifies the payment by merchant transaction id and
                            // request date, and the session by service point, supply type,
                            // registration id and phone. setForceCancel(true) marks it as a forced
                            // cancel.
                            CancelAppVendRequest request = new CancelAppVendRequest();
                            request.setMerchantTransId(txnTable.getMerchantTransId());
                            request.setPaymentRegistrationDate(txnTable.getRequestDate());
                            request.setServicePointNo(consumerAppDTO.servicePointNumber);
                            request.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                            request.setForceCancel(true);

                            request.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                            request.setPhoneNo(consumerAppDTO.phoneNo);
                            AppController.CancelRegisterVendRequest(BaseSessionActivity.getActivity(), request,
                                    cancelVendRequestSuccessCallback, null, true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Builds a vend status request from the stored payment row plus the owning session's service
     * point and supply type, then calls GetNewVend. A Success reply is stored as a token by
     * getNewVendSuccessCallback.
     */
    private void getVendRequestStatus(PaymentTransactionTable transactionTable) {
        Timber.v("Calling get new vend for : %s", transactionTable.getMerchantTransId());

        MobileAppVendRequest request = new MobileAppVendRequest();
        final AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
        // If no session matches the row's registration id and this returns null, reading its
        // fields below throws, and the exception propagates to checkPendingOnlineTxnVendStatus.
        ConsumerAppDTO appRegistrationInfo = loggedInUserInfo.getSpecificConsumerSession(transactionTable.getAppRegistrationId());

        request.setMerchantTransId(transactionTable.getMerchantTransId());
        request.setAppRegistrationID(transactionTable.getAppRegistrationId());
        request.setPaymentGatewayId(transactionTable.getPaymentGatewayId());
        request.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(transactionTable.getPaymentMode()));
        request.setServicePointNo(appRegistrationInfo.servicePointNumber);
        request.setSupplyType(ApiEnums.SupplyType.valueOf(appRegistrationInfo.supplyType));
        request.setVendAmount(transactionTable.getVendAmount());

        // The request date is stored as a compact UTC timestamp running from a four-digit year
        // down to three-digit milliseconds, unlike the 12-hour last-updated format.
        Date txnDate = DateUtil.utcStringToDate(transactionTable.getRequestDate(),
                "yyyyMMddHHmmssSSS");

        request.setPaymentRegistrationDate(txnDate);
        Timber.v("Calling GetNewVend from background task");
        AppController.GetNewVend(BaseSessionActivity.getActivity(), request,
                getNewVendSuccessCallback, null, null, true);
    }

    /**
     * Handles the server's reply to GetNewVend. Only a reply with a Success return code has its
     * vend record stored; a null reply or any other code is dropped without logging, and an
     * exception while storing is printed.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(final MobileAppVendResponse mobileAppVendResponse) {
            try {
                if (mobileAppVendResponse != null && mobileAppVendResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                    insertTokenInfo(mobileAppVendResponse.VendResponse);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    };

    /**
     * Handles the reply to a force-cancel request by writing the returned status into payment
     * history, keyed by merchant transaction id. A null reply or one without a merchant
     * transaction id is ignored.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> cancelVendRequestSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(final MobileAppVendResponse mobileAppVendResponse) {
            if (mobileAppVendResponse != null) {
                int status;

                // Uses the enum return code's numeric value, and falls back to the raw XStatusCode
                // when the reply carries no return code.
                if (mobileAppVendResponse.getReturnCode() != null)
                    status = mobileAppVendResponse.getReturnCode().getValue();
                else
                    status = mobileAppVendResponse.XStatusCode;

                if (!Shared.isNullOrEmpty(mobileAppVendResponse.MerchantTransId)) {
                    // Placeholder UTRN recorded when the reply has no vend record. When a vend
                    // record is present, its UtrnCode is used even if that value is null.
                    String utrnCode = "--NA--";
                    if (mobileAppVendResponse.VendResponse != null) {
                        utrnCode = mobileAppVendResponse.VendResponse.UtrnCode;
                    }
                    AppController.UpdatePaymentTransactionHistory(mobileAppVendResponse.MerchantTransId, utrnCode, status);

                    Timber.v("cancelVendRequestSuccessCallback : [merchantTransId] : " + mobileAppVendResponse.MerchantTransId + " [status] : " + status);
                }
            }

            return null;
        }
    };

    /**
     * A null vend record is ignored.
     */
    private void insertTokenInfo(final VendingHistoryLog meterVendResponse) {
        if (meterVendResponse != null) {
            final AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
            // Maps the vend record's meter number back to the owning session's registration id.
            // That id also selects the currency symbol stored with the token, which is tagged as
            // an Online token.
            long appRegistrationId = loggedInUserInfo.getAppRegistrationIdByMeterNumber(meterVendResponse.MeterNo);
            Shared.InsertTokenInfo(meterVendResponse, appRegistrationId, Shared.getDisplayVendCurrencySymbol(appRegistrationId), Enums.TokenSource.Online, null);
        }
    }

    /**
     * Uploads every unsynced meter reading of every session as an ABC code request. An exception
     * ends the loop for all remaining sessions, because the only catch wraps it.
     */
    private void syncABCData(List<ConsumerAppDTO> consumerAppDTOList) {
        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                List<MeterReadingTable> meterReadingTables = AppController.GetUnSyncedMeterReadings(consumerAppDTO.appRegistrationId);

                if (meterReadingTables != null && meterReadingTables.size() > 0) {
                    Timber.v("%s un-synced ABC transaction(s) found", meterReadingTables.size());
                    for (MeterReadingTable meterReadingTable : meterReadingTables) {
                        // Each reading is sent in its own request, carrying the reading's ABC
                        // token as UtrnCode and a fixed remark. The reading row itself is handed
                        // to SyncABC alongside the request.
                        ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
                        request.ServicePointNo = consumerAppDTO.servicePointNumber;
                        request.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
                        request.UtrnCode = meterReadingTable.getABCToken();
                        request.Remarks = "Auto-synced from consumer app";
                        request.setAppRegistrationID(consumerAppDTO.appRegistrationId);
                        request.setPhoneNo(consumerAppDTO.phoneNo);
                        AppController.SyncABC(BaseSessionActivity.getActivity(), consumerAppDTO.appUserType,
                                meterReadingTable, null, request, null, null, true);
                    }
                } else {
                    Timber.v("No un-synced ABC transaction(s) found");
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * Turns the meter's diagnostic enums into the numeric codes the server DTO carries. Account
     * status maps low to 0, high to 1 and emergency credit to 2. Battery maps low to 0, fail to 1
     * and healthy to 2. Valve maps ready to 0, open to 1, close to 2 and fault to 3. An enum value
     * outside these cases leaves that field as constructed. Unlike getTampers there is no null
     * check, so a null argument throws.
     */
    private AppMeterDiagnosticInfo getDiagnosticInfo(DiagnosticFlags diagnosticFlags) {
        AppMeterDiagnosticInfo meterDiagnosticInfo = new AppMeterDiagnosticInfo();

        switch (diagnosticFlags.GetAccountStatus()) {
            case BalanceHigh:
                meterDiagnosticInfo.AccountStatus = 1;
                break;
            case BalanceLow:
                meterDiagnosticInfo.AccountStatus = 0;
                break;
            case EmergencyCreditMode:
                meterDiagnosticInfo.AccountStatus = 2;
                break;
        }

        switch (diagnosticFlags.GetBatteryStatus()) {
            case BatteryFail:
                meterDiagnosticInfo.BatteryStatus = 1;
                break;
            case BatteryHealthy:
                meterDiagnosticInfo.BatteryStatus = 2;
                break;
            case BatteryLow:
                meterDiagnosticInfo.BatteryStatus = 0;
                break;
        }

        // Uses the valve status without leak, because the leak is reported separately as
        // IsValveLeak in getTampers.
        switch (diagnosticFlags.GetValveStatusWithoutLeak()) {
            case Close:
                meterDiagnosticInfo.ValveStatus = 2;
                break;
            case Fault:
                meterDiagnosticInfo.ValveStatus = 3;
                break;
            case Open:
                meterDiagnosticInfo.ValveStatus = 1;
                break;
            case Ready:
                meterDiagnosticInfo.ValveStatus = 0;
                break;
        }

        // Clock status is copied unchanged, with no mapping.
        meterDiagnosticInfo.InternalClockStatus = diagnosticFlags.GetClockStatus();

        return meterDiagnosticInfo;
    }

    /**
     * Copies the five tamper flags one to one. A null argument returns an AppMeterEvents with its
     * fields as constructed.
     */
    private AppMeterEvents getTampers(DiagnosticFlags diagnosticFlags) {
        AppMeterEvents tampers = new AppMeterEvents();
        if (diagnosticFlags != null) {
            tampers.IsValveLeak = diagnosticFlags.IsValveLeak();
            tampers.IsFrontCoverOpen = diagnosticFlags.IsFrontCoverOpen();
            tampers.IsMagnetTamper = diagnosticFlags.IsMagnetTamper();
            tampers.IsMeterTilt = diagnosticFlags.IsMeterTilt();
            tampers.IsMeterOverloaded = diagnosticFlags.IsOverloaded();
        }
        return tampers;
    }


    /**
     * Uploads the default session's unsynced current snapshot readings, one request per reading.
     * Each reading is decrypted, parsed from JSON, copied into a FavouriteSessionData with a CRC32
     * checksum, and sent. Both outcomes stamp the attempt time, so a failed reading is retried
     * only after the 10-minute gap. Sessions other than the default one are not visited here.
     */
    private void syncCurrentSnapshotData() {
        try {
            final AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();

            if (loggedInUserInfo != null) {
                ConsumerAppDTO consumerAppDTO = loggedInUserInfo.getDefaultConsumerSession();

                if (consumerAppDTO != null) {
                    List<GasMeterReadingTable> gasMeterReadingTables = AppController.GetGasMeterUnSyncedCurrentSnapshotReadings(consumerAppDTO.appRegistrationId);

                    if (gasMeterReadingTables != null && gasMeterReadingTables.size() > 0) {
                        // One Encryption instance is reused to decrypt every reading in this run.
                        Encryption enc = new Encryption();

                        for (GasMeterReadingTable gasMeterReadingTable : gasMeterReadingTables) {
                            Timber.v("Current snapshot reading date 1: %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());

                            // skip readings whose last sync attempt was less than 10 minutes ago
                            if (gasMeterReadingTable.getCurrentSnapshotSyncTimestamp() != null) {
                                Timber.v("Current snapshot last sync date : %s", gasMeterReadingTable.getCurrentSnapshotSyncTimestamp());

                                Date currentDate = Utils.getDate();

                                Timber.v("Current date : %s", currentDate);

                                long minutes = DateUtil.minutesBetweenTwoDates(gasMeterReadingTable.getCurrentSnapshotSyncTimestamp(), currentDate);

                                Timber.v("Difference in minutes: %s", minutes);

                                // For example, a last attempt 5 minutes ago skips the reading,
                                // while one 12 minutes ago resends it. A reading that was never
                                // attempted has a null timestamp and is sent straight away.
                                if (minutes < 10)
                                {
                                    continue;
                                }
                            }

                            Timber.v("Current snapshot reading date 2: %s", gasMeterReadingTable.getCurrentSnapshotTimestamp());

                            MobileAppFavSessionRequest request = new MobileAppFavSessionRequest();
                            request.ServicePointNo = consumerAppDTO.servicePointNumber;
                            request.SupplyType = ApiEnums.SupplyType.Gas;
                            request.setPhoneNo(consumerAppDTO.phoneNo);
                            request.setAppRegistrationID(gasMeterReadingTable.getAppRegistrationId());

                            Gson gson = new Gson();

                            String currentSnapshotData = gasMeterReadingTable.getCurrentSnapshot();
                            currentSnapshotData = enc.decrypt(currentSnapshotData);

                            // An empty decrypted payload is skipped without touching the sync
                            // timestamp, so the reading is looked at again on every run.
                            if (Shared.isNullOrEmpty(currentSnapshotData)) continue;

                            CurrentSnapshot currentSnapshot = gson.fromJson(currentSnapshotData, CurrentSnapshot.class);

                            request.FavouriteSession = new FavouriteSessionData();
                            request.FavouriteSession.MeterNo = gasMeterReadingTable.getMeterSerialNo();
                            request.FavouriteSession.SnapshotDate = currentSnapshot.dateTime;
                            request.FavouriteSession.Volume = currentSnapshot.cumulativeVolume;
                            // The parsed CurrentSnapshot is passed where DiagnosticFlags is
                            // expected, so the diagnostic and tamper fields come from the same
                            // object.
                            request.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(currentSnapshot);
                            request.FavouriteSession.DiagnosticInfo.BatteryDaysLeft = currentSnapshot.estimatedRemainingBatteryDays;
                            request.FavouriteSession.Tampers = getTampers(currentSnapshot);
                            request.FavouriteSession.CurrencyCode = currentSnapshot.currencyCode;
                            request.FavouriteSession.AccountBalance = currentSnapshot.meterBalance;
                            request.FavouriteSession.EmgCreditLimit = currentSnapshot.emergencyCreditLimit;
                            request.FavouriteSession.BillingAmount = currentSnapshot.billAmountSinceLastBilling;

                            request.FavouriteSession.AverageCostPerDay = currentSnapshot.averageCostPerDay;
                            request.FavouriteSession.PreviousDayConsumptionCost = currentSnapshot.costOfPreviousDayConsumption;
                            // The period is fixed at 7 days to match the costOfLast7DayConsumption
                            // value sent with it.
                            request.FavouriteSession.ConsumptionCostPeriodDays = 7;
                            request.FavouriteSession.ConsumptionCostOverPeriod = currentSnapshot.costOfLast7DayConsumption;

                            ApiEnums.DaysLeftIndicator daysLeftIndicator = currentSnapshot.GetDaysLeftIndicator();
                            request.FavouriteSession.DaysLeftStatus = daysLeftIndicator;

                            // DaysLeft is filled only for the Limited_Days_Left indicator; for any
                            // other indicator it stays as constructed.
                            if (daysLeftIndicator == ApiEnums.DaysLeftIndicator.Limited_Days_Left) {
                                request.FavouriteSession.DaysLeft = currentSnapshot.GetLimitedDaysLeftCount();
                            }

                            // The checksum is taken over the JSON of FavouriteSession after every
                            // other field is filled. Any field set later would not be covered by
                            // it. If computing it throws, the request is still sent without a
                            // freshly set CRC.
                            try {
                                long crc32 = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(request.FavouriteSession)));
                                request.FavouriteSession.CRC = Long.toString(crc32);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // On success the reading is marked synced and stamped. On failure only
                            // the timestamp is updated, which keeps it unsynced but holds back the
                            // retry for 10 minutes.
                            AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), request,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            gasMeterReadingTable.setIsCurrentSnapshotSynced(true);
                                            gasMeterReadingTable.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                                            AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            gasMeterReadingTable.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                                            AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);
                                            Timber.e("Unable to sync gas meter current snapshot reading on server");
                                        }
                                    });
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads every unsynced gas meter billing history row, one request per row, after decrypting
     * and parsing it as a historical snapshot. The per-row try means a bad row is printed and
     * skipped while the rest continue.
     */
    private void syncHistoricalSnapshotData() {
        try {
            List<GasMeterHistoryTable> gasMeterHistoryTableList = AppController.GetUnsyncedGasMeterBillingHistory();

            if (gasMeterHistoryTableList != null && gasMeterHistoryTableList.size() > 0) {
                for (GasMeterHistoryTable gasMeterHistoryTable : gasMeterHistoryTableList) {
                    Timber.v("Syncing fav session data: " + gasMeterHistoryTable.getMeterSerialNumber()
                            + " : history index : "
                            + gasMeterHistoryTable.getHistoryIndex());

                    try {
                        final AppUserDTO loggedInUserInfo = BaseSessionActivity.getLoggedInUserInfo();
                        // Rows whose registration id matches no logged-in session are skipped
                        // without being marked, so they stay unsynced.
                        ConsumerAppDTO appRegistrationInfo = loggedInUserInfo.getSpecificConsumerSession(gasMeterHistoryTable.getAppRegistrationId());

                        if (appRegistrationInfo != null) {
                            ApiEnums.CurrencyMode currentTariffCurrencyMode = null;

                            // The currency mode comes from the session's default supplier
                            // currency. If that info is missing or the lookup throws, the mode
                            // stays null.
                            try {
                                if (appRegistrationInfo.supplierCurrencyInfoDTO != null)
                                    currentTariffCurrencyMode = ApiEnums.CurrencyMode.valueOf(appRegistrationInfo.supplierCurrencyInfoDTO.Default.intValue());
                            } catch (Exception ex) {
                                Timber.v(ex);
                            }

                            MobileAppFavSessionRequest request = new MobileAppFavSessionRequest();
                            request.FavouriteSession = new FavouriteSessionData();
                            request.ServicePointNo = appRegistrationInfo.servicePointNumber;
                            request.SupplyType = ApiEnums.SupplyType.Gas;

                            Gson gson = new Gson();

                            Encryption enc = new Encryption();
                            String historyData = gasMeterHistoryTable.getData();

                            historyData = enc.decrypt(historyData);

                            // Unlike the current snapshot path there is no empty-data check. Data
                            // that cannot be parsed into a snapshot makes the steps below throw,
                            // and the row catch skips the row.
                            HistoricalSnapshot snapshot = gson.fromJson(historyData, HistoricalSnapshot.class);

                            request.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(snapshot);
                            request.FavouriteSession.DiagnosticInfo.TimeDrift = snapshot.timeDrfitInSeconds;
                            request.FavouriteSession.DiagnosticInfo.TimeDriftObservationDate = snapshot.timeDriftObservationDate;
                            request.FavouriteSession.Tampers = getTampers(snapshot);
                            request.FavouriteSession.Tampers.IsTimeDrift = snapshot.isTimeDrift;

                            // With LowerCurrency, the amounts are multiplied by the session's
                            // currency multiplier; for example, a bill of 12.5 with a multiplier
                            // of "100" is sent as 1250.0. With HigherCurrency they are sent
                            // unchanged. With any other mode, including null, neither amount is
                            // set.
                            if (currentTariffCurrencyMode == ApiEnums.CurrencyMode.LowerCurrency) {
                                // The multiplier is parsed from text on each use, so a missing or
                                // non-numeric value throws and the row is skipped.
                                request.FavouriteSession.BillingAmount = snapshot.billAmount * Double.parseDouble(appRegistrationInfo.currencyMultiplier);
                                request.FavouriteSession.StandingCharges = snapshot.standingChargesDeducted * Double.parseDouble(appRegistrationInfo.currencyMultiplier);
                            } else if (currentTariffCurrencyMode == ApiEnums.CurrencyMode.HigherCurrency) {
                                request.FavouriteSession.BillingAmount = snapshot.billAmount;
                                request.FavouriteSession.StandingCharges = snapshot.standingChargesDeducted;
                            }

                            request.FavouriteSession.MeterNo = gasMeterHistoryTable.getMeterSerialNumber();
                            request.FavouriteSession.BillingDate = gasMeterHistoryTable.getSnapshotTime();
                            request.FavouriteSession.HistoryIndex = gasMeterHistoryTable.getHistoryIndex();
                            request.FavouriteSession.Volume = snapshot.cumulativeVolume;

                            request.setAppRegistrationID(gasMeterHistoryTable.getAppRegistrationId());
                            request.setPhoneNo(appRegistrationInfo.phoneNo);

                            // As in the current snapshot path, the checksum covers the JSON of
                            // FavouriteSession with all other fields already set.
                            try {
                                long crc32 = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(request.FavouriteSession)));
                                request.FavouriteSession.CRC = Long.toString(crc32);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // These overwrite the registration id and phone set above, so the
                            // values sent are the ones from the matched session.
                            request.setAppRegistrationID(appRegistrationInfo.appRegistrationId);
                            request.setPhoneNo(appRegistrationInfo.phoneNo);

                            // On success the history row is marked synced. On failure it is only
                            // logged, so the row is retried on the next run with no waiting time.
                            AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), request,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            AppController.UpdateGasMeterHistorySyncStatus(gasMeterHistoryTable);
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Timber.e("Unable to sync gas meter reading on server");
                                        }
                                    });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pushes the push-notification device token to the server through AppController; failures are
     * printed and ignored.
     */
    private void syncPushNotificationDeviceID() {
        try {
            AppController.UpdateFirebaseTokenToServer(BaseSessionActivity.getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks and syncs token acceptance status for each session. An exception stops the loop for
     * the sessions after it.
     */
    private void syncTokenAcceptanceStatus(List<ConsumerAppDTO> consumerAppDTOList) {

        try {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(BaseSessionActivity.getActivity(),
                        consumerAppDTO.appRegistrationId, consumerAppDTO.phoneNo, true);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}
