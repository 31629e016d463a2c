/*
 * Connects the app to metering devices over Bluetooth LE and turns SMAP token replies into app
 * data and database records. GetBleConnection and GetCommunicationHelper look up the device's BLE
 * key, open an encrypted BLEConnection authenticated by a FourPassHandler, and hand the resulting
 * CommunicationHelper to the caller's IResponseCallback, reporting progress and failures through
 * OnNotify. GetCommunicationHelper also attaches the provider built by
 * GetDefaultDLMSConfigProvider. createMultiSendTokenStatusDTO converts SMAP token results into a
 * MultipleTokenSendStatusDTO while storing readings, balance and refund codes through
 * AppController. The remaining static helpers build load-limit token text, schedule the next gas
 * reading and show a location-settings prompt guarded by the static locationPopupShowing flag.
 */
package com.ixrinia.liberty.online.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterType;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.common.AESEncryptor;
import com.ixrinia.liberty.online.commsLibrary.connection.BLEConnection;
import com.ixrinia.liberty.online.commsLibrary.connection.ConnectionErrorReason;
import com.ixrinia.liberty.online.commsLibrary.connection.FourPassHandler;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IBleConnectionCallBack;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IDLMSConfigProvider;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.WanCommissioningConfigParameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DLMSLevel;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapRetainCreditTokenResponse;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.SmapSendTokenResponse;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerMultipleTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Common {
    public ProgressDialog mProgressDlg;
    /**
     * Shared by every caller of showLocationAccessPopup: true while its dialog is up, so a second
     * call does nothing until one of the dialog's buttons resets it.
     */
    static Boolean locationPopupShowing = false;
    /**
     * Counts disconnects from every connection opened by either connect method; in this class it
     * is only incremented and logged, never reset.
     */
    private static int ble_disconnect_counter = 0;

/*
* Ble communication
* */
    public static void GetBleConnection(final BluetoothDevice device, final Context ctx, final long appRegistrationID, String deviceSerial, ApiEnums.BluetoothProtocol bluetoothProtocol,
                                        final Activity activity, final IResponseCallback callback, boolean useShortConnectionTimeouts) {
        // Opens a BLE session without a DLMS config provider. Exceptions thrown while setting up
        // are logged and reported as "Internal error", but results and failures after that arrive
        // later through the callback object passed to BLEConnection.
        try {

            if (device != null) {
                byte[] devicePinCode = new byte[16]; // placeholder for the device PIN code
                // The plain key for this registration and serial is tried first; an empty result
                // falls back to the key AppController holds for the current user type.
                String bleKey = Shared.getPlainBleKey(ctx, appRegistrationID, deviceSerial);

                if (Shared.isNullOrEmpty(bleKey))
                    bleKey = AppController.GetEncryptedBleKeyByAppRequestId(appRegistrationID, BaseSessionActivity.getAppUserType());

                // With no key from either source no connection is attempted: registered and
                // secondary consumers are shown a dialog that can fetch meter info and store its
                // key, and other user types only get "Key not found".
                if (!Shared.isNullOrEmpty(bleKey)) {
                    // The key string is read as hex, and the same bytes both build the
                    // AESEncryptor for traffic and seed the FourPassHandler that authenticates the
                    // device.
                    byte[] bleKeyBytes = HexUtils.hexStringToByteArray(bleKey);

                    AESEncryptor aesEncryptor = new AESEncryptor(bleKeyBytes);

                    // useShortConnectionTimeouts picks which of the two timeout sets from
                    // BLEConnectionTimeouts the connection uses.
                    BLEConnectionTimeouts bleTimeouts = BLEConnectionTimeouts.getBLETimeoutParameters(useShortConnectionTimeouts);

                    // The BLEConnection is not kept here; the callback object below holds the only
                    // per-connection state and is the only path by which results reach the caller.
                    new BLEConnection(ctx, device, "B973F2E0-B19E-11E2-9E96-0800200C9A66",
                            new ArrayList<>(Arrays.asList("e9", "d9")),
                            new ArrayList<>(Collections.singletonList("69")),
                            new ArrayList<>(Collections.singletonList("73")),
                            aesEncryptor, BLEConnection.DefaultMTUSize, new IBleConnectionCallBack() {
                        // Filled in onConnected so that onDisconnected can mark the helper
                        // disconnected and check whether its DLMS agent is still running.
                        private CommunicationHelper communicationHelper = null;
                        // Set when a service, characteristic or four-pass failure has been
                        // reported, so a later disconnect does not add a second, generic message.
                        private boolean errorReported = false;
                        // Set once a generic disconnect has been reported; after that,
                        // onConnectionError stays silent.
                        private boolean disconnectNotified = false;

                        @Override
                        public void onConnected(boolean isReconnect, IConnection iConnection) {
                            // Authentication success is reported before the helper is built, so
                            // the caller may see this notice followed by an error message if
                            // GetInstance throws.
                            callback.OnNotify(ctx.getString(R.string.device_authenticated), true, false);

                            try {
                                communicationHelper = CommunicationHelper.GetInstance(Common.GetProtocolType(bluetoothProtocol),
                                        iConnection, activity);

                                if (communicationHelper != null)
                                    communicationHelper.setIsBleDeviceConnected(true);

                                // The helper is handed on even when GetInstance returned null, so
                                // the callback receives whatever was built.
                                callback.OnResponseReceived(communicationHelper);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.OnNotify(ex.getMessage(), false, false);
                            }
                        }

                        @Override
                        public void onConnectionError(ConnectionErrorReason connectionErrorReason) {
                            if (!disconnectNotified) {
                                Timber.v("onConnectionError");
                                if (connectionErrorReason != null) {
                                    // Only these three reasons produce a message; any other reason
                                    // is ignored and leaves errorReported false, so the disconnect
                                    // that follows still reports.
                                    switch (connectionErrorReason) {
                                        case ServiceNotFound:
                                        case ReadWriteCharacteristicNotFound:

                                            errorReported = true;
                                            callback.OnNotify(ctx.getString(R.string.error_ble_connection), false, false);
                                            break;

                                        case FourPassAuthFailure:
                                            errorReported = true;
                                            callback.OnNotify(ctx.getString(R.string.error_four_pass), false, false);
                                            break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDisconnected(int reason) {
                            Timber.v("Disconnected : %s", reason);
                            // Because the field is static, this count covers all connections made
                            // by both connect methods.
                            ble_disconnect_counter++;
                            Timber.v("Disconnected : %s, GATT DISCONNECT COUNTER: " + ble_disconnect_counter, reason);

                            if (communicationHelper != null)
                                communicationHelper.setIsBleDeviceConnected(false);

                            // Reason 20 reports the full-reading message and reason 0 only
                            // dismisses the progress message; neither sets disconnectNotified. Any
                            // other reason notifies only when no connection error was reported
                            // first.
                            if (reason == 20) {
                                callback.OnNotify(ctx.getString(R.string.disconnected_due_to_full_reading), false, false);
                            } else if (reason == 0) {
                                Shared.dismissProgressMessage(activity);
                            } else if (!errorReported) {
                                disconnectNotified = true;

                                // The disconnect stays silent only when the default consumer
                                // session's supply type is Electricity and the helper reports a
                                // started DLMS agent; a missing session, another supply type or a
                                // null helper gets the disconnect message.
                                if (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null
                                        && BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType.equalsIgnoreCase(ApiEnums.SupplyType.Electricity.toString())
                                        && (communicationHelper != null
                                        && communicationHelper.getIsDlmsAgentStarted())) {
                                    // DLMS agent is still running, no disconnect notification
                                } else
                                    callback.OnNotify(ctx.getString(R.string.ble_disconnected), false, false);

                            }

                        }
                    }, new FourPassHandler(bleKeyBytes, devicePinCode), bleTimeouts);
                } else {
                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                        Shared.displayConsumerAlertDialogWithGetMeterInfo(activity,
                                ctx.getString(R.string.ble_key_not_found), getMeterInfoSuccessCallback);
                    } else
                        callback.OnNotify("Key not found", false, false);

                }

            } else {
                // With no device found, SMAP devices get the gas-specific out-of-range message
                // during the hours IsCurrentHourBet7To10 accepts; every other case gets the
                // generic one.
                if (bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                    if (Common.IsCurrentHourBet7To10())
                        callback.OnNotify(ctx.getString(R.string.ble_not_in_range_gas), false, false);
                    else
                        callback.OnNotify(ctx.getString(R.string.ble_not_in_range), false, false);
                } else
                    callback.OnNotify(ctx.getString(R.string.ble_not_in_range), false, false);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            callback.OnNotify("Internal error", false, false);
        }
    }

    /**
     * Given to the key-missing consumer dialog; it receives the fetched MobileAppData and saves
     * the BLE key it carries for the active registration.
     */
    private static final IAnonymousCallback<Boolean, MobileAppData> getMeterInfoSuccessCallback =
            new IAnonymousCallback<Boolean, MobileAppData>() {

                @Override
                public Boolean execute(MobileAppData meterInfo) {
                    boolean status = false;
                    try {
                        // Only a registered or secondary consumer with a non-empty key in the
                        // reply reaches the database; any other input returns false.
                        if (meterInfo != null && meterInfo.ConsumerInfo != null && !Shared.isNullOrEmpty(meterInfo.ConsumerInfo.getBLEKey())
                                && (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer ||
                                BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)) {

                            ConsumerInfoTable consumerInfo = AppController.GetDBConsumerModel(
                                    AppController.GetActiveAppRegistrationID());

                            if (consumerInfo != null) {
                                // The key is stored through Encryption rather than as received,
                                // and the result of the database update becomes the return value.
                                consumerInfo.setBleKey(new Encryption().encrypt(meterInfo.ConsumerInfo.getBLEKey()));
                                status = AppController.UpdateDBConsumerModel(consumerInfo);
                            }
                        }
                    } catch (Exception ex) {
                        // Exceptions are logged and leave status false, so the caller sees a
                        // failed update.
                        Timber.e(ex);
                    }

                    return status;
                }
            };

    /**
     * Same connection flow as GetBleConnection, except that the CommunicationHelper is built with
     * the default DLMS config provider for transactionID, set to drop BLE after the token
     * operation.
     */
    public static void GetCommunicationHelper(final BluetoothDevice device, final Context ctx, final long appRegistrationID, String deviceSerial,
                                              ApiEnums.BluetoothProtocol bluetoothProtocol, final long transactionID, final Activity activity, final IResponseCallback callback, boolean useShortConnectionTimeouts) {
        try {

            if (device != null) {
                byte[] devicePinCode = new byte[16]; // placeholder for the device PIN code

                String bleKey = Shared.getPlainBleKey(ctx, appRegistrationID, deviceSerial);

                if (Shared.isNullOrEmpty(bleKey))
                    bleKey = AppController.GetEncryptedBleKeyByAppRequestId(appRegistrationID, BaseSessionActivity.getAppUserType());

                if (!Shared.isNullOrEmpty(bleKey)) {

                    byte[] bleKeyBytes = HexUtils.hexStringToByteArray(bleKey);

                    AESEncryptor aesEncryptor = new AESEncryptor(bleKeyBytes);
                    // Both connect methods use identical service and characteristic arguments, so
                    // a change to them in one must be matched in the other.
                    BLEConnectionTimeouts bleTimeouts = BLEConnectionTimeouts.getBLETimeoutParameters(useShortConnectionTimeouts);
                    new BLEConnection(ctx, device, "B973F2E0-B19E-11E2-9E96-0800200C9A66",
                            new ArrayList<>(Arrays.asList("e9", "d9")),
                            new ArrayList<>(Collections.singletonList("69")),
                            new ArrayList<>(Collections.singletonList("73")),
                            aesEncryptor, BLEConnection.DefaultMTUSize, new IBleConnectionCallBack() {
                        private CommunicationHelper communicationHelper = null;
                        private boolean errorReported = false;
                        private boolean disconnectNotified = false;

                        @Override
                        public void onConnected(boolean isReconnect, IConnection iConnection) {
                            callback.OnNotify(ctx.getString(R.string.device_authenticated), true, false);

                            try {

                                // Passing true makes the provider's IsDisconnectBlePostOperation
                                // return true for this helper.
                                communicationHelper = CommunicationHelper.GetInstance(Common.GetProtocolType(bluetoothProtocol),
                                        Common.GetDefaultDLMSConfigProvider(transactionID, true),
                                        iConnection, activity);

                                if (communicationHelper != null)
                                    communicationHelper.setIsBleDeviceConnected(true);

                                callback.OnResponseReceived(communicationHelper);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.OnNotify(ex.getMessage(), false, false);
                            }
                        }



                        @Override
                        public void onConnectionError(ConnectionErrorReason connectionErrorReason) {
                            // Once a generic disconnect has been reported, connection errors are
                            // no longer passed to the caller.
                            if (!disconnectNotified) {
                                Timber.v("onConnectionError");
                                if (connectionErrorReason != null) {

                                    switch (connectionErrorReason) {
                                        case ServiceNotFound:
                                        case ReadWriteCharacteristicNotFound:

                                            errorReported = true;
                                            callback.OnNotify(ctx.getString(R.string.error_ble_connection), false, false);
                                            break;

                                        case FourPassAuthFailure:
                                            errorReported = true;
                                            callback.OnNotify(ctx.getString(R.string.error_four_pass), false, false);
                                            break;
                                    }
                                }
                            }
                        }


                        @Override
                        public void onDisconnected(int reason) {
                            Timber.v("Disconnected : %s", reason);
                            ble_disconnect_counter++;
                            Timber.v("Disconnected : %s, GATT DISCONNECT COUNTER: " + ble_disconnect_counter, reason);


                            if (communicationHelper != null)
                                communicationHelper.setIsBleDeviceConnected(false);

                            // Same disconnect handling as GetBleConnection: reasons 20 and 0 have
                            // their own outcomes, and others notify unless an error was already
                            // reported.
                            if (reason == 20) {
                                callback.OnNotify(ctx.getString(R.string.disconnected_due_to_full_reading), false, false);
                            } else if (reason == 0) {
                                Shared.dismissProgressMessage(activity);
                            } else if (!errorReported) {
                                disconnectNotified = true;

                                // Electricity sessions with a running DLMS agent get no disconnect
                                // message; everything else that reaches here does.
                                if (BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null
                                        && BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType.equalsIgnoreCase(ApiEnums.SupplyType.Electricity.toString())
                                        && (communicationHelper != null
                                        && communicationHelper.getIsDlmsAgentStarted())) {
                                    // DLMS agent is still running, no disconnect notification
                                } else
                                    callback.OnNotify(ctx.getString(R.string.ble_disconnected), false, false);

                            }

                        }
                    }, new FourPassHandler(bleKeyBytes, devicePinCode), bleTimeouts);
                } else {
                    // Consumers get the dialog that can fetch and store a key; installers and
                    // other types only get a text notice.
                    if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer) {
                        Shared.displayConsumerAlertDialogWithGetMeterInfo(activity,
                                ctx.getString(R.string.ble_key_not_found), getMeterInfoSuccessCallback);
                    } else
                        callback.OnNotify("Key not found", false, false);

                }

            } else {
                if (bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                    if (Common.IsCurrentHourBet7To10())
                        callback.OnNotify(ctx.getString(R.string.ble_not_in_range_gas), false, false);
                    else
                        callback.OnNotify(ctx.getString(R.string.ble_not_in_range), false, false);
                } else
                    callback.OnNotify(ctx.getString(R.string.ble_not_in_range), false, false);
            }
        } catch (Exception ex) {
            // Setup exceptions end here; the caller learns only "Internal error" and the details
            // go to the log.
            Timber.e(ex);
            callback.OnNotify("Internal error", false, false);
        }
    }

    /**
     * Builds the IDLMSConfigProvider used for token transfers: fixed PC level and WAN
     * commissioning values, user-dependent ABC reading and meter type, and sub-token status
     * tracking for tokenTransactionID. Each call returns a new provider with its own subTokenInfo.
     */
    public static IDLMSConfigProvider GetDefaultDLMSConfigProvider(final long tokenTransactionID, final boolean disconnectBleOnTokenFinish) {
        IDLMSConfigProvider dlmsConfigProvider = new IDLMSConfigProvider() {
            // Shared by the two SetSubTokenTransactionStatus overloads: the int overload creates
            // the row and the String overload completes and saves it. If the String overload runs
            // first it only logs that the row is null.
            private ConsumerMultipleTokenInfoTable subTokenInfo = null;

            @Override
            public DLMSLevel GetDLMSLevel() {
                return DLMSLevel.PC;
            }

            @Override
            public boolean DefaultReadABC() {
                // ABC reading defaults to true; only a logged-in user with a non-empty menu list
                // is checked, and then the result is whether that list contains
                // ABCCodeMobileAppTransaction. No user, a null list or an empty list all give
                // true.
                AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
                boolean readABC = true;

                if (loggedInUser != null) {
                    List<Enums.AppMenu> appMenus = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();

                    if (appMenus != null && appMenus.size() > 0)
                        readABC = appMenus.contains(Enums.AppMenu.ABCCodeMobileAppTransaction);
                }

                return readABC;
            }

            @Override
            public MeterType GetMeterType() {
                AppUserDTO loggedInUser = BaseSessionActivity.getLoggedInUserInfo();
                ConsumerAppDTO session = loggedInUser != null ?
                        loggedInUser.getDefaultConsumerSession() : null;

                // OnlyMainsSupport is returned only when the session, its meter data and its
                // general information all exist and supply_source is null; a missing part or any
                // non-null supply_source gives MainsAndDGSupport.
                return session != null && session.meterData != null
                        && session.meterData.GeneralInformation != null
                        && session.meterData.GeneralInformation.supply_source == null ?
                        MeterType.OnlyMainsSupport :
                        MeterType.MainsAndDGSupport;
            }

            @Override
            public long GetTokenTransactionId() {
                return tokenTransactionID;
            }

            @Override
            public WanCommissioningConfigParameters GetWanCommissioningParameters() {
                // A new object with fixed values is built on each call; the timing fields are in
                // seconds and the RetryCount fields are plain counts, e.g. up to 15
                // network-parameter calls 5 seconds apart.
                WanCommissioningConfigParameters configParameters = new WanCommissioningConfigParameters();
                configParameters.InstallationInactivityTimeoutInSeconds = 900;
                configParameters.DelayBetweenStartCommissioningAndIsModuleReadyForCommissioningInSeconds = 3;
                configParameters.RetryCountForIsModuleReadyForCommissioning = 4;
                configParameters.DelayBeforeNextGetNetworkParameterCallInSeconds = 5;
                configParameters.RetryCountForGetNetworkParameterCall = 15;
                configParameters.DelayBetweenSwitchAntennaAndIsAntennaChangedInSeconds = 5;
                configParameters.RetryCountForIsAntennaChanged = 3;
                return configParameters;
            }

            @Override
            public boolean IsDisconnectBlePostOperation() {
                // Mirrors the flag given to GetDefaultDLMSConfigProvider; GetCommunicationHelper
                // always passes true.
                return disconnectBleOnTokenFinish;
            }

            @Override
            public HashMap<String, String> GetPasswords() {
                // No passwords are supplied; callers get an empty map rather than null.
                return new HashMap<>();
            }

            @Override
            public boolean IsSubTokenTokenAccepted(String singleToken, long transactionNo) {
                // Delegates to AppController to decide whether this part of a multi-token
                // transaction was already accepted for the given transaction number.
                return AppController.IsSubTokenTokenAccepted(singleToken, transactionNo);
            }

            @Override
            public void SetSubTokenTransactionStatus(int sequenceNumber, Enums.TokenTransactionStatus transactionStatus) {
                // Starts a new row for the active registration and this transaction, replacing any
                // row the String overload has not yet saved; nothing is stored until that overload
                // runs.
                subTokenInfo = new ConsumerMultipleTokenInfoTable();
                subTokenInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                subTokenInfo.setTransactionNo(tokenTransactionID);
                subTokenInfo.setTransactionStatus(transactionStatus.getValue());
                subTokenInfo.setSequenceNumber(sequenceNumber);
            }

            @Override
            public void SetSubTokenTransactionStatus(String singleToken, SendTokenStatus sendTokenStatus) {
                // Shared.AllowNextToken decides the saved state: true stores Accepted and false
                // stores Pending, overwriting the status the int overload set.
                boolean status = Shared.AllowNextToken(sendTokenStatus);

                if (subTokenInfo != null) {
                    subTokenInfo.setSingleToken(singleToken);

                    if (status)
                        subTokenInfo.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                    else
                        subTokenInfo.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());

                    // The row is saved with the token text and the derived status; subTokenInfo is
                    // kept, so a second String call for the same sequence saves the same row
                    // again.
                    AppController.InsertUpdateConsumerSubTokenInfo(subTokenInfo);
                    Timber.v("Multi-token info table updated for sequence : %s", subTokenInfo.getSequenceNumber());
                } else {
                    Timber.v("Multi-token info table is null ");
                }
            }

            @Override
            public ArrayList<String> GetOBISCodeListForReading() {
                // No OBIS code list is supplied; callers get null, not an empty list.
                return null;
            }
        };

        return dlmsConfigProvider;
    }

    //Protocol types
    private static Enums.ProtocolType GetProtocolType(ApiEnums.BluetoothProtocol protocol) {

        // SMAP maps to SMAP and every other protocol value falls to DLMS, so a protocol added to
        // ApiEnums is treated as DLMS unless a case is added.
        switch (protocol) {
            case SMAP:
                return Enums.ProtocolType.SMAP;

            default:
                return Enums.ProtocolType.DLMS;
        }
    }

    public static boolean IsCurrentHourBet7To10() {
        Calendar calendar = Calendar.getInstance();
        Integer currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // True for hours 0 through 7 and 22 through 23 in the device's default time zone; for
        // example 06:45 and 22:10 give true, 08:00 and 21:59 give false.
        boolean status = (currentHour >= 0 && currentHour <= 7) || (currentHour >= 22);

        return status;
    }

    /* SMAP Utilities */
    private static TokenTransferBitMask smapUTRNStatusToTokenTransferBitMask(CommonEnum.UTRNStatus utrnStatus) {
        // Statuses not listed in the switch keep this default, which is also the explicit result
        // for InvalidOperation and OuOfWindow.
        TokenTransferBitMask status = TokenTransferBitMask.Invalid_Parameter_Value;

        // Several UTRN statuses collapse onto one bit mask, e.g. SUAExpired and
        // InvalidSUAIssueTime both become Invalid_Transaction_Time_Seed, so the exact status
        // survives only in the DTO's ErrorMessage.
        switch (utrnStatus) {
            case Accepted:
                status = TokenTransferBitMask.Transaction_Successful;
                break;

            case Duplicate:
                status = TokenTransferBitMask.Duplicate_Transaction_Engineering;
                break;

            case NotEnoughInAccountToSubtract:
                status = TokenTransferBitMask.In_Sufficient_Balance_for_Refund;
                break;

            case OverDebt:
                status = TokenTransferBitMask.Over_Debt;
                break;

            case InvalidMeterMode:
                status = TokenTransferBitMask.Invalid_Meter_Mode;
                break;

            case SwitchOperationInvalidActivationTime:
            case SUAExpired:
            case InvalidSUAIssueTime:
            case SwitchOperationTimeOccurringInThePast:
                status = TokenTransferBitMask.Invalid_Transaction_Time_Seed;
                break;

            case AmountOverMaxCreditLimit:
            case VendOverLimit:
                status = TokenTransferBitMask.Max_Credit_Limit_Exceeded;
                break;

            case InvalidTransactionType:
            case DisconnectionNotAllowed:
            case UTRNEntryDenied:
            case InvalidUTRN:
            case InvalidSUA:
            case InvalidTransactionClass:
                status = TokenTransferBitMask.Invalid_Transaction_Type;
                break;

            case InvalidOperation:
            case OuOfWindow:
                status = TokenTransferBitMask.Invalid_Parameter_Value;
                break;

            case AuthFailed:
                status = TokenTransferBitMask.Authentication_Fail;
                break;
        }

        Timber.v("Send Token Status : %s", status.toString());

        return status;
    }

    private static DataEnums.TokenTransactionStatusCode smapUTRNStatusToTokenTransactionStatusCode() {
        // Returns TokenFormatOk for every SMAP result; the token outcome is carried by the bit
        // mask and ErrorMessage instead.
        DataEnums.TokenTransactionStatusCode status = DataEnums.TokenTransactionStatusCode.TokenFormatOk;

        return status;
    }

    /// <summary>
    /// Creates the MultipleTokenSendStatusDTO object from a UTRN status, a SmapSendTokenResponse
    /// or a pair of SmapSendTokenResponse and FavSessionResponse
    /// </summary>
    /// <param name="obj">The UTRN status or smap send token response.</param>
    /// <returns></returns>
    public static MultipleTokenSendStatusDTO createMultiSendTokenStatusDTO(Object obj, long appRegistrationID, String meterNo) {
        // The input shape decides what is available: a bare UTRNStatus gives only the status, a
        // SmapSendTokenResponse adds the refund response, and a Pair of send response and
        // FavSessionResponse also brings readings and balance. Any other non-null object reaches
        // the Pair cast and throws ClassCastException.
        CommonEnum.UTRNStatus utrnStatus;
        SmapRetainCreditTokenResponse refundTokenResponse = null;
        FavSessionResponse favSessionResponse = null;

        if (obj instanceof CommonEnum.UTRNStatus) {
            Timber.v("a");
            utrnStatus = ((CommonEnum.UTRNStatus) obj);
        } else if (obj instanceof SmapSendTokenResponse) {
            Timber.v("b");
            SmapSendTokenResponse smapSendTokenResponse = (SmapSendTokenResponse) obj;

            utrnStatus = smapSendTokenResponse.UtrnStatus;
            refundTokenResponse = smapSendTokenResponse.RetainCreditTokenResponse;
        } else {
            Timber.v("c");

            // The cast is unchecked for the Pair's element types, so a Pair holding other types
            // fails only when first or second is used.
            Pair<SmapSendTokenResponse, FavSessionResponse> response = (Pair<SmapSendTokenResponse, FavSessionResponse>) obj;
            SmapSendTokenResponse sendTokenResponse = response.first;

            utrnStatus = sendTokenResponse.UtrnStatus;
            refundTokenResponse = sendTokenResponse.RetainCreditTokenResponse;
            favSessionResponse = response.second;
        }

        MultipleTokenSendStatusDTO statusDTO = new MultipleTokenSendStatusDTO();
        // Only Accepted counts as all tokens attempted; the DTO always describes a single token,
        // sequence 1 of a total of 1.
        statusDTO.AreAllTokensAttempted = utrnStatus == CommonEnum.UTRNStatus.Accepted;
        statusDTO.CurrentPendingTokenSequence = 1;

        // Readings are stored whenever a session response exists, before billing history and
        // balance are handled.
        if (favSessionResponse != null)
            AppController.InsertGasMeterReading(favSessionResponse);

        // Billing history needs both snapshots and device information, because the device serial
        // number keys the stored history.
        if (favSessionResponse != null &&
                favSessionResponse.historicalSnapshots != null &&
                favSessionResponse.historicalSnapshots.length > 0 &&
                favSessionResponse.deviceInformation != null) {
            AppController.InsertGasMeterBillingHistory(
                    Arrays.asList(favSessionResponse.historicalSnapshots),
                    favSessionResponse.deviceInformation.deviceSerialNumber,
                    appRegistrationID);
        }

        String newBalance = null;

        if (favSessionResponse != null && favSessionResponse.currentSnapshot != null) {
            CurrentSnapshot currentSnapshot = favSessionResponse.currentSnapshot;
            // toPlainString writes the balance without exponent notation; the same string is saved
            // to the account and returned as NewAccountBalance, and stays null when there is no
            // current snapshot.
            newBalance = BigDecimal.valueOf(currentSnapshot.meterBalance).toPlainString();

            AppController.UpdateConsumerAccountBalance(appRegistrationID,
                    newBalance, Utils.getCurrentDate());
        }

        Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();

        // Refund codes are kept only for installers, saved as unprocessed gas refunds for the
        // active registration and the given meter number.
        if (appUserType == Enums.AppUserType.Installer
                && refundTokenResponse != null
                && !Shared.isNullOrEmpty(refundTokenResponse.refundCode)) {
            Timber.v("Refund code : %s", refundTokenResponse.refundCode);

            RefundTokenInfoTable refundTokenInfoTable = new RefundTokenInfoTable();
            refundTokenInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
            refundTokenInfoTable.setMeterNo(meterNo);
            refundTokenInfoTable.setToken(refundTokenResponse.refundCode);
            refundTokenInfoTable.setIsRefundProcessed(false);
            refundTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());
            refundTokenInfoTable.setSupplyType(ApiEnums.SupplyType.Gas.getValue());

            AppController.InsertUpdateRefundTokenInfo(refundTokenInfoTable);
        }

        statusDTO.TotalTokenCount = 1;

        statusDTO.SendTokenStatus = new SendTokenStatus();
        // ErrorMessage carries utrnStatus.toString() for every outcome, including Accepted, so
        // callers must read the bit mask to tell success from failure.
        statusDTO.SendTokenStatus.ErrorMessage = utrnStatus.toString();
        statusDTO.SendTokenStatus.NewAccountBalance = newBalance;
        statusDTO.SendTokenStatus.StatusDescriptionList = new ArrayList<>();
        statusDTO.SendTokenStatus.StatusDescriptionList.add(Common.smapUTRNStatusToTokenTransferBitMask(utrnStatus));
        // Each token result holds exactly one bit mask entry, derived from the same UTRN status.
        statusDTO.SendTokenStatus.TokenTransactionStatusCode = Common.smapUTRNStatusToTokenTransactionStatusCode();

        return statusDTO;
    }

    /////////////////////////////////  load limit start  //////////////////////////////////////
    public static String getLoadLimitToken(TextView limit1, TextView limit2, TextView importStartTime, TextView importEndTime) {
        String limitTokenPart = "";
//Limit 1
        if (limit1.getText() != null && limit1.getText().length() > 0) {

            // The value is scaled by Load_Limit_PARAM_DIVIDER, truncated to int and zero-padded to
            // six digits; if the scaled value is 1250 the part is "0010" + "001250" + "7" =
            // "00100012507". A scaled value above 999999 gives more than six digits.
            double limitPArt = Common.getValueWithoutUnit(limit1) * MeterDataGeneralInformation.Load_Limit_PARAM_DIVIDER;
            String formattedLimit = String.format(Locale.US, "%06d", (int) limitPArt);

            // "0010" + six-digit limit + duration "7"
            limitTokenPart += ("0010" + formattedLimit.substring(0, 1) + formattedLimit.substring(1) + "7");

            limitTokenPart += ";";
        }
//Limit 2

        if (limit2.getText() != null && limit2.getText().length() > 0) {

            // Same layout as limit 1 but with the prefix "0020"; limit 2 may be present without
            // limit 1.
            double limitPArt = Common.getValueWithoutUnit(limit2) * MeterDataGeneralInformation.Load_Limit_PARAM_DIVIDER;
            String formattedLimit = String.format(Locale.US, "%06d", (int) limitPArt);

            // "0020" + six-digit limit + duration "7"
            limitTokenPart += ("0020" + formattedLimit.substring(0, 1) + formattedLimit.substring(1) + "7");

            limitTokenPart += ";";
        }

//downtime
        if ((importStartTime.getText() != null && importStartTime.getText().length() > 0) && (importEndTime.getText() != null && importEndTime.getText().length() > 0)) {

            // "1" + start time, "0" + end time, followed by duration "6"
            String dwtime = "1" + importStartTime.getText().toString().substring(0, 2)
                    + importStartTime.getText().toString().substring(importStartTime.getText().toString().indexOf(":") + 2);

            dwtime += "0" + importEndTime.getText().toString().substring(0, 2)
                    + importEndTime.getText().toString().substring(importEndTime.getText().toString().indexOf(":") + 2) + "6";

            limitTokenPart += dwtime;

            limitTokenPart += ";";
        }


        return limitTokenPart;
    }

    // Parses the numeric part of a text such as "12.5 kW or KVA"
    public static Double getValueWithoutUnit(TextView textView) {
        String text = textView.getText().toString();

        if (!text.equals("") && text != null)
            return Double.parseDouble(text.substring(0, text.indexOf("kW or KVA")).trim());

        return 0.0;
    }

    /////////////////////////////////  load limit end  //////////////////////////////////////

    public static Pair<Date,Integer> getNextReadingTime(Date lastReadingDate, long appRequestId) {
        // Returns the next reading time with the string resource to label it, or null once that
        // time has passed. Nothing is computed once 15 minutes have passed since lastReadingDate.
        Date date = new Date();

        long totalTime = (lastReadingDate.getTime() + (15 * 60000));
        Date date2 = new Date(totalTime);
        if (date.compareTo(date2) >= 0)
            return null;

        // With exactly seven stored readings whose timestamps at positions 0 and 6 differ by at
        // most 30 minutes, the next reading is 15 minutes after the position-0 timestamp with the
        // 15-minute text; fewer readings or a wider span wait 2 minutes after lastReadingDate.
        List<GasMeterReadingTable> listReading = AppController.GetLastNReadings(appRequestId, 7);
        Date nextReadingDate;
        Integer nextReadingDateName;
        if (listReading != null && listReading.size() == 7) {
            GasMeterReadingTable first = listReading.get(6);
            GasMeterReadingTable last = listReading.get(0);

            Date firstDate = first.getCurrentSnapshotTimestamp();
            Date lastDate = last.getCurrentSnapshotTimestamp();
            long secDiff = lastDate.getTime() - firstDate.getTime();
            if (secDiff <= 30 * 60 * 1000) {
                totalTime = lastDate.getTime() + (15 * 60 * 1000);
                nextReadingDate = new Date(totalTime);
                nextReadingDateName = R.string.text_next_reading_for_15_min;
            } else {
                // Example: lastReadingDate 10:00 and a 45-minute span give 10:02 if now is 10:01,
                // and null at 10:02 or later.
                totalTime = (lastReadingDate.getTime() + (2 * 60 * 1000));
                date2 = new Date(totalTime);

                if (date.compareTo(date2) >= 0)
                    return null;
                else {
                    nextReadingDate = new Date(totalTime);
                    nextReadingDateName = R.string.text_next_reading;
                }
            }
        } else {
            // Same 2-minute rule when fewer than seven readings exist or the list is null:
            // lastReadingDate 10:00 and now 10:01 give 10:02 with text_next_reading.
            totalTime = (lastReadingDate.getTime() + (2 * 60 * 1000));
            date2 = new Date(totalTime);

            if (date.compareTo(date2) >= 0)
                return null;
            else {
                nextReadingDate = new Date(totalTime);
                nextReadingDateName = R.string.text_next_reading;
            }
        }

        Pair<Date,Integer> pair = new Pair<>(nextReadingDate,nextReadingDateName);


        return pair;
    }
//////////////////////////////////////////////////////////////////////////////

    public static void showLocationAccessPopup(final Context context, final Activity activity, ArrayList<BluetoothDevice> arrayListBleDevices) {


        // The static flag stops a second dialog while one is already showing.
        if (!locationPopupShowing) {

            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = false;

            try {
                // If checking the GPS provider throws, enabled stays false and the prompt may
                // still appear.
                enabled = service
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {

            }

            try {
                // The prompt appears only when the device list is non-null and empty and GPS is
                // off; a null list never shows it.
                if (arrayListBleDevices != null && arrayListBleDevices.size() <= 0
                        && !enabled) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            activity);
                    // Not cancelable, so back and outside touches cannot close it; only the two
                    // buttons do, and each clears locationPopupShowing.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder
                            .setMessage(R.string.location_permission_reason)
                            .setPositiveButton("Settings",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            context.startActivity(new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            locationPopupShowing = false;

                                        }
                                    })

                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            locationPopupShowing = false;
                                        }
                                    });


                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // The flag is set after show(), so an exception from create or show leaves it
                    // false and a later call can try again.
                    locationPopupShowing = true;

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
