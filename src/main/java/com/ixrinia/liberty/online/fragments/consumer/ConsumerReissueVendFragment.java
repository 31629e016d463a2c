/*
 * Lists the consumer's issued tokens from the local database, refreshes them from the server, and
 * resends a chosen token to the meter over Bluetooth classic or BLE. It also shows incomplete
 * mobile-app payment transactions and lets the user query their vend status. onCreate reads the
 * session and supply type, onCreateView binds the views and click handlers, and onViewCreated
 * draws both lists from local data. A refresh goes through getVendHistory,
 * getVendHistoryFromServer and successCallback, which inserts the tokens and redraws. A BLE resend
 * goes through sendToken, bleScanCallback and submitToken, using the static token and recharge
 * records to carry the token between these asynchronous steps.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerPaymentHistoryRecyclerViewAdapter;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerReissueVendRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Use the {@link ConsumerReissueVendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerReissueVendFragment extends Fragment {

    /**
     * Used only by the Bluetooth classic path. onCreate creates it for offline consumers, and for
     * other consumers only when the communication type is Bluetooth. sendToken replaces it with a
     * fresh instance on every Bluetooth send.
     */
    private BluetoothCommunicationHelper bluetoothCommunicationHelper;
    private LinearLayout emptyLayout;
    private RecyclerView vendHistoryRecyclerView;
    private ImageView ivRefreshIssuedTokenList;
    private TextView tvRefreshIssuedTokenList;
    /**
     * Chooses the drawables in setColor and decides whether the title is sent to the host. It
     * starts as Electricity, and onCreate overwrites it from the default session's supply type,
     * falling back to Electricity when that type is empty.
     */
    private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;
    /**
     * Header and "incomplete transaction" panel of the payment-history section. Every path that
     * finds no incomplete payments, or finds the vending menu missing, hides both together with
     * the payment list.
     */
    private RelativeLayout rlPaymentHistoryHeader, relativeIncompleteView;
    /**
     * The Check button of the incomplete panel. A tap asks the server about the last incomplete
     * vend, and checkIncompleteTransactionSuccessCallback handles the answer.
     */
    private Button buttonCheck;
    private RecyclerView paymentHistoryRecyclerView;
    private OnFragmentInteractionListener mListener;
    /**
     * Active consumer session. onCreate sets it for registered and secondary consumers,
     * getVendHistoryFromServer reloads it, and so does an accepted token in submitToken.
     * refreshRecyclerView does nothing while it is null.
     */
    private ConsumerAppDTO consumerSession;
    /**
     * Static, so the record built in sendToken is still available when the asynchronous BLE
     * callbacks reach submitToken, which stamps, classifies and saves it. Each send overwrites it.
     */
    private static RechargeInfoTable rechargeInfoTable;
    /**
     * Copied from the last BLE scan response and passed to both GetCommunicationHelper and
     * SendToken, so the send uses the same device kind the scan found.
     */
    private boolean isIHD = false;
    /**
     * Kept after sendToken starts a scan so that the Cancel button of the scan progress dialog can
     * force the scan to stop.
     */
    private BLEInitializer bleInitializer = null;

    //success callback when vending history data is available from server
    private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {
        // Inserts every returned log as a Reissue-sourced token. It uses the session's
        // registration id and VendUtrn currency, or, with no session, the active registration id
        // and its display currency symbol. It then syncs token acceptance with the server and
        // redraws the list, whether or not the insert step succeeded.
        @Override
        public Void execute(AppVendHistoryResponse result) {
            try {
                if (result != null) {
                    //if data is available then insert it in db
                    if (result.TotalRecords > 0 && result.VendHistoryLogs != null && result.VendHistoryLogs.length > 0) {
                        long appRegistrationId;
                        String currency;
                        if (consumerSession == null) {
                            appRegistrationId = AppController.GetActiveAppRegistrationID();
                            currency = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
                        } else {
                            appRegistrationId = consumerSession.appRegistrationId;
                            currency = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
                        }
                        for (int i = 0; i < result.VendHistoryLogs.length; i++) {
                            Shared.InsertTokenInfo(
                                    result.VendHistoryLogs[i],
                                    appRegistrationId, currency,
                                    Enums.TokenSource.Reissue, null);
                        }

                    }
                }
            } catch (Exception e) {
                // The exception is swallowed here so that the acceptance sync and redraw after the
                // try block still run.
                e.printStackTrace();
            }
            Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
            refreshRecyclerView(false, null);
            return null;
        }
    };
    //failure callback when vending history data is NOT available from server
    private final Runnable failureCallback = new Runnable() {
        // Redraws from the local database so the list keeps showing the tokens already stored when
        // the server call fails.
        @Override
        public void run() {
            try {
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static token picked in the BLE branch of sendToken. Its transaction number goes to
     * GetCommunicationHelper, and submitToken sends its token string.
     */
    private static TokenInfoTable tokenInfoTable;
    /**
     * Receives progress text from BLEInitializer while it scans and, once a device is found, the
     * scan response that starts the send.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(String paramString, boolean showProgressbar, boolean showCancel) {
            // Empty text shows nothing. With showProgressbar set, a progress dialog appears, and
            // it has a Cancel button only when showCancel is set. Without showProgressbar, the
            // text is shown as an alert.
            if (!Shared.isNullOrEmpty(paramString)) {
                if (showProgressbar) {
                    String strCancel = null;
                    if (showCancel) {
                        strCancel = getString(R.string.cancel);
                    }
                    Shared.showProgressMessage(getContext(), paramString, null, strCancel, false, null, new Runnable() {
                                @Override
                                public void run() {
                                    // Cancel both dismisses the dialog and stops the scan, so no
                                    // device result arrives after the user gives up.
                                    Shared.dismissProgressMessage(getContext());
                                    if (bleInitializer != null) {
                                        bleInitializer.forceStopScan();
                                    }
                                }
                            },
                            false);
                } else Shared.showAlertDialog(getContext(), paramString);
            }
        }

        @Override
        public void OnResponseReceived(Object paramObject) {
            try {
                // The response object is cast to BLEScanResponse. Any exception from here on,
                // including a failed cast, is caught below and shown as the generic "try again"
                // error.
                BLEScanResponse bleScanResponse = (BLEScanResponse) paramObject;
                isIHD = bleScanResponse.isIHD;
                // Builds a communication helper for the found device from the session's request
                // id, encrypted BLE key and protocol. The helper arrives in the inner
                // OnResponseReceived and is handed to submitToken.
                Common.GetCommunicationHelper(bleScanResponse.device, getContext(), consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol, tokenInfoTable.getTransactionNumber(), ConsumerReissueVendFragment.this.getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String paramString, boolean paramBoolean, boolean showCancel) {
                        if (!Shared.isNullOrEmpty(paramString)) {
                            if (paramBoolean) {
                                // Inner progress text uses the simpler progress dialog, whose
                                // cancel option follows showCancel.
                                Shared.showProgressMessage(getContext(), paramString, showCancel);
                            } else {
                                Shared.showAlertDialog(getContext(), paramString);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object paramObject) {
                        // When no helper is produced, no token is sent and no message is shown.
                        if (paramObject != null)
                            submitToken((CommunicationHelper) paramObject);
                    }
                },bleScanResponse.isIHD);
            } catch (Exception e) {
                e.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * Handles the result of the Check button. Success with last incomplete vend info shows a
     * message chosen by vend source and status. Other return codes show a fixed message or the
     * server's status description. Resolved cases reload the payment list when the alert is
     * dismissed, while unknown status and errors rebuild the whole section through
     * setupPaymentHistoryUI.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse result) {
            try {
                // A null result or a null return code skips the messages and just rebuilds the
                // section from local state.
                if (result != null && result.getReturnCode() != null) {
                    final Runnable refreshPaymentHistoryRunnable = new Runnable() {
                        public void run() {
                            refreshPaymentHistoryRecyclerView();
                        }
                    };
                    final Runnable paymentHistoryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            setupPaymentHistoryUI();
                        }
                    };
                    switch (result.getReturnCode()) {
                        case Success:
                            if (result.getLastIncompleteVendInfo() != null) {
                                switch (result.getLastIncompleteVendInfo().VendSource) {
                                    // Web, RNSP and batch vends reload the payment list right
                                    // away, not on dismissal.
                                    case Web:
                                    case RnspVend:
                                    case BatchVend:
                                        Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
                                        refreshPaymentHistoryRecyclerView();
                                        break;
                                    case ConsumerMobileApp:
                                        // Consumer-app vend statuses not listed here show no alert
                                        // and reload nothing.
                                        switch (result.getLastIncompleteVendInfo().Status) {
                                            case Success_AutoRetry:
                                            case Success:
                                                Shared.showAlertDialog(getContext(), getString(R.string.vend_generated), refreshPaymentHistoryRunnable);
                                                break;
                                            case PaymentConfirmationPending:
                                                Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmation_pending), refreshPaymentHistoryRunnable);
                                                break;
                                            case Success_PaymentConfirmed:
                                                Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmed), refreshPaymentHistoryRunnable);
                                                break;
                                            case Cancelled:
                                                Shared.showAlertDialog(getContext(), getString(R.string.trans_cancelled), refreshPaymentHistoryRunnable);
                                                break;
                                        }
                                        break;
                                }
                            }
                            // Success without last incomplete vend info shows nothing and leaves
                            // the section as it is.
                            break;

                        case TXN_Vend_Request_Completed_No_UtrnCode:
                            Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn), refreshPaymentHistoryRunnable);
                            break;

                        case TXN_Vend_No_Incomplete_Transaction_Found:
                            Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans), refreshPaymentHistoryRunnable);
                            break;

                        // With an unknown status, setupPaymentHistoryUI runs again on dismissal.
                        // It re-checks locally whether an incomplete transaction exists, so the
                        // Check panel stays visible if one remains.
                        case TXN_Status_Unknown_In_MSE:
                        case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
                            Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown), paymentHistoryRunnable);
                            break;
                        default:
                            // Any other return code uses the response's XStatusCode, not the enum,
                            // to look up the text shown.
                            Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), result.XStatusCode), paymentHistoryRunnable);
                            break;
                    }
                } else setupPaymentHistoryUI();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * A failed check rebuilds the section from local state, so the panel or list matches what is
     * stored.
     */
    private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
        @Override
        public void run() {
            setupPaymentHistoryUI();
        }
    };

    /**
     * Handles the status query for one payment row. If the server reports an incomplete
     * transaction, an incomplete-vend check runs, and both of its callbacks redraw the two
     * sections. Otherwise an alert shows the text for the return code. On Success that text
     * becomes "vend generated" and the vend log is inserted as an Online token.
     */
    private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
        @Override
        public Void execute(final MobileAppVendResponse vendResponse) {
            if (vendResponse != null) {
                try {
                    if (vendResponse.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
                        AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallbackAfterGetNewVend, checkIncompleteTransactionFailureCallbackAfterGetNewVend, false);
                    } else {
                        String returnCodeMessage = Shared.getDescriptionByXStatusCode(getContext(), vendResponse.getReturnCode().getValue());
                        if (vendResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                            returnCodeMessage = getString(R.string.vend_generated);
                            insertTokenInfo(vendResponse.VendResponse);
                        }
                        // The payment list reloads after the alert is dismissed. The token list
                        // reloads again only on Success, in addition to the reload insertTokenInfo
                        // does when its insert succeeds.
                        Shared.showAlertDialog(getContext(), returnCodeMessage, new Runnable() {
                            @Override
                            public void run() {
                                refreshPaymentHistoryRecyclerView();
                                if (vendResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                                    refreshRecyclerView(false, null);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * A failed status query is only logged, and both lists stay as they were.
     */
    private final Runnable getNewVendFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.v("getNewVendFailureCallback");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The result itself is not inspected. Both sections are simply redrawn from local data after
     * the follow-up check.
     */
    private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallbackAfterGetNewVend = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
        @Override
        public Void execute(CheckAppIncompleteVendResponse result) {
            try {
                setupPaymentHistoryUI();
                refreshRecyclerView(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Redraws the same way as the success case, so the screen is rebuilt whatever the check
     * returned.
     */
    private final Runnable checkIncompleteTransactionFailureCallbackAfterGetNewVend = new Runnable() {
        @Override
        public void run() {
            setupPaymentHistoryUI();
            refreshRecyclerView(false, null);
        }
    };

    public ConsumerReissueVendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerReissueVendFragment.
     */
    public static ConsumerReissueVendFragment newInstance() {
        // Takes no arguments and sets no Bundle. The fragment reads all its state from the
        // logged-in session in onCreate.
        return new ConsumerReissueVendFragment();
    }

    /**
     * Uses the latest synced token, by session meter number or across all meters when there is no
     * meter number, as the start point for the server query. Offline, shouldShowProgress true only
     * redraws from local data, while false, which both refresh controls pass, shows the
     * no-internet alert instead.
     */
    private void getVendHistory(final boolean shouldShowProgress) {
        //latest token's issue date is used as the from date in api call
        TokenInfoTable latestConsumerToken = (consumerSession == null || Shared.isNullOrEmpty(consumerSession.meterNo)) ?
                AppController.GetConsumerLatestSyncedToken()
                : AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerSession.meterNo);
        //if net is available then call api
        if (Utils.isNetworkAvailable(getActivity())) {
            // The latest token may be null, in which case the request carries no FromDate.
            getVendHistoryFromServer(latestConsumerToken, shouldShowProgress);
        } else {
            if (shouldShowProgress) {
                refreshRecyclerView(false, null);
            } else {
                Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
            }
        }
    }

    //get new tokens from server based on last token date and service point no
    private void getVendHistoryFromServer(TokenInfoTable latestConsumerToken, boolean shouldShowProgress) {
        // Reloads consumerSession from the logged-in user before building the request. With no
        // user or no default session, no request is sent and neither callback runs, so the list is
        // not redrawn.
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (appUserDTO != null) {
            consumerSession = appUserDTO.getDefaultConsumerSession();
            if (consumerSession != null) {
                AppVendingHistoryRequest vendingHistoryRequest = new AppVendingHistoryRequest();
                // valueOf requires the stored supply type to match an ApiEnums.SupplyType constant
                // name exactly.
                vendingHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerSession.supplyType);
                vendingHistoryRequest.ServicePointNo = consumerSession.servicePointNumber;
                if (latestConsumerToken != null) {
                    // FromDate is derived from the latest token's issue date by Shared, and it is
                    // set only when that yields a date, so the server gets either a bounded or an
                    // open range.
                    Date fromDate = Shared.GetFromDateForVendingHistory(latestConsumerToken.getTokenIssueDate());
                    if (fromDate != null) {
                        vendingHistoryRequest.FromDate = fromDate;
                    }
                }
                AppController.GetConsumerVendingHistory(getActivity(), vendingHistoryRequest, successCallback, failureCallback, shouldShowProgress);
            }
        }
    }

    /**
     * Builds a MobileAppVendRequest from the stored payment row plus the session's service point
     * and supply type, and asks the server for its vend. The answer arrives in
     * getNewVendSuccessCallback.
     */
    private void getVendRequestStatus(PaymentTransactionTable requestedPaymentTransaction) {
        MobileAppVendRequest payment = new MobileAppVendRequest();

        // Nothing is sent when no user is logged in. The row's refresh tap then has no effect.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {

            ConsumerAppDTO appDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();

            payment.setMerchantTransId(requestedPaymentTransaction.getMerchantTransId());
            payment.setPaymentGatewayId(requestedPaymentTransaction.getPaymentGatewayId());
            payment.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(requestedPaymentTransaction.getPaymentMode()));
            payment.setServicePointNo(appDTO.servicePointNumber);
            payment.setSupplyType(ApiEnums.SupplyType.valueOf(appDTO.supplyType));
            payment.setVendAmount(requestedPaymentTransaction.getVendAmount());
            // The stored request date is parsed as a UTC string in year-to-millisecond digit
            // order, with no separators.
            payment.setPaymentRegistrationDate(DateUtil.utcStringToDate(requestedPaymentTransaction.getRequestDate(), "yyyyMMddHHmmssSSS"));
            Timber.v("GetNewVend from ConsumerPaymentHistoryFragment");
            AppController.GetNewVend(getActivity(), payment, getNewVendSuccessCallback, getNewVendFailureCallback,
                    Objects.requireNonNull(getContext()).getString(R.string.progress_vend_status), false);
        }
    }

    /**
     * Inserts a server vend log as an Online-sourced token using the active registration id and
     * its currency symbol. A null log is ignored, and the list reloads only when Shared reports
     * the insert succeeded.
     */
    private void insertTokenInfo(VendingHistoryLog log) {
        if (log != null) {
            long appRegistrationID = AppController.GetActiveAppRegistrationID();
            String currencySymbol = Shared.getDisplayVendCurrencySymbol(appRegistrationID);
            boolean result = Shared.InsertTokenInfo(log, appRegistrationID, currencySymbol, Enums.TokenSource.Online, null);
            if (result) {
                refreshRecyclerView(false, null);
            }
        }
    }

    /**
     * Shows the incomplete payments stored locally, hiding the Check panel while the list is
     * visible. Each call builds a new adapter with the VendUtrn currency, the supplier date format
     * and the supply type, which is Electricity when unset. An empty list hides the whole section,
     * header included.
     */
    private void refreshPaymentHistoryRecyclerView() {
        List<PaymentTransactionTable> paymentTransactionTableList = AppController.GetIncompletePaymentTransactionHistory();


        if (paymentTransactionTableList != null && paymentTransactionTableList.size() > 0) {
            relativeIncompleteView.setVisibility(View.GONE);

            paymentHistoryRecyclerView.setVisibility(View.VISIBLE);

            String currencySymbol = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
            ApiEnums.SupplyType supplyType = (Shared.isNullOrEmpty(consumerSession.supplyType) ? ApiEnums.SupplyType.Electricity : ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
            ConsumerPaymentHistoryRecyclerViewAdapter consumerPaymentHistoryRecyclerViewAdapter =
                    new ConsumerPaymentHistoryRecyclerViewAdapter(getContext(), paymentTransactionTableList, currencySymbol, consumerSession.supplierDateTimeFormat, supplyType);

            // Stable ids let the RecyclerView keep row identity across updates. This relies on the
            // adapter giving each payment a distinct id.
            consumerPaymentHistoryRecyclerViewAdapter.setHasStableIds(true);

            consumerPaymentHistoryRecyclerViewAdapter.setListener(new ConsumerPaymentHistoryRecyclerViewAdapter.OnRefreshButtonClickListener() {
                @Override
                public void onItemDelete(long itemCount) {
                    if (itemCount <= 0) {
                        rlPaymentHistoryHeader.setVisibility(View.GONE);
                        relativeIncompleteView.setVisibility(View.GONE);
                        paymentHistoryRecyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRefreshButtonClick(PaymentTransactionTable requestedPaymentTransaction) {
                    // A row's refresh button queries the server for that payment's vend status.
                    getVendRequestStatus(requestedPaymentTransaction);
                }
            });

            paymentHistoryRecyclerView.setAdapter(consumerPaymentHistoryRecyclerViewAdapter);
        } else {
            rlPaymentHistoryHeader.setVisibility(View.GONE);
            relativeIncompleteView.setVisibility(View.GONE);
            paymentHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the token list for the session meter, or all tokens when the meter number is empty,
     * and attaches a new adapter each call. Only submitToken passes checkAndSync with a message.
     * That triggers an acceptance sync and a prompt whose kind depends on whether the message text
     * contains the Transaction_Successful name.
     */
    private void refreshRecyclerView(boolean checkAndSync, String message) {
        if (consumerSession != null) {
            List<TokenInfoTable> tokenInfoTableList = (Shared.isNullOrEmpty(consumerSession.meterNo) ?
                    AppController.GetConsumerTokenList() : AppController.GetConsumerTokenListByMeterNumber(consumerSession.meterNo));
            if (tokenInfoTableList != null && tokenInfoTableList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Falls back to a 12-hour pattern with an AM/PM marker when the supplier sets no
                // format.
                String dateFormat = Shared.isNullOrEmpty(consumerSession.supplierDateTimeFormat) ? "dd MMM yyyy hh:mm:ss a" : consumerSession.supplierDateTimeFormat;
                // The adapter receives two currency symbols, the default one for token amounts and
                // the meter-balance one.
                ConsumerReissueVendRecyclerViewAdapter adapter = new ConsumerReissueVendRecyclerViewAdapter(getContext(), tokenInfoTableList, dateFormat,
                        consumerSession.getCurrencyFor(Enums.AmountType.Default), consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance));
                //specify action on send button click
                adapter.setListener(new ConsumerReissueVendRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(TokenInfoTable tokenInfoTable) {
                        try {

                            // For gas, a send is allowed only when there is no last reading, or
                            // when Common.getNextReadingTime returns null. Otherwise an alert
                            // joins the returned string resource, the next time as HH:mm:ss and
                            // the hours text, and no token is sent.
                            if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
                                FavSessionResponse favSessionResponse = AppController.GetLastMeterReading(consumerSession.appRegistrationId);
                                if (favSessionResponse != null) {
                                    Pair<Date, Integer> returnedTime = Common.getNextReadingTime(favSessionResponse.LastUpdatedOn, consumerSession.appRegistrationId);
                                    if (returnedTime == null) {
                                        sendToken(tokenInfoTable);
                                    } else {
                                        // returnedTime.second is used as a string resource id, and
                                        // returnedTime.first supplies the time of day shown.
                                        Shared.showAlertDialog(getContext(), (getString(returnedTime.second) + new SimpleDateFormat("HH:mm:ss").format(returnedTime.first) + getString(R.string.text_hours)));
                                    }
                                } else {
                                    sendToken(tokenInfoTable);
                                }
                            } else {
                                sendToken(tokenInfoTable);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
            //runs when called from send token
            if (checkAndSync && message != null && !message.isEmpty()) {
                Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
                // A substring test on the enum's toString decides the prompt. For example, a
                // message built from the Transaction_Successful mask plus a balance line shows the
                // success prompt, and "comms error [2]" shows the error prompt.
                if (!message.contains(TokenTransferBitMask.Transaction_Successful.toString())) {                                    //Token is not accepted at all.
                    Shared.displayErrorPrompt(getContext(), message);
                } else {
                    Shared.displaySuccessPrompt(getContext(), message);
                }

            }
        }
    }

    //send token to device
    private void sendToken(TokenInfoTable tokenInfoTable) {

        // Chooses the transport from the configured communication type. Bluetooth classic sends
        // through the last connected meter's MAC address. BLE, only for registered or secondary
        // consumers, scans for the device and continues in bleScanCallback. Any other combination
        // does nothing, and exceptions are only logged.
        try {
            if (consumerSession != null) {
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    MeterConnectionInfoTable meterConnectionInfo = AppController.GetLastConnectedMeterInformation();
                    // A missing record or empty MAC address dismisses any progress dialog and asks
                    // the user to connect a device first.
                    if (meterConnectionInfo != null && !meterConnectionInfo.getDeviceMacID().isEmpty()) {

                        // Copies the token's amount, meter serial, currency, transaction number,
                        // receive time and token string into a new recharge record for the send.
                        rechargeInfoTable = new RechargeInfoTable();
                        rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                        rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                        rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                        rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                        rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                        rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                        rechargeInfoTable.setToken(tokenInfoTable.getTokenString());

                        bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                        // The helper shows a non-cancelable progress dialog, so the user cannot
                        // dismiss it mid-connection.
                        bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
                        bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);
                        // Offline, as a typed token: this screen keeps a recharge record, the Reissue task a reissue
                        // record. The result comes back here, so the list shows the row's new state with it.
                        bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null, meterConnectionInfo.getDeviceMacID(), getContext(), Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.sendToken), result -> {
                            // The list is redrawn before the prompt so the row shows its new
                            // state. The prompt is an error or success prompt according to
                            // isErrorMessage, and an empty message shows none.
                            refreshRecyclerView(false, null);
                            if (!Shared.isNullOrEmpty(result.message)) {
                                if (result.isErrorMessage) Shared.displayErrorPrompt(getContext(), result.message);
                                else Shared.displaySuccessPrompt(getContext(), result.message);
                            }
                            return null;
                        }, true, true);
                    } else {
                        //deviceID is empty or null
                        Shared.dismissProgressMessage(getContext());
                        Shared.showAlertDialogWithConnectDevice(getContext(), 0);
                    }
                } else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer || BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
                        && AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                    // Stored statically because the scan and communication callbacks run later and
                    // read the token from here.
                    ConsumerReissueVendFragment.tokenInfoTable = tokenInfoTable;
                    rechargeInfoTable = new RechargeInfoTable();
                    rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
                    rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
                    rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
                    rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
                    rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
                    rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
                    rechargeInfoTable.setToken(tokenInfoTable.getTokenString());
                    // The progress message is shown before the scan starts. Later messages from
                    // bleScanCallback replace it.
                    Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
                    // Scans for IHD advertising that matches the session meter number and reports
                    // through bleScanCallback. This fragment is passed to the initializer as well.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getContext(), this, bleScanCallback,ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
                    bleInitializer.init();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Styles the Check button and the refresh icon and text for electricity or gas. Any other
     * supply type keeps the layout's defaults.
     */
    private void setColor() {
        switch (mSupplyType) {
            case Electricity:
                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_e));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_e));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#4B8EAB"));
                break;
            case Gas:
                buttonCheck.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_rounded_button_g));
                ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_g));
                tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#DEAE2A"));
                break;

            default:
                break;
        }
    }

    /**
     * The payment section appears only when the user's menu includes VendingOnMobileApp. If an
     * incomplete transaction is pending, the Check panel replaces the list, since its status must
     * be resolved first. Otherwise the list is reloaded, and it hides itself when empty.
     */
    private void setupPaymentHistoryUI() {
        List<Enums.AppMenu> appMenuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        if (appMenuList != null && appMenuList.contains(Enums.AppMenu.VendingOnMobileApp)) {
            if (AppController.IsIncompleteTransactionAvailable()) {
                paymentHistoryRecyclerView.setVisibility(View.GONE);
                relativeIncompleteView.setVisibility(View.VISIBLE);

            } else {
                refreshPaymentHistoryRecyclerView();
            }
        } else {
            rlPaymentHistoryHeader.setVisibility(View.GONE);
            relativeIncompleteView.setVisibility(View.GONE);
            paymentHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the static token through the BLE helper, then classifies the device result into a
     * status and transaction state on the static recharge record. It saves the record, redraws
     * with a prompt and starts a ConsumerBackgroundTask. onError only shows a mapped message, and
     * log echoes progress.
     */
    private void submitToken(CommunicationHelper communicationHelper) {
        communicationHelper.SendToken(tokenInfoTable.getTokenString(), new ICommunicationCallback() {
            @Override
            public void onSuccess(Object result) {
                // message ends up holding the new account balance or the IHD save result, while
                // strMessage collects the status text saved on the record and shown to the user.
                String message = "";
                StringBuilder strMessage = new StringBuilder();
                // The sent time is stamped before parsing and again before saving, so the saved
                // value is the later one.
                rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                if (result != null) {
                    MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
                    if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
                        multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(result, consumerSession.appRegistrationId, consumerSession.meterNo);
                        // For a gas supply the raw result is turned into a status DTO with
                        // Common.createMultiSendTokenStatusDTO; any other supply casts the result
                        // directly. The gas value can be null, and the code below allows for
                        // that.
                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            message = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }
                    } else multipleTokenSendStatusDTO = ((MultipleTokenSendStatusDTO) result);

                    IHDMasterMeterData ihdData = multipleTokenSendStatusDTO != null ? multipleTokenSendStatusDTO.IHDData : null;
                    // IHD data takes priority. When present, message becomes the result of saving
                    // the IHD data, and otherwise it is the new account balance.
                    if (ihdData != null) {
                        message = Shared.saveIHDData(ihdData, consumerSession.appRegistrationId, consumerSession.appUserType, 0, consumerSession.meterNo);
                    } else {
                        if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                            message = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
                        }
                    }

                    rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
                    // Result rules: all tokens attempted with Transaction_Successful gives
                    // Accepted plus the balance line. All attempted without it gives Rejected at
                    // pending sequence 1, otherwise Accepted when AllowNextToken passes, else
                    // Partially_Accepted. Not all attempted gives Rejected at sequence 1, else
                    // Partially_Accepted. Partially_Accepted always appends " [n]"; for example,
                    // pending sequence 2 appends " [2]".
                    if (multipleTokenSendStatusDTO != null && multipleTokenSendStatusDTO.SendTokenStatus != null) {
                        if (multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode != null) {
                            rechargeInfoTable.setBLETokenTransStatusCode(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
                        }
                        if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
                            // Each mask name is appended with no separator, and each mask that
                            // maps to a rejection reason overwrites the code, so the last mapped
                            // mask is the one saved.
                            for (TokenTransferBitMask transferBitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList
                            ) {
                                strMessage.append(transferBitMask.toString());
                                ApiEnums.UtrnRejectionReason rejectionReason = Shared.getApiTokenRejectionReason(transferBitMask);
                                if (rejectionReason != null) {
                                    rechargeInfoTable.setApiRejectCode(rejectionReason.getValue());
                                }
                            }
                            if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
                                if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
                                    rechargeInfoTable.setStatus(strMessage.toString());
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());

                                    try {
                                        // The session is reloaded so the balance line uses the
                                        // current meter-balance currency symbol.
                                        consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                                        if (!Shared.isNullOrEmpty(message)) {
                                            rechargeInfoTable.setUpdatedAccountBalance(message);
                                            strMessage.append(Constants.LINE_SEPARATOR);
                                            strMessage.append(String.format("%s ", getString(R.string.label_updated_acc_balance)));
                                            strMessage.append(consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance));
                                            strMessage.append(Utils.getValueForDisplay(message));
                                        }

                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                } else {
                                    // Pending sequence 1 means the first token was not taken, so
                                    // the whole vend is marked Rejected.
                                    if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                        rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                    } else {
                                        if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus))
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
                                        else {
                                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                            strMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                        }
                                    }
                                    rechargeInfoTable.setStatus(strMessage.toString());
                                }
                            } else {
                                if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1) {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
                                } else {
                                    rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
                                    strMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                                }
                                rechargeInfoTable.setStatus(strMessage.toString());
                            }
                        } else {
                            // With no status descriptions, the record is marked Pending with the
                            // device error message, or the generic comms error when that is empty,
                            // plus the pending sequence.
                            if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage))
                                strMessage.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
                            else
                                strMessage.append(getString(R.string.comms_error));
                            strMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                            rechargeInfoTable.setStatus(strMessage.toString());
                            rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
                        }
                    } else {
                        // With no send status at all, the comms error text is saved and the
                        // transaction status is left untouched. The sequence is appended only when
                        // a DTO exists.
                        strMessage.append(getString(R.string.comms_error));
                        if (multipleTokenSendStatusDTO != null)
                            strMessage.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
                        rechargeInfoTable.setStatus(strMessage.toString());
                    }
                    Timber.v("Token transfer status : %s", strMessage.toString());
                    // The record is saved before the redraw, so the redraw and the sync it starts
                    // see the stored outcome.
                    AppController.UpdateRechargeInfo(rechargeInfoTable);

                    refreshRecyclerView(true, strMessage.toString());
                    new ConsumerBackgroundTask().execute();
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes errorCode, String errorMessage) {
                // The error code and device message are mapped to display text, and an empty
                // mapping shows nothing.
                String errorToDisplay = Shared.getCommunicationErrorMessage(getContext(), errorCode, errorMessage);
                if (!Shared.isNullOrEmpty(errorToDisplay)) {
                    Shared.showAlertDialog(getContext(), errorToDisplay);
                }
            }

            @Override
            public void log(String message) {
                // Each helper log line is written to the log and also shown as progress text.
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }
        }, this.isIHD);

    }

    @Override
    public void onAttach(Context context) {
        // The host must implement OnFragmentInteractionListener. Any other host fails at attach
        // with a RuntimeException.
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String uri) {
        // Does nothing once detached, because onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered and secondary consumers load the default session here. The supply type is
        // then read from the logged-in user's default session for every user type, so a user and a
        // default session must already exist when this runs.
        super.onCreate(savedInstanceState);

        //set has options menu so that menu will be created
        setHasOptionsMenu(true);

        //create instance of classes based on app user type
        Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();
        switch (appUserType) {
            case OfflineConsumer:
                bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                break;

            case RegisteredConsumer:
            case SecondaryConsumer:
                consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
                if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
                    bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
                }
                break;
        }
        String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
        // An empty supply type becomes Electricity. Any other value must match an enum constant
        // name for valueOf to succeed.
        mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity.toString() : supplyType);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consumer_reissue_vend, container, false);
        // The issued-token title is sent only for electricity sessions; an unset type counts as one.
        if (mListener != null && BaseSessionActivity.getLoggedInUserInfo() != null &&
                BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null &&
                mSupplyType == ApiEnums.SupplyType.Electricity) {
            // Sends the issued-token title string to the host through the interaction listener.
            mListener.onFragmentInteraction(getString(R.string.title_issued_token));
        }
        emptyLayout = view.findViewById(R.id.empty_layout);
        ivRefreshIssuedTokenList = view.findViewById(R.id.iv_refresh_issued_token);
        tvRefreshIssuedTokenList = view.findViewById(R.id.tv_refresh_history);

        vendHistoryRecyclerView = view.findViewById(R.id.vend_history_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The icon and the text both refresh through getVendHistory(false), so when offline each
        // shows the no-internet alert rather than silently redrawing.
        ivRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });

        tvRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVendHistory(false);
            }
        });

        rlPaymentHistoryHeader = view.findViewById(R.id.header_payment_history);
        relativeIncompleteView = view.findViewById(R.id.relative_incomplete);
        buttonCheck = view.findViewById(R.id.btn_check);
        paymentHistoryRecyclerView = view.findViewById(R.id.payment_history_recycler_view);
        paymentHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the incomplete-vend check without the progress flag, and its callbacks
                // redraw the payment section.
                AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback, checkIncompleteTransactionFailureCallback, false);
            }
        });
        // Runs after the views are bound, because it styles buttonCheck and the refresh controls.
        setColor();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after the host is gone.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first draw uses local data only. The server is queried only when the user taps
        // refresh or Check.
        setupPaymentHistoryUI();
        refreshRecyclerView(false, null);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives plain strings from the fragment, such as the title text sent in onCreateView.
         */
        void onFragmentInteraction(String uri);
    }
}
