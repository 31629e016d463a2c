/*
 * Collects prepaid meter tokens, stores them as pending rows per consumer, shows them in a list
 * grouped by consumer and sends a chosen token to the meter. Tokens arrive from the SMS list,
 * stored push notifications, pasted text and QR scans (single or multipart), and all pass through
 * Utils.parseToken. They are then matched to a locally stored consumer by meter number and supply
 * type, and saved or offered for re-enabling if the transaction already exists. Sending goes over
 * classic Bluetooth or BLE depending on the consumer's communication type, and submitToken records
 * the accept or reject outcome. The send state (mVendDTO, mLocalId, customerInfoTable) is set in
 * sendToken and read later by asynchronous callbacks, so one send should finish before the next
 * starts.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerEnterTokenExpandableRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AddQRCodeTokenResponse;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.ixrinia.liberty.online.appDTO.GroupVendDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
import com.ixrinia.liberty.online.appDTO.VendDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.installer.InstallerBluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.InstallerBackgroundTask;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MultiQRScanTokenTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.ixrinia.liberty.online.activity.BaseSessionActivity.getLoggedInUserInfo;
import static com.ixrinia.liberty.online.activity.BaseSessionActivity.isCalledFromAnotherApp;
import static com.ixrinia.liberty.online.common.Shared.convertCurrencySymbolToUniversalSymbolicRepresentation;
import static com.ixrinia.liberty.online.common.Shared.dismissProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.displayErrorPrompt;
import static com.ixrinia.liberty.online.common.Shared.displaySuccessPrompt;
import static com.ixrinia.liberty.online.common.Shared.getCommunicationErrorMessage;
import static com.ixrinia.liberty.online.common.Shared.getDescriptionByXStatusCode;
import static com.ixrinia.liberty.online.common.Shared.goToInstallerMeterListFragment;
import static com.ixrinia.liberty.online.common.Shared.hideKeyBoard;
import static com.ixrinia.liberty.online.common.Shared.isNullOrEmpty;
import static com.ixrinia.liberty.online.common.Shared.saveIHDData;
import static com.ixrinia.liberty.online.common.Shared.showAlertDialog;
import static com.ixrinia.liberty.online.common.Shared.showProgressMessage;
import static com.ixrinia.liberty.online.common.Shared.showToastMsg;
import static com.ixrinia.liberty.online.controller.AppController.GetInstallerCommunicationType;
import static com.ixrinia.liberty.online.utils.Utils.LogException;
import static com.ixrinia.liberty.online.utils.Utils.getCurrentDate;

/**
 * The host activity must implement OnFragmentInteractionListener; onAttach throws a
 * RuntimeException otherwise, so the fragment cannot be attached to any other activity.
 */
public class InstallerEnterTokenFragment extends Fragment {

    /**
     * Holds the most recently created instance: onCreate overwrites it, getInstance returns it,
     * and sendToken passes it to BLEInitializer. It stays null until the first onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private static InstallerEnterTokenFragment installerEnterTokenFragment = null;
    /**
     * Parallel to smsDate: backboneFunc reads sms.get(i) together with smsDate.get(i), so both
     * lists must have the same length and order; a shorter smsDate makes that item throw, which is
     * caught per item.
     */
    private final List<String> sms = new ArrayList<>();
    /**
     * Received date strings matching sms by index; each is passed to manualEntry as the token's
     * receive time.
     */
    private final List<String> smsDate = new ArrayList<>();
    // region Components
    private SumoEditText manualTokenEntry;
    /**
     * Installer session read in onCreate; supplies appRegistrationId for multipart QR storage,
     * appRequestId for the BLE helper and highCurrencySymbol as the fallback currency when a meter
     * has none.
     */
    private InstallerAppDTO mInstallerAppDto;
    private OnFragmentInteractionListener mListener;
    /**
     * The vend being sent, set at the start of sendToken and read later by bleScanCallback,
     * submitToken and updateSuccessCallback, so a second send overwrites what an earlier pending
     * callback will use.
     */
    private VendDTO mVendDTO;
    /**
     * Same object as customerInfoTable at the time of sending; updateSuccessCallback copies its
     * account balance and balance date into the refreshed consumer row so a meter-info update does
     * not lose them.
     */
    private InstallerConsumerInfoTable consumerTableToBeUpdated;
    private InstallerConsumerInfoTable customerInfoTable;
    /**
     * Scratch row rebuilt by savePendingToken for each new transaction and reset by backboneFunc
     * before each load.
     */
    private TokenInfoTable tokenData;
    private RecyclerView meterWiseVendRecyclerView;
    private TextView textEmpty;
    // endregion
    private boolean permissionGranted = false;
    /**
     * Tokens saved in this session keyed by meter serial number in insertion order; saveAndRefresh
     * appends to it, while the list shown on screen is always rebuilt from the database by
     * refreshRecyclerView.
     */
    private LinkedHashMap<String, List<TokenInfoTable>> mTokenList;
    /**
     * Consumer-to-vends map last built by refreshRecyclerView; its key order decides the group
     * order in the adapter.
     */
    private LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> expandableListDetail;

