/*
 * Shows the logged-in consumer's electricity credit dashboard: service point, connection status,
 * supply source, last recharge and, for BLE meters with the IHD menu, cost per hour, load,
 * voltages and alert count. onCreateView binds every view first, then either redirects to another
 * fragment or calls setupUI to fill the screen. When no device has been connected before, a
 * connect panel starts getMeterBalance, which reads the meter over Bluetooth or BLE. On the BLE
 * path, bleScanCallback receives the scanned device and builds a CommunicationHelper, and
 * readMeter saves the reading and calls setupUI again to redraw. appUserDTO and consumerAppDTO are
 * shared state, reloaded from BaseSessionActivity at several points.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.LoginConsumerActivitySumo;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerLastRechargeDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsumerDefaultTabElectricityCreditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerDefaultTabElectricityCreditFragment extends Fragment
{

	private Button btnRecharge, btnConnectDevice;

	private String lastAccountBalance;
	/**
	 * llVerticalMenu is hidden for offline consumers and shown again when a last-connected device
	 * exists; llV2 and llV3 are the voltage rows hidden when their value holds the "--"
	 * placeholder.
	 */
	private LinearLayout llVerticalMenu, llV2, llV3;
	/**
	 * The cost, load, alert and voltage cards are hidden by setMenu unless the meter is reached
	 * over BLE with the IHD menu; rlConnectMeter is the connect panel shown only when no device
	 * was connected before.
	 */
	private RelativeLayout rlLastRecharge, cvEstCostPerHour, cvInstLoad, cvMeterAlerts, rlConnectMeter, cvVoltageInfo;

	private TextView tvLastRechargeOn, tvLastRechargeAmount, tvCurrencyLastRecharge, tvCaptionKNumber, tvKNumber
			, tvSupplySourceType, tvSupplySourceTypeValue, tvConnectionState, tvEstCostPerHour, tvInstLoad, tvMeterAlertCount;
	private TextView tvCurrencyCostPerHour, tvV1, tvV2, tvV3;
	private ImageView ivAlertSign;
	/**
	 * Both session objects are reloaded from BaseSessionActivity in onCreate, setupUI and
	 * displayAccountBalance; consumerAppDTO is the user's default consumer session and is null
	 * when the user has no consumer.
	 */
	private AppUserDTO appUserDTO;
	private ConsumerAppDTO consumerAppDTO;
	private BluetoothCommunicationHelper bluetoothCommunicationHelper;
	/**
	 * A new initializer is created on each BLE read in getMeterBalance; the scan-cancel action
	 * checks it for null before stopping the scan.
	 */
	private BLEInitializer bleInitializer = null;

	/**
	 * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
	 * is detached.
	 */
	private OnFragmentInteractionListener mListener;

	public ConsumerDefaultTabElectricityCreditFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Sets no arguments, so onCreateView finds no "current_task" value and goes straight to
	 * setupUI unless the caller adds arguments.
	 */
	public static ConsumerDefaultTabElectricityCreditFragment newInstance()
	{
		return new ConsumerDefaultTabElectricityCreditFragment();
	}

	/**
	 * Replaces whatever is in containerId with a new token-entry fragment; requireNonNull throws
	 * if the fragment is not attached to an activity.
	 */
	private void redirectToEnterTokenFragment(@IdRes int containerId)
	{
		FragmentTransaction trans = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

		Fragment fragment = ConsumerEnterTokenFragment.newInstance();

		trans.replace(containerId, fragment);
		trans.commit();
	}

	/**
	 * Same replacement as the token redirect, but opens the online recharge fragment.
	 */
	private void redirectToBuyTokenFragment(@IdRes int containerId)
	{
		FragmentTransaction trans = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

		Fragment fragment = ConsumerOnlineRechargeFragment.newInstance();

		trans.replace(containerId, fragment);
		trans.commit();
	}

	/**
	 * Same replacement, opening the IHD dashboard with no arguments.
	 */
	private void redirectToIHDFragment(@IdRes int containerId)
	{
		FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

		Fragment fragment = DashboardIHDFragment.newInstance();

		transaction.replace(containerId, fragment);
		transaction.commit();
	}

	/**
	 * Fills the IHD cards from consumerAppDTO.meterData, where "--" marks a missing value. A real
	 * cost such as "12.5" goes through Utils.getValueForDisplay and gets the meter-balance
	 * currency; "--" is shown as-is and the currency label is left unchanged.
	 */
	private void setMeterData()
	{

		if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.AccountInformation != null)
		{
			if (!consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour().equalsIgnoreCase("--"))
			{
				tvEstCostPerHour.setText(Utils.getValueForDisplay(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour()));
				tvCurrencyCostPerHour.setText(consumerAppDTO.getCurrencyFor(Enums.AmountType.MeterBalance));
			}
			else
			{
				tvEstCostPerHour.setText(consumerAppDTO.meterData.AccountInformation.getEstimated_cost_per_hour());
			}
		}

		if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.ElectricalParameters != null)
		{
			// A real load is joined to its unit with one space by MessageFormat; the "--"
			// placeholder is shown on its own with no unit.
			if (!consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load().equalsIgnoreCase("--"))
			{
				tvInstLoad.setText(MessageFormat.format("{0} {1}",
						Utils.getValueForDisplay(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load()),
						consumerAppDTO.meterData.ElectricalParameters.getInstantaneousLoadUnit()));
			}
			else
			{
				tvInstLoad.setText(consumerAppDTO.meterData.ElectricalParameters.getInstantaneous_load());
			}

			// V1 is always shown. For V2 and V3 the check uses contains, not equality, so any text
			// that holds "--" hides the whole row.
			tvV1.setText(consumerAppDTO.meterData.ElectricalParameters.getV1WithUnit());
			if (consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit().contains("--"))
			{
				llV2.setVisibility(View.GONE);
			}
			else
			{
				llV2.setVisibility(View.VISIBLE);
				tvV2.setText(consumerAppDTO.meterData.ElectricalParameters.getV2WithUnit());
			}
			if (consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit().contains("--"))
			{
				llV3.setVisibility(View.GONE);
			}
			else
			{
				llV3.setVisibility(View.VISIBLE);
				tvV3.setText(consumerAppDTO.meterData.ElectricalParameters.getV3WithUnit());
			}
		}

		// The alert count comes from the stored events for this meter number, parsed from their
		// CSV form. Three parsed events show "3" with the alert icon; no stored table or an empty
		// list shows "0" and hides the icon. Locale.ENGLISH keeps the digits ASCII.
		MeterEventsTable meterEvents = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
		if (meterEvents != null)
		{
			List<Enums.Event> eventList = Shared.getMeterEvent(meterEvents.getEventIdCsv());
			if (eventList != null && eventList.size() > 0)
			{
				ivAlertSign.setVisibility(View.VISIBLE);
				tvMeterAlertCount.setText(String.format(Locale.ENGLISH, "%d", eventList.size()));
			}
			else
			{
				ivAlertSign.setVisibility(View.GONE);
				tvMeterAlertCount.setText("0");
			}
		}
		else
		{
			ivAlertSign.setVisibility(View.GONE);
			tvMeterAlertCount.setText("0");
		}
	}

	/**
	 * Builds the dashboard from the current session. It runs from onCreateView and again after
	 * each successful meter read, so every view it touches is reset on each pass.
	 */
	private void setupUI()
	{
		appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
		consumerAppDTO = appUserDTO.getDefaultConsumerSession();

		// With no default consumer the inflated layout stays as-is, with no listeners attached and
		// no data filled in.
		if (this.consumerAppDTO == null)
			// no consumers
			return;

		// The caption and the service point number are set only when a description exists;
		// otherwise the layout text stays.
		if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription))
		{
			tvCaptionKNumber.setText(getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
			tvKNumber.setText(consumerAppDTO.servicePointNumber);
		}

		// A null status is treated like Active, and the status label is hidden.
		if (consumerAppDTO.connectionStatus != null && consumerAppDTO.connectionStatus != ApiEnums.ConnectionStatus.Active)
		{
			tvConnectionState.setText(Shared.GetConnectionStatusDescription(getContext(), consumerAppDTO.connectionStatus));
			tvConnectionState.setVisibility(View.VISIBLE);
		}
		else
		{
			tvConnectionState.setVisibility(View.GONE);
		}

		// Whether a device was last connected for this registration decides between the dashboard
		// branch and the connect-panel branch below.
		boolean lastConnectionStatus = Shared.getLastConnectedDevice(consumerAppDTO.appRegistrationId);
		lastAccountBalance = consumerAppDTO.lastAccountBalance;
		bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
		// A value of 0 means no container was picked, because the user type matched neither
		// branch; setListeners then attaches no click handlers. A secondary consumer is detected
		// from the session's user type, not from appUserDTO.
		@IdRes int containId = 0;
		if (appUserDTO.appUserType == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
			containId = R.id.online_container;
		else if (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer)
		{
			containId = R.id.container;
			// This hide stays in effect only on the connect-panel branch; the dashboard branch
			// below makes the menu visible again.
			llVerticalMenu.setVisibility(View.GONE);
		}

		// Supply source is shown only for version 1 general information: supply_source 0 shows
		// "Main Supply" and any other value shows "DG Supply".
		if (consumerAppDTO.meterData != null && consumerAppDTO.meterData.GeneralInformation.version == 1)
		{
			MeterDataGeneralInformation generalInformation = consumerAppDTO.meterData.GeneralInformation;
			tvSupplySourceTypeValue.setText(generalInformation.supply_source == 0 ? "Main Supply" : "DG Supply");
			tvSupplySourceType.setVisibility(View.VISIBLE);
			tvSupplySourceTypeValue.setVisibility(View.VISIBLE);
		}
		else
		{
			tvSupplySourceType.setVisibility(View.GONE);
			tvSupplySourceTypeValue.setVisibility(View.GONE);
		}

		// setMenu runs before the branch, so card and recharge-button visibility are set whether
		// or not a device was connected.
		setMenu();
		if (lastConnectionStatus)
		{
			rlConnectMeter.setVisibility(View.GONE);
			displayAccountBalance();
			displayLastRechargeDetails();
			setListeners(containId);
			llVerticalMenu.setVisibility(View.VISIBLE);
		}
		else
		{
			rlConnectMeter.setVisibility(View.VISIBLE);
			// The click shows the progress message at once and starts the read 1000 ms later on a
			// Handler bound to the calling main-thread looper. Each click schedules one more read.
			btnConnectDevice.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							getMeterBalance();
						}
					}, 1000);
					Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
				}
			});
			setListeners(containId);
		}
	}

	/**
	 * Sets card and recharge-button visibility from the user's menu list. An absent or empty list
	 * returns before touching any view, leaving the layout defaults.
	 */
	private void setMenu()
	{
		List<Enums.AppMenu> appMenuList = appUserDTO.getAppMenu();
		if (appMenuList == null || appMenuList.size() <= 0)
			// no menu
			return;

		// Meter data is filled in only for BLE communication with the IHD connect menu; any other
		// case hides all four meter cards.
		boolean isIHDConnected = AppController.GetCommunicationType() == Enums.CommunicationType.BLE && appMenuList.contains(Enums.AppMenu.AppIHDConnect);
		if (isIHDConnected)
		{
			setMeterData();
		}
		else
		{
			// hide all meter display options
			cvEstCostPerHour.setVisibility(View.GONE);
			cvInstLoad.setVisibility(View.GONE);
			cvMeterAlerts.setVisibility(View.GONE);
			cvVoltageInfo.setVisibility(View.GONE);
		}

		// Either the offline-recharge menu or the mobile-vending menu makes the recharge button
		// visible.
		btnRecharge.setVisibility(appMenuList.contains(Enums.AppMenu.OfflineRecharge)
				|| appMenuList.contains(Enums.AppMenu.VendingOnMobileApp) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Every handler replaces the content of containId, under the tag "dialog". The alert card
	 * opens the IHD dashboard with no arguments. The cost, load and voltage cards pass AccountInfo
	 * as TARGET_FRAGMENT_ID. The recharge button opens token entry whichever menu made it visible.
	 */
	private void setListeners(@IdRes int containId)
	{
		if (containId != 0)
		{
			cvMeterAlerts.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

					Fragment fragment = new DashboardIHDFragment();

					transaction.replace(containId, fragment, "dialog").commit();
				}
			});
			btnRecharge.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

					Fragment fragment = new ConsumerEnterTokenFragment();

					transaction.replace(containId, fragment, "dialog").commit();
				}
			});
			cvInstLoad.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
					FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

					Fragment fragment = new DashboardIHDFragment();
					fragment.setArguments(bundle);

					transaction.replace(containId, fragment, "dialog").commit();
				}
			});
			cvEstCostPerHour.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
					FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

					Fragment fragment = new DashboardIHDFragment();
					fragment.setArguments(bundle);

					transaction.replace(containId, fragment, "dialog").commit();
				}
			});

			cvVoltageInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					bundle.putString("TARGET_FRAGMENT_ID", Enums.IHDFragmentType.AccountInfo.toString());
					FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();

					Fragment fragment = new DashboardIHDFragment();
					fragment.setArguments(bundle);

					transaction.replace(containId, fragment, "dialog").commit();
				}
			});
		}
	}

	/**
	 * Reloads the session and copies its last account balance, then dismisses any progress message
	 * left by the connect flow.
	 */
	private void displayAccountBalance()
	{
		appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
		consumerAppDTO = appUserDTO.getDefaultConsumerSession();

		lastAccountBalance = this.consumerAppDTO.lastAccountBalance;
		Shared.dismissProgressMessage(getContext());
	}

	/**
	 * Shows the last successful recharge's date (in the supplier's format), amount and currency;
	 * with no log the section keeps its layout visibility.
	 */
	private void displayLastRechargeDetails()
	{

		ConsumerLastRechargeDTO lastRecharge = AppController.GetLastSuccessfulRechargeLog(consumerAppDTO.appRegistrationId);
		if (lastRecharge != null)
		{
			rlLastRecharge.setVisibility(View.VISIBLE);
			tvLastRechargeOn.setText(Utils.formatDateTime(lastRecharge.SentOn, consumerAppDTO.supplierDateTimeFormat));
			tvLastRechargeAmount.setText(Utils.getValueForDisplay(lastRecharge.Amount));
			tvCurrencyLastRecharge.setText(lastRecharge.Currency);
			tvCurrencyLastRecharge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the read path from the communication type. Bluetooth needs a stored device MAC, else
	 * it shows the connect-device dialog; with one, it gives the helper a non-cancelable progress
	 * dialog, then connects with the GetAccountBalance task ordinal. BLE starts an IHD scan for
	 * this meter. Other types do nothing.
	 */
	private void getMeterBalance()
	{
		try
		{
			Enums.CommunicationType commType = AppController.GetCommunicationType();
			switch (commType)
			{
				case Bluetooth:
					MeterConnectionInfoTable meterConnectionInfo = AppController.GetLastConnectedMeterInformation();
					if (meterConnectionInfo == null || meterConnectionInfo.getDeviceMacID() == null || meterConnectionInfo.getDeviceMacID().isEmpty())
					{
						Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
					}
					else
					{
						bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
						bluetoothCommunicationHelper.mProgressDlg.setMessage(getString(R.string.fetchAccountBalance));
						bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
						bluetoothCommunicationHelper.makeConnection(null, null, meterConnectionInfo.getDeviceMacID(), getActivity(), Enums.FreedomTaskType.GetAccountBalance.ordinal(), getString(R.string.fetchAccountBalance));
					}
					break;
				case BLE:
					// SupplyType.valueOf throws for a name it does not know; like every exception
					// here, it is only printed by the catch below.
					bleInitializer = new BLEInitializer(AdvertisingType.IHD, this.consumerAppDTO.meterNo, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(this.consumerAppDTO.supplyType));
					bleInitializer.init();
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles BLE scan events. Messages marked as processing show a progress dialog whose cancel
	 * button, present only when canCancel, dismisses it and stops the scan; other messages show an
	 * alert. A scan result is turned into a communication helper for readMeter.
	 */
	private final IResponseCallback bleScanCallback = new IResponseCallback()
	{
		@Override
		public void OnNotify(String message, boolean isProcessing, boolean canCancel)
		{
			if (!Shared.isNullOrEmpty(message))
			{
				if (isProcessing)
				{
					String btnCancelText = null;
					if (canCancel)
					{
						btnCancelText = getString(R.string.cancel);
					}

					Shared.showProgressMessage(getContext(), message, null, btnCancelText, false, null
							, new Runnable()
					{
						@Override
						public void run()
						{
							Shared.dismissProgressMessage(getContext());
							if (bleInitializer != null)
								bleInitializer.forceStopScan();
						}
					}, false);
				}
				else
				{
					Shared.showAlertDialog(getContext(), message);
				}
			}
		}


		@Override
		public void OnResponseReceived(Object response)
		{
			try
			{
				// The response must be a BLEScanResponse; a failed cast or a failure while
				// building the helper ends in the catch, which shows a try-again alert.
				Common.GetCommunicationHelper(((BLEScanResponse) response).device, getContext(), consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey
						, consumerAppDTO.bluetoothProtocol, 0L, getActivity(), new IResponseCallback()
				{
					@Override
					public void OnNotify(String message, boolean isProcessing, boolean canCancel)
					{
						if (!Shared.isNullOrEmpty(message))
						{
							if (isProcessing)
							{
								Shared.showProgressMessage(getActivity(), message, canCancel);
							}
							else
							{
								Shared.showAlertDialog(getActivity(), message);
							}
						}
					}

					@Override
					public void OnResponseReceived(Object response)
					{
						// A null helper is ignored; a non-null one starts the full meter read.
						if (response != null)
							readMeter((CommunicationHelper) response);
					}
				}, ((BLEScanResponse) response).isIHD);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
			}
		}
	};

	/**
	 * Requests a full DLMS read through the given helper. Log lines update the progress message.
	 * Errors become a prompt built from the error code and description.
	 */
	private void readMeter(final CommunicationHelper communicationHelper)
	{

		ICommunicationCallback mDataRefreshCallback = new ICommunicationCallback()
		{
			/**
			 * Shows the details of the current status
			 *
			 * @param details message which is to be displayed
			 */
			@Override
			public void log(String details)
			{
				Timber.v(details);
				Shared.showProgressMessage(getContext(), details);
			}

			/**
			 * Method to handle successful callback from interface
			 */
			@Override
			public void onSuccess(Object response)
			{
				if (response != null)
				{
					IHDMasterMeterData meterDataRes = (IHDMasterMeterData) response;
					// The reading is saved before setupUI runs, so the redraw, which reloads the
					// session objects, happens after the new data is stored.
					Shared.saveIHDData(meterDataRes, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
					Shared.dismissProgressMessage(getContext());
					setupUI();
					Timber.v("Reading Status in ConsumerDefaultTabElectricityCreditFragment :%s", meterDataRes.ReadingStatus);
					// Success and PartiallyRead show success prompts and Failure an error prompt;
					// any other status shows no prompt.
					if (meterDataRes.ReadingStatus == Enums.IHDReadingStatus.Success)
					{
						Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
					}
					else if (meterDataRes.ReadingStatus == Enums.IHDReadingStatus.PartiallyRead)
					{
						Shared.displaySuccessPrompt(getContext(), getString(R.string.partial_reading_success));
					}
					else if (meterDataRes.ReadingStatus == Enums.IHDReadingStatus.Failure)
					{
						Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
					}
				}
			}

			/**
			 * Method to handle unsuccessful callback from interface
			 *
			 * @param errorCode   The error code
			 * @param description the description of error that user know what happened
			 */
			@Override
			public void onError(Enums.CommunicationErrorCodes errorCode, String description)
			{
				String erroMessage = Shared.getCommunicationErrorMessage(getContext(), errorCode, description);
				Shared.displayErrorPrompt(getContext(), erroMessage);
			}
		};

		communicationHelper.ReadMeter(DLMSReadType.All, mDataRefreshCallback);
	}


	/**
	 * Forwards fragmentId to the host activity only while one is attached.
	 */
	public void onButtonPressed(String fragmentId)
	{
		if (mListener != null)
		{
			mListener.onFragmentInteraction(fragmentId);
		}
	}

	/**
	 * The host activity must implement OnFragmentInteractionListener; any other host makes attach
	 * throw a RuntimeException.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener)
		{
			mListener = (OnFragmentInteractionListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	/**
	 * Loads the session early; a null user here makes onCreateView send the user to the login
	 * activity instead of building the dashboard.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment declares an options menu, but onCreateOptionsMenu below adds no items of
		// its own.
		setHasOptionsMenu(true);
		appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
		if (appUserDTO != null)
		{
			consumerAppDTO = appUserDTO.getDefaultConsumerSession();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * All views are bound before any routing, because setupUI and the setters it calls use these
	 * fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_consumer_default_tab_electricity_credit, container, false);

		btnRecharge = view.findViewById(R.id.btn_recharge);
		tvConnectionState = view.findViewById(R.id.tvConnectionState);
		tvCaptionKNumber = view.findViewById(R.id.tvCaptionServicePointNo);
		tvKNumber = view.findViewById(R.id.tvServicePointNo);
		tvSupplySourceType = view.findViewById(R.id.tvSourceSupplyType);
		tvSupplySourceTypeValue = view.findViewById(R.id.tvSourceSupplyTypeValue);
		tvLastRechargeOn = view.findViewById(R.id.tvLastRechargeDate);
		tvLastRechargeAmount = view.findViewById(R.id.tvLastRechargeAmount);
		tvCurrencyLastRecharge = view.findViewById(R.id.tvLastRechargeCurrency);
		rlLastRecharge = view.findViewById(R.id.rl_last_recharge);
		cvEstCostPerHour = view.findViewById(R.id.rl_cost_info);
		tvEstCostPerHour = view.findViewById(R.id.tv_cost);
		tvCurrencyCostPerHour = view.findViewById(R.id.tv_cost_unit);
		llVerticalMenu = view.findViewById(R.id.vertical_menu);
		rlConnectMeter = view.findViewById(R.id.rl_connect_meter);
		btnConnectDevice = view.findViewById(R.id.btn_connect_device);
		cvInstLoad = view.findViewById(R.id.rl_electric_info);
		tvInstLoad = view.findViewById(R.id.tv_inst_load);
		ivAlertSign = view.findViewById(R.id.iv_alert);
		tvMeterAlertCount = view.findViewById(R.id.tv_alert_count);
		cvMeterAlerts = view.findViewById(R.id.rl_alert_info);
		cvVoltageInfo = view.findViewById(R.id.rl_voltage);
		tvV1 = view.findViewById(R.id.v1_value);
		llV2 = view.findViewById(R.id.ll_v2);
		tvV2 = view.findViewById(R.id.v2_value);
		llV3 = view.findViewById(R.id.ll_v3);
		tvV3 = view.findViewById(R.id.v3_value);
		if (appUserDTO == null)
		{
			Shared.callNextActivity(getActivity(), LoginConsumerActivitySumo.class, true);
		}
		else
		{
			List<Enums.AppMenu> appMenuList = appUserDTO.getAppMenu();
			// getInt returns 0 when "current_task" is absent, so 0 means no task. Offline goes to
			// token entry; Online needs the vending menu and Alerts needs the IHD menu. For
			// example, Online without VendingOnMobileApp falls through to setupUI.
			if (getArguments() != null && getArguments().getInt("current_task") != 0)
			{
				Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
				// Offline consumers use R.id.container, every other type R.id.online_container,
				// matching the container setupUI chooses for those types.
				@IdRes int refreshId = (appUserDTO.appUserType == Enums.AppUserType.OfflineConsumer ? R.id.container : R.id.online_container);
				if (currentTask == Enums.CurrentTask.Offline)
				{
					redirectToEnterTokenFragment(refreshId);
				}
				else if (currentTask == Enums.CurrentTask.Online
						&& appMenuList != null && appMenuList.contains(Enums.AppMenu.VendingOnMobileApp))
				{
					redirectToBuyTokenFragment(refreshId);
				}
				else if (currentTask == Enums.CurrentTask.Alerts
						&& appMenuList != null && appMenuList.contains(Enums.AppMenu.AppIHDConnect))
				{
					redirectToIHDFragment(refreshId);
				}
				else
				{
					setupUI();
				}
			}
			else
				setupUI();
		}

		return view;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener
	{
		/**
		 * Receives the string passed to onButtonPressed.
		 */
		void onFragmentInteraction(String request);
	}
}
