/*
 * Lists a meter's active events and lets the user act on each one over Bluetooth: an ARM row
 * offers to connect the supply, and any other row offers to acknowledge that event. Either action
 * asks for confirmation, scans for the in-home display with BLEInitializer, then opens a session
 * with Common.GetCommunicationHelper and sends the command through the resulting
 * CommunicationHelper. The consumerAppDTO field is filled at confirmation time and read later by
 * the asynchronous success handlers, so the perform methods depend on acknowledgeAlert or
 * connectSupply having run first. A reply saves any returned display data, and for
 * acknowledgements also updates the stored event list. It then hands off to a callback that
 * replaces the screen with a fresh DashboardIHDFragment.
 */
package com.ixrinia.liberty.online.adapter.ihd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.AcknowledgeEventResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.ConnectSupplyResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.Consumer.MeterEventsTable;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * <P>
 * {@link RecyclerView.Adapter} that can display a {@link Enums.Event}
 * </P>
 */
public class MeterEventRecyclerViewAdapter extends RecyclerView.Adapter<MeterEventRecyclerViewAdapter.MeterEventItemViewHolder> {

	/**
	 * Default consumer session, re-read on every confirmed action; the success handlers use its
	 * meter number, registration id and user type when saving data and updating stored events.
	 */
	ConsumerAppDTO consumerAppDTO;
	/**
	 * May be null, in which case getItemCount reports 0 rows and nothing is bound.
	 */
	private final List<Enums.Event> eventNameList;
	final FragmentActivity mFragmentActivity;
	final Fragment mFragment;

	public MeterEventRecyclerViewAdapter(List<Enums.Event> eventNamesList, FragmentActivity fragmentActivity, Fragment currentFragment) {
		this.eventNameList = eventNamesList;
		mFragmentActivity = fragmentActivity;
		mFragment = currentFragment;
	}

