/*
 * Uploads locally stored installer data that has not yet been synced to the server. doInBackground
 * first checks that a session activity exists and that the logged-in user has at least one
 * installer session. It then runs five steps in a fixed order: pending ABC token submissions,
 * token acceptance status, the push notification device ID, current meter snapshots, then billing
 * history snapshots. Each step catches its own exceptions, so a failure in one still lets the
 * later ones run. The two snapshot steps decrypt stored JSON, build a MobileAppFavSessionRequest
 * with the shared getDiagnosticInfo and getTampers mappers, stamp it with a CRC and mark the local
 * record synced only in the success callback.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterDiagnosticInfo;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterEvents;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.List;

import timber.log.Timber;

public class InstallerBackgroundTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(Void... voids)
	{
		if (BaseSessionActivity.getActivity() != null)
		{
			List<InstallerAppDTO> installerAppDTOList = BaseSessionActivity.getLoggedInUserInfo().installerAppDTOList;
			if (installerAppDTOList != null && installerAppDTOList.size() > 0)
			{
				checkAndSubmitPendingInstallerABCTransaction(installerAppDTOList);
				syncTokenAcceptanceStatus(installerAppDTOList);
				syncPushNotificationDeviceID();
				syncCurrentSnapshotData();
				syncHistoricalSnapshotData();
			}
		}

		return null;
	}

	/**
	 * Sends every unsynced gas meter billing history record, across all registrations, as a
	 * favourite session. The default installer session only decides whether any sync happens,
	 * while each record is sent with the session matching its own app registration ID.
	 */
	private void syncHistoricalSnapshotData()
	{
		Encryption encryption = new Encryption();

		try
		{
			AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
			if (appUserDTO != null)
			{
				InstallerAppDTO installerInfo = appUserDTO.getDefaultInstallerSession();

				if (installerInfo != null)
				{
					List<GasMeterHistoryTable> gasMeterHistory = AppController.GetUnsyncedGasMeterBillingHistory();

					if (gasMeterHistory != null && gasMeterHistory.size() > 0)
					{
						for (final GasMeterHistoryTable history : gasMeterHistory)
						{
							Timber.v("Syncing fav session data: " + history.getMeterSerialNumber() + " : history index : " + history.getHistoryIndex());

							try
							{
								// A record whose session or consumer cannot be found is skipped
								// and stays unsynced.
								InstallerAppDTO appDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificInstallerSession(history.getAppRegistrationId());

								InstallerConsumerInfoTable installerConsumer = AppController.GetInstallerConsumerByMeterNumber(history.getAppRegistrationId(), history.getMeterSerialNumber());

								if (installerConsumer != null && appDTO != null)
								{
									ApiEnums.CurrencyMode currencyMode = null;

									// currencyMode stays null when the session has no currency
									// info or its Default name matches no CurrencyMode constant;
									// in that case the billing and standing charge amounts are
									// left unset below.
									try
									{
										if (appDTO.supplierCurrencyInfoDTO != null)
										{
											currencyMode = ApiEnums.CurrencyMode.valueOf(appDTO.supplierCurrencyInfoDTO.Default);
										}
									}
									catch (Exception ex)
									{
										Timber.v(ex);
									}

									MobileAppFavSessionRequest uploadFavouriteSessionRequest = new MobileAppFavSessionRequest();
									uploadFavouriteSessionRequest.FavouriteSession = new FavouriteSessionData();
									uploadFavouriteSessionRequest.ServicePointNo = encryption.decrypt(installerConsumer.getServicePointNumber());
									uploadFavouriteSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;

									final Gson gson = new Gson();

									// The stored history data is encrypted JSON, so it is
									// decrypted and parsed before any snapshot field is read.
									HistoricalSnapshot historicalSnapshot = gson.fromJson(new Encryption().decrypt(history.getData()), HistoricalSnapshot.class);
									uploadFavouriteSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(historicalSnapshot);
									uploadFavouriteSessionRequest.FavouriteSession.DiagnosticInfo.TimeDrift = historicalSnapshot.timeDrfitInSeconds;
									uploadFavouriteSessionRequest.FavouriteSession.DiagnosticInfo.TimeDriftObservationDate = historicalSnapshot.timeDriftObservationDate;

									uploadFavouriteSessionRequest.FavouriteSession.Tampers = getTampers(historicalSnapshot);
									uploadFavouriteSessionRequest.FavouriteSession.Tampers.IsTimeDrift = historicalSnapshot.isTimeDrift;

									// In lower-currency mode amounts are scaled by the session's
									// currencyMultiplier string: a billAmount of 250 with a
									// multiplier of "0.01" gives 2.5. A multiplier that does not
									// parse throws, and the per-record catch below skips this
									// record.
									if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency)
									{
										uploadFavouriteSessionRequest.FavouriteSession.BillingAmount = historicalSnapshot.billAmount * Double.parseDouble(appDTO.currencyMultiplier);
										uploadFavouriteSessionRequest.FavouriteSession.StandingCharges = historicalSnapshot.standingChargesDeducted * Double.parseDouble(appDTO.currencyMultiplier);
									}
									else if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency)
									{
										uploadFavouriteSessionRequest.FavouriteSession.BillingAmount = historicalSnapshot.billAmount;
										uploadFavouriteSessionRequest.FavouriteSession.StandingCharges = historicalSnapshot.standingChargesDeducted;
									}

									uploadFavouriteSessionRequest.FavouriteSession.MeterNo = history.getMeterSerialNumber();
									uploadFavouriteSessionRequest.FavouriteSession.BillingDate = history.getSnapshotTime();
									uploadFavouriteSessionRequest.FavouriteSession.HistoryIndex = history.getHistoryIndex();
									uploadFavouriteSessionRequest.FavouriteSession.Volume = historicalSnapshot.cumulativeVolume;
									uploadFavouriteSessionRequest.setAppRegistrationID(appDTO.appRegistrationId);
									uploadFavouriteSessionRequest.setPhoneNo(appDTO.phoneNo);

									try
									{
										// The CRC is taken over the JSON of FavouriteSession after
										// every other field is set and before CRC itself is
										// assigned, so it covers all sent fields; by default Gson
										// leaves out the still-null CRC field. Any field set after
										// this point would not be covered. If the CRC cannot be
										// computed, the request is still sent with CRC unset.
										long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(uploadFavouriteSessionRequest.FavouriteSession)));
										uploadFavouriteSessionRequest.FavouriteSession.CRC = Long.toString(crc);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}

									// The first Runnable runs on success and marks this history
									// record synced; the failure Runnable only logs, so the record
									// is picked up again on the next run.
									AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), uploadFavouriteSessionRequest, new Runnable()
									{
										@Override
										public void run()
										{
											AppController.UpdateGasMeterHistorySyncStatus(history);
										}
									}, new Runnable()
									{
										@Override
										public void run()
										{
											Timber.e("Unable to sync gas meter reading on server");
										}
									});
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sends unsynced current snapshot readings only for the default installer session's
	 * registration, using that session's phone number for every request.
	 */
	private void syncCurrentSnapshotData()
	{
		try
		{
			AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
			if (appUserDTO != null)
			{
				InstallerAppDTO installerInfo = appUserDTO.getDefaultInstallerSession();

				if (installerInfo != null)
				{
					List<GasMeterReadingTable> gasMeterUnSyncedCurrentSnapshotReadings = AppController.GetGasMeterUnSyncedCurrentSnapshotReadings(installerInfo.appRegistrationId);

					if (gasMeterUnSyncedCurrentSnapshotReadings != null && gasMeterUnSyncedCurrentSnapshotReadings.size() > 0)
					{
						Encryption encryption = new Encryption();

						for (final GasMeterReadingTable reading : gasMeterUnSyncedCurrentSnapshotReadings)
						{
							InstallerConsumerInfoTable installerConsumer = AppController.GetInstallerConsumerByMeterNumber(reading.getAppRegistrationId(), reading.getMeterSerialNo());

							// A reading with no matching consumer, or whose decrypted snapshot is
							// empty, is skipped without being marked synced.
							if (installerConsumer != null)
							{
								MobileAppFavSessionRequest uploadFavouriteSessionRequest = new MobileAppFavSessionRequest();
								uploadFavouriteSessionRequest.ServicePointNo = encryption.decrypt(installerConsumer.getServicePointNumber());
								uploadFavouriteSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;
								uploadFavouriteSessionRequest.setPhoneNo(installerInfo.phoneNo);
								uploadFavouriteSessionRequest.setAppRegistrationID(reading.getAppRegistrationId());

								final Gson gson = new Gson();

								String currentSnapshot = encryption.decrypt(reading.getCurrentSnapshot());

								// variable currentSnapshot can be null here.
								if (!Shared.isNullOrEmpty(currentSnapshot))
								{
									CurrentSnapshot currentSnapshotDTO = gson.fromJson(currentSnapshot, CurrentSnapshot.class);
									uploadFavouriteSessionRequest.FavouriteSession = new FavouriteSessionData();
									uploadFavouriteSessionRequest.FavouriteSession.MeterNo = reading.getMeterSerialNo();
									uploadFavouriteSessionRequest.FavouriteSession.SnapshotDate = currentSnapshotDTO.dateTime;
									uploadFavouriteSessionRequest.FavouriteSession.Volume = currentSnapshotDTO.cumulativeVolume;
									uploadFavouriteSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(currentSnapshotDTO);
									uploadFavouriteSessionRequest.FavouriteSession.DiagnosticInfo.BatteryDaysLeft = currentSnapshotDTO.estimatedRemainingBatteryDays;
									uploadFavouriteSessionRequest.FavouriteSession.Tampers = getTampers(currentSnapshotDTO);
									uploadFavouriteSessionRequest.FavouriteSession.CurrencyCode = currentSnapshotDTO.currencyCode;
									uploadFavouriteSessionRequest.FavouriteSession.AccountBalance = currentSnapshotDTO.meterBalance;
									uploadFavouriteSessionRequest.FavouriteSession.EmgCreditLimit = currentSnapshotDTO.emergencyCreditLimit;

									uploadFavouriteSessionRequest.FavouriteSession.BillingAmount = currentSnapshotDTO.billAmountSinceLastBilling;
									uploadFavouriteSessionRequest.FavouriteSession.AverageCostPerDay = currentSnapshotDTO.averageCostPerDay;
									uploadFavouriteSessionRequest.FavouriteSession.PreviousDayConsumptionCost = currentSnapshotDTO.costOfPreviousDayConsumption;
									// The period is fixed at 7 days to match the
									// costOfLast7DayConsumption value sent alongside it.
									uploadFavouriteSessionRequest.FavouriteSession.ConsumptionCostPeriodDays = 7;
									uploadFavouriteSessionRequest.FavouriteSession.ConsumptionCostOverPeriod = currentSnapshotDTO.costOfLast7DayConsumption;

									ApiEnums.DaysLeftIndicator daysLeftIndicator = currentSnapshotDTO.GetDaysLeftIndicator();
									uploadFavouriteSessionRequest.FavouriteSession.DaysLeftStatus = daysLeftIndicator;
									// DaysLeft is filled only for the limited-days indicator; for
									// other indicators only the status is sent.
									if (daysLeftIndicator == ApiEnums.DaysLeftIndicator.Limited_Days_Left)
									{
										uploadFavouriteSessionRequest.FavouriteSession.DaysLeft = currentSnapshotDTO.GetLimitedDaysLeftCount();
									}

									try
									{
										long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(uploadFavouriteSessionRequest.FavouriteSession)));
										uploadFavouriteSessionRequest.FavouriteSession.CRC = Long.toString(crc);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}

									AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), uploadFavouriteSessionRequest, new Runnable()
									{
										@Override
										public void run()
										{
											// The sync flag and timestamp are set on the entity
											// before it is persisted, and only when the upload
											// succeeds.
											reading.setIsCurrentSnapshotSynced(true);
											reading.setCurrentSnapshotSyncTimestamp(Utils.getDate());
											AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(reading);
										}
									}, new Runnable()
									{
										@Override
										public void run()
										{
											Timber.e("Unable to sync gas meter current snapshot reading on server");
										}
									});
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Maps meter enum states to the numeric codes the request carries, for example an Open valve
	 * becomes 1 and Fault becomes 3. Any state not listed in a switch leaves that field at its
	 * default.
	 */
	private AppMeterDiagnosticInfo getDiagnosticInfo(DiagnosticFlags diagnosticFlags)
	{
		// Set the diagnostic info
		AppMeterDiagnosticInfo diagnosticInfo = new AppMeterDiagnosticInfo();

		switch (diagnosticFlags.GetAccountStatus())
		{
			case BalanceLow:
				diagnosticInfo.AccountStatus = 0;
				break;

			case BalanceHigh:
				diagnosticInfo.AccountStatus = 1;
				break;

			case EmergencyCreditMode:
				diagnosticInfo.AccountStatus = 2;
				break;
		}

		switch (diagnosticFlags.GetBatteryStatus())
		{
			case BatteryLow:
				diagnosticInfo.BatteryStatus = 0;
				break;

			case BatteryFail:
				diagnosticInfo.BatteryStatus = 1;
				break;

			case BatteryHealthy:
				diagnosticInfo.BatteryStatus = 2;
				break;
		}

		// Uses the valve state without the leak condition, because leaks are reported separately
		// through IsValveLeak in getTampers.
		switch (diagnosticFlags.GetValveStatusWithoutLeak())
		{
			case Ready:
				diagnosticInfo.ValveStatus = 0;
				break;

			case Open:
				diagnosticInfo.ValveStatus = 1;
				break;

			case Close:
				diagnosticInfo.ValveStatus = 2;
				break;

			case Fault:
				diagnosticInfo.ValveStatus = 3;
				break;
		}

		diagnosticInfo.InternalClockStatus = diagnosticFlags.GetClockStatus();

		return diagnosticInfo;
	}

	/**
	 * With null flags it returns an events object with no tamper fields set.
	 */
	private AppMeterEvents getTampers(DiagnosticFlags diagnosticFlags)
	{
		// Set the meter tampers
		AppMeterEvents tamperEvents = new AppMeterEvents();

		if (diagnosticFlags != null)
		{
			tamperEvents.IsValveLeak = diagnosticFlags.IsValveLeak();
			tamperEvents.IsFrontCoverOpen = diagnosticFlags.IsFrontCoverOpen();
			tamperEvents.IsMagnetTamper = diagnosticFlags.IsMagnetTamper();
			tamperEvents.IsMeterTilt = diagnosticFlags.IsMeterTilt();
			tamperEvents.IsMeterOverloaded = diagnosticFlags.IsOverloaded();
		}

		return tamperEvents;
	}

	/**
	 * Exceptions from the token upload are only printed, so the snapshot steps that follow still
	 * run.
	 */
	private void syncPushNotificationDeviceID()
	{
		try
		{
			AppController.UpdateFirebaseTokenToServer(BaseSessionActivity.getActivity());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Checks token acceptance for each session whose account has not expired. One try wraps the
	 * whole loop, so an exception stops the remaining sessions.
	 */
	private void syncTokenAcceptanceStatus(List<InstallerAppDTO> installerAppDTOList)
	{
		try
		{
			for (InstallerAppDTO installerSession : installerAppDTOList)
			{
				if(!installerSession.isAccountExpired) {
					Shared.checkAndSyncTokenAcceptanceStatusWithServer(BaseSessionActivity.getActivity(), installerSession.appRegistrationId, installerSession.phoneNo, true);
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
	}

	/**
	 * For each non-null, non-expired session, submits every unsynced installer meter reading as an
	 * ABC code request, built from the consumer found by the reading's local ID.
	 */
	private void checkAndSubmitPendingInstallerABCTransaction(List<InstallerAppDTO> installerAppDTOList)
	{
		Encryption encryption = new Encryption();

		try
		{
			for (InstallerAppDTO installerInfoDTO : installerAppDTOList)
			{
				if(installerInfoDTO != null) {
					if(installerInfoDTO.isAccountExpired) {
						continue;
					}

					List<InstallerMeterReadingTable> installerMeterReadingTableList = AppController.GetUnSyncedInstallerMeterReadings(installerInfoDTO.appRegistrationId);

					if (installerMeterReadingTableList != null && installerMeterReadingTableList.size() > 0)
					{
						Timber.v("%s un-synced ABC transaction(s) found", installerMeterReadingTableList.size());

						for (InstallerMeterReadingTable data : installerMeterReadingTableList)
						{
							// Each reading has its own try, so a failed lookup or an unknown
							// supply type name skips only that reading.
							try
							{
								final InstallerConsumerInfoTable installerConsumer = AppController.GetInstallerSpecificConsumerByLocalId(installerInfoDTO.appRegistrationId, data.getLocalId());

								if(installerConsumer != null)
								{
									ABCCodeMobileAppRequest abcCodeRequest = new ABCCodeMobileAppRequest();
									abcCodeRequest.ServicePointNo = encryption.decrypt(installerConsumer.getServicePointNumber());
									// The supply type is stored as text and must match an
									// ApiEnums.SupplyType constant name, or valueOf throws.
									abcCodeRequest.SupplyType = ApiEnums.SupplyType.valueOf(installerConsumer.getSupplyType());
									abcCodeRequest.UtrnCode =  data.getABCToken();
									abcCodeRequest.Remarks = "Auto-synced from installer app";
									abcCodeRequest.setAppRegistrationID(installerInfoDTO.appRegistrationId);
									abcCodeRequest.setPhoneNo(installerInfoDTO.phoneNo);
									AppController.SyncABC(BaseSessionActivity.getActivity(), Enums.AppUserType.Installer, null, data, abcCodeRequest, null, null, true);
								}
							}
							catch (Exception ex)
							{
								Timber.e(ex);
							}
						}
					}
					else
					{
						Timber.v("No un-synced ABC transaction(s) found");
					}
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex, "checkAndSubmitPendingABCTransaction");
		}
	}
}
