package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTableDao;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTableDao;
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
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.TokenRejectionReasonTableDao;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Database query helpers for tokens, refunds, meter readings, removal jobs,
 * notifications and payments.
 */
public class DBHelper {

	public static List<RefundTokenInfoTable> GetLatestRefundTokenList(long appRegistrationId, String meterNo, ApiEnums.SupplyType supplyType) {

		// This gives the single newest refund token, ordered by TransactionId and then
		// RefundIssueDate. The result is an empty list when none match, so callers test isEmpty
		// rather than null.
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

		// This is the same newest-row rule as the refund query. GetRetainTokenList uses the same
		// filters and order without the limit.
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
		// A LocalId of zero or below drops the LocalId filter. The newest supply control token is
		// then taken across the whole registration.
		if (localId > 0) {
			// TransactionId decides first and IssueDate only breaks ties. limit(1) makes the list
			// hold zero or one row.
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
		// This returns the LocalId of the first matching installer record. A zero result means
		// either no record or a record without a positive LocalId.
		List<InstallerConsumerInfoTable> records = SumoProgram.getInstance().getDaoSession()
				.getInstallerConsumerInfoTableDao()
				.queryBuilder()
				.where(InstallerConsumerInfoTableDao.Properties.AppRegistrationId.eq(appRegistrationId),
						InstallerConsumerInfoTableDao.Properties.MeterNo.eq(meterNo),
						InstallerConsumerInfoTableDao.Properties.SupplyType.eq(supplyType)).list();

		if (records != null && !records.isEmpty() && records.get(0).getLocalId() > 0) {
			return records.get(0).getLocalId();
		}
		// Zero is the "no local id" value. Passing it to GetLatestSupplyControlTokenList or
		// GetMeterResetTokenList selects their branch that filters by registration only.
		return 0;
	}


	/**
	 * This is scoped to the active registration. unique() gives null when no reading exists for
	 * that meter, month and type, and throws if several do.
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
	 * All readings of the registration are returned, newest ReadingDate first.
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
	 * Reading types are matched by the enum's toString() form, so stored values must use the same
	 * text.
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
	 * A missing job and a failed query both return null. Callers cannot tell them apart.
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
	 * Null means the query failed. An empty list means the registration has no removal jobs. The
	 * most recently modified job on the server is listed first.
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



	public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long appRegistrationId, long localId) {

		// A non-positive localId returns every reset token of the registration, newest
		// TransactionId first.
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
	 * There is no registration filter. Parts come back highest TokenIndex first, so callers
	 * wanting assembly order must reverse them.
	 */
	public static List<MultiQRScanTokenTable> GetMultiPartQRToken(long transactionNumber) {
		return SumoProgram.getInstance().getDaoSession().getMultiQRScanTokenTableDao()
				.queryBuilder()
				.where(MultiQRScanTokenTableDao.Properties.TransactionNumber.eq(transactionNumber))
				.orderDesc(MultiQRScanTokenTableDao.Properties.TokenIndex)
				.list();
	}

	/**
	 * The meter, transaction and token together must identify at most one row for unique() to
	 * succeed.
	 */
	public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNO, long transactionNumber, String token) {
		return SumoProgram.getInstance().getDaoSession().getMultiTokenInfoTableDao()
				.queryBuilder()
				.where(MultiTokenInfoTableDao.Properties.MeterNumber.eq(meterNO),
						MultiTokenInfoTableDao.Properties.TransactionNumber.eq(transactionNumber),
						MultiTokenInfoTableDao.Properties.Token.eq(token)).unique();
	}