	/**
	 * Asks for confirmation, then finds the display over BLE, opens a communication session and
	 * passes the resulting helper to performAckAlert with the event's numeric value; cancelling
	 * the dialog does nothing.
	 */
	private void acknowledgeAlert(final int eventValue) {
		Shared.showAlertDialog(mFragmentActivity,
				mFragmentActivity.getString(R.string.ack_alert_confirmation),
				mFragmentActivity.getString(R.string.yes), mFragmentActivity.getString(R.string.cancel),
				true, false,
				new Runnable() {
					@Override
					public void run() {
						// Read when the user confirms rather than when the adapter is built, so
						// the current session's meter and keys are used.
						consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
						Shared.showProgressMessage(mFragmentActivity, mFragment.getString(R.string.progress_initialize_channel));
						// The scan targets the IHD advertising type for this meter number; its
						// result arrives in OnResponseReceived below.
						new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, mFragmentActivity, mFragment, new IResponseCallback() {
							@Override
							public void OnNotify(String data, boolean isProgress, boolean isError) {
								// Empty notifications are ignored; progress text updates the
								// progress message, anything else is shown as a dialog.
								if (!Shared.isNullOrEmpty(data)) {
									if (isProgress) {
										Shared.showProgressMessage(mFragmentActivity, data, isError);
									} else {
										Shared.showAlertDialog(mFragmentActivity, data);
									}
								}
							}

							@Override
							public void OnResponseReceived(Object data) {
								BLEScanResponse response = (BLEScanResponse) data;
								// Opens the session with the session's request id, encrypted BLE
								// key and protocol, and with whether the scanned device is an IHD;
								// the helper comes back through the nested callback.
								Common.GetCommunicationHelper(response.device, mFragmentActivity, consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0, mFragmentActivity, new IResponseCallback() {
									@Override
									public void OnNotify(String data, boolean isProgress, boolean isError) {
										if (!Shared.isNullOrEmpty(data)) {
											if (isProgress) {
												Shared.showProgressMessage(mFragmentActivity, data, isError);
											} else {
												Shared.showAlertDialog(mFragmentActivity, data);
											}
										}
									}

									@Override
									public void OnResponseReceived(Object data) {
										// Without a helper object no command is sent.
										if (data != null) {
											CommunicationHelper communicationHelper = (CommunicationHelper) data;
											performAckAlert(communicationHelper, eventValue);
										}
									}
								}, response.isIHD);
							}
						}, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)).init();
					}
				}, null);
	}

	/**
	 * Same confirmation, scan and session sequence as acknowledgeAlert, but with the supply
	 * confirmation text and ending in performConnectSupply.
	 */
	private void connectSupply() {
		Shared.showAlertDialog(mFragmentActivity,
				mFragmentActivity.getString(R.string.arm_mode_supply_confirmation),
				mFragmentActivity.getString(R.string.alert_confirm), mFragmentActivity.getString(R.string.cancel),
				true, false,
				new Runnable() {
					@Override
					public void run() {
						consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
						Shared.showProgressMessage(mFragmentActivity, mFragment.getString(R.string.progress_initialize_channel));
						new BLEInitializer(AdvertisingType.IHD, consumerAppDTO.meterNo, mFragmentActivity, mFragment, new IResponseCallback() {
							@Override
							public void OnNotify(String data, boolean isProgress, boolean isError) {
								if (!Shared.isNullOrEmpty(data)) {
									if (isProgress) {
										Shared.showProgressMessage(mFragmentActivity, data, isError);
									} else {
										Shared.showAlertDialog(mFragmentActivity, data);
									}
								}
							}

							@Override
							public void OnResponseReceived(Object data) {
								BLEScanResponse response = (BLEScanResponse) data;
								Common.GetCommunicationHelper(response.device, mFragmentActivity, consumerAppDTO.appRequestId, consumerAppDTO.encryptedBleKey, consumerAppDTO.bluetoothProtocol, 0, mFragmentActivity, new IResponseCallback() {
									@Override
									public void OnNotify(String data, boolean isProgress, boolean isError) {
										if (!Shared.isNullOrEmpty(data)) {
											if (isProgress) {
												Shared.showProgressMessage(mFragmentActivity, data, isError);
											} else {
												Shared.showAlertDialog(mFragmentActivity, data);
											}
										}
									}

									@Override
									public void OnResponseReceived(Object data) {
										if (data != null) {
											CommunicationHelper communicationHelper = (CommunicationHelper) data;
											performConnectSupply(communicationHelper);
										}
									}
								}, response.isIHD);
							}
						}, ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)).init();
					}
				}, null);
	}

    /**
     * Sends the acknowledgement for eventValue; log messages update the progress text, errors show
     * a translated message in a dialog and leave the screen as it is, and success runs onSuccess
     * below.
     */
    final void performAckAlert(CommunicationHelper communicationHelper, int eventValue) {
		communicationHelper.AcknowledgeAlert(new ICommunicationCallback() {
			@Override
			public void log(String message) {
				Timber.v(message);
				Shared.showProgressMessage(mFragmentActivity, message);
			}

			@Override
			public void onError(Enums.CommunicationErrorCodes errorCode, String additionalData) {
				String errorMessage = Shared.getCommunicationErrorMessage(mFragmentActivity, errorCode, additionalData);
				Shared.showAlertDialog(mFragmentActivity, errorMessage);
			}

			@Override
			public void onSuccess(Object data) {
				if (data != null) {
					AcknowledgeEventResponse response = (AcknowledgeEventResponse) data;
					IHDMasterMeterData meterData = response.IHDMasterMeterData;
					if (meterData != null) {
						Shared.saveIHDData(meterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
					}
					// An acknowledged (or already cleared) event is no longer an alert
					MeterEventsTable stored = AppController.GetActiveMeterEvents(consumerAppDTO.meterNo);
					// A null status also passes this test, since only Failure is excluded; a
					// missing stored record skips the update.
					if (response.AcknowledgeEventStatus != DataEnums.AcknowledgeEventStatus.Failure && stored != null) {
						// Rebuilds the list from the stored CSV, removes the acknowledged event,
						// and writes the shortened list back with the current time.
						List<Enums.Event> events = Shared.getMeterEvent(stored.getEventIdCsv());
						events.remove(Enums.Event.valueOf(eventValue));
						AppController.InsertUpdateMeterEventRecord(consumerAppDTO.meterNo, 0, events, new Date(), true);
					}
					// With a status, it is shown in a dialog that is given
					// acknowledgeAlertCallback; without one, the progress message is closed and
					// the callback runs at once.
					if (response.AcknowledgeEventStatus != null) {
						Shared.showAlertDialog(mFragmentActivity, response.AcknowledgeEventStatus.toString(), acknowledgeAlertCallback);
					} else {
						Shared.dismissProgressMessage(mFragmentActivity);
						acknowledgeAlertCallback.run();
					}
				}
			}
		}, eventValue);
	}

	/**
	 * Sends the connect-supply command; unlike performAckAlert, success only saves returned
	 * display data and reports the status, leaving the stored event list unchanged.
	 */
	private void performConnectSupply(CommunicationHelper communicationHelper) {
		communicationHelper.ConnectSupply(new ICommunicationCallback() {
			@Override
			public void log(String message) {
				Timber.v(message);
				Shared.showProgressMessage(mFragmentActivity, message);
			}

			@Override
			public void onError(Enums.CommunicationErrorCodes errorCode, String additionalData) {
				String errorMessage = Shared.getCommunicationErrorMessage(mFragmentActivity, errorCode, additionalData);
				Shared.showAlertDialog(mFragmentActivity, errorMessage);
			}

			@Override
			public void onSuccess(Object data) {
				if (data != null) {
					ConnectSupplyResponse response = (ConnectSupplyResponse) data;
					IHDMasterMeterData meterData = response.IHDMasterMeterData;
					if (meterData != null) {
						Shared.saveIHDData(meterData, consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType, 0, consumerAppDTO.meterNo);
					}
					if (response.ConnectSupplyStatus != null) {
						Shared.showAlertDialog(mFragmentActivity, response.ConnectSupplyStatus.toString(), connectSupplyCallback);
					} else {
						Shared.dismissProgressMessage(mFragmentActivity);
						connectSupplyCallback.run();
					}
				}
			}
		});
	}

	/**
	 * Passed to the status dialog or run directly after a supply reply, so the dashboard is
	 * rebuilt with fresh data.
	 */
	private final Runnable connectSupplyCallback = new Runnable() {
		@Override
		public void run() {
			relaunchIHDDashboard();
		}
	};

	/**
	 * Plays the same role for acknowledgement replies.
	 */
	private final Runnable acknowledgeAlertCallback = new Runnable() {
		@Override
		public void run() {
			relaunchIHDDashboard();
		}
	};

	/**
	 * Replaces whatever is in R.id.online_container with a new dashboard fragment; any exception
	 * is only logged.
	 */
	private	void relaunchIHDDashboard(){
		try {
			FragmentTransaction ft = mFragmentActivity.getSupportFragmentManager().beginTransaction();
			// Create new fragment and transaction
			Fragment newFragment = DashboardIHDFragment.newInstance();
			ft.replace(R.id.online_container, newFragment);
			// Allows the commit even if the activity has already saved its state, which can happen
			// because this runs from an asynchronous Bluetooth reply.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Timber.e(e);
		}
	}

	@Override
	@NonNull
	public MeterEventItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meter_event_layout, parent, false);
		return new MeterEventItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final MeterEventItemViewHolder holder, int position) {
		// Holders are recycled, so each bind sets visibility, label and click listener again, and
		// a reused row acts on its current event.
		if(eventNameList != null) {
			final Enums.Event event = eventNameList.get(position);
			holder.eventName.setText(event.toString());
			// ARM rows offer connecting the supply; every other event offers an acknowledgement
			// carrying that event's value.
			if (event == Enums.Event.ARM) {
				holder.eventAction.setVisibility(View.VISIBLE);
				holder.eventAction.setText(mFragmentActivity.getString(R.string.label_connect_supply));
				holder.eventAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						connectSupply();
					}
				});
			} else {
				holder.eventAction.setVisibility(View.VISIBLE);
				holder.eventAction.setText(mFragmentActivity.getString(R.string.label_acknowledge));
				holder.eventAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						acknowledgeAlert(event.getValue());
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		if(eventNameList == null)
			return 0;
		else
			return eventNameList.size();
	}

	/**
	 * Caches the event name label and the action button of one row.
	 */
	static class MeterEventItemViewHolder extends RecyclerView.ViewHolder {
		final TextView eventName;
		final Button eventAction;

		MeterEventItemViewHolder(@NonNull View view) {
			super(view);
			eventName = view.findViewById(R.id.text_event_name);
			eventAction = view.findViewById(R.id.link_event_action);
		}
	}
}
