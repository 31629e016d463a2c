package com.ixrinia.liberty.online.controller;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.ixrinia.liberty.online.appDTO.AppStatusCallback;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLoginDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.InstallerLoginDTO;
import com.ixrinia.liberty.online.appDTO.SecondaryUserOperationDTO;
import com.ixrinia.liberty.online.appDTO.SupplierCurrencyInfoDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.DeviceInformation;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.oauth.SumoOAuthClient;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.APIClientWorker;
import com.ixrinia.liberty.online.webAPI.dto.AddSlaveConsumerResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalJobResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterRemovalResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.ConsumerSlave;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.MeterResetResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterMobileUserResponse;
import com.ixrinia.liberty.online.webAPI.dto.RegisterVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.SupplyControlHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.VerifyOtpResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.AddSlaveConsumerRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppGatewayAntennaRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterRemovalRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterResetRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterSettlementRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.CancelAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.CheckAppIncompleteVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.DeleteConsumerSlaveUserRequest;
import com.ixrinia.liberty.online.webAPI.vo.InstallerAppVendHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.liberty.online.webAPI.vo.RegisterVendRequest;
import com.ixrinia.sahajdatabase.DBModel.AppSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerQuickRechargeSettings;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.MultiTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The Class AppController. App Controller class responsible for DB operations
 * and API calls
 */
public class AppController {

	// ******************** Internal Helper Methods ********************

	private static boolean IsCheckAppStatusCalledToday() {

		// Answers whether the daily status check has already run today; the launch check uses it
		// to decide between trusting cached settings and calling the server.
		return DBHelper.IsCheckAppStatusCalledToday();
	}