    /**
     * Stored token found for the last looked-up transaction number; processExistingToken's dialog
     * actions change and save this object, so parseQRScanResult or savePendingToken must assign it
     * before that method runs.
     */
    private TokenInfoTable pendingToken;
    /**
     * Replaced each time getVendsFromNotificationTable runs; backboneFunc feeds every message in
     * it to manualEntry.
     */
    private List<NotificationTable> vendFromNotificationTableList = new ArrayList<>();
    /**
     * Set from fragment arguments in onCreateView only when the app is launched from another app;
     * an empty value makes calledFromAnotherApp search by meter number alone.
     */
    private String mServicePoint;
    private String mMeterNumber;
    /**
     * Stays null unless a non-negative "supply_type" argument is supplied, in which case
     * calledFromAnotherApp sends null as the supply type in its meter-info request.
     */
    private ApiEnums.SupplyType mSupplyType = null;
    private long mLocalId;
    /**
     * Kept so the cancel action of the BLE scan progress dialog can stop a scan started by
     * sendToken.
     */
    private BLEInitializer bleInitializer = null;
    /**
     * Receives the classic Bluetooth send result: a non-empty message is shown as an error or
     * success prompt, while a null result or an empty message just closes the progress dialog and
     * reloads the list from the database.
     */
    private final IAnonymousCallback<Void, FreedomTokenResponseCallback> tokenTransferCallback = new IAnonymousCallback<Void, FreedomTokenResponseCallback>() {
        @Override
        public Void execute(FreedomTokenResponseCallback value) {
            try {
                if (value != null) {
                    // When a message is shown, the list is not reloaded here.
                    if (!isNullOrEmpty(value.message)) {
                        if (value.isErrorMessage) {
                            displayErrorPrompt(getContext(), value.message);
                        } else {
                            displaySuccessPrompt(getContext(), value.message);
                        }
                    } else {
                        // The fragment's own context is used explicitly because this runs inside
                        // an anonymous class.
                        dismissProgressMessage(InstallerEnterTokenFragment.this.getContext());

                        refreshRecyclerView();
                    }
                } else {
                    dismissProgressMessage(InstallerEnterTokenFragment.this.getContext());

                    refreshRecyclerView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };
    /**
     * Receives BLE scan events; once a device is found it builds a CommunicationHelper for that
     * device and submits the current vend's token through submitToken.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        // One Encryption instance per callback, used to decrypt the stored BLE key of the consumer
        // being served.
        final Encryption encryption = new Encryption();

        @Override
        public void OnNotify(String message, boolean showProgressDialog, boolean showCancelBtn) {
            // Empty messages are ignored; otherwise a progress dialog or a plain alert is shown,
            // depending on showProgressDialog.
            if (!isNullOrEmpty(message)) {
                if (showProgressDialog) {
                    // A cancel label is passed only when showCancelBtn is set; the runnable given
                    // with it closes the progress dialog and forces the BLE scan to stop.
                    String buttonTitle = showCancelBtn ? getString(R.string.cancel) : null;
                    showProgressMessage(getContext(), message, null, buttonTitle,
                            false, null, new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressMessage(getContext());
                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            }, false);
                } else {
                    showAlertDialog(getContext(), message);
                }
            }
        }

        @Override
        public void OnResponseReceived(Object responseObject) {
            try {
                // Casting the response, decrypting the key or mapping the stored protocol name
                // with valueOf can throw; any such failure ends in the generic try-again alert
                // below.
                BLEScanResponse response = (BLEScanResponse) responseObject;
                // The BLE key is stored encrypted and decrypted only here for the connection; the
                // vend's transaction number and response.isIHD are passed along so the helper can
                // use them during the session.
                Common.GetCommunicationHelper(response.device, getContext(), mInstallerAppDto.appRequestId, encryption.decrypt(customerInfoTable.getBleKey()), ApiEnums.BluetoothProtocol.valueOf(customerInfoTable.getBluetoothProtocol()), mVendDTO.getTransactionNo(), getActivity(), new IResponseCallback() {

                    @Override
                    public void OnNotify(String message, boolean showProgressDialog, boolean showCancelBtn) {
                        if (!isNullOrEmpty(message)) {
                            if (showProgressDialog) {
                                showProgressMessage(getContext(), message, showCancelBtn);
                            } else {
                                showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object responseObject1) {

                        // A null helper means no connection was made, so nothing is sent and no
                        // status is recorded.
                        if (responseObject1 != null) {
                            CommunicationHelper communicationHelper1 = (CommunicationHelper) responseObject1;
                            submitToken(communicationHelper1, mVendDTO.getToken(), customerInfoTable);

                        }
                    }
                }, response.isIHD);

            } catch (Exception e) {
                e.printStackTrace();
                // requireNonNull throws if the fragment is already detached, in which case no
                // alert is shown.
                showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Delays the first load by 500 ms after the view is created, and checkSmsReadPermission adds
     * another 100 ms, so loading starts about 600 ms after onViewCreated.
     */
    private void ReadOperationWrapper() {

        // A no-argument Handler uses the calling thread's looper; this is called from
        // onViewCreated, so the runnable runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkSmsReadPermission(true);
                } catch (Exception e) {
                    //showProgressDialog False
                    dismissProgressMessage(getContext());
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Loads tokens from SMS and stored notifications on a worker thread, sending each one through
     * manualEntry. When refreshRecyclerView is true it then reloads the list on the UI thread. The
     * progress dialog is closed in finally whether or not loading failed.
     */
    private void backboneFunc(boolean refreshRecyclerView) {

        // The progress dialog is shown on the calling thread before the worker starts, and closed
        // by the finally block below.
        Shared.showProgressMessage(getActivity(), getString(R.string.fetchTokens));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Short pause before loading starts; the whole load runs off the main thread,
                    // so the sleep does not block the UI.
                    Thread.sleep(500);
                    tokenData = new TokenInfoTable();

                    if (permissionGranted) {
                        Timber.v("permissionGranted");
                    }

                    // Reload notification vends from the database before iterating, so tokens
                    // pushed since the last load are included.
                    getVendsFromNotificationTable();

                    // Each SMS is parsed on its own; one bad message is caught and logged without
                    // stopping the rest. Messages that are not tokens are skipped silently by
                    // manualEntryThread.
                    for (int i = 0; i < sms.size(); i++) {
                        try {
                            manualEntry(sms.get(i), Enums.TokenSource.SMS, smsDate.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < vendFromNotificationTableList.size(); i++) {
                        try {

                            // Notification timestamps are formatted with the same pattern used for
                            // token issue dates in the list, e.g. "05 Mar 2021 02:15:09 PM".
                            String dateTime = Utils.formatDateTime(vendFromNotificationTableList.get(i).getTimestamp(), "dd MMM yyyy hh:mm:ss a");
                            manualEntry(vendFromNotificationTableList.get(i).getMessage(), Enums.TokenSource.PushNotification, dateTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // manualEntry only posts the parse work to the UI thread; this pause gives
                    // those posted parses time to run before the list reload is posted after them.
                    Thread.sleep(1000);

                    // requireNonNull throws if the fragment is detached, which skips the refresh;
                    // the finally block still closes the progress dialog.
                    if (refreshRecyclerView) {
                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshRecyclerView();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissProgressMessage(getActivity());
                }

            }
        }).start();
    }

    /**
     * Handles a launch from another app: if a consumer for the given meter (and service point, if
     * any) is already stored, tokens are loaded; otherwise meter details are fetched from the API,
     * and getMeterInfoSuccessCallback stores the consumer and then loads tokens.
     */
    private void calledFromAnotherApp() {

        try {
            List<InstallerConsumerInfoTable> searchedConsumerList;

            // The local search always uses Electricity as the supply type, while the API request
            // below sends mSupplyType from the launch arguments.
            if (!Shared.isNullOrEmpty(mServicePoint)) {
                searchedConsumerList = AppController.GetInstallerSpecificConsumers(
                        AppController.GetActiveAppRegistrationID(),
                        mMeterNumber,
                        mServicePoint,
                        ApiEnums.SupplyType.Electricity,
                        Enums.InstallerConsumerSearchBy.MeterNoAndServicePointNo);
            } else {
                searchedConsumerList = AppController.GetInstallerSpecificConsumers(
                        AppController.GetActiveAppRegistrationID(),
                        mMeterNumber,
                        null,
                        ApiEnums.SupplyType.Electricity,
                        Enums.InstallerConsumerSearchBy.MeterNo);
            }

            //check if searched Consumer exist in local DB
            if ((searchedConsumerList != null) && (searchedConsumerList.size() > 0)) {
                // A stored consumer already exists, so tokens are loaded and the list is refreshed
                // without contacting the API.
                backboneFunc(true);
            } else {
                //get meter details from API
                AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                appMeterInfoRequest.MeterNo = mMeterNumber;
                appMeterInfoRequest.SupplyType = mSupplyType;
                appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

                // The result arrives asynchronously in getMeterInfoSuccessCallback or
                // getMeterInfoFailureCallback; this method returns before either runs.
                AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, getMeterInfoSuccessCallback, getMeterInfoFailureCallback);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * No permission is checked here: after a 100 ms delay on the main looper it chooses the
     * external-app flow or the normal load, and passes shouldRefreshRecyclerView on to
     * backboneFunc.
     */
    private void checkSmsReadPermission(final boolean shouldRefreshRecyclerView) {

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // check if app is called from another app or not
                        if (BaseSessionActivity.isCalledFromAnotherApp) {
                            // The global flag from BaseSessionActivity decides the path;
                            // mMeterNumber and mServicePoint were read from the arguments in
                            // onCreateView.
                            calledFromAnotherApp();
                        } else {
                            backboneFunc(shouldRefreshRecyclerView);
                        }
                    } catch (Exception e) {
                        // showProgressDialog False
                        dismissProgressMessage(getContext());
                        e.printStackTrace();
                    }
                }
            }, 100);
        } catch (Exception e) {
            // showProgressDialog False
            dismissProgressMessage(getContext());
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose one of several consumers sharing a meter number. Labels are built in
     * list order, so the tapped index maps straight back to searchedConsumerList; a tap dismisses
     * the dialog and calls callback with that consumer. Cancel closes the dialog and progress
     * without calling callback.
     */
    private void displaySupplyTypeOptions(final List<InstallerConsumerInfoTable> searchedConsumerList, final IAnonymousCallback<Void, InstallerConsumerInfoTable> callback) {
        try {
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Declared outside the try so the second block can restyle the buttons of the
                    // dialog that was just shown; the first block returns early if building the
                    // dialog fails.
                    AlertDialog dialog;
                    try {
                        // If consumer having more than 1 supply types then display show a dialog to choose supply type
                        List<String> supplyTypes = new ArrayList<>();

                        // A stored supply type that valueOf cannot map throws, and the catch below
                        // skips showing the dialog entirely.
                        for (InstallerConsumerInfoTable infoTable : searchedConsumerList) {
                            ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(infoTable.getSupplyType());
                            supplyTypes.add(supplyType.toString());
                        }
                        int i = 0;
                        // The dialog builder takes a String array, so the labels are copied into
                        // one of equal size, keeping their order.
                        final String[] SUPPLY_TYPES = new String[supplyTypes.size()];
                        for (String str : supplyTypes) {
                            SUPPLY_TYPES[i] = str;
                            i++;
                        }

                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                        mBuilder.setTitle(getString(R.string.select_supply_type));
                        // Item 0 is only pre-selected; the callback runs only when the user taps
                        // an item.
                        mBuilder.setSingleChoiceItems(SUPPLY_TYPES, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.execute(searchedConsumerList.get(which));
                            }
                        });
                        // Cancelling also closes the progress dialog, since the token will not be
                        // saved for this scan or entry.
                        mBuilder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dismissProgressMessage(getContext());
                            }
                        });

                        dialog = mBuilder.create();
                        // Not cancelable, so the dialog can only be closed by a tap on an item or
                        // on Cancel.
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Button restyling is cosmetic; any failure is ignored because the dialog is
                    // already visible.
                    try {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the data for the grouped list: every consumer of the active registration becomes a
     * key, mapped to VendDTOs for its pending tokens, looked up by local id and meter number. A
     * consumer with no pending tokens still gets an empty list, so it still appears as a group and
     * keeps the map non-empty.
     */
    private LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> getConsumerWiseVendList() {
        LinkedHashMap<InstallerConsumerInfoTable, List<VendDTO>> consumerWiseVendList = new LinkedHashMap<>();

        // Null leaves the returned map empty, which refreshRecyclerView treats as having no
        // meters.
        List<InstallerConsumerInfoTable> installerConsumerList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());

        if (installerConsumerList != null) {

            for (InstallerConsumerInfoTable tableInfo : installerConsumerList) {
                // Pending tokens are fetched per consumer, so a consumer with many meters or
                // tokens means one query per consumer.
                List<TokenInfoTable> tokenList = AppController.GetInstallerPendingVendListByLocalId(AppController.GetActiveAppRegistrationID(), tableInfo.getLocalId(), tableInfo.getMeterNo());
                List<VendDTO> vendList = new ArrayList<>();
                // Currency symbol falls back to the session's highCurrencySymbol when the meter
                // has none, then is converted to its symbolic form.
                String amountSymbol = isNullOrEmpty(tableInfo.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : tableInfo.getMeterCurrency();
                amountSymbol = convertCurrencySymbolToUniversalSymbolicRepresentation(amountSymbol);

                if (tokenList != null && tokenList.size() > 0) {

                    // amountSymbol is not reset between tokens: if the first token carries its own
                    // currency description and the second does not, the second is shown with the
                    // first token's currency rather than the meter's.
                    for (TokenInfoTable tokenInfoTable : tokenList) {

                        if (!isNullOrEmpty(tokenInfoTable.getCurrencyDescription()))
                            amountSymbol = tokenInfoTable.getCurrencyDescription();

                        VendDTO vendDTO = new VendDTO(
                                tokenInfoTable.getTransactionNumber(),
                                tokenInfoTable.getAmount(),
                                amountSymbol,
                                Utils.formatDateTime(tokenInfoTable.getTokenIssueDate(), "dd MMM yyyy hh:mm:ss a"),
                                tokenInfoTable.getTokenString(),
                                tokenInfoTable.getStatus(),
                                tokenInfoTable.getMeterSerialNo(),
                                tokenInfoTable.getTransactionStatus(),
                                tokenInfoTable.getTokenReceiveDateTime(),
                                tokenInfoTable.getApiRejectCode());

                        vendList.add(vendDTO);
                    }
                }
                // Keys are consumer table objects, so groups follow the order of the consumer list
                // returned by AppController.
                consumerWiseVendList.put(tableInfo, vendList);
            }
        }
        return consumerWiseVendList;
    }

    /**
     * Returns the static instance set in onCreate rather than creating one; null before any
     * instance has been created.
     */
    public static InstallerEnterTokenFragment getInstance() {
        return installerEnterTokenFragment;
    }

    /**
     * Loads only notifications of the InstallationFinished_Prepay and Vend reason types, whose
     * messages may carry tokens.
     */
    private void getVendsFromNotificationTable() {
        String type1 = ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString();
        String type2 = ApiEnums.PushNotificationReasonType.Vend.toString();

        List<String> type = new ArrayList<>(Arrays.asList(type1, type2));
        // Replaces the whole list; backboneFunc reads it right after this call.
        vendFromNotificationTableList = AppController.GetNotificationsByType(type);
    }

    /**
     * Starts a thread whose only job is to post manualEntryThread to the UI thread, so parsing and
     * any dialogs run on the main thread. The progress dismissal below runs right after posting,
     * which may be before the posted parse has started.
     */
    private void manualEntry(final String token, final Enums.TokenSource tokenSource, final String receivedDateTime) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manualEntryThread(token, tokenSource, receivedDateTime);
                        }
                    });
                    // Closes any progress dialog from the caller; manualEntryThread also closes
                    // its own in its finally block.
                    dismissProgressMessage(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses one token string on the calling thread. A valid token goes to processParsedToken; a
     * string that does not parse produces an alert only for user-entered or scanned input, so
     * non-token messages from SMS and push notifications are skipped silently.
     */
    final void manualEntryThread(String token, final Enums.TokenSource tokenSource, final String receivedDateTime) {
        try {

            if (tokenSource != Enums.TokenSource.SMS)
                Shared.showProgressMessage(getActivity(), getString(R.string.parsingTokens));
            // A null result means the text is not in token format; an exception means parsing
            // failed partway, and both are handled below by source.
            final ParsedTokenDTO tokenDTO = Utils.parseToken(token);

            if (tokenDTO != null) {
                processParsedToken(tokenSource, receivedDateTime, tokenDTO);
            } else {
                // Only pasted (Copy) and scanned tokens show the paste-token prompt on a bad
                // format.
                if (tokenSource == Enums.TokenSource.SMS || tokenSource == Enums.TokenSource.PushNotification) {
                    // do not display error for invalid token format
                } else {
                    showAlertDialog(getActivity(), getString(R.string.pasteTokenMsg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (tokenSource == Enums.TokenSource.SMS || tokenSource == Enums.TokenSource.PushNotification) {
                // do not display error for invalid token format
            } else {
                showAlertDialog(getActivity(), getString(R.string.parseTokenMsgPrblm));
            }
            // Parse failures are logged for every source, including the silent SMS and
            // notification cases.
            LogException(e);
        } finally {
            // Runs after every path, so the parsing progress shown above never stays open.
            dismissProgressMessage(getActivity());
        }
    }

    /**
     * Creates a fresh fragment; the static instance is set only once onCreate runs.
     */
    public static InstallerEnterTokenFragment newInstance() {
        return new InstallerEnterTokenFragment();
    }

    /**
     * Handles a scanned QR payload by part count: fewer than one part is invalid, one part is
     * handled as a normal scanned token, and more than one part is collected part by part. For
     * example, with TotalCount 3 the first two scans are stored and show a Scan/Reset prompt, and
     * the third returns the assembled token, which is then processed as one scan.
     */
    private void parseQRScanResult(String qrCodeToken) {

        try {
            // The scan time is taken once here and used as the token's receive time, whichever
            // branch follows.
            String receivedDateTime = getCurrentDate();
            // Parsing happens here to read the part count; single-part tokens are parsed again in
            // manualEntryThread.
            ParsedTokenDTO tokenDTO = Utils.parseToken(qrCodeToken);

            if (tokenDTO != null) {
                //Single part token
                if (tokenDTO.TotalCount < 1) {
                    showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
                } else if (tokenDTO.TotalCount == 1) {
                    // A single-part token follows the same path as pasted text, but tagged as Scan
                    // so errors are shown to the user.
                    manualEntry(qrCodeToken, Enums.TokenSource.Scan, receivedDateTime);
                } else {
                    //Multipart token processing
                    pendingToken = AppController.GetDBTokenInfoModelByTransactionNumber(tokenDTO.TransactionId);
                    // A supply type name that valueOf cannot map throws, and the catch below shows
                    // the paste-token alert.
                    List<InstallerConsumerInfoTable> searchedConsumerList = AppController.GetInstallerSpecificConsumers(mInstallerAppDto.appRegistrationId,
                            tokenDTO.MeterNo, null, ApiEnums.SupplyType.valueOf(tokenDTO.SupplyType), Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);
                    // Check if UTRN having multiple tokens is already being entered
                    if (pendingToken == null) {
                        // The stored part records its transaction number, part index, total count
                        // and raw text so CheckAndInsertMultiPartQRToken can tell when every part
                        // has arrived.
                        MultiQRScanTokenTable multiQRToken = new MultiQRScanTokenTable();

                        multiQRToken.setTransactionNumber(tokenDTO.TransactionId);
                        multiQRToken.setTotalCount(tokenDTO.TotalCount);
                        multiQRToken.setTokenIndex(tokenDTO.TokenIndex);
                        multiQRToken.setToken(tokenDTO.RawToken);
                        multiQRToken.setAppRegId(mInstallerAppDto.appRegistrationId);
                        // With no matching consumer the part is stored without a local id.
                        if (searchedConsumerList != null && searchedConsumerList.size() > 0) {
                            multiQRToken.setLocalId(searchedConsumerList.get(0).getLocalId());
                        }
                        // Returns whether all parts are now stored; when they are, completeToken
                        // holds the joined token.
                        AddQRCodeTokenResponse qrResponse = AppController.CheckAndInsertMultiPartQRToken(multiQRToken);

                        if (qrResponse.allTokenAdded) {
                            //Assign the complete token.
                            tokenDTO.RawToken = qrResponse.completeToken;
                            // Replacing RawToken lets processParsedToken save the full joined
                            // token while keeping the fields parsed from this last part.
                            processParsedToken(Enums.TokenSource.Scan, receivedDateTime, tokenDTO);
                        } else {
                            // Scan reopens the scanner for the next part; the stored parts are
                            // kept between scans.
                            Runnable secondDialogPositiveActionStub = new Runnable() {
                                @Override
                                public void run() {
                                    startScanActivity();
                                }
                            };

                            // Reset deletes every stored part of this transaction, so the parts
                            // must be scanned again from the start.
                            Runnable secondDialogNegativeActionStub = new Runnable() {
                                @Override
                                public void run() {

                                    if (AppController.DeleteMultiQRToken(mInstallerAppDto.appRegistrationId, tokenDTO.TransactionId)) {
                                        showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_success));
                                    } else {
                                        showAlertDialog(getContext(), getString(R.string.payment_history_item_delete_failure));
                                    }
                                }
                            };

                            // No prompt is shown when the response carries no message, so the user
                            // gets no feedback for that part.
                            if (!isNullOrEmpty(qrResponse.displayMessage)) {
                                showAlertDialog(getContext(), qrResponse.displayMessage, "Scan", "Reset", true, false, secondDialogPositiveActionStub, secondDialogNegativeActionStub, true, "Cancel");
                            }
                        }
                    } else {
                        // The transaction already exists as a stored token, so the parts are not
                        // collected again and the re-enable rules apply instead.
                        processExistingToken(Enums.TokenSource.Scan, receivedDateTime, tokenDTO);
                    }
                }
            } else {
                showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
            }
        } catch (Exception e) {
            Timber.e(e);
            showAlertDialog(getContext(), getString(R.string.pasteTokenMsg));
        }
    }

    /**
     * Offers to re-enable a token whose transaction is already stored in pendingToken. SMS and
     * push sources do nothing, so reloading messages never prompts about duplicates. Cleared or
     * deleted tokens that were never accepted can be restored. Other rejected tokens can be reset
     * to Pending only if the reject code allows it or the rejection was an authentication failure;
     * otherwise it reports a duplicate.
     */
    private void processExistingToken(final Enums.TokenSource tokenSource, final String receivedDateTime, final ParsedTokenDTO tokenDTO) {

        if (tokenSource == Enums.TokenSource.SMS || tokenSource == Enums.TokenSource.PushNotification) {
            //do nothing
        } else {
            // Restores a cleared or deleted token: the deletion mark is removed and the status
            // saved before clearing comes back, with the new receive time.
            Runnable dialogPositiveActionStub = new Runnable() {
                @Override
                public void run() {
                    pendingToken.setMarkedToBeDeleted(false);
                    pendingToken.setTransactionStatus(pendingToken.getPreTransactionStatus());
                    pendingToken.setTokenReceiveDateTime(receivedDateTime);
                    saveAndRefresh(tokenDTO.MeterNo, pendingToken, tokenSource);
                }
            };

            // Resets a rejected token for another attempt: the current status is kept as the
            // previous status, then both status fields are set to Pending.
            Runnable secondDialogPositiveActionStub = new Runnable() {
                @Override
                public void run() {
                    pendingToken.setPreTransactionStatus(pendingToken.getTransactionStatus());
                    pendingToken.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                    pendingToken.setTokenReceiveDateTime(receivedDateTime);
                    pendingToken.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                    saveAndRefresh(tokenDTO.MeterNo, pendingToken, tokenSource);
                }
            };

            // A token counts as already accepted when its previous status was Accepted or its
            // status text contains the accept or reason-102 message; such a token is never offered
            // for restoring, even if cleared or marked deleted.
            if ((pendingToken.getTransactionStatus() == Enums.TokenTransactionStatus.Clear.getValue() || pendingToken.getMarkedToBeDeleted())
                    && !(pendingToken.getPreTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()
                    || pendingToken.getStatus().contains(getString(R.string.tokenAcceptMsg)) || pendingToken.getStatus().contains(getString(R.string.reason102)))) {
                // Only Yes has an action; No leaves the stored token unchanged.
                showAlertDialog(getActivity(), getString(R.string.reEnable), getString(R.string.yes), getString(R.string.no), true, false, dialogPositiveActionStub, null);
            } else if (!pendingToken.getStatus().contains(TokenTransferBitMask.Authentication_Fail.toString())
                    && pendingToken.getApiRejectCode() != ApiEnums.UtrnRejectionReason.Authentication_Failure.getValue()) {
                // Check if other rejected reason value types for sms meter then also meter should get enabled
                if (Shared.IsRejectedTokenAllowedForReEnable(pendingToken.getApiRejectCode())) {
                    // Shared.IsRejectedTokenAllowedForReEnable decides which reject codes may be
                    // retried; a code it does not allow leads to the duplicate-entry alert.
                    showAlertDialog(getActivity(), getString(R.string.reEnableOtherRejectedReasonToken), getString(R.string.yes), getString(R.string.no), true, false, secondDialogPositiveActionStub, null);
                } else {
                    showAlertDialog(getActivity(), getString(R.string.duplicateEntry));
                }
            } else {
                // Reached when either the status text or the API reject code shows an
                // authentication failure; such tokens may always be reset to Pending after
                // confirmation.
                showAlertDialog(getActivity(), getString(R.string.reEnableAuthFailToken), getString(R.string.yes), getString(R.string.no), true, false, secondDialogPositiveActionStub, null);
            }
        }
    }

    /**
     * Finds the consumer for a parsed token by meter number and supply type and then saves it as
     * pending. A supply type that cannot be mapped falls back to Electricity. With several matches
     * the user picks one in a dialog; with none, the meter is reported as not found, except for
     * SMS and push sources.
     */
    private void processParsedToken(final Enums.TokenSource tokenSource, String receivedDateTime, final ParsedTokenDTO tokenDTO) {
        // Built fresh for each token; savePendingToken reads only its local id, and the other
        // copied fields are not used by this class afterwards.
        final InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();

        ApiEnums.SupplyType supplyType;
        try {
            // For example, a token whose supply type string has no matching enum name is looked up
            // as Electricity.
            supplyType = ApiEnums.SupplyType.valueOf(tokenDTO.SupplyType);
        } catch (Exception ex){
            Timber.e(ex);
            supplyType = ApiEnums.SupplyType.Electricity;
        }

        try {

            Encryption encryption = new Encryption();

            List<InstallerConsumerInfoTable> searchedConsumerList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID(),
                    tokenDTO.MeterNo,
                    null,
                    supplyType,
                    Enums.InstallerConsumerSearchBy.MeterNoAndSupplyType);

            //check if searched Consumer exist in local DB
            if ((searchedConsumerList != null) && (searchedConsumerList.size() > 0)) {
                // When several consumers share the meter number, the user picks one in a dialog.
                // The pick is applied asynchronously, so the token is saved only once the choice
                // is made.
                if (searchedConsumerList.size() > 1) {
                    // The selection callback runs later on the UI thread, after this method has
                    // already returned.
                    displaySupplyTypeOptions(searchedConsumerList, new IAnonymousCallback<Void, InstallerConsumerInfoTable>() {
                        @Override
                        public Void execute(InstallerConsumerInfoTable mSelectedConsumer) {
                            installerConsumerInfoTable.setMeterStatus(mSelectedConsumer.getMeterStatus());
                            installerConsumerInfoTable.setDetailsFetchedOn(mSelectedConsumer.getDetailsFetchedOn());
                            installerConsumerInfoTable.setLocalId(mSelectedConsumer.getLocalId());
                            installerConsumerInfoTable.setIsMeterInfoCalled(mSelectedConsumer.getIsMeterInfoCalled());
                            installerConsumerInfoTable.setBluetoothProtocol(mSelectedConsumer.getBluetoothProtocol());
                            installerConsumerInfoTable.setAppRegistrationId(mSelectedConsumer.getAppRegistrationId());
                            // The BLE key and service point number are passed through
                            // encryption.encrypt when copied.
                            installerConsumerInfoTable.setBleKey(encryption.encrypt(mSelectedConsumer.getBleKey()));
                            installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(mSelectedConsumer.getServicePointNumber()));
                            installerConsumerInfoTable.setSupplyType(mSelectedConsumer.getSupplyType());
                            installerConsumerInfoTable.setMeterProtocol(mSelectedConsumer.getMeterProtocol());
                            installerConsumerInfoTable.setMeterNo(mSelectedConsumer.getMeterNo());
                            installerConsumerInfoTable.setAccountBalanceUpdatedOn(mSelectedConsumer.getAccountBalanceUpdatedOn());
                            installerConsumerInfoTable.setAccountBalance(mSelectedConsumer.getAccountBalance());
                            installerConsumerInfoTable.setIsDGSupport(mSelectedConsumer.getIsDGSupport());
                            installerConsumerInfoTable.setConnectedDeviceAddress(mSelectedConsumer.getConnectedDeviceAddress());
                            installerConsumerInfoTable.setConnectedDeviceName(mSelectedConsumer.getConnectedDeviceName());
                            installerConsumerInfoTable.setPreviousAccountBalance(mSelectedConsumer.getPreviousAccountBalance());
                            // The token is saved inside the callback, so a cancelled dialog leaves
                            // it unsaved.
                            savePendingToken(tokenSource, receivedDateTime, tokenDTO, installerConsumerInfoTable);

                            return null;
                        }
                    });
                    // Without this return the code would fall through to savePendingToken below
                    // with an empty consumer table and no local id.
                    return;
                } else {
                    // The single match is copied with the same fields as in the dialog case.
                    InstallerConsumerInfoTable table = searchedConsumerList.get(0);
                    installerConsumerInfoTable.setMeterStatus(table.getMeterStatus());
                    installerConsumerInfoTable.setDetailsFetchedOn(table.getDetailsFetchedOn());
                    installerConsumerInfoTable.setLocalId(table.getLocalId());
                    installerConsumerInfoTable.setIsMeterInfoCalled(table.getIsMeterInfoCalled());
                    installerConsumerInfoTable.setBluetoothProtocol(table.getBluetoothProtocol());
                    installerConsumerInfoTable.setAppRegistrationId(table.getAppRegistrationId());
                    installerConsumerInfoTable.setBleKey(encryption.encrypt(table.getBleKey()));
                    installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(table.getServicePointNumber()));
                    installerConsumerInfoTable.setSupplyType(table.getSupplyType());
                    installerConsumerInfoTable.setMeterProtocol(table.getMeterProtocol());
                    installerConsumerInfoTable.setMeterNo(table.getMeterNo());
                    installerConsumerInfoTable.setAccountBalanceUpdatedOn(table.getAccountBalanceUpdatedOn());
                    installerConsumerInfoTable.setAccountBalance(table.getAccountBalance());
                    installerConsumerInfoTable.setIsDGSupport(table.getIsDGSupport());
                    installerConsumerInfoTable.setConnectedDeviceAddress(table.getConnectedDeviceAddress());
                    installerConsumerInfoTable.setConnectedDeviceName(table.getConnectedDeviceName());
                    installerConsumerInfoTable.setPreviousAccountBalance(table.getPreviousAccountBalance());
                }
                // Runs only for a single match; the multi-match path saves from its callback
                // instead.
                savePendingToken(tokenSource, receivedDateTime, tokenDTO, installerConsumerInfoTable);
            } else {
                // No stored consumer matches; the token is dropped, and only pasted or scanned
                // input tells the user.
                if (tokenSource == Enums.TokenSource.SMS || tokenSource == Enums.TokenSource.PushNotification) {
                    //do nothing
                } else {
                    // The message names the meter number from the token, so the user knows which
                    // meter's details to fetch first.
                    showAlertDialog(getActivity(), getString(R.string.homeMeterNumberText) + tokenDTO.MeterNo + "\n" + getString(R.string.meterDetailNotFound));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressMessage(getContext());
        }
    }

    /**
     * Saves a new pending token, or passes an already stored transaction to processExistingToken.
     * The transaction number is the key that decides whether a token is new, so the same token
     * arriving by SMS and by notification is stored once.
     */
    private void savePendingToken(Enums.TokenSource tokenSource, String receivedDateTime, ParsedTokenDTO tokenDTO, InstallerConsumerInfoTable installerConsumerInfoTable) {
        try {
            // Assigns the shared field that processExistingToken reads, which is why the lookup
            // must happen here and not only in the caller.
            pendingToken = AppController.GetDBTokenInfoModelByTransactionNumber(tokenDTO.TransactionId);

            if (pendingToken == null) {
                // A new row starts as Pending in both the text and the numeric status, with
                // counter 0 and not yet synced to the server.
                tokenData = new TokenInfoTable();
                tokenData.setAmount(tokenDTO.Amount);
                tokenData.setCurrencyDescription(tokenDTO.Currency);
                tokenData.setTransactionNumber(tokenDTO.TransactionId);
                tokenData.setTokenString(tokenDTO.RawToken);
                tokenData.setStatus(Enums.TokenTransactionStatus.Pending.toString());
                tokenData.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                tokenData.setMeterSerialNo(tokenDTO.MeterNo);
                tokenData.setTokenCounter(0);
                tokenData.setTokenReceiveDateTime(receivedDateTime);
                tokenData.setTokenIssueDate(tokenDTO.IssueDate);
                tokenData.setSupplyType(tokenDTO.SupplyType);
                tokenData.setLocalId(installerConsumerInfoTable.getLocalId());
                tokenData.setTokenType(tokenDTO.TokenType);
                tokenData.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                tokenData.setIsTokenStatusSyncedToServer(false);
                // Stores where the token came from as the enum's numeric value.
                tokenData.setTokenSource(tokenSource.getValue());
                saveAndRefresh(tokenDTO.MeterNo, tokenData, tokenSource);
            } else {
                // The stored transaction goes through the re-enable rules, which do nothing for
                // SMS and push sources.
                processExistingToken(tokenSource, receivedDateTime, tokenDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressMessage(getContext());
        }
    }

    /**
     * Stamps the active registration and marks the row unsynced, inserts it, records it in
     * mTokenList under its meter and reloads the list. A failed insert shows an alert for every
     * source except SMS.
     */
    private void saveAndRefresh(String meterSerialId, TokenInfoTable tokenInfoTable, Enums.TokenSource tokenSource) {
        // Applied again here because the re-enable paths save an existing row that may not carry
        // these values.
        tokenInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
        tokenInfoTable.setIsTokenStatusSyncedToServer(false);

        // The row is added to mTokenList and the list refreshed only after the database insert
        // succeeds.
        if (AppController.InsertTokenInfo(tokenInfoTable)) {
            List<TokenInfoTable> tokenInfoTableList = new ArrayList<>();

            tokenInfoTableList.add(tokenInfoTable);
            // check if meter id already exists in map
            if (!mTokenList.containsKey(meterSerialId)) {
                // The first token for a meter starts a new list; for example, meter M1's first
                // token creates [t1], and a second call appends t2 to give [t1, t2].
                mTokenList.put(meterSerialId, tokenInfoTableList);
            } else {
                List<TokenInfoTable> existingTokenList = mTokenList.get(meterSerialId);
                Objects.requireNonNull(existingTokenList).add(tokenInfoTable);
                mTokenList.put(meterSerialId, existingTokenList);
            }
            // Only pasted tokens get a confirmation toast; other sources show the new row in the
            // list.
            if (tokenSource == Enums.TokenSource.Copy) {
                showToastMsg(getContext(), getString(R.string.tokenAdded));
            }
            refreshRecyclerView();
        } else {
            // Push-notification tokens still show the save-failure alert, unlike SMS.
            if (tokenSource != Enums.TokenSource.SMS)
                showAlertDialog(getActivity(), getString(R.string.tokenNotSave));
        }
    }

    /**
     * Sends one vend to its consumer's meter. If the consumer's meter info has been fetched, it
     * uses classic Bluetooth (needs a stored device address) or a BLE scan. Otherwise it fetches
     * meter info over the network; updateSuccessCallback then stores it and calls sendToken again,
     * and since IsMeterInfoCalled is now true that second call does not fetch again.
     */
    private void sendToken(final Long localId, VendDTO vendDTO) {
        try {
            // These fields are read later by the asynchronous callbacks, so they must be set
            // before any connection or request starts.
            mVendDTO = vendDTO;
            mLocalId = localId;
            // A missing consumer makes the getIsMeterInfoCalled call below throw, which ends in
            // the generic something-wrong alert.
            customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
            consumerTableToBeUpdated = customerInfoTable;
            // Meter info supplies the key and protocol needed to talk to the meter, so a send
            // without it goes through the API first.
            if (customerInfoTable.getIsMeterInfoCalled()) {

                // The communication type is looked up per local id, so different consumers may use
                // different channels.
                if (GetInstallerCommunicationType(localId) == Enums.CommunicationType.Bluetooth) {

                    // A classic Bluetooth send needs a previously paired device address; without
                    // one the user is asked to connect a device.
                    if (customerInfoTable.getConnectedDeviceAddress() != null && !customerInfoTable.getConnectedDeviceAddress().isEmpty()) {

                        // The recharge record carries the vend's amount, meter, currency,
                        // transaction number, receive date and token for the Bluetooth helper.
                        final RechargeInfoTable rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(vendDTO.getTransactionAmount());
                        rechargeInfoTable.setMeterSerialNumber(vendDTO.getMeterNo());
                        rechargeInfoTable.setCurrencyDescription(vendDTO.getCurrency());
                        rechargeInfoTable.setTransactionID(vendDTO.getTransactionNo());
                        rechargeInfoTable.setTokenReceiveDateTime(vendDTO.getTokenReceivedDate());
                        rechargeInfoTable.setToken(vendDTO.getToken());

                        // The helper gets its own non-cancelable progress dialog, so the user
                        // cannot dismiss it during the transfer.
                        InstallerBluetoothCommunicationHelper mBluetoothHelper = new InstallerBluetoothCommunicationHelper();
                        mBluetoothHelper.mProgressDlg = new ProgressDialog(getActivity());
                        mBluetoothHelper.mProgressDlg.setCancelable(false);
                        // The result comes back through tokenTransferCallback; the progress text
                        // names the transaction being sent.
                        mBluetoothHelper.makeConnection(rechargeInfoTable, null, customerInfoTable.getConnectedDeviceAddress(), getContext(), Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.pl_sendToken, vendDTO.getTransactionNo()), tokenTransferCallback, true, true, mLocalId);

                    } else {
                        // Closes any progress left over from earlier steps before showing the
                        // connect-device prompt.
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), mLocalId);
                    }
                } else if (GetInstallerCommunicationType(localId) == Enums.CommunicationType.BLE) {
                    // Progress stays open until bleScanCallback reports the scan and connection
                    // steps or the user cancels.
                    showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // Scans for an IHD advertiser tied to the vend's meter number; a stored supply
                    // type that valueOf cannot map throws and ends in the generic alert.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, vendDTO.getMeterNo(), getContext(), getInstance(), bleScanCallback, ApiEnums.SupplyType.valueOf(customerInfoTable.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Shared.showAlertDialog(getContext(), "Unknown meter/bluetooth protocol");
                }
            } else {
                // Fetching meter info needs a network; without one the send stops with a message.
                if (Utils.isNetworkAvailable(getContext())) {
                    AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
                    appMeterInfoRequest.MeterNo = customerInfoTable.getMeterNo();
                    appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(customerInfoTable.getSupplyType());
                    appMeterInfoRequest.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    appMeterInfoRequest.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession().phoneNo);

                    // The request is asynchronous; updateSuccessCallback resumes the send when it
                    // succeeds.
                    AppController.GetBasicMeterInfo(getActivity(), appMeterInfoRequest, updateSuccessCallback, updateFailureCallback);
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.no_internet_meter_details));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Opens the QR scanner through the zxing integration; the result arrives in onActivityResult.
     */
    private void startScanActivity() {
        try {
            // The intent is created from the integrator and started from the fragment, so the
            // result is delivered to this fragment's onActivityResult.
            Intent mIntent = new IntentIntegrator(getActivity()).createScanIntent();
            mIntent.putExtra("PROMPT_MESSAGE", this.getString(R.string.placeQrCode));
            mIntent.putExtra("SCAN_WIDTH", 1000);
            mIntent.putExtra("SCAN_HEIGHT", 1000);

            // The request code is passed to startActivityForResult and comes back with the scan
            // result.
            this.startActivityForResult(mIntent, 0xC0DE);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LogException(e);
            Shared.showAlertDialog(getActivity(), getString(R.string.somethingWrong));
        }
    }

    /**
     * Handles the meter-info reply during a send: on success it rebuilds the consumer row from the
     * response, keeps the existing local id and account balance, marks meter info as fetched,
     * saves it and retries sendToken. Any other reply shows an error and stops the send.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> updateSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {

        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse appMeterInfoResponse) {
            try {
                // A null response, an unsuccessful return code and a missing return code each
                // produce a separate message.
                if (appMeterInfoResponse != null) {
                    if (appMeterInfoResponse.getReturnCode() != null) {
                        // Only Success stores the details; other return codes are mapped to text
                        // with getDescriptionByXStatusCode.
                        if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();
                            installerConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                            installerConsumerInfoTable.setMeterNo(appMeterInfoResponse.MeterNo);
                            // Protocol and supply type are stored as enum values.
                            installerConsumerInfoTable.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
                            installerConsumerInfoTable.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
                            installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(appMeterInfoResponse.ServicePointNo));
                            installerConsumerInfoTable.setBleKey(encryption.encrypt(appMeterInfoResponse.BLEKeys));
                            // A response without a Bluetooth protocol is stored as None.
                            if (appMeterInfoResponse.BluetoothProtocol != null) {
                                installerConsumerInfoTable.setBluetoothProtocol(appMeterInfoResponse.BluetoothProtocol.getValue());
                            } else {
                                installerConsumerInfoTable.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                            }
                            installerConsumerInfoTable.setIsMeterInfoCalled(true);
                            // Reusing mLocalId makes the update overwrite the consumer being
                            // served instead of adding a new one.
                            installerConsumerInfoTable.setLocalId(mLocalId);
                            // Balance fields come from the table loaded in sendToken, since this
                            // response does not supply them.
                            installerConsumerInfoTable.setAccountBalance(consumerTableToBeUpdated.getAccountBalance());
                            installerConsumerInfoTable.setAccountBalanceUpdatedOn(consumerTableToBeUpdated.getAccountBalanceUpdatedOn());

                            // The retry runs only after the update succeeds; this prevents a loop,
                            // because the retried sendToken sees IsMeterInfoCalled set.
                            if (AppController.UpdateInstallerConsumerInfo(installerConsumerInfoTable)) {
                                sendToken(mLocalId, mVendDTO);
                            } else {
                                showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                            }
                        } else {
                            showAlertDialog(getContext(), getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.getReturnCode().getValue()));
                        }
                    } else {
                        // Without a return code, the response's XStatusCode is used to pick the
                        // message.
                        showAlertDialog(getContext(), getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
                    }

                } else {
                    showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Called when the meter-info request itself fails; the send stops with a fetch error alert.
     */
    private final Runnable updateFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles meter info fetched for a launch from another app: on success it stores the consumer
     * and loads tokens. When launched externally, error descriptions are also stored in
     * BaseSessionActivity.gMessage, so the calling app's flow can read them.
     */
    private final IAnonymousCallback<Void, AppMeterInfoResponse> getMeterInfoSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
        Encryption encryption = new Encryption();

        @Override
        public Void execute(AppMeterInfoResponse value) {
            try {
                // A null response falls through to the else branch below, which shows nothing.
                if (value != null && value.getReturnCode() != null) {
                    if (value.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        InstallerConsumerInfoTable consumerInfoTable = new InstallerConsumerInfoTable();
                        consumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                        consumerInfoTable.setMeterNo(value.MeterNo);
                        consumerInfoTable.setMeterProtocol(value.MeterProtocol.getValue());
                        consumerInfoTable.setSupplyType(value.SupplyType.getValue());
                        consumerInfoTable.setServicePointNumber(encryption.encrypt(value.ServicePointNo));
                        consumerInfoTable.setBleKey(encryption.encrypt(value.BLEKeys));
                        // Unlike updateSuccessCallback, this also stores the meter status from the
                        // response.
                        consumerInfoTable.setMeterStatus(value.MeterStatus.getValue());
                        if (value.BluetoothProtocol != null) {
                            consumerInfoTable.setBluetoothProtocol(value.BluetoothProtocol.getValue());
                        } else {
                            consumerInfoTable.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
                        }
                        consumerInfoTable.setIsMeterInfoCalled(true);

                        // Inserts or updates the consumer and returns its local id; only a
                        // positive id counts as stored.
                        long localId = AppController.CheckAndUpdateInstallerConsumerInfo(consumerInfoTable);
                        // Loading tokens only after the consumer is stored lets processParsedToken
                        // find it by meter number.
                        if (localId > 0) {
                            backboneFunc(true);
                            Timber.v("Meter info fetched for enter token screen called from external app");
                        } else {
                            showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
                        }
                    } else {
                        // The same text is stored for the external caller and shown in an alert.
                        if (isCalledFromAnotherApp) {
                            BaseSessionActivity.gMessage = getDescriptionByXStatusCode(getContext(), value.XStatusCode);
                        }
                        showAlertDialog(getContext(), getDescriptionByXStatusCode(getContext(), value.XStatusCode));
                    }
                } else {
                    // A response without a return code still shows its XStatusCode description.
                    if (value != null) {
                        if (isCalledFromAnotherApp) {
                            BaseSessionActivity.gMessage = getDescriptionByXStatusCode(getContext(), value.XStatusCode);
                        }
                        showAlertDialog(getContext(), getDescriptionByXStatusCode(getContext(), value.XStatusCode));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * On request failure the list is reloaded; if no consumers are stored, refreshRecyclerView
     * shows the search-meter prompt.
     */
    private final Runnable getMeterInfoFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                refreshRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a token through a connected CommunicationHelper and turns the reply into a stored
     * status (Accepted, Partially_Accepted or Rejected), a success or error prompt, and a list
     * reload when the prompt closes.
     */
    private void submitToken(CommunicationHelper helper, String token, final InstallerConsumerInfoTable installerConsumerInfoTable) {

        helper.SendToken(token, new ICommunicationCallback() {
            @Override
            public void log(String message) {
                // Progress messages from the helper are logged and shown as they arrive.
                Timber.v(message);
                showProgressMessage(getContext(), message);
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // Errors are mapped to text from the error code and message; no status is recorded
                // for the transaction.
                String errorString = getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                showAlertDialog(getContext(), errorString);
            }

            @Override
            public void onSuccess(Object response) {
                // A null response records nothing and shows nothing.
                if (response != null) {

                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;

                    // SMAP replies are converted into the common status object; replies over other
                    // protocols are expected to be that object already.
                    if (ApiEnums.BluetoothProtocol.valueOf(installerConsumerInfoTable.getBluetoothProtocol()) == ApiEnums.BluetoothProtocol.SMAP) {
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(response, installerConsumerInfoTable.getAppRegistrationId(), installerConsumerInfoTable.getMeterNo());
                    } else {
                        multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) response;
                    }
                    // Stays empty when the reply carries neither IHD data nor a send status.
                    String newAccountBalance = "";
                    IHDMasterMeterData ihdMasterMeterData = multipleTokenSendStatusDTO.IHDData;
                    if (ihdMasterMeterData != null) {
                        // With IHD data, the data is saved and the balance comes from saveIHDData.
                        newAccountBalance = saveIHDData(ihdMasterMeterData, installerConsumerInfoTable.getAppRegistrationId(), Enums.AppUserType.Installer, installerConsumerInfoTable.getLocalId(), installerConsumerInfoTable.getMeterNo());

                    } else if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                        // Without IHD data, the balance reported in the send status is used.
                        newAccountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                    }

                    // Collects the text of the final prompt: status names, a sequence suffix and
                    // any updated balance line.
                    StringBuilder errorLog = new StringBuilder();
                    try {

                        // Outcome rules: all tokens attempted with Transaction_Successful gives
                        // Accepted. All attempted without it gives Rejected at sequence 1, or at a
                        // later sequence Accepted if AllowNextToken allows it, else
                        // Partially_Accepted. Not all attempted gives Rejected at sequence 1, else
                        // Partially_Accepted. An empty status list gives only an error message.
                        if (multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            boolean success = false;
                            // Status names are joined with no separator, and the rejection reason
                            // kept is the one mapped from the last status in the list.
                            if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                                UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                for (TokenTransferBitMask bitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
                                    errorLog.append(bitMask.toString());
                                    utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(bitMask);
                                }
                                // All tokens in the sequence have been attempted
                                if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                    // if not accepted
                                    if (!multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                        // Previous status was rejected so don't update it to partially accepted
                                        if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                            // Rejected records no balance.
                                            AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(),
                                                    Enums.TokenTransactionStatus.Rejected,
                                                    errorLog.toString(),
                                                    mLocalId,
                                                    multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                    "",
                                                    utrnRejectionDTO);
                                            success = false;
                                        }
                                        // If previous token has been partially accepted, then update transaction status to partially accepted
                                        else {
                                            // Shared.AllowNextToken decides whether a
                                            // later-sequence reply without a success status still
                                            // counts as accepted.
                                            if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus)) {
                                                AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(),
                                                        Enums.TokenTransactionStatus.Accepted,
                                                        errorLog.toString(),
                                                        mLocalId,
                                                        multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                        newAccountBalance,
                                                        utrnRejectionDTO);
                                                success = true;
                                            } else {
                                                // Partially accepted records no balance and appends
                                                // the pending sequence to the message.
                                                AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(),
                                                        Enums.TokenTransactionStatus.Partially_Accepted,
                                                        errorLog.toString(),
                                                        mLocalId,
                                                        multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                        "",
                                                        utrnRejectionDTO);
                                                // The suffix shows the sequence number in brackets,
                                                // e.g. " [2]" for sequence 2.
                                                errorLog.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                                success = false;
                                            }

                                        }
                                    } else {
                                        try {
                                            // Accepted records the new balance with the
                                            // transaction; any exception here is logged, and the
                                            // send still counts as successful.
                                            AppController.InsertInstallerRechargeInfo(
                                                    mVendDTO.getTransactionNo(),
                                                    Enums.TokenTransactionStatus.Accepted,
                                                    errorLog.toString(),
                                                    mLocalId,
                                                    multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                    newAccountBalance,
                                                    utrnRejectionDTO);

                                            // An updated balance is added on a new line after the
                                            // status text, using the meter's currency or the
                                            // session fallback.
                                            if (!isNullOrEmpty(newAccountBalance)) {
                                                String amountSymbol = isNullOrEmpty(installerConsumerInfoTable.getMeterCurrency()) ? mInstallerAppDto.highCurrencySymbol : installerConsumerInfoTable.getMeterCurrency();

                                                amountSymbol = convertCurrencySymbolToUniversalSymbolicRepresentation(amountSymbol);

                                                errorLog.append(Constants.LINE_SEPARATOR);
                                                errorLog.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                                errorLog.append(amountSymbol);
                                                errorLog.append(" ");
                                                errorLog.append(Utils.getValueForDisplay(newAccountBalance));
                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        // After the full sequence has been attempted, the
                                        // acceptance status is synced with the server whatever the
                                        // outcome; the partial path below does not sync.
                                        success = true;
                                    }

                                    // Sync token acceptance status with server
                                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), installerConsumerInfoTable.getAppRegistrationId(), BaseSessionActivity.getLoggedInUserInfo().phoneNo, true);
                                } else {
                                    // Previous status was rejected so don't update it to partially accepted
                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        // First token in the sequence not fully attempted:
                                        // recorded as Rejected.
                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(),
                                                Enums.TokenTransactionStatus.Rejected,
                                                errorLog.toString(),
                                                mLocalId,
                                                multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                "",
                                                utrnRejectionDTO);
                                    }
                                    // If previous token has been partially accepted, then update transaction status to partially accepted
                                    else {
                                        // The pending sequence is appended before recording, so
                                        // the stored text includes it, e.g. " [3]".
                                        errorLog.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                        AppController.InsertInstallerRechargeInfo(mVendDTO.getTransactionNo(),
                                                Enums.TokenTransactionStatus.Partially_Accepted,
                                                errorLog.toString(),
                                                mLocalId,
                                                multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue(),
                                                "",
                                                utrnRejectionDTO);
                                    }
                                    // Any reply in which not all tokens were attempted is shown as
                                    // a failure.
                                    success = false;
                                }
                            } else {

                                // With no status descriptions, the meter's error message is used
                                // if present, otherwise a generic comms error, followed by the
                                // sequence in brackets.
                                if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
                                    errorLog.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                                    errorLog.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                } else {
                                    errorLog.append(getString(R.string.comms_error));
                                    errorLog.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                }
                                success = false;
                            }

                            // Both prompts reload the list when dismissed, so the sent token's new
                            // status is shown.
                            if (success) {
                                displaySuccessPrompt(getContext(), errorLog.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                displayErrorPrompt(getContext(), errorLog.toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }

                            // The background task starts after every reply that carries a send
                            // status, whatever the outcome.
                            new InstallerBackgroundTask().execute();

                        } else {
                            // A reply without a send status is treated as a communication error.
                            errorLog.append(getString(R.string.comms_error));

                            // The prompt is posted to the UI thread; requireNonNull throws if the
                            // fragment is detached, and that exception is caught below.
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayErrorPrompt(getContext(), errorLog.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Accepts only scan results whose text contains "#vend" and sends them to parseQRScanResult;
     * any other text gets the invalid-QR alert.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // zxing checks the request code and extracts the scanned text.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // Null contents means the scan ended without a result; only a log line is written.
        if (scanningResult.getContents() != null) {
            try {
                String qrCodeToken = scanningResult.getContents();
                // A plain substring check: the "#vend" marker may appear anywhere in the scanned
                // text.
                if (qrCodeToken.contains("#vend")) {
                    parseQRScanResult(qrCodeToken);
                } else {
                    showAlertDialog(getActivity(), getString(R.string.invalidQR));
                }
            } catch (Exception ex) {
                showToastMsg(getActivity(), getString(R.string.invalidQR));
            }
        } else {
            Timber.v("onActivityResult : barcode no result");
        }
    }

    /**
     * Stores the host as the listener used to set the screen title.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to any host that does not implement the interface fails immediately.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards a title to the host; does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(String titleName) {
        if (mListener != null)
            mListener.onFragmentInteraction(titleName);
    }

    /**
     * Creates the maps and reads the session before any view work, since saveAndRefresh writes to
     * mTokenList and getConsumerWiseVendList reads mInstallerAppDto.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTokenList = new LinkedHashMap<>();
        expandableListDetail = new LinkedHashMap<>();
        // Makes this instance the one getInstance returns, replacing any earlier one.
        installerEnterTokenFragment = this;

        // Session data comes from the logged-in user; its default installer session supplies the
        // ids and currency used later.
        mInstallerAppDto = getLoggedInUserInfo().getDefaultInstallerSession();
    }

    /**
     * Inflates the screen, sets the title, shows the last connected device and wires the add and
     * scan buttons. When launched externally it also reads the meter, service point and supply
     * type arguments. Token loading itself starts later from onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_installer_enter_token, container, false);
        try {
            //display title "Enter Token"
            if (mListener != null)
                mListener.onFragmentInteraction(getString(R.string.title_enter_token));

            // Shows the name of the last connected device.
            TextView mLastConnectedDeviceTextView = view.findViewById(R.id.text_last_connected_device);
            String lastConnectedDeviceName = Shared.getLastConnectedDevice();
            mLastConnectedDeviceTextView.setText(lastConnectedDeviceName);

            // The adapter is attached later by refreshRecyclerView; until then the list is empty.
            meterWiseVendRecyclerView = view.findViewById(R.id.vend_recycler_view);
            meterWiseVendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            manualTokenEntry = view.findViewById(R.id.input_vend);
            textEmpty = view.findViewById(R.id.empty_list_text);

            // add vend button
            ImageView addVendBtn = view.findViewById(R.id.btn_add_vend);
            // A pasted token is accepted only when at least one consumer is stored, since tokens
            // are matched to stored consumers.
            addVendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // get consumer list
                        List<InstallerConsumerInfoTable> installerConsumerInfoTableList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());

                        if (installerConsumerInfoTableList.size() > 0) {
                            hideKeyBoard(getActivity());
                            // Empty input shows the paste-token prompt instead of trying to parse.
                            if (!manualTokenEntry.getText().toString().isEmpty()) {
                                // Tagged as Copy, so parse errors and a successful save are
                                // reported to the user.
                                manualEntry(manualTokenEntry.getText().toString(), Enums.TokenSource.Copy, Utils.getCurrentDate());
                                // The field is cleared right away, before the posted parse has
                                // run.
                                manualTokenEntry.setText("");
                            } else {
                                showAlertDialog(getActivity(), getString(R.string.pasteTokenMsg));
                            }
                        } else {
                            showAlertDialog(getActivity(), getString(R.string.noMeterRecordFound));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogException(e);
                    }
                }
            });

            // Qr  scan button
            ImageButton btnQrScan = view.findViewById(R.id.button_qr_scan);
            // Scanning also requires at least one stored consumer, then the camera permission on
            // API 23 and later.
            btnQrScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // get consumer list
                        List<InstallerConsumerInfoTable> installerConsumerInfoTableList = AppController.GetInstallerSpecificConsumers(AppController.GetActiveAppRegistrationID());

                        if (installerConsumerInfoTableList.size() > 0) {
                            if (Build.VERSION.SDK_INT >= 23) { // Marshmallow+ permission check
                                if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    String[] permissions = new String[1];
                                    permissions[0] = Manifest.permission.CAMERA;
                                    // Request code 1 is handled in onRequestPermissionsResult,
                                    // which starts the scanner once the permission is granted.
                                    requestPermissions(permissions, 1);
                                } else {
                                    startScanActivity();
                                }
                            } else { // Pre-Marshmallow
                                startScanActivity();
                            }
                        } else {
                            showAlertDialog(getActivity(), getString(R.string.noMeterRecordFound));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogException(ex);
                    }
                }
            });
            // for reusing item's view
            RecyclerView.ItemAnimator animator = meterWiseVendRecyclerView.getItemAnimator();
            // Turning off change animations stops rows from flickering when the list is refreshed.
            if (animator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            // check if app is called from another app so get service point no and meter no
            if (isCalledFromAnotherApp && getArguments() != null) {
                // Argument keys "service_point_no" and "meter_no" are read from the calling app's
                // extras.
                mServicePoint = getArguments().getString("service_point_no");
                mMeterNumber = getArguments().getString("meter_no");
                // See if supply type has been sent then check it and get value and assign to supply type variable
                if (getArguments().containsKey("supply_type")) {
                    // A supply type the enum cannot map stores an error for the external caller
                    // and shows it.
                    try {
                        // Electricity is only the default for getInt; it applies when the stored
                        // value is not an int.
                        int installerSupplyType = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());

                        // A negative value, e.g. -1, is ignored and mSupplyType stays null.
                        if (installerSupplyType >= 0) {
                            mSupplyType = ApiEnums.SupplyType.valueOf(installerSupplyType);
                        }
                    } catch (Exception ex) {
                        BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
                        showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does not call a host the fragment has left.
        mListener = null;
    }

    /**
     * Handles two request codes: 0 loads tokens with or without the permission, and 1 is the
     * camera request from the scan button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Either answer loads tokens without refreshing the list; permissionGranted only
            // affects a log line in backboneFunc.
            case 0:
                // Checking whether user granted the permission or not.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // When granted, the load is delayed by 200 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionGranted = true;
                            backboneFunc(false);
                        }
                    }, 200);
                } else {
                    //make progressbar gone
                    dismissProgressMessage(getActivity());
                    // Denial still loads tokens from notifications and the in-memory SMS list.
                    permissionGranted = false;
                    backboneFunc(false);
                }
                break;
            // A granted camera permission opens the scanner right away, so the user does not have
            // to tap again.
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                } else {
                    dismissProgressMessage(getActivity());
                    showAlertDialog(getActivity(), getString(R.string.permissionDenied));
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the delayed token load once the view exists, since loading ends in
        // refreshRecyclerView, which uses the list views.
        ReadOperationWrapper();
    }

    /**
     * Rebuilds the grouped list from the database and attaches a new adapter. It touches views, so
     * worker threads must post it to the UI thread, as backboneFunc does. With no stored consumers
     * it shows the empty text and offers to open the meter search.
     */
    public void refreshRecyclerView() {
        try {
            // Also replaces the field, so expandableListDetail always reflects the latest load.
            expandableListDetail = getConsumerWiseVendList();
            List<GroupVendDTO> listDataHeader = new ArrayList<>();
            if (expandableListDetail != null && expandableListDetail.size() > 0) {
                textEmpty.setVisibility(View.GONE);
                // Each group is keyed by the consumer's local id as a string, and that id comes
                // back in onSendButtonClick.
                for (InstallerConsumerInfoTable consumerInfoTable : expandableListDetail.keySet()) {

                    GroupVendDTO groupVendDTO = new GroupVendDTO(Long.toString(consumerInfoTable.getLocalId()), expandableListDetail.get(consumerInfoTable));
                    listDataHeader.add(groupVendDTO);
                }
                // A new adapter is created on each refresh rather than updated.
                InstallerEnterTokenExpandableRecyclerViewAdapter recyclerViewAdapter = new InstallerEnterTokenExpandableRecyclerViewAdapter(getActivity(), listDataHeader);
                recyclerViewAdapter.setListener(new InstallerEnterTokenExpandableRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(Long localId, VendDTO vendDTO) {
                        sendToken(localId, vendDTO);
                    }
                });

                // Replacing the adapter resets the list, so expanded groups are collapsed again
                // after each refresh.
                meterWiseVendRecyclerView.setAdapter(recyclerViewAdapter);

            } else {
                // Reached only when no consumers are stored; consumers without tokens still
                // produce groups.
                textEmpty.setVisibility(View.VISIBLE);
                // Search Meter opens the installer meter list for searching; Cancel only closes
                // the prompt.
                showAlertDialog(getContext(), getString(R.string.installer_hint_get_meter_info), getString(R.string.title_search_meter), getString(R.string.cancel), true, false, new Runnable() {
                    @Override
                    public void run() {
                        goToInstallerMeterListFragment(getActivity(), Enums.InstallerSecondaryTask.SearchMeter);
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public hook for other classes; it reloads the list from the database, so tokens no longer
     * pending disappear.
     */
    public void removeSentTokens() {
        refreshRecyclerView();
    }

    /**
     * Implemented by the host activity to receive the screen title.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String titleName);
    }
}