	/**
	 * Reading the list has a side effect: every unread notification is marked read and written
	 * back. The returned objects already carry the new flag.
	 */
	public static List<NotificationTable> GetNotifications() {
		// order desc is must so latest top
		List<NotificationTable> notificationsList = SumoProgram.getInstance().getDaoSession().getNotificationTableDao()
				.queryBuilder()
				.orderDesc(NotificationTableDao.Properties.Timestamp).list();

		// all set mark as read
		for (NotificationTable notification : notificationsList) {
			// Only rows that change are updated, so repeated calls cost no writes once everything
			// is read.
			if (!notification.getMarkAsRead()) {
				notification.setMarkAsRead(true);
				SumoProgram.getInstance().getDaoSession().getNotificationTableDao().update(notification);
			}
		}
		return notificationsList;
	}

	/**
	 * Titles are matched exactly. The oldest notification comes first, the opposite of
	 * GetNotifications.
	 */
	public static List<NotificationTable> GetNotificationsByType(List<String> titles) {
		return SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder()
				.where(NotificationTableDao.Properties.Title.in(titles))
                .orderAsc(NotificationTableDao.Properties.Timestamp).list();
	}

	/**
	 * Requests still in the initiated state are returned together with cancelled ones. A query
	 * failure yields null, not an empty list.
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

	/**
	 * No registration filter is applied, so pending payments of every session on the device are
	 * returned.
	 */
	public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions() {

		return SumoProgram.getInstance().getDaoSession().getPaymentTransactionTableDao()
				.queryBuilder()
				.where(PaymentTransactionTableDao.Properties.Status.in(pendingVendResultCodes))
				.build()
				.list();
	}

	/**
	 * These are tokens that finished on the meter, either accepted or rejected as duplicates,
	 * whose status has not yet reached the server. Rows holding the "--NA--" placeholder token are
	 * left out. On failure the exception is logged and null is returned.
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

	/**
	 * Unprocessed refunds are sorted by LastUpdatedOn first, so a recently touched refund leads
	 * even if its TransactionId is older.
	 */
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
	 * The descending order does not pick a newest row here: unique() returns null when no pending
	 * row matches and throws when more than one does. So one token string is expected to match at
	 * most one unfinished row for the active registration.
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

	/**
	 * The pending set is the complement of the finished statuses used in the sync query. Rows
	 * marked for deletion and placeholder tokens never appear.
	 */
	public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(long appRegistrationId, String meterSerialNo) {
		// Offline consumers ignore meterSerialNo and get pending tokens for all meters of the
		// registration. Other user types are limited to the given meter.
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
	 * Processed refunds sort by RefundIssueDate before TransactionId, unlike the pending list.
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
	 * History keeps only rows with a real outcome. Null, empty, Pending and Clear statuses are
	 * excluded, and the most recently sent token is listed first.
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

	public static List<ConsumerInfoTable> GetRegisteredConsumerList() {
		// The enum values are widened to long so the IN list matches the Long type used by the
		// AppUserType column.
		Long[] consumerTypes = {(long) Enums.AppUserType.RegisteredConsumer.getValue(), (long) Enums.AppUserType.SecondaryConsumer.getValue()};
		ArrayList<Long> consumerType = new ArrayList<Long>(Arrays.asList(consumerTypes));

		return SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder()
				.where(ConsumerInfoTableDao.Properties.AppUserType.in(consumerType)).build().list();
	}

	/**
	 * This returns null when the code has no stored reason.
	 */
	public static TokenRejectionReasonTable GetRejectionReason(int reasonCode) {
		return SumoProgram.getInstance().getDaoSession().getTokenRejectionReasonTableDao()
				.queryBuilder().where(TokenRejectionReasonTableDao.Properties.RejectionCode.eq(reasonCode)).unique();
	}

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
	 * Cancelled secondary users are hidden. The rest are grouped by ascending status value.
	 */
	public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long primaryAppRegistrationID) {
		return SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder()
				.where(SecondaryConsumerInfoTableDao.Properties.PrimaryAppRegistrationID.eq(primaryAppRegistrationID),
						SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus.notEq(ApiEnums.ConsumerSlaveStatus.Cancelled.getValue()))
				.orderAsc(SecondaryConsumerInfoTableDao.Properties.SecondaryUserStatus)
				.build().list();
	}
}