	/**
	 * Run App At Launch.
	 *
	 * @param activity the activity
	 * @param success  the success
	 * @param failure  the failure
	 */
	public static void CheckAppStatusAtLaunch(final Activity activity, final Runnable success,
			final IAnonymousCallback<Void, AppStatusCallback> failure) {
		try {
			long activeAppId = DBHelper.GetActiveAppRegistrationID();
			Enums.AppUserType userType = BaseSessionActivity.getAppUserType();
			switch (userType) {

			case OfflineConsumer:
			case Unknown: {
				// Without an access token the check ends as a failed check, as a failed request does.
				final Runnable tokenFailed = new Runnable() {
					@Override
					public void run() {
						APIClientWorker.executeAppStatusCallBack(false, success, failure, null);
					}
				};
				// Once today's check has run, the cached min/max version range is used instead of
				// calling the server again.
				if (IsCheckAppStatusCalledToday()) {
					AppSettingsTable appSettings = DBHelper.GetAppSettings();
					// When settings are missing here, neither callback is invoked.
					if (appSettings != null) {
						String appCurrentVersion = Shared.getAppVersion();
						Enums.AppVersionStatus currStatus = Utils.validateAppVersion(appSettings.getMinAppVersion(),
								appSettings.getMaxAppVersion(), appCurrentVersion);

						// A version already inside the cached range is reported through the
						// failure callback with checkResponse true and success attached, so the
						// caller can carry on with success.
						if (currStatus == Enums.AppVersionStatus.AppVersionLatest) {
							AppStatusCallback appStatus = new AppStatusCallback();
							appStatus.checkResponse = true;
							appStatus.callback = success;
							appStatus.minAppVersion = appSettings.getMinAppVersion();
							appStatus.maxAppVersion = appSettings.getMaxAppVersion();
							failure.execute(appStatus);
						} else
							SumoOAuthClient.GetAccessToken(activity, new Runnable() {
								@Override
								public void run() {
									APIClientWorker.checkAppVersionForGuestUser(activity, success, failure);
								}
							}, tokenFailed);

					}

				} else
					SumoOAuthClient.GetAccessToken(activity, new Runnable() {
						@Override
						public void run() {
							APIClientWorker.checkAppVersionForGuestUser(activity, success, failure);
						}
					}, tokenFailed);

			}
			break;
			case SecondaryConsumer:
			case RegisteredConsumer:
			case Installer: {
				// Read before the branch because every server call below needs the registered
				// phone number.
				final String registeredPhoneNumber = BaseSessionActivity.getLoggedInUserInfo().phoneNo;

				if (IsCheckAppStatusCalledToday()) {
					boolean isConsumerSessionExpired = false;
					// Installers depend only on their stored expiry flag; consumers ask Shared
					// whether their session needs a status call.
					if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
						final InstallerAppDTO selectedInstaller = BaseSessionActivity.getLoggedInUserInfo()
								.getDefaultInstallerSession();
						if (selectedInstaller != null && selectedInstaller.isAccountExpired) {
							isConsumerSessionExpired = true;
						}
					} else {
						ConsumerAppDTO selectedConsumer = BaseSessionActivity.getLoggedInUserInfo()
								.getDefaultConsumerSession();
						if (selectedConsumer != null) {
							isConsumerSessionExpired = Shared.ConsumerCallCheckStatusApi(selectedConsumer);
						}
					}
					// An expired session always goes to the server, even when today's check
					// already ran.
					if (isConsumerSessionExpired) {
						APIClientWorker.checkAppStatusAtLaunch(activity, activeAppId, registeredPhoneNumber, success,
								failure);
					} else {

						AppSettingsTable appSettings = DBHelper.GetAppSettings();
						if (appSettings != null) {
							// The stored status is turned back into a ReturnCodes value; an
							// unknown value throws and ends in the catch below with checkResponse
							// false.
							ApiEnums.ReturnCodes appStatus = ApiEnums.ReturnCodes.valueOf(appSettings.getAppStatus());
							if (appStatus == ApiEnums.ReturnCodes.Success
									|| appStatus == ApiEnums.ReturnCodes.MobileApp_Optional_Upgrade_New_Version) {
								// An optional-upgrade status is always checked against the version
								// range; a plain Success status is checked only when a max version
								// is stored. Otherwise the server is called.
								if (appStatus != ApiEnums.ReturnCodes.Success
										|| !Shared.isNullOrEmpty(appSettings.getMaxAppVersion())) {
									String appCurrentVersion = Shared.getAppVersion();
									Enums.AppVersionStatus currStatus = Utils.validateAppVersion(
											appSettings.getMinAppVersion(), appSettings.getMaxAppVersion(),
											appCurrentVersion);

									if (currStatus == Enums.AppVersionStatus.AppVersionLatest) {

										AppStatusCallback appStatusCallback = new AppStatusCallback();
										appStatusCallback.checkResponse = true;
										appStatusCallback.callback = success;
										appStatusCallback.minAppVersion = appSettings.getMinAppVersion();
										appStatusCallback.maxAppVersion = appSettings.getMaxAppVersion();
										failure.execute(appStatusCallback);
										// Return here so the server call below is skipped once the
										// cached range has been accepted.
										return;
									}

								}
							}
							APIClientWorker.checkAppStatusAtLaunch(activity, activeAppId, registeredPhoneNumber,
									success, failure);
						}
					}

				} else {

					// Old log files are cleared only on the first check of the day, before the
					// server call.
					Shared.DeleteOlderLogFiles(4);
					APIClientWorker.checkAppStatusAtLaunch(activity, activeAppId, registeredPhoneNumber, success,
							failure);
				}

			}

			break;

			default: {
				AppStatusCallback appStatusCallback = new AppStatusCallback();
				appStatusCallback.checkResponse = false;
				appStatusCallback.callback = success;
				failure.execute(appStatusCallback);
			}
			}

		} catch (Exception ex) {
			// Any exception is reported as a failed check, still carrying success so the caller
			// can decide how to continue.
			AppStatusCallback appStatusCallback = new AppStatusCallback();
			appStatusCallback.checkResponse = false;
			appStatusCallback.callback = success;
			failure.execute(appStatusCallback);

		}

	}

	/**
	 * Gets the active app registration id.
	 *
	 * @return the active app registration id
	 */
	public static long GetActiveAppRegistrationID() {
		return DBHelper.GetActiveAppRegistrationID();
	}

	/**
	 * Gets the active meter events.
	 *
	 * @param meterNo the meter no
	 * @return the active meter events
	 */
	public static MeterEventsTable GetActiveMeterEvents(String meterNo) {
		return DBHelper.GetActiveMeterEvents(meterNo);
	}

	/**
	 * Gets the app push notification token.
	 *
	 * @return the app push notification token
	 */
	public static String GetAppPushNotificationToken() {
		return DBHelper.GetAppPushNotificationToken();
	}

	/**
	 * Gets the app request id for installer.
	 *
	 * @param AppRegistrationID the app registration id
	 * @return the app request id for installer
	 */
	public static long GetAppRequestIdForInstaller(long AppRegistrationID) {
		return DBHelper.GetAppRequestId(AppRegistrationID, Enums.AppUserType.Installer);
	}

	/**
	 * Gets the app user.
	 *
	 * @return the app user
	 */
	public static AppUserDTO GetAppUser() {
		return DBHelper.GetAppUser();
	}

	/**
	 * Insert and update app user session.
	 *
	 * @param appUserDto           the app user dto
	 * @param verifyOtpResponse    the verify otp response
	 * @param previousAppRequestId the previous app request id
	 */

	public static void InsertAndUpdateAppUserSession(AppUserDTO appUserDto, VerifyOtpResponse verifyOtpResponse,
			long previousAppRequestId) {
		DBHelper.InsertAndUpdateAppUserSession(appUserDto, verifyOtpResponse, previousAppRequestId);
	}

	/**
	 * Gets the ihd meter readings by app registration id.
	 *
	 * @param appRegistrationId the app registration id
	 * @return the ihd meter readings by app registration id
	 */
	public static IHDMeterReadingTable GetIHDMeterReadingsByAppRegistrationId(long appRegistrationId) {
		return DBHelper.GetIHDMeterReadingsByAppRegistrationId(appRegistrationId);
	}

	/**
	 * Clear events.
	 *
	 * @param meterNo the meter no
	 */
	public static void ClearEvents(String meterNo) {
		DBHelper.ClearEvents(meterNo);
	}

	/**
	 * The main invocation method for AddSlave Consumer Request
	 *
	 * @param activity
	 * @param addSlaveConsumerRequest
	 */
	public static void AddSecondaryConsumer(Activity activity, AddSlaveConsumerRequest addSlaveConsumerRequest,
			IAnonymousCallback<Void, AddSlaveConsumerResponse> success, Runnable fail) {
		APIClientWorker.addSecondaryConsumer(activity, addSlaveConsumerRequest, success, fail);
	}

	/**
	 * Gets the installer vending history.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param appVendHistSuccess the app vend hist success
	 * @param appVendHistFail    the app vend hist fail
	 * @param showProgress       the show progress
	 */
	public static void GetInstallerVendingHistory(Activity activity, InstallerAppVendHistoryRequest ec,
			IAnonymousCallback<Void, AppVendHistoryResponse> appVendHistSuccess, Runnable appVendHistFail,
			boolean showProgress) {

		Timber.v("From Date - %s", ec.FromDate);

		APIClientWorker.getInstallerVendingHistory(activity, ec, appVendHistSuccess, appVendHistFail, showProgress);
	}

	/**
	 * Gets the installation job info.
	 *
	 * @param activity                     the activity
	 * @param mobileAppJobIDRequest        the mobile app job id request
	 * @param registerMobileUserC1Response the response callback
	 */
	public static void GetInstallationJobInfo(Activity activity, MobileAppJobIDRequest mobileAppJobIDRequest,
			IAnonymousCallback<Void, AppInstallationJobResponse> registerMobileUserC1Response) {

		APIClientWorker.getInstallationJobInfo(activity, mobileAppJobIDRequest, registerMobileUserC1Response);
	}

	public static void FetchCurrentConsumerDetailsFromServer(Activity activity, IAnonymousCallback<Boolean,MobileAppData> success) {

		APIClientWorker.fetchCurrentConsumerDetailsFromServer(activity, success);
	}

	/**
	 * Gets the consumer vending history.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param appVendHistSuccess the app vend hist success
	 * @param appVendHistFail    the app vend hist fail
	 * @param showProgress       the show progress
	 */
	public static void GetConsumerVendingHistory(Activity activity, AppVendingHistoryRequest ec,
			IAnonymousCallback<Void, AppVendHistoryResponse> appVendHistSuccess, Runnable appVendHistFail,
			boolean showProgress) {

		Timber.v("From Date - %s", ec.FromDate);

		APIClientWorker.getConsumerVendingHistory(activity, ec, appVendHistSuccess, appVendHistFail, showProgress);
	}

	/**
	 * Gets the pending installation job.
	 *
	 * @param activity             the activity
	 * @param ec                   the ec
	 * @param registerMobileUserC1 the register mobile user C 1
	 * @param registerMobileUserF1 the register mobile user F 1
	 */
	public static void GetInstallationJob(Activity activity, AppInstallationHistoryRequest ec,
			IAnonymousCallback<Void, AppInstallationHistoryResponse> registerMobileUserC1, Runnable registerMobileUserF1) {

		APIClientWorker.getPendingInstallationJob(activity, ec, registerMobileUserC1, registerMobileUserF1);
	}

	/**
	 * Gets the meter removal job.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void GetMeterRemovalJob(Activity activity, AppMeterRemovalHistoryRequest ec,
			IAnonymousCallback<Void, AppMeterRemovalResponse> registerMobileUser) {
		APIClientWorker.getMeterRemovalJob(activity, ec, registerMobileUser);
	}

	/**
	 * Process meter removal job.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void ProcessMeterRemovalJob(Activity activity, AppMeterRemovalRequest ec,
			IAnonymousCallback<Void, AppMeterRemovalJobResponse> registerMobileUser) {

		APIClientWorker.processMeterRemovalJob(activity, ec, registerMobileUser);
	}

	/**
	 * Process meter removal settlement token.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void ProcessMeterRemovalSettlementToken(Activity activity, AppMeterSettlementRequest ec,
			IAnonymousCallback<Void, Integer> registerMobileUser) {
		APIClientWorker.processMeterRemovalSettlementToken(activity, ec, registerMobileUser);
	}

	/**
	 * Record installation job.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 * @param needFilePathUpdates the need file path updates
	 * @param antennaModelType the antenna model type
	 */
	public static void ModifyInstallationJob(Activity activity, InstallationJob ec,
			IAnonymousCallback<Void, ApiEnums.ReturnCodes> registerMobileUser, boolean needFilePathUpdates, final DataEnums.WANAntennaType antennaModelType) {
		APIClientWorker.modifyInstallationJob(activity, ec, registerMobileUser, needFilePathUpdates, antennaModelType);
	}

	/**
	 * No wan reinstallation.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void ProcessNoWanReInstallation(Activity activity, AppNoWanReInstallationRequest ec,
			IAnonymousCallback<Void, Long> registerMobileUser) {
		APIClientWorker.processNoWanReInstallation(activity, ec, registerMobileUser);
	}

	/**
	 * De-register consumer.
	 *
	 * @param activity    the activity
	 * @param appUserType the app user type
	 * @param ec          the ec
	 */
	public static void DeRegisterConsumer(Activity activity, Enums.AppUserType appUserType, MobileAppRequest ec) {

		APIClientWorker.deRegisterConsumer(activity, appUserType, ec);
	}

	/**
	 * De-register installer.
	 *
	 * @param activity the activity
	 * @param ec       the ec
	 */
	public static void DeRegisterInstaller(Activity activity, MobileAppRequest ec) {

		APIClientWorker.deRegisterInstaller(activity, ec);
	}

	/**
	 * Pay refund code and generate refund token.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 * @param onFail             the on fail
	 * @param showProgress       the show progress
	 */
	public static void ProcessAndPayRefundCode(Activity activity, AppRefundCodeRequest ec,
			IAnonymousCallback<Void, RefundCodeResponse> registerMobileUser, Runnable onFail, boolean showProgress) {

		APIClientWorker.processAndPayRefundCode(activity, ec, registerMobileUser, onFail, showProgress);
	}

	/**
	 * Sync favourite session histories and alert session histories for specified
	 * user
	 *
	 * @param ec        the ec
	 * @param onSuccess the on success
	 * @param onFail    the on fail
	 */
	public static void SyncFavSessionHistories(Activity activity, MobileAppFavSessionRequest ec, Runnable onSuccess,
			Runnable onFail) {
		APIClientWorker.SyncFavSessionHistories(activity, ec, onSuccess, onFail);
	}

	/**
	 * Register vend request.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 * @param failure            the failure
	 */
	public static void RegisterVendRequest(Activity activity, RegisterVendRequest ec,
			IAnonymousCallback<Void, RegisterVendResponse> registerMobileUser,
			IAnonymousCallback<Void, RegisterVendResponse> failure) {
		APIClientWorker.registerVendRequest(activity, ec, registerMobileUser, failure);
	}

	/**
	 * Sync ABC meter readings
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void SyncABC(Activity activity, Enums.AppUserType appUserType, MeterReadingTable meterReadingTable,
			InstallerMeterReadingTable installerMeterReadingTable, ABCCodeMobileAppRequest ec,
			IAnonymousCallback<Void, ABCSyncAppDTO> registerMobileUser, Runnable onFailure, boolean showProgressDialog) {
		APIClientWorker.syncAbc(activity, appUserType, meterReadingTable, installerMeterReadingTable, ec,
				registerMobileUser, onFailure, showProgressDialog);
	}

	/**
	 * Cancel register vend request.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void CancelRegisterVendRequest(Activity activity, CancelAppVendRequest ec,
			IAnonymousCallback<Void, MobileAppVendResponse> registerMobileUser, Runnable onFailure,
			boolean showProgress) {
		APIClientWorker.cancelRegisterVendRequest(activity, ec, registerMobileUser, onFailure, showProgress);
	}

	/**
	 * Verify consumer OTP.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param verifyOTPC2Success the register mobile user response
	 */
	public static void VerifyOTPConsumer(Activity activity, AppUserDTO ec,
			RegisterMobileUserResponse verifyOTPC2Success) {
		APIClientWorker.verifyOTPConsumer(activity, ec, verifyOTPC2Success);
	}

	/**
	 * Verify installer OTP.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param verifyOTPC2Success the register mobile user response
	 */
	public static void VerifyOTPInstaller(Activity activity, AppUserDTO ec,
			RegisterMobileUserResponse verifyOTPC2Success) {
		APIClientWorker.verifyOTPInstaller(activity, ec, verifyOTPC2Success);
	}

	/**
	 * Login secondary consumer after obtaining an access token.
	 *
	 * @param activity the activity
	 * @param ec       the ec
	 */
	public static void LoginSecondaryConsumer(Activity activity, ConsumerLoginDTO ec) {
		SumoOAuthClient.GetAccessToken(activity, new Runnable() {
			@Override
			public void run() {
				APIClientWorker.loginSecondaryConsumer(activity, ec);
			}
		});
	}

	/**
	 * Login installer after obtaining an access token.
	 *
	 * @param activity the activity
	 * @param ec       the ec
	 */
	public static void LoginInstaller(Activity activity, InstallerLoginDTO ec) {
		SumoOAuthClient.GetAccessToken(activity, new Runnable() {
			@Override
			public void run() {
				APIClientWorker.loginInstaller(activity, ec);
			}
		});
	}

	/**
	 * Login registered consumer after obtaining an access token.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param registerMobileUser the register mobile user
	 */
	public static void LoginConsumer(Activity activity, ConsumerLoginDTO ec,
			IAnonymousCallback<Void, ConsumerLoginDTO> registerMobileUser) {
		SumoOAuthClient.GetAccessToken(activity, new Runnable() {
			@Override
			public void run() {
				APIClientWorker.loginConsumer(activity, ec, registerMobileUser);
			}
		});

	}

	/**
	 * Verify secondary consumer OTP.
	 *
	 * @param activity           the activity
	 * @param ec                 the ec
	 * @param verifyOTPC2Success the register mobile user response
	 */
	public static void VerifyOTPSecondaryConsumer(Activity activity, AppUserDTO ec,
			RegisterMobileUserResponse verifyOTPC2Success) {
		APIClientWorker.verifyOTPSecondaryConsumer(activity, ec, verifyOTPC2Success);
	}

	/**
	 * Resend consumer OTP.
	 *
	 * @param activity   the activity
	 * @param ec         the ec
	 * @param C2Response the c 2 response
	 */
	public static void ResendConsumerOTP(Activity activity, AppUserDTO ec, RegisterMobileUserResponse C2Response) {
		APIClientWorker.resendConsumerOTP(activity, ec, C2Response);
	}

	/**
	 * Resend installer OTP.
	 *
	 * @param activity   the activity
	 * @param ec         the ec
	 * @param C2Response the c 2 response
	 */
	public static void ResendInstallerOTP(Activity activity, AppUserDTO ec, RegisterMobileUserResponse C2Response) {
		APIClientWorker.resendInstallerOTP(activity, ec, C2Response);
	}

	/**
	 * Resend secondary consumer OTP.
	 *
	 * @param activity   the activity
	 * @param ec         the ec
	 * @param C2Response the c 2 response
	 */
	public static void ResendSecondaryConsumerOTP(Activity activity, AppUserDTO ec,
			RegisterMobileUserResponse C2Response) {
		APIClientWorker.resendSecondaryConsumerOTP(activity, ec, C2Response);
	}

	// Consumer Refund Code Api Methods
	/**
	 * Gets the refund token history.
	 *
	 * @param activity     the activity
	 * @param ec           the ec
	 * @param onSuccess    the on success
	 * @param onFail       the on fail
	 * @param showProgress the show progress
	 */
	public static void GetRefundTokenHistory(Activity activity, AppTransHistoryRequest ec,
			IAnonymousCallback<Void, RefundCodeHistoryResponse> onSuccess, Runnable onFail, boolean showProgress) {
		Timber.v("From Date - %s", ec.FromDate);
		APIClientWorker.getRefundTokenHistory(activity, ec, onSuccess, onFail, showProgress);
	}

	/**
	 * Gets the retain token history.
	 *
	 * @param activity     the activity
	 * @param ec           the ec
	 * @param onSuccess    the on success
	 * @param onFail       the on fail
	 * @param showProgress the show progress
	 */
	public static void GetRetainTokenHistory(Activity activity, AppTransHistoryRequest ec,
			IAnonymousCallback<Void, RetainCreditHistoryResponse> onSuccess, Runnable onFail, boolean showProgress) {
		Timber.v("From Date - %s", ec.FromDate);
		APIClientWorker.getRetainTokenHistory(activity, ec, onSuccess, onFail, showProgress);
	}

	/**
	 * Gets the supply control token history.
	 *
	 * @param activity     the activity
	 * @param ec           the ec
	 * @param onSuccess    the on success
	 * @param onFail       the on fail
	 * @param showProgress the show progress
	 */
	public static void GetSupplyControlTokenHistory(Activity activity, AppTransHistoryRequest ec,
			IAnonymousCallback<Void, SupplyControlHistoryResponse> onSuccess, Runnable onFail, boolean showProgress) {
		Timber.v("From Date - %s", ec.FromDate);
		APIClientWorker.getSupplyControlTokenHistory(activity, ec, onSuccess, onFail, showProgress);
	}

	/**
	 * Gets a new vend.
	 *
	 * @param activity      the activity
	 * @param ec            the ec
	 * @param onSuccess     the on success
	 * @param onFail        the on fail
	 * @param zIndexPinCode the pin code
	 * @param showProgress  the show progress
	 */
	public static void GetNewVend(Activity activity, MobileAppVendRequest ec,
			IAnonymousCallback<Void, MobileAppVendResponse> onSuccess, Runnable onFail, String zIndexPinCode,
			boolean showProgress) {
		APIClientWorker.getNewVend(activity, ec, onSuccess, onFail, zIndexPinCode, showProgress);
	}

	/**
	 * Gets a new meter reset token.
	 *
	 * @param activity     the activity
	 * @param ec           the ec
	 * @param onSuccess    the on success
	 * @param onFail       the on fail
	 * @param showProgress the show progress
	 */
	public static void GetNewMeterResetToken(Activity activity, AppMeterResetRequest ec,
			IAnonymousCallback<Void, MeterResetResponse> onSuccess, Runnable onFail, boolean showProgress) {
		APIClientWorker.getMeterResetToken(activity, ec, onSuccess, onFail, showProgress);
	}

	/**
	 * Gets the meter reset token history.
	 *
	 * @param activity                        the activity
	 * @param ec                              the ec
	 * @param meterResetTokenHistoryResponse  the meter reset token history
	 *                                        response
	 * @param meterResetTokenHistoryResponseF the meter reset token history
	 *                                        response F
	 */
	public static void GetMeterResetTokenHistory(Activity activity, AppMeterTransHistoryRequest ec,
			IAnonymousCallback<Void, MeterResetHistoryResponse> meterResetTokenHistoryResponse,
			Runnable meterResetTokenHistoryResponseF, boolean showProgress) {
		Timber.v("From Date - %s", ec.FromDate);
		APIClientWorker.getMeterResetTokenHistory(activity, ec, meterResetTokenHistoryResponse,
				meterResetTokenHistoryResponseF, showProgress);
	}

	/**
	 * Gets the multiple token detail.
	 *
	 * @param meterNumber           the meter number
	 * @param requestRegistrationId the request registration id
	 * @param token                 the token
	 * @return the multiple token detail
	 */
	public static MultiTokenInfoTable GetMultipleTokenDetail(String meterNumber, long requestRegistrationId,
			String token) {
		return DBHelper.GetMultipleTokenDetail(meterNumber, requestRegistrationId, token);
	}

	/**
	 * Save meter read information.
	 *
	 * @param meterNo        the meter no
	 * @param meterReading   the meter reading
	 * @param meterDate      the meter date
	 * @param meterTime      the meter time
	 * @param meterReadignTy the meter reading type
	 */
	public static void SaveMeterReadInformation(String meterNo, String meterReading, String meterDate, String meterTime,
			Enums.MeterReadingType meterReadignTy) {
		DBHelper.SaveMeterReadInformation(meterNo, meterReading, meterDate, meterTime, meterReadignTy);
	}

	/**
	 * Insert or update meter read information.
	 *
	 * @param meterReadingTable the meter reading table
	 */
	public static void InsertUpdateMeterReadInformation(MeterReadingTable meterReadingTable) {
		DBHelper.InsertUpdateMeterReadInformation(meterReadingTable);
	}

	/**
	 * Gets the un synced meter readings.
	 *
	 * @param _appRegistrationid the app registrationid
	 * @return the un synced meter readings
	 */
	public static List<MeterReadingTable> GetUnSyncedMeterReadings(long _appRegistrationid) {
		return DBHelper.GetUnSyncedMeterReadings(_appRegistrationid);
	}

	/**
	 * Gets the last connected meter information.
	 *
	 * @return the last connected meter information
	 */
	public static MeterConnectionInfoTable GetLastConnectedMeterInformation() {
		return DBHelper.GetLastConnectedMeterInformation(DBHelper.GetActiveAppRegistrationID());
	}

	/**
	 * Gets the last meter reading.
	 *
	 * @return the last meter reading
	 */
	public static FavSessionResponse GetLastMeterReading(final long appRegistrationId) {
		// Builds the latest stored gas reading for the registration, or returns null when none is
		// stored.
		FavSessionResponse favSessionResponse = new FavSessionResponse();
		Gson gson = new Gson();


		// Only the newest row is read; its snapshot and device information are stored encrypted
		// JSON and are decrypted before parsing.
		List<GasMeterReadingTable> tables = DBHelper.GetLastnMeterReading(appRegistrationId, 1);
		if (tables != null && tables.size() > 0) {

			favSessionResponse.currentSnapshot = gson.fromJson(new Encryption().decrypt(tables.get(0).getCurrentSnapshot()), CurrentSnapshot.class);
			favSessionResponse.deviceInformation = gson.fromJson(new Encryption().decrypt(tables.get(0).getDeviceInformation()), DeviceInformation.class);
			favSessionResponse.LastUpdatedOn = tables.get(0).getCurrentSnapshotTimestamp();
			return favSessionResponse;
		}
		return null;
	}

	public static List<GasMeterReadingTable> GetLastNReadings(final long appRegistrationId, int count) {
		return DBHelper.GetLastnMeterReading(appRegistrationId, count);
	}

		/**
		 * Gets the consumer last recharge log.
		 *
		 * @param _appRegistrationId the _app registration id
		 * @return the consumer last recharge log
		 */
		public static ConsumerLastRechargeDTO GetLastSuccessfulRechargeLog(long _appRegistrationId) {
			// consumer session for the given registration id.
			ConsumerAppDTO consumer =
					BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(_appRegistrationId);

			//getting UTRN history from utrn_information and skipping leading entries with 0.00 Amount.
			Date lastRechargeDateTime=null;
			// Counts leading entries with a 0.00 amount. Example: amounts 0.00, 0.00, 25.00 give
			// index 2, so the 25.00 entry is used. If every amount is zero, index equals the
			// length and no UTRN date is taken.
			int index=0;
			if(consumer!=null){
				if(consumer.meterData!=null) {
					if (consumer.meterData.UTRNHistory != null) {
						if(consumer.meterData.UTRNHistory.utrn_information!=null && consumer.meterData.UTRNHistory.utrn_information.length > 0) {
							for (int i = 0; i < consumer.meterData.UTRNHistory.utrn_information.length; i++) {
								// Parsing happens outside the try below, so an amount that is null
								// or not a number propagates to the caller.
								if (Double.valueOf(Double.parseDouble(consumer.meterData.UTRNHistory.utrn_information[i].getAmount())) == 0.00)
									index++;
								else
									break;
							}
							// Guards the all-zero case, where index has run past the end of the
							// array.
							if (index < consumer.meterData.UTRNHistory.utrn_information.length) {
								lastRechargeDateTime = consumer.meterData.UTRNHistory.utrn_information[index].time_of_transaction;
							}
						}
					}
				}
			}

			Date tokenMaxTransactionDate=null;
			if(consumer!=null) {
				//getting last token by appRegistrationId & meterNo
				List<TokenInfoTable> tokenInfoTables = GetLastSuccessfulTokenSentLog(consumer.appRegistrationId, consumer.meterNo);
				if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
					if (tokenInfoTables.get(0).getTransactionDateTime() != null) {
						// The stored transaction time uses a 12-hour clock with an AM/PM marker,
						// for example "05 Mar 2021 07:15:30 PM".
						tokenMaxTransactionDate =
								DateUtil.stringToDate(tokenInfoTables.get(0).getTransactionDateTime(),"dd MMM yyyy hh:mm:ss aa");
					}
				}
				// Nothing to compare when neither source gave a date.
				if (lastRechargeDateTime == null && tokenMaxTransactionDate == null) {
					return null;
				}

				try {

					// The meter's UTRN entry wins only when its date is later than the local
					// token's date and the meter data is still present.
					if (DateUtil.isGreater(lastRechargeDateTime, tokenMaxTransactionDate) && consumer.meterData != null
							&& consumer.meterData.UTRNHistory != null
							&& consumer.meterData.UTRNHistory.utrn_information != null
							&& consumer.meterData.UTRNHistory.utrn_information.length > 0) {
						ConsumerLastRechargeDTO consumerLastRechargeDTO = new ConsumerLastRechargeDTO();
						// Repeats the all-zero guard so Amount stays unset rather than reading
						// past the array.
						if (index < consumer.meterData.UTRNHistory.utrn_information.length) {
							consumerLastRechargeDTO.Amount = consumer.meterData.UTRNHistory.utrn_information[index].getAmount();
						}
						consumerLastRechargeDTO.SentOn = lastRechargeDateTime;
						// Currency for the UTRN entry comes from the session's meter-balance
						// currency, while the token branch converts the stored currency
						// description instead.
						consumerLastRechargeDTO.Currency = consumer.getCurrencyFor(Enums.AmountType.MeterBalance);
						consumerLastRechargeDTO.UpdatedAccountBalance = consumer.lastAccountBalance;
						return consumerLastRechargeDTO;
					} else {
						if (tokenInfoTables != null && tokenInfoTables.size() > 0) {
							ConsumerLastRechargeDTO consumerLastRechargeDTO = new ConsumerLastRechargeDTO();
							if (tokenInfoTables.get(0).getTransactionDateTime() != null) {
								consumerLastRechargeDTO.SentOn = tokenMaxTransactionDate;
							}
							consumerLastRechargeDTO.Amount = tokenInfoTables.get(0).getAmount();
							consumerLastRechargeDTO.Currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfoTables.get(0).getCurrencyDescription());
							consumerLastRechargeDTO.UpdatedAccountBalance = tokenInfoTables.get(0).getUpdatedAccountBalance();
							return consumerLastRechargeDTO;
						}
					}
				} catch (Exception ex) {
					Timber.e(ex);

				}
			}
			return null;
		}

	/**
	 * Gets the installer meter readings by local id.
	 *
	 * @param appRegistrationId the app registration id
	 * @param localId           the local id
	 * @return the installer meter readings
	 */
	public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId,
			long localId) {
		return DBHelper.GetInstallerMeterReadingsByLocalId(appRegistrationId, localId);
	}

	public static List<InstallerMeterReadingTable> GetInstallerMeterReadingsByLocalId(long appRegistrationId, long localId, Enums.MeterReadingType activityFrom) {
		return DBHelper.GetInstallerMeterReadingsByLocalId(appRegistrationId, localId, activityFrom);
	}

	/**
	 * Gets the all connected meter information.
	 *
	 * @return the all connected meter information
	 */
	public static List<MeterConnectionInfoTable> GetAllConnectedMeterInformation() {
		return DBHelper.GetAllConnectedMeterInformation();
	}

	/**
	 * Fill token rejection reason table.
	 */
	public static void FillTokenRejectionReasonTable(Context context) {
		DBHelper.FillTokenRejectionReasonTable(context);
	}

	/**
	 * Insert or replace payment request.
	 *
	 * @param paymentTransactionTable the payment transaction table
	 */
	public static void InsertOrReplacePaymentRequest(PaymentTransactionTable paymentTransactionTable) {

		DBHelper.InsertOrReplacePaymentRequest(paymentTransactionTable);
	}

	/**
	 * Gets the incomplete payment transaction history.
	 *
	 * @return the incomplete payment transaction history
	 */
	public static List<PaymentTransactionTable> GetIncompletePaymentTransactionHistory() {
		return DBHelper.GetIncompletePaymentTransactionHistory();
	}

	/**
	 * Update Incomplete PaymentTransactionHistory
	 *
	 * @param _paymentTransactionID   the payment transaction id
	 * @param returnCode              the return code
	 */
	public static void UpdateLatestIncompletePaymentTransactionHistory(long _paymentTransactionID,
			ApiEnums.ReturnCodes returnCode) {
		DBHelper.UpdateLatestIncompletePaymentTransactionHistory(_paymentTransactionID, returnCode);
	}

	/**
	 * On Payment Transaction Completion Insert Token Parsed.
	 *
	 * @param token
	 * @return the enums. token parse status
	 */
	public static Enums.TokenParseStatus InsertManualTokenInfo(TokenInfoTable token) {
		return DBHelper.InsertManualTokenInfo(token);
	}

	/**
	 * check Payment TransactionStatus By TransactionID
	 *
	 * @param _paymentTransactionID   the payment transaction id
	 * @param tokenIDRef              the token iD ref
	 */
	public static TokenInfoTable CheckPaymentTransactionStatus(long _paymentTransactionID, String tokenIDRef) {
		return DBHelper.CheckPaymentTransactionStatus(_paymentTransactionID, tokenIDRef);
	}

	public static boolean InsertTokenInfo(TokenInfoTable tokenTable) {
		return DBHelper.InsertTokenInfo(tokenTable, false);
	}

	public static boolean InsertTokenInfo(TokenInfoTable tokenTable, boolean overwriteExistingToken) {
		return DBHelper.InsertTokenInfo(tokenTable, overwriteExistingToken);
	}

	/**
	 * Update token info.
	 *
	 * @param tokenTable the token table
	 */
	public static void UpdateTokenInfo(TokenInfoTable tokenTable) {

		DBHelper.UpdateTokenInfo(tokenTable);
	}

	/**
	 * Insert recharge info.
	 *
	 * @param rechargeInfoTable the recharge info table
	 */
	public static void InsertRechargeInfo(RechargeInfoTable rechargeInfoTable) {

		DBHelper.InsertRechargeInfo(rechargeInfoTable);
	}

	public static void InsertPaymentRequest(RegisterVendResponse paymentApiResponse,
			RegisterVendRequest registerVendRequest) {

		DBHelper.InsertPaymentRequest(paymentApiResponse, registerVendRequest);
	}

	/**
	 * Gets the token history.
	 *
	 * @return list of Token Table for Consumer Login.
	 */
	public static List<TokenInfoTable> GetConsumerTokenList() {

		return DBHelper.GetConsumerTokenList();
	}

	public static List<TokenInfoTable> GetConsumerTokenListByMeterNumber(String meterNumber) {

		return DBHelper.GetConsumerTokenListByMeterNumber(meterNumber);
	}

	public static ConsumerQuickRechargeSettings GetConsumerQuickRechargeOptions(long appRegisterudId) {
		return DBHelper.GetConsumerQuickRechargeOptions(appRegisterudId);
	}

	public static boolean InsertUpdateConsumerQuickRechargeSettings(long appRegistrationId, ConsumerQuickRechargeSettings consumerQuickRechargeSettings, boolean successFlag,
			ApiEnums.SupplyType supplyType) {
		return DBHelper.InsertUpdateConsumerQuickRechargeSettings(appRegistrationId,
				consumerQuickRechargeSettings,
				successFlag, supplyType);
	}

	/**
	 * Gets the registered consumer list.
	 *
	 * @return the registered consumer list
	 */
	public static List<ConsumerInfoTable> GetRegisteredConsumerList() {

		return DBHelper.GetRegisteredConsumerList();
	}

	/**
	 * Insert installer recharge info.
	 *
	 * @param appRegistrationId the app registration id
	 * @param transactionStatus the transaction status
	 * @param token             the token
	 * @param localId           the local id
	 */
	public static void InsertInstallerRechargeInfo(long appRegistrationId, Enums.TokenTransactionStatus transactionStatus,
			String token, Long localId, int rechargeMode, String rejectionCode, final UtrnRejectionDTO utrnRejectionDTO) {

		DBHelper.InsertInstallerRechargeInfo(appRegistrationId, transactionStatus, token, rechargeMode, rejectionCode, utrnRejectionDTO);
	}

	/**
	 * Get Local Id By Meter Number / Supply Type.
	 *
	 * @param _MeterNo            the _ meter no
	 * @param appRegistrationId   the app registration id
	 * @param _selectedSupplyType the _selected supply type
	 */
	public static long GetLocalIdByMeterNSupplyType(String _MeterNo, long appRegistrationId, ApiEnums.SupplyType _selectedSupplyType) {
		return DBHelper.GetLocalIdByMeterNSupplyType(_MeterNo, appRegistrationId, _selectedSupplyType);
	}

	/**
	 * Check and update installer consumer info.
	 *
	 * @param installerConsumerInfoTable the installer consumer info table
	 * @return the long
	 */
	public static Long CheckAndUpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
		return DBHelper.CheckAndUpdateInstallerConsumerInfo(installerConsumerInfoTable);
	}

	/**
	 * Inserts the installer consumer info.
	 *
	 * @param installerConsumerInfoTable the installer consumer info table
	 * @return the long
	 */
	public static Long InsertInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable, boolean isLibVendAllowed) {
		return DBHelper.InsertInstallerConsumerInfo(installerConsumerInfoTable, isLibVendAllowed);
	}

	/**
	 * Gets the installer pending vend list by local id.
	 *
	 * @param appRegistrationId the app registration id
	 * @param localId           the local id
	 * @param meterNo           the meterno
	 */
	public static List<TokenInfoTable> GetInstallerPendingVendListByLocalId(long appRegistrationId, Long localId,
			String meterNo) {
		return DBHelper.GetInstallerPendingVendListByLocalId(appRegistrationId, localId, meterNo);
	}

	/**
	 * Gets the installer vend list.
	 *
	 * @param appRegistrationId the app registration id
	 * @param MeterNo           the meter no
	 * @param supplyType        the supply type
	 */
	public static List<TokenInfoTable> GetInstallerVendList(long appRegistrationId, String MeterNo,
			ApiEnums.SupplyType supplyType) {

		// An empty or null meter number returns null without a database query.
		if (MeterNo == null || MeterNo.isEmpty())
			return null;
		return DBHelper.GetInstallerReIssueVendList(appRegistrationId, MeterNo, supplyType);
	}

	/**
	 * Gets the consumer pending vend list.
	 *
	 * @param appRegistrationId the app registration id
	 * @param MeterNo           the meter no
	 * @return the consumer pending vend list
	 */
	public static List<TokenInfoTable> GetPendingTokenListForCurrentSession(final long appRegistrationId,
			final String MeterNo) {
		return DBHelper.GetPendingTokenListForCurrentSession(appRegistrationId, MeterNo);
	}

	/**
	 * Gets the installer consumer by meter number.
	 *
	 * @param appRegistrationId the app registration id
	 * @param meterNo           the meter no
	 */
	public static InstallerConsumerInfoTable GetInstallerConsumerByMeterNumber(long appRegistrationId, String meterNo) {
		return DBHelper.GetInstallerConsumerByMeterNumber(appRegistrationId, meterNo);
	}

	/**
	 * Gets the all pending vend list.
	 *
	 * @param appRegistrationId the app registration id
	 * @return the all pending vend list
	 */
	public static List<TokenInfoTable> GetSendAllTokenListForCurrentSession(final long appRegistrationId,
			final String MeterNo) {
		return DBHelper.GetSendAllTokenListForCurrentSession(appRegistrationId, MeterNo);
	}

	/**
	 * Gets the installer consumer latest vend.
	 *
	 * @param appRegistrationId the app registration id
	 * @param MeterNo           the meterno
	 * @return the latest re-issue vend, or null
	 */
	public static TokenInfoTable GetInstallerConsumerLatestVend(long appRegistrationId, String MeterNo, ApiEnums.SupplyType supplyType) {
		// Returns only the first entry of the re-issue list, or null when the meter number is
		// empty or nothing is found.
		if (MeterNo == null || MeterNo.isEmpty())
			return null;
		List<TokenInfoTable> vendList = DBHelper.GetInstallerConsumerLatestReIssueVendList(appRegistrationId, MeterNo, supplyType);
		if (vendList == null || vendList.size() < 1)
			return null;
		return vendList.get(0);
	}

	/**
	 * Gets the latest synced token for the meter.
	 *
	 * @param meterNumber the meter number
	 * @return the latest synced token, or null
	 */
	public static TokenInfoTable GetConsumerLatestSyncedTokenByMeterNumber(final String meterNumber) {
		List<TokenInfoTable> tokenList = DBHelper.GetConsumerLatestSyncedTokenByMeterNumber(meterNumber);
		return tokenList != null && tokenList.size() > 0 ? tokenList.get(0) : null;
	}

	/**
	 * Gets the latest synced token for the consumer.
	 *
	 * @return the latest synced token, or null
	 */
	public static TokenInfoTable GetConsumerLatestSyncedToken() {
		List<TokenInfoTable> tokenList = DBHelper.GetConsumerLatestSyncedToken();
		return tokenList != null && tokenList.size() > 0 ? tokenList.get(0) : null;
	}

	/**
	 * Insert or update multiple token detail.
	 *
	 * @param detail the detail
	 */
	public static void InsertUpdateMultipleTokenDetail(MultiTokenInfoTable detail) {

		DBHelper.InsertUpdateMultipleTokenDetail(detail);
	}

	public static boolean IsServicePointNumberAndMeterNumberExists(String servicePointNo, String meterNo) {
		return DBHelper.IsServicePointNumberAndMeterNumberExists(servicePointNo, meterNo);
	}

	/**
	 * Checks if the sub token is accepted.
	 *
	 * @param tokenCode             the token code
	 * @param _paymentTransactionID the payment transaction id
	 * @return true, if the sub token is accepted
	 */

	public static boolean IsSubTokenTokenAccepted(String tokenCode, long _paymentTransactionID) {
		// Accepted only when a sub token row exists and its status equals the Accepted value; a
		// missing row counts as not accepted.
		ConsumerMultipleTokenInfoTable consumerMultipleTokenInfoTable = GetSubTokenInfo(_paymentTransactionID,
				tokenCode);
		return consumerMultipleTokenInfoTable != null && consumerMultipleTokenInfoTable
				.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue();
	}

	private static ConsumerMultipleTokenInfoTable GetSubTokenInfo(long _paymentTransactionID, String tokenCode) {
		return DBHelper.GetSubTokenInfo(_paymentTransactionID, tokenCode);
	}

		/**
		 * Insert consumer sub token info.
		 *
		 * @param consumerMultipleTokenInfoTable the consumer multiple token info table
		 */
		public static void InsertUpdateConsumerSubTokenInfo(ConsumerMultipleTokenInfoTable consumerMultipleTokenInfoTable) {
			// A null record is ignored rather than passed to the database.
			if (consumerMultipleTokenInfoTable != null)
		    	DBHelper.InsertUpdateConsumerSubTokenInfo(consumerMultipleTokenInfoTable);
	}

	public static void CallNotifyStub(Activity activity, Enums.PaymentGatewayType paymentGatewayType,
			String merchantTransactionId, String notifyData) {
		APIClientWorker.callNotifyStub(paymentGatewayType, merchantTransactionId, notifyData);
	}

	/**
	 * Stores one part of a multi part QR token. Parts are expected from the last
	 * index down to index 0; once index 0 is stored and all parts are present the
	 * joined token is returned.
	 *
	 * @param tokenTable the scanned token part
	 * @return the add QR code token response
	 */
	public static AddQRCodeTokenResponse CheckAndInsertMultiPartQRToken(MultiQRScanTokenTable tokenTable) {
		AddQRCodeTokenResponse response = new AddQRCodeTokenResponse();
		response.allTokenAdded = false;
		// A null part or a transaction number of 0 or less is ignored; allTokenAdded stays false
		// and no message is set.
		if (tokenTable != null && tokenTable.getTransactionNumber() > 0L) {
			List<MultiQRScanTokenTable> scannedTokens = DBHelper.GetMultiPartQRToken(tokenTable.getTransactionNumber());
			if (scannedTokens != null && scannedTokens.size() != 0) {
				// The expected next index is one below the index of the last stored row, so this
				// depends on the stored parts being returned with the smallest index last.
				int lastTokenIndex = scannedTokens.get(scannedTokens.size() - 1).getTokenIndex();
				boolean alreadyScanned = false;
				// A part whose index is already stored is rejected without writing anything.
				for (MultiQRScanTokenTable scannedToken : scannedTokens) {
					if (scannedToken.getTokenIndex() == tokenTable.getTokenIndex()) {
						alreadyScanned = true;
						break;
					}
				}
				if (alreadyScanned) {
					response.displayMessage = "This token has already been scanned. Please scan next QR code in sequence to complete the process.";
					return response;
				}
				// Only the part directly below the last stored index is accepted; any other index
				// counts as out of sequence.
				if (tokenTable.getTokenIndex() == lastTokenIndex - 1) {
					DBHelper.InsertMultiPartQRToken(tokenTable);
					response.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
					if (tokenTable.getTokenIndex() == 0) {
						List<MultiQRScanTokenTable> tokenTablesFinal = DBHelper
								.GetMultiPartQRToken(tokenTable.getTransactionNumber());
						// The joined token is produced only when every part is present; otherwise
						// the part is kept and the plain added message is returned.
						if (tokenTablesFinal != null && tokenTablesFinal.size() == tokenTable.getTotalCount()) {
							StringBuilder completeToken = new StringBuilder();
							for (MultiQRScanTokenTable tokenPart : tokenTablesFinal) {
								completeToken.append(tokenPart.getToken());
								completeToken.append(";");
							}
							response.completeToken = completeToken.toString();
							response.allTokenAdded = true;
							return response;
						}
						Timber.v("tokenTablesFinal is nil OR tokenTablesFinal.size() IS NOT EQUAL TO tokenTable.getTotalCount()");
					}
					return response;
				}
				response.displayMessage = "Invalid sequence. Please scan the QR code in correct sequence.";
				return response;
			}
			// With nothing stored yet, the transaction must begin with the highest index, total
			// count minus one.
			if (tokenTable.getTokenIndex() == tokenTable.getTotalCount() - 1) {
				DBHelper.InsertMultiPartQRToken(tokenTable);
				response.displayMessage = "Token(s) added. Please scan next QR code in sequence to complete the process.";
			} else {
				response.displayMessage = "Invalid sequence. Please start with scanning the first QR code in sequence.";
			}
		}
		return response;
	}

	public static void CheckIncompleteVendTransaction(Activity activity,
			IAnonymousCallback<Void, CheckAppIncompleteVendResponse> onSuccess, Runnable onFail, boolean showProgress) {
		// Only registered and secondary consumers with a default session send the request; in
		// every other case neither callback is invoked.
		if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
				|| BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
			CheckAppIncompleteVendRequest request = new CheckAppIncompleteVendRequest();
			ConsumerAppDTO selectedConsumer = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
			if (selectedConsumer != null) {
				// The stored supply type is turned back into the enum; an unknown value throws
				// here.
				request.setSupplyType(ApiEnums.SupplyType.valueOf(selectedConsumer.supplyType));
				request.setServicePointNo(selectedConsumer.servicePointNumber);
				request.setAppRegistrationID(selectedConsumer.appRegistrationId);
				request.setPhoneNo(selectedConsumer.phoneNo);
				APIClientWorker.checkIncompleteVendTransaction(activity, request, onSuccess, onFail, showProgress);
			}
		}
	}

	public static void CheckInstallerAccountExpiredStatus(InstallerAppDTO installerAppDTO, Activity activity,
			IAnonymousCallback<Void, Boolean> onResult) {
		APIClientWorker.checkInstallerAccountExpiredStatus(activity, installerAppDTO, onResult);
	}

	public static boolean ClearDB() {
		return DBHelper.ClearDB();
	}

	public static boolean ClearInstallationJobRecords(long appRegistrationId) {
		return DBHelper.DeleteInstallationJobRecords(appRegistrationId);
	}

	public static boolean ClearPaymentHistory() {
		return DBHelper.ClearPaymentHistory();
	}

	public static boolean ClearRechargeHistory() {
		return DBHelper.ClearRechargeHistory();
	}

	public static void DeleteAllNotifications() {
		DBHelper.DeleteAllNotifications();
	}

	public static void DeleteAllSecondaryConsumers(long appRegistrationId) {
		DBHelper.DeleteAllSecondaryConsumers(appRegistrationId);
	}

	/**
	 * Deletes the consumer, its key store entry and resets the app user.
	 */
	public static void DeleteConsumerByAppRegistrationId(long appRegistrationId, Context context) {
		// The request id is looked up before the rows are deleted, because the key store entry is
		// keyed by it and could not be found afterwards. An id of 0 or less means there is no key
		// to remove.
		long appRequestId = DBHelper.GetAppRequestId(appRegistrationId, Enums.AppUserType.RegisteredConsumer);
		if (appRequestId > 0L) {
			CryptoUtil.deleteKeyFromKeyStore(appRequestId);
		}
		DBHelper.DeleteConsumerByAppRegistrationId(appRegistrationId, context);
		// The app user is reset after the consumer is removed.
		ResetAppUser(true);
	}

	public static boolean DeleteInstallationJobRecord(long installationRecordId) {
		return DBHelper.DeleteInstallationJobRecord(installationRecordId);
	}

	/**
	 * Deletes the installer, its key store entry and resets the app user.
	 */
	public static void DeleteInstallerByAppRegistrationId(long appRegistrationId) {
		// As for consumers, the key store entry is removed first while its request id can still be
		// read from the database.
		long appRequestId = DBHelper.GetAppRequestId(appRegistrationId, Enums.AppUserType.Installer);
		if (appRequestId > 0L) {
			CryptoUtil.deleteKeyFromKeyStore(appRequestId);
		}
		DBHelper.DeleteInstallerByAppRegistrationId(appRegistrationId);
		ResetAppUser(true);
	}

	public static boolean DeleteInstallerConsumerInfo(long appRegistrationId, long localId) {
		return DBHelper.DeleteInstallerConsumerInfo(appRegistrationId, localId);
	}

	public static boolean DeleteMultiQRToken(long transactionNumber, long tokenIndex) {
		return DBHelper.DeleteMultiQRToken(transactionNumber, tokenIndex);
	}

	public static void DeleteNotificationsForActiveAppRegId() {
		DBHelper.DeleteNotificationsForActiveAppRegId();
	}

	public static void DeleteOfflineUserIfAny() {
		DBHelper.DeleteOfflineUserIfAny();
	}

	public static boolean DeletePaymentHistoryByMerchantTransId(String merchantTransactionId) {
		return DBHelper.DeletePaymentHistoryByMerchantTransId(merchantTransactionId);
	}

	public static void DeleteSecondaryConsumerByAppRequestRegistrationId(long appRegistrationId) {
		// Secondary consumers have their key removed the same way, but the app user is not reset.
		long appRequestId = DBHelper.GetAppRequestId(appRegistrationId, Enums.AppUserType.SecondaryConsumer);
		if (appRequestId > 0L) {
			CryptoUtil.deleteKeyFromKeyStore(appRequestId);
		}
		DBHelper.DeleteSecondaryConsumerByAppRequestRegistrationId(appRegistrationId);
	}

	public static void DeleteSubTokenInfoRecord(long paymentTransactionId, long subTokenId) {
		DBHelper.DeleteSubTokenInfoRecord(paymentTransactionId, subTokenId);
	}

	public static void DownloadFAQ(Activity activity, FAQRequestVO faqRequest, IAnonymousCallback<Void, FaqDTO> onSuccess) {
		APIClientWorker.DownloadFAQ(activity, faqRequest, onSuccess);
	}

	public static void GetBasicMeterInfo(Activity activity, AppMeterInfoRequest meterInfoRequest,
			IAnonymousCallback<Void, AppMeterInfoResponse> onSuccess, Runnable onFail) {
		APIClientWorker.getBasicMeterInfo(activity, meterInfoRequest, onSuccess, onFail);
	}

	public static void GetBillDeskUserCardHash(Activity activity, String customerId, String cardNumber,
			String cardExpiry, IAnonymousCallback<Void, String> onSuccess, Runnable onFail) {
		APIClientWorker.getUserCardHashFromBillDesk(activity, customerId, cardNumber, cardExpiry, onSuccess, onFail);
	}

	/**
	 * Gets the communication type of the default consumer session.
	 */
	public static Enums.CommunicationType GetCommunicationType() {
		// Offline consumers always use classic Bluetooth. Consumer sessions map Pact_Liberty150 to
		// Bluetooth and DLMS or SMAP to BLE; anything else, a missing session, or an exception
		// leaves Unknown.
		Enums.CommunicationType communicationType = Enums.CommunicationType.Unknown;
		try {
			switch (GetAppUser().appUserType) {
			case OfflineConsumer:
				communicationType = Enums.CommunicationType.Bluetooth;
				break;
			case SecondaryConsumer:
			case RegisteredConsumer: {
				ConsumerAppDTO selectedConsumer = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
				if (selectedConsumer != null && selectedConsumer.bluetoothProtocol != null) {
					switch (selectedConsumer.bluetoothProtocol) {
					case Pact_Liberty150:
						communicationType = Enums.CommunicationType.Bluetooth;
						break;
					case DLMS:
					case SMAP:
						communicationType = Enums.CommunicationType.BLE;
						break;
					default:
						break;
					}
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
			Timber.e(ex);
		}
		return communicationType;
	}

	/**
	 * Gets the communication type of the given consumer session.
	 */
	public static Enums.CommunicationType GetCommunicationType(long appRegistrationId) {
		// Same mapping as the overload above, but for the session with the given registration id
		// instead of the default one.
		Enums.CommunicationType communicationType = Enums.CommunicationType.Unknown;
		try {
			switch (GetAppUser().appUserType) {
			case OfflineConsumer:
				communicationType = Enums.CommunicationType.Bluetooth;
				break;
			case SecondaryConsumer:
			case RegisteredConsumer: {
				ConsumerAppDTO selectedConsumer = BaseSessionActivity.getLoggedInUserInfo()
						.getSpecificConsumerSession(appRegistrationId);
				if (selectedConsumer != null && selectedConsumer.bluetoothProtocol != null) {
					switch (selectedConsumer.bluetoothProtocol) {
					case Pact_Liberty150:
						communicationType = Enums.CommunicationType.Bluetooth;
						break;
					case DLMS:
					case SMAP:
						communicationType = Enums.CommunicationType.BLE;
						break;
					default:
						break;
					}
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
			Timber.e(ex);
		}
		return communicationType;
	}

	public static ConsumerSettingsTable GetConsumerSettings(long appRegistrationId) {
		return DBHelper.GetConsumerSettings(appRegistrationId);
	}

	public static ConsumerInfoTable GetDBConsumerModel(long appRegistrationId) {
		return DBHelper.GetDBConsumerModel(appRegistrationId);
	}

	public static InstallerInfoTable GetDBInstallerModel(long appRegistrationId) {
		return DBHelper.GetDBInstallerModel(appRegistrationId);
	}

	public static TokenInfoTable GetDBTokenInfoModelByTransactionNumber(long transactionNumber) {
		return DBHelper.GetDBTokenInfoModelByTransactionNumber(transactionNumber);
	}

	public static TokenInfoTable GetDBTokenInfoModelByTransactionNumberOrToken(long transactionNumber, String token) {
		return DBHelper.GetDBTokenInfoModelByTransactionNumberOrToken(transactionNumber, token);
	}

	/**
	 * Any database error is logged and turned into null, so callers must handle a null key.
	 */
	public static String GetEncryptedBleKeyByAppRequestId(long appRequestId, Enums.AppUserType appUserType) {
		try {
			return DBHelper.GetEncryptedBleKeyByAppRequestId(appRequestId, appUserType);
		} catch (Exception ex) {
			Timber.e(ex);
			return null;
		}
	}

	/**
	 * Gets the decrypted gas meter billing history.
	 */
	public static List<HistoricalSnapshot> GetGasMeterBillingHistory(long appRegistrationId) {
		// Each stored history row is decrypted and parsed in list order; null is returned, not an
		// empty list, when nothing is stored.
		List<GasMeterHistoryTable> historyTables = DBHelper.GetGasHistoricalSnapshots(appRegistrationId);
		HistoricalSnapshot[] snapshots = null;
		if (historyTables != null && historyTables.size() > 0) {
			snapshots = new HistoricalSnapshot[historyTables.size()];
			Gson gson = new Gson();
			for (int i = 0; i < historyTables.size(); i++) {
				snapshots[i] = gson.fromJson(new Encryption().decrypt(historyTables.get(i).getData()),
						HistoricalSnapshot.class);
			}
		}
		return snapshots != null ? Arrays.asList(snapshots) : null;
	}

	/**
	 * Gets the unsynced current snapshot readings, keeping only the first reading
	 * of each day.
	 */
	public static List<GasMeterReadingTable> GetGasMeterUnSyncedCurrentSnapshotReadings(long appRegistrationId) {
		List<GasMeterReadingTable> readings = DBHelper.GetGasMeterUnSyncedCurrentSnapshotReadings(appRegistrationId);
		if (readings != null && readings.size() > 0) {
			List<GasMeterReadingTable> filteredReadings = new ArrayList<>();
			List<Date> readingDays = new ArrayList<>();
			Timber.v("Total records : %s", readings.size());
			for (GasMeterReadingTable reading : readings) {
				if (reading.getCurrentSnapshotTimestamp() != null) {
					boolean sameDayFound = false;
					for (Date readingDay : readingDays) {
						if (DateUtil.isSameDay(readingDay, reading.getCurrentSnapshotTimestamp())) {
							Timber.v("Skipping : %s", reading.getCurrentSnapshotTimestamp());
							sameDayFound = true;
							break;
						}
					}
					if (!sameDayFound) {
						Timber.v("Adding : %s", reading.getCurrentSnapshotTimestamp());
						readingDays.add(reading.getCurrentSnapshotTimestamp());
						filteredReadings.add(reading);
					}
				}
			}
			Timber.v("Total filtered records : %s", filteredReadings.size());
			return filteredReadings;
		}
		return null;
	}

	public static List<InstallationHistoryTable> GetInstallationJobRecordByServicePointAndMeterNo(long appRegistrationId,
			String servicePointNo, String meterNo) {
		return DBHelper.GetInstallationJobRecordByServicePointAndMeterNo(appRegistrationId, servicePointNo, meterNo);
	}

	public static List<InstallationHistoryTable> GetInstallationJobRecords(long appRegistrationId, Long jobId) {
		return DBHelper.GetInstallationJobRecords(appRegistrationId, jobId);
	}

	public static InstallationHistoryTable GetInstallationRecord(Long installationRecordId) {
		return DBHelper.GetInstallationRecord(installationRecordId);
	}

	/**
	 * Gets the communication type of the installer's consumer.
	 */
	public static Enums.CommunicationType GetInstallerCommunicationType(long localId) {
		// Installers only: the consumer's stored protocol name is turned into the enum, and an
		// unknown name throws and is logged, leaving Unknown. Same mapping as the consumer
		// variants.
		Enums.CommunicationType communicationType = Enums.CommunicationType.Unknown;
		try {
			if (GetAppUser().appUserType == Enums.AppUserType.Installer) {
				InstallerConsumerInfoTable installerConsumer = GetInstallerSpecificConsumerByLocalId(
						GetActiveAppRegistrationID(), localId);
				if (installerConsumer != null) {
					switch (ApiEnums.BluetoothProtocol.valueOf(installerConsumer.getBluetoothProtocol())) {
					case Pact_Liberty150:
						communicationType = Enums.CommunicationType.Bluetooth;
						break;
					case DLMS:
					case SMAP:
						communicationType = Enums.CommunicationType.BLE;
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception ex) {
			Timber.e(ex);
		}
		return communicationType;
	}

	public static InstallerConsumerInfoTable GetInstallerSpecificConsumerByLocalId(long appRegistrationId, long localId) {
		return DBHelper.GetInstallerSpecificConsumer(appRegistrationId, localId);
	}

	public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId) {
		return DBHelper.GetInstallerSpecificConsumers(appRegistrationId);
	}

	public static List<InstallerConsumerInfoTable> GetInstallerSpecificConsumers(long appRegistrationId,
			String servicePointNo, String meterNo, ApiEnums.SupplyType supplyType,
			Enums.InstallerConsumerSearchBy searchBy) throws Exception {
		// Both the search mode and the supply type are required; a null in either throws before
		// any query runs.
		if (searchBy == null || supplyType == null) {
			throw new Exception("Invalid request");
		}
		return DBHelper.GetInstallerSpecificConsumers(appRegistrationId, servicePointNo, meterNo, supplyType, searchBy);
	}

	public static MeterConnectionInfoTable GetLastConnectedMeterInformation(long appRegistrationId) {
		return DBHelper.GetLastConnectedMeterInformation(appRegistrationId);
	}

	public static List<TokenInfoTable> GetLastSuccessfulTokenSentLog(long appRegistrationId, String meterNo) {
		return DBHelper.GetLastSuccessfulTokenSentLog(appRegistrationId, meterNo);
	}

	public static MeterResetTokenInfoTable GetLatestMeterResetToken(long appRegistrationId, long localId) {
		List<MeterResetTokenInfoTable> tokenList = DBHelper.GetLatestMeterResetTokenList(appRegistrationId, localId);
		return tokenList != null && tokenList.size() > 0 ? tokenList.get(0) : null;
	}

	public static RefundTokenInfoTable GetLatestRefundVendList(long appRegistrationId, String meterNo,
			ApiEnums.SupplyType supplyType) {
		RefundTokenInfoTable latestToken = null;
		// An empty or null meter number gives null without a query; otherwise only the first row
		// is returned.
		if (meterNo != null && !meterNo.isEmpty()) {
			List<RefundTokenInfoTable> tokenList = DBHelper.GetLatestRefundTokenList(appRegistrationId, meterNo, supplyType);
			if (tokenList != null && tokenList.size() > 0) {
				latestToken = tokenList.get(0);
			}
		}
		return latestToken;
	}

	public static RetainTokenInfoTable GetLatestRetainVendList(long appRegistrationId, String meterNo,
			ApiEnums.SupplyType supplyType) {
		RetainTokenInfoTable latestToken = null;
		if (meterNo != null && !meterNo.isEmpty()) {
			List<RetainTokenInfoTable> tokenList = DBHelper.GetLatestRetainVendList(appRegistrationId, meterNo, supplyType);
			if (tokenList != null && tokenList.size() > 0) {
				latestToken = tokenList.get(0);
			}
		}
		return latestToken;
	}

	public static SupplyControlTokenInfoTable GetLatestSupplyControlToken(long appRegistrationId, long localId) {
		List<SupplyControlTokenInfoTable> tokenList = DBHelper.GetLatestSupplyControlTokenList(appRegistrationId, localId);
		return tokenList != null && tokenList.size() > 0 ? tokenList.get(0) : null;
	}

	public static List<MeterReadingTable> GetMeterReadings(long appRegistrationId) {
		return DBHelper.GetMeterReadings(appRegistrationId);
	}

	public static InstallerMeterRemovalTable GetMeterRemovalJobByJobId(long appRegistrationId, long jobId) {
		return DBHelper.GetMeterRemovalJobByJobId(appRegistrationId, jobId);
	}

	public static List<InstallerMeterRemovalTable> GetMeterRemovalJobRecords(long appRegistrationId) {
		return DBHelper.GetMeterRemovalJobRecords(appRegistrationId);
	}

	public static List<MeterResetTokenInfoTable> GetMeterResetTokenList(long appRegistrationId, long localId) {
		return DBHelper.GetMeterResetTokenList(appRegistrationId, localId);
	}

	public static List<NotificationTable> GetNotifications() {
		return DBHelper.GetNotifications();
	}

	public static List<NotificationTable> GetNotificationsByType(List<String> messageTypeList) {
		return DBHelper.GetNotificationsByType(messageTypeList);
	}

	public static List<PaymentTransactionTable> GetPaymentCancelledTransactions(long appRegistrationId) {
		return DBHelper.GetPaymentCancelledTransactions(appRegistrationId);
	}

	public static List<PaymentTransactionTable> GetPendingOnlinePaymentTransactionListForAllSessions() {
		return DBHelper.GetPendingOnlinePaymentTransactionListForAllSessions();
	}

	public static List<TokenInfoTable> GetPendingRecordFoundForTokenStatusSyncingToServer(long appRegistrationId) {
		return DBHelper.GetPendingRecordFoundForTokenStatusSyncingToServer(appRegistrationId);
	}

	public static List<RefundTokenInfoTable> GetPendingRefundTokenList(long appRegistrationId, String meterNo,
			ApiEnums.SupplyType supplyType) {
		if (meterNo != null && !meterNo.isEmpty()) {
			return DBHelper.GetPendingRefundTokenList(appRegistrationId, meterNo, supplyType);
		}
		return null;
	}

	public static List<RefundTokenInfoTable> GetProcessedRefundTokenList(long appRegistrationId, String meterNo,
			ApiEnums.SupplyType supplyType) {
		if (meterNo != null && !meterNo.isEmpty()) {
			return DBHelper.GetProcessedRefundTokenList(appRegistrationId, meterNo, supplyType);
		}
		return null;
	}

	public static List<RechargeInfoTable> GetRechargeHistory() {
		return DBHelper.GetRechargeHistory();
	}

	public static List<RetainTokenInfoTable> GetRetainTokenList(long appRegistrationId, String meterNo,
			ApiEnums.SupplyType supplyType) {
		if (meterNo != null && !meterNo.isEmpty()) {
			return DBHelper.GetRetainTokenList(appRegistrationId, meterNo, supplyType);
		}
		return null;
	}

	public static List<SecondaryConsumerInfoTable> GetSecondaryConsumerList(long appRegistrationId) {
		return DBHelper.GetSecondaryConsumerList(appRegistrationId);
	}

	public static void GetSecondaryConsumerList(Activity activity, long appRegistrationId,
			IAnonymousCallback<Void, SecondaryUserOperationDTO> onSuccess, Runnable onFail,
			SecondaryConsumerInfoTable secondaryConsumer, boolean showProgress) {
		APIClientWorker.getSecondaryConsumerList(activity, appRegistrationId, onSuccess, onFail, secondaryConsumer,
				showProgress);
	}

	public static SupplierCurrencyInfoDTO GetSupplierCurrencyInfoDTO(SupplierCurrencyModeInfoTable currencyModeInfo) {
		// Copies the currency mode fields one by one; a null input gives null.
		if (currencyModeInfo != null) {
			SupplierCurrencyInfoDTO supplierCurrencyInfo = new SupplierCurrencyInfoDTO();
			supplierCurrencyInfo.ConsumptionRebate = currencyModeInfo.getConsumptionRebate();
			supplierCurrencyInfo.Default = currencyModeInfo.getDefault();
			supplierCurrencyInfo.EnergyChargeSubsidy = currencyModeInfo.getEnergyChargeSubsidy();
			supplierCurrencyInfo.FuelAdjustmentCharge = currencyModeInfo.getFuelAdjustmentCharge();
			supplierCurrencyInfo.MonetaryRecoveryRate = currencyModeInfo.getMonetaryRecoveryRate();
			supplierCurrencyInfo.RatePrice = currencyModeInfo.getRatePrice();
			supplierCurrencyInfo.Taxes = currencyModeInfo.getTaxes();
			supplierCurrencyInfo.Vend = currencyModeInfo.getVend();
			return supplierCurrencyInfo;
		}
		return null;
	}

	public static List<SupplyControlTokenInfoTable> GetSupplyControlTokenList(long appRegistrationId, long localId) {
		return DBHelper.GetSupplyControlTokenList(appRegistrationId, localId);
	}

	public static List<InstallerMeterReadingTable> GetUnSyncedInstallerMeterReadings(long appRegistrationId) {
		return DBHelper.GetUnSyncedInstallerMeterReadings(appRegistrationId);
	}

	public static List<GasMeterHistoryTable> GetUnsyncedGasMeterBillingHistory() {
		return DBHelper.GetUnsyncedGasHistoricalSnapshots();
	}

	public static void InsertGasMeterBillingHistory(List<HistoricalSnapshot> historicalSnapshots, String meterSerialNo,
			long appRegistrationId) {
		DBHelper.InsertGasHistoricalSnapshots(historicalSnapshots, meterSerialNo, appRegistrationId);
	}

	/**
	 * Stores an encrypted gas meter reading. A reading on the same day as (or not
	 * newer than) the last one is stored as already synced.
	 */
	public static void InsertGasMeterReading(FavSessionResponse favSessionResponse) {
		try {
			Encryption encryption = new Encryption();
			Gson gson = new Gson();
			if (favSessionResponse != null && favSessionResponse.deviceInformation != null
					&& favSessionResponse.currentSnapshot != null) {
				String deviceInformationJson = gson.toJson(favSessionResponse.deviceInformation);
				String currentSnapshotJson = gson.toJson(favSessionResponse.currentSnapshot);
				Timber.v("Device Info Json : %s", deviceInformationJson);
				Timber.v("Current Snapshot Json : %s", currentSnapshotJson);
				GasMeterReadingTable readingTable = new GasMeterReadingTable();
				readingTable.setAppRegistrationId(GetActiveAppRegistrationID());
				readingTable.setCurrentSnapshot(encryption.encrypt(currentSnapshotJson));
				readingTable.setCurrentSnapshotTimestamp(new Timestamp(System.currentTimeMillis()));
				readingTable.setDeviceInformation(encryption.encrypt(deviceInformationJson));
				// The device information timestamp comes from the meter's own snapshot time, while
				// the snapshot timestamp is the phone's clock.
				readingTable.setDeviceInformationTimestamp(favSessionResponse.currentSnapshot.dateTime);
				readingTable.setMeterSerialNo(favSessionResponse.deviceInformation.deviceSerialNumber);
				List<GasMeterReadingTable> lastReadings = DBHelper
						.GetLastnMeterReading(readingTable.getAppRegistrationId(), 1);
				if (lastReadings != null && lastReadings.size() > 0) {
					GasMeterReadingTable lastReading = lastReadings.get(0);
					// A last reading without a timestamp also takes the synced branch.
					if (lastReading.getCurrentSnapshotTimestamp() != null
							&& !DateUtil.isSameDay(lastReading.getCurrentSnapshotTimestamp(),
									readingTable.getCurrentSnapshotTimestamp())
							&& DateUtil.isGreater(readingTable.getCurrentSnapshotTimestamp(),
									lastReading.getCurrentSnapshotTimestamp())) {
						DBHelper.InsertGasMeterReading(readingTable);
						Timber.v("Insert Gas Meter Reading Data Record : %s", gson.toJson(readingTable));
					} else {
						Timber.v("Current snapshot record found : %s", lastReading.getCurrentSnapshotTimestamp());
						Timber.v("Insert Gas Meter Reading Data Record with sync status : %s",
								readingTable.getCurrentSnapshotTimestamp());
						readingTable.setIsCurrentSnapshotSynced(true);
						DBHelper.InsertGasMeterReading(readingTable);
					}
				} else {
					Timber.v("Insert Fresh Gas Meter Reading Data Record : %s", gson.toJson(readingTable));
					DBHelper.InsertGasMeterReading(readingTable);
				}
			}
		} catch (Exception ex) {
			// Any failure, including encryption, is only logged, so the reading is silently not
			// stored.
			Timber.e(ex);
		}
	}

	public static void InsertGuestUser(Context context) {
		DBHelper.InsertGuestUser(context);
	}

	public static void InsertInstallationJobRecord(InstallationHistoryTable installationHistoryTable) {
		DBHelper.InsertInstallationJobRecord(installationHistoryTable);
	}

	public static void InsertUpdateAppPushNotificationToken(String pushNotificationToken) {
		DBHelper.InsertUpdateAppPushNotificationToken(pushNotificationToken);
	}

	public static boolean InsertUpdateConsumerSettings(ConsumerSettingsTable consumerSettingsTable) {
		return DBHelper.InsertUpdateConsumerSettings(consumerSettingsTable);
	}

	public static void InsertUpdateIHDMeterReadings(IHDMeterReadingTable ihdMeterReadingTable) {
		DBHelper.InsertUpdateIHDMeterReadings(ihdMeterReadingTable);
	}

	public static void InsertUpdateInstallerMeterReadInformation(InstallerMeterReadingTable installerMeterReadingTable) {
		DBHelper.InsertUpdateInstallerMeterReadInformation(installerMeterReadingTable);
	}

	public static void InsertUpdateMeterEventRecord(String meterNo, int eventCount, List<Enums.Event> events,
			Date eventDate, boolean isActive) {
		DBHelper.InsertUpdateMeterEventRecord(meterNo, eventCount, events, eventDate, isActive);
	}

	public static void InsertUpdateMeterRemovalJob(InstallerMeterRemovalTable meterRemovalTable) {
		DBHelper.InsertUpdateMeterRemovalJob(meterRemovalTable);
	}

	public static boolean InsertUpdateMeterResetTokenInfo(MeterResetTokenInfoTable meterResetTokenInfoTable) {
		return DBHelper.InsertUpdateMeterResetTokenInfo(meterResetTokenInfoTable);
	}

	public static void InsertUpdateRefundTokenInfo(RefundTokenInfoTable refundTokenInfoTable) {
		DBHelper.InsertUpdateRefundTokenInfo(refundTokenInfoTable);
	}

	public static boolean InsertUpdateRetainTokenInfo(RetainTokenInfoTable retainTokenInfoTable) {
		return DBHelper.InsertUpdateRetainTokenInfo(retainTokenInfoTable);
	}

	public static boolean InsertUpdateSecondaryConsumerRequest(long appRegistrationId, ConsumerSlave consumerSlave,
			String phoneNo) {
		return DBHelper.InsertUpdateSecondaryConsumerRequest(appRegistrationId, consumerSlave, phoneNo);
	}

	public static boolean InsertUpdateSupplyControlTokenInfo(SupplyControlTokenInfoTable supplyControlTokenInfoTable) {
		return DBHelper.InsertUpdateSupplyControlTokenInfo(supplyControlTokenInfoTable);
	}

	public static void InstallerSaveAccountBalance(long appRegistrationId, long localId, String accountBalance,
			String currency, String updatedOn) {
		DBHelper.InstallerSaveAccountBalance(appRegistrationId, localId, accountBalance, currency, updatedOn);
	}

	public static boolean IsABCAlreadyReadForCurrentMonth(String servicePointNo, String meterNo) {
		return DBHelper.IsABCAlreadyReadForCurrentMonth(servicePointNo, meterNo);
	}

	public static boolean IsConnectionNameAllowed(String connectionName) {
		return DBHelper.IsConnectionNameAllowed(connectionName);
	}

	public static boolean IsIncompleteTransactionAvailable() {
		return DBHelper.IsIncompleteTransactionAvailable();
	}

	public static boolean IsPendingOnlineTransactionForAllSessions() {
		return DBHelper.IsPendingOnlineTransactionForAllSessions();
	}

	public static boolean IsPendingOnlineTransactionForSpecificSession(long appRegistrationId) {
		return DBHelper.IsPendingOnlineTransactionForSpecificSession(appRegistrationId);
	}

	public static boolean IsServicePointNumberORMeterNumberExists(boolean isServicePointNumber, String number) {
		return DBHelper.IsServicePointNumberORMeterNumberExists(isServicePointNumber, number);
	}

	public static boolean IsUserIdExists(String userId) {
		return DBHelper.IsUserIdExists(userId);
	}

	public static void MasterDeleteSecondaryConsumer(Activity activity, DeleteConsumerSlaveUserRequest deleteRequest,
			IAnonymousCallback<Void, Long> onSuccess, Runnable onFail) {
		APIClientWorker.masterDeleteSecondaryConsumer(activity, deleteRequest, onSuccess, onFail);
	}

	public static void RemoveMeterRemovalJob(long appRegistrationId, long jobId) {
		DBHelper.RemoveMeterRemovalJob(appRegistrationId, jobId);
	}

	public static void ResetAppUser(boolean resetSession) {
		DBHelper.ResetAppUser(resetSession);
	}

	public static void SaveDGSupport(long appRegistrationId, String meterNo, int dgSupport) {
		DBHelper.SaveDGSupport(appRegistrationId, meterNo, dgSupport);
	}

	public static void SubmitVendUtrnCodeTransferResponse(Context context, AppUtrnTransferStatusRequest transferStatusRequest,
			boolean showProgress) {
		APIClientWorker.submitVendUtrnCodeTransferResponse(context, transferStatusRequest, showProgress);
	}

	public static void ToggleAlertService(boolean isEnabled, long appRegistrationId) {
		DBHelper.ToggleAlertService(isEnabled, appRegistrationId);
	}

	public static void UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(long transactionNumber, String accountBalance) {
		DBHelper.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(transactionNumber, accountBalance);
	}

	public static void UpdateAppInfo(Enums.AppUserType appUserType, long appRegistrationId) {
		DBHelper.UpdateAppInfo(appUserType, appRegistrationId);
	}

	public static void UpdateAppPushNotificationTokenSyncStatus(String pushNotificationToken, boolean isSynced) {
		DBHelper.UpdateAppPushNotificationTokenSyncStatus(pushNotificationToken, isSynced);
	}

	public static void UpdateAppVersionStatus(String minAppVersion, String maxAppVersion, int appStatus) {
		DBHelper.UpdateAppVersionStatus(minAppVersion, maxAppVersion, appStatus);
	}

	public static boolean UpdateConnectionName(long appRegistrationId, String connectionName) {
		return DBHelper.UpdateConnectionName(appRegistrationId, connectionName);
	}

	public static void UpdateConsumerAccountBalance(long appRegistrationId, String accountBalance, String updatedOn) {
		DBHelper.UpdateConsumerAccountBalance(appRegistrationId, accountBalance, updatedOn);
	}

	public static boolean UpdateDBConsumerModel(ConsumerInfoTable consumerInfoTable) {
		return DBHelper.UpdateDBConsumerModel(consumerInfoTable);
	}

	/**
	 * Pushes the firebase token unless the installer account has expired.
	 */
	public static void UpdateFirebaseTokenToServer(Context context) {
		// Installers whose default session is marked expired do not push the token; all other
		// users always do.
		boolean shouldPushToken = true;
		if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
			InstallerAppDTO selectedInstaller = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
			if (selectedInstaller != null && selectedInstaller.isAccountExpired) {
				shouldPushToken = false;
			}
		}
		if (shouldPushToken) {
			APIClientWorker.pushFirebaseTokenToServer(context);
		}
	}

	public static void UpdateGasMeterHistory(GasMeterHistoryTable gasMeterHistoryTable) {
		DBHelper.InsertOrUpdateGasMeterHistory(gasMeterHistoryTable);
	}

	public static void UpdateGasMeterHistorySyncStatus(GasMeterHistoryTable gasMeterHistoryTable) {
		// Marks the passed object itself as synced before saving it.
		gasMeterHistoryTable.setSyncStatus(true);
		DBHelper.InsertOrUpdateGasMeterHistory(gasMeterHistoryTable);
	}

	public static void UpdateGasMeterReadingCurrentSnapshotSyncStatus(GasMeterReadingTable gasMeterReadingTable) {
		DBHelper.UpdateGasMeterReadingCurrentSnapshotSyncStatus(gasMeterReadingTable);
	}

	public static void UpdateInstallationJobRecord(InstallationHistoryTable installationHistoryTable) {
		DBHelper.UpdateInstallationJobRecord(installationHistoryTable);
	}

	public static void UpdateInstallerAccountExpiredStatus(long appRegistrationId, boolean isAccountExpired) {
		DBHelper.UpdateInstallerAccountExpiredStatus(appRegistrationId, isAccountExpired);
	}

	public static boolean UpdateInstallerConsumerInfo(InstallerConsumerInfoTable installerConsumerInfoTable) {
		return DBHelper.UpdateInstallerConsumerInfo(installerConsumerInfoTable);
	}

	public static boolean UpdateIsTokenStatusSyncedToServer(long transactionNumber, boolean isSynced) {
		return DBHelper.UpdateIsTokenStatusSyncedToServer(transactionNumber, isSynced);
	}

	public static void UpdateLastConnectedMeterInformation(MeterConnectionInfoTable meterConnectionInfoTable) {
		DBHelper.UpdateLastConnectedMeterInformation(meterConnectionInfoTable);
	}

	public static void UpdatePaymentTransactionHistory(String merchantTransactionId, String transactionId, int jobState) {
		DBHelper.UpdatePaymentTransactionHistory(merchantTransactionId, transactionId, jobState);
	}

	public static void UpdatePaymentTransactionHistory(String merchantTransactionId, String transactionId,
			ApiEnums.MobileAppVendJobState jobState, ApiEnums.TransactionPaymentMode paymentMode) {
		DBHelper.UpdatePaymentTransactionHistory(merchantTransactionId, transactionId, jobState, paymentMode);
	}

	public static void UpdateRechargeInfo(RechargeInfoTable rechargeInfoTable) {
		DBHelper.UpdateRechargeInfo(rechargeInfoTable);
	}

	public static void UpdateUserDetails(MobileAppData mobileAppData, long appRegistrationId) {
		DBHelper.UpdateAppUserDetails(mobileAppData, appRegistrationId);
	}

	public static void updateGatewayAntennaInformation(Activity activity,
			IAnonymousCallback<Void, ApiEnums.ReturnCodes> onResult, AppGatewayAntennaRequest gatewayAntennaRequest) {
		APIClientWorker.updateGatewayAntennaInformation(activity, onResult, gatewayAntennaRequest);
	}
}
