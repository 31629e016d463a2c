/*
 * Shows one installer-managed consumer's meter details and lets the installer refresh its balance,
 * open load-limit configuration and resend a pending ABC token. The fragment loads the consumer
 * row by the "local_id" argument, fills the views, and applies a supply-type color theme. A
 * balance refresh either opens a classic Bluetooth channel to the stored device address or scans
 * over BLE, connects and runs a full meter read. After a read or sync, the consumer row is fetched
 * again and the views are redrawn from it. The latest parsed meter reading is kept in a static
 * field, so every instance shares it, and it decides whether load-limit configuration may open.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSReadType;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunication;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerMeterCommunication;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Holds its view references and consumer state as fields, because the click handlers, the scan
 * callback and the read callbacks all update the same views after onCreateView has bound them.
 */
public class InstallerMeterDetailFragment extends Fragment {

    private TextView textServicePointNumber;
    private TextView textSupplyType;
    private TextView textMeterNo;
    private TextView textMeterState;
    private ImageView ivSupplyType;
    private TextView accountBalanceTextView;
    private TextView balanceUpdatedOnTextView;
    private Button balanceRefreshButton;
    private RelativeLayout rlABCHeader;
    private RelativeLayout cvABCInfo;
    private TextView textReadingMonth;
    private TextView textABCToken;
    private TextView textSyncStatus;
    private Button buttonSync;
    private ImageView ivSyncStatus;
    /**
     * Set once in onCreateView from the logged-in user's app menu; when false,
     * displayConsumerABCInfo hides both the ABC header and its card.
     */
    private boolean displayABC;
    private TextView textReadingType;

    /**
     * Replaced with a new instance on every Bluetooth balance refresh, so a channel is never
     * reused across refreshes.
     */
    private InstallerMeterCommunication utilMeterCommunication;
    /**
     * Kept as a field so the Cancel action in the scan progress dialog can stop the scan it
     * started.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Reloaded from the app database after each read and balance update, so it reflects what the
     * meter communication code saved.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private InstallerAppDTO mInstallerAppDto;
    /**
     * Cleared in onDetach; onButtonPressed only forwards events while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Stays 0 when no arguments are given, and onCreateView then skips all binding and data
     * loading.
     */
    private long mLocalId;
    /**
     * Filled by displayConsumerMeterInformation and then passed to the balance request and to the
     * BLE scanner to pick the meter.
     */
    private String mMeterNumber;
    /**
     * Static, so a reading loaded by one instance is still visible to the next instance and to
     * getMeterDataRes until it is overwritten.
     */
    private static MeterDataRes meterDataRes;

    public InstallerMeterDetailFragment() {
        // Required empty public constructor
    }

    public static InstallerMeterDetailFragment newInstance() {
        return new InstallerMeterDetailFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "local_id" long is read; a missing key gives 0, which disables the screen setup
        // below.
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_installer_meter_detail, container, false);
        // Every view lookup and listener below depends on a valid local id; without one, the
        // inflated layout is returned blank and the fields stay null.
        if (mLocalId > 0) {
            mInstallerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
            // The ABC section is shown only when the user's menu contains the ABC transaction
            // entry.
            displayABC = BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.ABCCodeMobileAppTransaction);
            textServicePointNumber = view.findViewById(R.id.text_view_service_point_no);
            textSupplyType = view.findViewById(R.id.text_view_supply_type);
            textMeterNo = view.findViewById(R.id.text_view_meter_no);
            textMeterState = view.findViewById(R.id.text_view_meter_status);
            ivSupplyType = view.findViewById(R.id.image_view_supply_type);
            accountBalanceTextView = view.findViewById(R.id.text_view_balance);
            balanceRefreshButton = view.findViewById(R.id.button_account_refresh);
            balanceUpdatedOnTextView = view.findViewById(R.id.label_balance_updated_on);
            // Local only, since nothing outside its own click listener touches this button.
            Button buttonLoadLimitConfiguration = view.findViewById(R.id.button_load_limit_configuration);
            rlABCHeader = view.findViewById(R.id.header_abc_list);
            cvABCInfo = view.findViewById(R.id.cv_abc_history);
            textReadingMonth = view.findViewById(R.id.text_reading_month);
            textABCToken = view.findViewById(R.id.text_abc_token);
            textSyncStatus = view.findViewById(R.id.text_status);
            textReadingType = view.findViewById(R.id.text_reading_type);
            buttonSync = view.findViewById(R.id.btn_sync);
            ivSyncStatus = view.findViewById(R.id.iv_sync_status);

            balanceRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The no-argument Handler binds to the looper of the calling thread, here the
                    // main thread of the click, so getMeterBalance also runs on it.
                    Handler handler = new Handler();
                    // The progress message on the next statement appears at once, and the balance
                    // request starts about one second later, after the dialog is already up.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMeterBalance();
                        }
                    }, 1000);
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                }
            });

            buttonLoadLimitConfiguration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // meterDataRes is filled either at view creation from the stored reading or
                    // after a successful read, so a consumer never read shows the read-first
                    // alert.
                    if (meterDataRes != null && meterDataRes.GeneralInformation != null) {
                        // Only general-information version 1 opens the configuration screen; any
                        // other version gets the unsupported alert.
                        if (meterDataRes.GeneralInformation.version == 1) {
                            {
                                Bundle bundle = new Bundle();
                                // Passes the same local id on, so the configuration screen loads
                                // the same consumer.
                                bundle.putLong("local_id", mLocalId);
                                FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                                Fragment fragment = InstallerLoadLimitConfigurationFragment.newInstance();
                                fragment.setArguments(bundle);
                                fragmentTransaction.replace(R.id.installer_container, fragment, "Load Limit Configuration");
                                // Adding to the back stack lets Back return to this detail screen
                                // rather than leaving the container.
                                fragmentTransaction.addToBackStack("installer_b");
                                fragmentTransaction.commit();
                            }
                        } else {
                            Shared.showAlertDialog(InstallerMeterDetailFragment.this.getContext(), "This feature is not supported for the meter type");
                        }
                    } else {
                        Shared.showAlertDialog(InstallerMeterDetailFragment.this.getContext(), "Please Read Meter First.");
                    }
                }
            });
            // Runs first because it sets mMeterNumber, which the balance refresh and BLE scan read
            // later.
            displayConsumerMeterInformation(mConsumerInfoTable);

            //Display ABC Info
            displayConsumerABCInfo();

            if (mConsumerInfoTable != null) {
                // Applied after the ABC section is bound, because the theme also restyles the ABC
                // header and sync button.
                setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                // Loaded by the consumer's app registration id, not by local id.
                meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());
            }

        }

        return view;
    }

    /**
     * Only the first row of the reading list for this consumer is shown; the card stays hidden
     * when that row has no ABC token. Any exception is logged, so the section may be left half
     * updated.
     */
    private void displayConsumerABCInfo() {
        try {
            if (displayABC) {
                rlABCHeader.setVisibility(View.VISIBLE);
                cvABCInfo.setVisibility(View.VISIBLE);

                if (mConsumerInfoTable != null) {
                    final List<InstallerMeterReadingTable> installerMeterReadingTables = AppController.GetInstallerMeterReadingsByLocalId(mConsumerInfoTable.getAppRegistrationId(), mLocalId);

                    // The card needs a non-empty list whose first row has a non-empty ABC token;
                    // otherwise it is hidden even though the header stays visible.
                    if (installerMeterReadingTables != null && installerMeterReadingTables.size() > 0 && !Shared.isNullOrEmpty(installerMeterReadingTables.get(0).getABCToken())) {
                        cvABCInfo.setVisibility(View.VISIBLE);

                        textReadingMonth.setText(installerMeterReadingTables.get(0).getMonth());
                        textABCToken.setText(Utils.getDisplayToken(installerMeterReadingTables.get(0).getABCToken()));

                        // Compared case-insensitively against the NotSync name; every other status
                        // string counts as synced.
                        if (installerMeterReadingTables.get(0).getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())) {
                            textSyncStatus.setText(installerMeterReadingTables.get(0).getReason());
                            textSyncStatus.setTextColor(Color.parseColor("#D10429"));
                            buttonSync.setVisibility(View.VISIBLE);
                            ivSyncStatus.setImageResource(R.drawable.ic_ux_pending);

                            // The listener captures this list, so pressing Sync sends the first
                            // row as it was when the section was last drawn.
                            buttonSync.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        syncMeterReading(installerMeterReadingTables.get(0));
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            textSyncStatus.setText(installerMeterReadingTables.get(0).getReason());
                            textSyncStatus.setTextColor(Color.parseColor("#5E9A8D"));
                            // INVISIBLE rather than GONE keeps the button's space in the layout.
                            buttonSync.setVisibility(View.INVISIBLE);
                            ivSyncStatus.setImageResource(R.drawable.ic_ux_accepted);

                        }
                        // The reading type is shown in brackets only for consumers flagged with DG
                        // support equal to 1; for example, a reading type of DG shows as "[DG]".
                        if (mConsumerInfoTable.getIsDGSupport() == 1) {
                            textReadingType.setText(String.format("[%s]", installerMeterReadingTables.get(0).getReadingType()));
                        } else {
                            textReadingType.setVisibility(View.GONE);
                        }
                    } else {
                        cvABCInfo.setVisibility(View.GONE);
                    }
                } else {
                    cvABCInfo.setVisibility(View.GONE);
                }

            } else {
                rlABCHeader.setVisibility(View.GONE);
                cvABCInfo.setVisibility(View.GONE);
            }
        } catch (Exception exc) {
            // Errors in this section are only logged, so they never block the rest of the screen.
            Timber.e(exc);
        }
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field. A null row leaves
     * every view untouched.
     */
    private void displayConsumerMeterInformation(InstallerConsumerInfoTable mConsumerInfoTable) {
        Encryption encryptor = new Encryption();
        if (mConsumerInfoTable != null) {

            mMeterNumber = mConsumerInfoTable.getMeterNo();
            textMeterNo.setText(mMeterNumber);

            if (mConsumerInfoTable.getMeterStatus() != null) {
                // The stored status is turned into a DeviceStatus and its name is looked up for a
                // display description.
                textMeterState.setText(Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(), ApiEnums.DeviceStatus.valueOf(mConsumerInfoTable.getMeterStatus()).name()));
            }

            if (mConsumerInfoTable.getServicePointNumber() != null) {
                // The service point number is stored encrypted and is decrypted only for display.
                String servicePointNo = encryptor.decrypt(mConsumerInfoTable.getServicePointNumber());
                textServicePointNumber.setText(servicePointNo);
            }

            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            textSupplyType.setText(supplyType.toString());
            // Supply types other than these three leave the icon as the layout defined it.
            switch (supplyType) {
                case Electricity:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_e_color);
                    break;
                case Gas:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_ux_g_color);
                    break;
                case Heat:
                    ivSupplyType.setVisibility(View.VISIBLE);
                    ivSupplyType.setImageResource(R.drawable.ic_heat);
                    break;
            }
            if (mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                // Falls back to the installer session's high currency symbol when the meter has
                // none, then converts it for display.
                String currency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currency);
                String value = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                // Joins the currency and value with a space; for example, "$" and a display value
                // of "120.50" give "$ 120.50".
                accountBalanceTextView.setText(MessageFormat.format("{0} {1}", currency, value));
                // The stored update time is parsed with the fixed pattern and shown relative to
                // now, using the supplier's date-time format.
                String relativeDate = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                balanceUpdatedOnTextView.setText(relativeDate);
            }
        }
    }

    /**
     * Forwards the string to the host only while a listener is attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here avoids calling into an activity this fragment has left.
        mListener = null;
    }

    /**
     * To be implemented by the host to receive the strings passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Picks the channel by the communication type stored for this consumer. Bluetooth reads the
     * balance directly and reports through updateAccountBalance. BLE scans, connects and runs a
     * full meter read through bleScanCallback and readMeter. Any exception dismisses the progress
     * dialog and is logged.
     */
    private void getMeterBalance() {
        try {
            if (AppController.GetInstallerCommunicationType(mLocalId) == Enums.CommunicationType.Bluetooth) {
                // A classic Bluetooth read needs a stored paired device address; without one the
                // user is asked to connect a device.
                if (mConsumerInfoTable.getConnectedDeviceAddress() != null && !mConsumerInfoTable.getConnectedDeviceAddress().isEmpty()) {
                    utilMeterCommunication = null;
                    utilMeterCommunication = new InstallerMeterCommunication(getActivity(), Enums.CommunicationType.Bluetooth, InstallerBluetoothCommunication.getBluetoothAdapter().getRemoteDevice(mConsumerInfoTable.getConnectedDeviceAddress()), mConsumerInfoTable.getLocalId());
                    try {
                        // Wrapped in a Runnable so the same request can run either after the
                        // channel connects or right away.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                utilMeterCommunication.getAccountBalance(mMeterNumber, mLocalId, updateAccountBalance);
                            }
                        };
                        // connectChannel runs the request once the channel is connected; an
                        // already connected channel runs it directly.
                        if (!utilMeterCommunication.isConnected()) {
                            utilMeterCommunication.connectChannel(r);
                        } else {
                            r.run();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                }
            } else if (AppController.GetInstallerCommunicationType(mLocalId) == Enums.CommunicationType.BLE) {
                Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                // Scans for the IHD advertisement of this meter number; the fragment itself is
                // also passed in, along with the supply type taken from the consumer row.
                bleInitializer = new BLEInitializer(AdvertisingType.IHD, mMeterNumber, getActivity(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                bleInitializer.init();
            } else {
                // Reached for any stored communication type other than Bluetooth and BLE.
                Shared.showAlertDialog(getActivity(), "Unknown meter/bluetooth protocol");
            }
        } catch (Exception ex) {
            Shared.dismissProgressMessage(getActivity());
            Timber.e(ex);
        }
    }

    /**
     * Receives BLE scan progress and the scan result, then builds a communication helper for the
     * found device and hands it to readMeter.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // Used to decrypt the consumer's stored BLE key before the helper is built.
        Encryption encryptor = new Encryption();
        @Override
        public void OnNotify(String message, boolean isProgress, boolean isAbortable) {
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgress) {
                    // A Cancel label is offered only for abortable steps; with a null label the
                    // dialog shows no button and the cancel Runnable cannot fire.
                    String sButtonLabel = isAbortable ? getString(R.string.cancel) : null;

                    Shared.showProgressMessage(getContext(), message, null, sButtonLabel, false, null, new Runnable() {
                        @Override
                        public void run() {
                            //operation is "Cancel", this is called only if button label is not null.
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
                                // Checked for null because the dialog may outlive the scanner
                                // reference.
                                bleInitializer.forceStopScan();
                            }
                        }
                    }, false);
                } else {
                    Shared.showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object response) {
            try {

                // The scan response carries the device found and whether it is an IHD, both passed
                // on to the helper.
                BLEScanResponse bleScanResponse = (BLEScanResponse) response;
                // The helper is set up with the session's request id, the decrypted BLE key and
                // the stored Bluetooth protocol; its result arrives in the inner callback as a
                // CommunicationHelper.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), mInstallerAppDto.appRequestId, encryptor.decrypt(mConsumerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(mConsumerInfoTable.getBluetoothProtocol()), 0L, getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean isProgress, boolean isAbortable) {
                        if (!Shared.isNullOrEmpty(message)) {

                            if (isProgress) {
                                Shared.showProgressMessage(getContext(), message, isAbortable);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object response) {
                        // A null helper is ignored without a message, so no read starts.
                        if (response != null) {
                            readMeter((CommunicationHelper) response);
                        }
                    }
                }, bleScanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while building the helper, such as a missing key or protocol, shows
                // the generic try-again alert.
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }

        }
    };

    /**
     * Lets other screens read the last meter reading loaded by any instance; it is null until one
     * has been loaded.
     */
    public static MeterDataRes getMeterDataRes() {
        return meterDataRes;
    }

    /**
     * Runs a custom DLMS read, saves the result by supply type, then reloads the consumer and
     * redraws the balance, the stored reading and the ABC section. A null success response does
     * nothing.
     */
    private void readMeter(CommunicationHelper communicationHelper) {
        communicationHelper.ReadMeter(DLMSReadType.CustomRead, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                // Each log line replaces the progress message, so the dialog shows the latest
                // step.
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Maps the error code and raw message to a user-facing message before showing it.
                String errorMsg = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                Shared.displayErrorPrompt(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {

                    try {
                        // Reloaded first so the supply-type check uses the stored value.
                        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
                        if (mConsumerInfoTable.getSupplyType() == ApiEnums.SupplyType.Gas.getValue()) {
                            // Gas reads return a session response; the cast throws for any other
                            // type and the catch shows the failure prompt.
                            FavSessionResponse gsmMeterData = (FavSessionResponse) response;
                            AppController.InsertGasMeterReading(gsmMeterData);
                            // Billing history is stored only when both snapshots and device
                            // information are present; the reading itself is stored before this
                            // check.
                            if (gsmMeterData != null && gsmMeterData.historicalSnapshots != null && gsmMeterData.deviceInformation != null) {
                                AppController.InsertGasMeterBillingHistory(Arrays.asList(gsmMeterData.historicalSnapshots), gsmMeterData.deviceInformation.deviceSerialNumber, mInstallerAppDto.appRegistrationId);
                            }

                            // The balance is saved from the current snapshot with the session's
                            // high currency symbol, so the reload below finds it.
                            AppController.InstallerSaveAccountBalance(AppController.GetActiveAppRegistrationID(), mLocalId, mMeterNumber, String.valueOf(gsmMeterData.currentSnapshot.meterBalance), mInstallerAppDto.highCurrencySymbol);
                        } else {
                            // Every non-gas supply type is treated as an IHD master data reading
                            // and saved with the consumer's registration id, local id and meter
                            // number.
                            Shared.saveIHDData((IHDMasterMeterData) response, mConsumerInfoTable.getAppRegistrationId(), Enums.AppUserType.Installer, mConsumerInfoTable.getLocalId(), mConsumerInfoTable.getMeterNo());
                        }

                        // Reloaded again so the display uses the balance and update time just
                        // saved.
                        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

                        // Success is judged by a non-empty stored balance; a read that saves none
                        // shows the failure prompt.
                        if (mConsumerInfoTable != null && mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                            String currency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : mConsumerInfoTable.getMeterCurrency();
                            currency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(currency);
                            String value = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                            accountBalanceTextView.setText(MessageFormat.format("{0} {1}", currency, value));
                            String relativeDate = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                            balanceUpdatedOnTextView.setText(relativeDate);

                            // Refreshing the shared reading lets the load-limit button open
                            // without rebuilding the view.
                            meterDataRes = Shared.getMeterReadingFromAppDb(mConsumerInfoTable.getAppRegistrationId());

                            //Display ABC Info
                            displayConsumerABCInfo();

                            Shared.displaySuccessPrompt(getContext(), getString(R.string.reading_success));
                        } else {
                            {
                                Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Shared.displayErrorPrompt(getContext(), getString(R.string.reading_failure));
                    }
                }
            }
        });
    }

    /**
     * Callback for the Bluetooth balance read: reloads the consumer row and redraws balance and
     * update time when a balance is stored. Exceptions are only printed.
     */
    private final Runnable updateAccountBalance = new Runnable() {
        @Override
        public void run() {
            try {

                mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);

                if (mConsumerInfoTable != null && mConsumerInfoTable.getAccountBalance() != null && !mConsumerInfoTable.getAccountBalance().isEmpty()) {
                    // The fallback here is the session's vend display currency symbol, and the
                    // conversion applies only to the meter's own currency.
                    String currency = Shared.isNullOrEmpty(mConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.getVendDisplayCurrencySymbol() : Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(mConsumerInfoTable.getMeterCurrency());
                    String value = Utils.getValueForDisplay(mConsumerInfoTable.getAccountBalance());
                    accountBalanceTextView.setText(MessageFormat.format("{0} {1}", currency, value));
                    String relativeDate = DateUtil.getRelativeTimeSpanString(mConsumerInfoTable.getAccountBalanceUpdatedOn(), "dd MMM yyyy hh:mm:ss a", mInstallerAppDto.supplierDateTimeFormat);
                    balanceUpdatedOnTextView.setText(relativeDate);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    };

    /**
     * Only Electricity and Gas change the colors; other supply types and a null type return
     * without touching the views.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        if (supplyType == null) {
            return;
        }
        try {
            int colorPrimary;
            Drawable buttonOutline;
            switch (supplyType) {
                case Electricity:
                    colorPrimary = Color.parseColor("#4B8EAB");
                    // requireNonNull throws when the fragment has no activity; the catch below
                    // then leaves the default styling.
                    buttonOutline = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_e);
                    break;
                case Gas:
                    colorPrimary = Color.parseColor("#DEAE2A");
                    buttonOutline = Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_g);
                    break;
                default:
                    return;
            }

            // The same drawable instance is set on both the refresh and sync buttons.
            balanceRefreshButton.setBackground(buttonOutline);
            balanceRefreshButton.setTextColor(colorPrimary);
            rlABCHeader.setBackgroundColor(colorPrimary);
            buttonSync.setBackground(buttonOutline);
            buttonSync.setTextColor(colorPrimary);


        } catch (Exception ignored) {

        }

    }

    /**
     * Sends the first reading's ABC token to the server with the decrypted service point number,
     * supply type, and the session's registration id and phone number. A missing consumer or
     * reading shows an invalid-request alert instead.
     */
    private void syncMeterReading(InstallerMeterReadingTable installerMeterReadingTable) {
        if (mConsumerInfoTable != null && installerMeterReadingTable != null) {
            Encryption encryptor = new Encryption();

            ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
            request.ServicePointNo = encryptor.decrypt(mConsumerInfoTable.getServicePointNumber());
            request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
            // The ABC token is sent as the request's UTRN code.
            request.UtrnCode = installerMeterReadingTable.getABCToken();
            request.Remarks = "Submitted from installer app";
            request.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
            request.setPhoneNo(mInstallerAppDto.phoneNo);

            // Results go to the success callback, which handles server return codes, or to the
            // failure Runnable, which shows a retry alert.
            AppController.SyncABC(getActivity(), Enums.AppUserType.Installer, null, installerMeterReadingTable, request, syncMeterReadingSuccessCallback, syncMeterReadingFailureCallback, false);
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
        }
    }

    /**
     * Handles the server reply to an ABC sync and always returns null, as the Void type requires.
     */
    private final IAnonymousCallback<Void, ABCSyncAppDTO> syncMeterReadingSuccessCallback = new IAnonymousCallback<Void, ABCSyncAppDTO>() {
        @Override
        public Void execute(ABCSyncAppDTO response) {
            try {
                if (response != null && response.apiResponse != null && response.apiResponse.getReturnCode() != null) {
                    // Runs after the user closes the success dialog, redrawing the ABC section
                    // from the database.
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            displayConsumerABCInfo();
                        }
                    };
                    if (response.apiResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        if (response.installerMeterReadingTable != null) {
                            // Both status and reason are set to Sync, so the redraw shows the
                            // synced icon and text and hides the Sync button.
                            response.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                            response.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                            AppController.InsertUpdateInstallerMeterReadInformation(response.installerMeterReadingTable);
                        }
                        Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), callback);

                    } else {
                        // A non-success return code is shown by describing the reply's
                        // XStatusCode.
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.apiResponse.XStatusCode));
                    }
                } else {
                    // With a null response or reply, requireNonNull throws and the catch only
                    // prints the trace, so no dialog is shown.
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), Objects.requireNonNull(Objects.requireNonNull(response).apiResponse).XStatusCode));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return null;
        }
    };


    /**
     * Called when the sync request fails; shows the generic try-again alert.
     */
    private final Runnable syncMeterReadingFailureCallback = new Runnable() {
        @Override
        public void run() {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_try_again));
        }
    };
}
