/*
 * Shows the most recent retained credit token for the consumer's default meter and lets the user
 * send it to the meter over BLE. When the view is created, the list is drawn from the local
 * database. When online, the fragment also silently asks the server for newer history; the
 * response is written to the database and the list is redrawn from there, so the database is what
 * the screen always shows. Pressing the send button stores the chosen token in mTokenInfoTable,
 * starts a BLE scan, builds a CommunicationHelper for the found device and submits the token. The
 * meter's reply then decides whether the token is saved as Accepted or Rejected before the list is
 * redrawn. mTokenInfoTable and isIHD carry state from the button press through the asynchronous
 * scan and send callbacks.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RetainTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.UtrnRejectionDTO;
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
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RetainCreditLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ConsumerRetainHistoryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerRetainHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ConsumerRetainHistoryFragment extends Fragment {


    /**
     * Holds at most one row, because refreshRecyclerView gives its adapter only the first entry of
     * the stored list.
     */
    private RecyclerView vendHistoryRecyclerView;
    private ImageView ivRefresh;
    /**
     * Shown in place of the list when there is no consumer session or no stored token.
     */
    private TextView emptyLayout;
    private TextView textRefreshHistory;

    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public ConsumerRetainHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Read once in onCreate; the consumer session below is derived from it in onCreateView.
     */
    private AppUserDTO mAppUserDTO;
    /**
     * Set in onCreateView, or lazily in refreshRecyclerView; getVendHistoryFromServer and
     * sendToken do nothing while it is null.
     */
    private ConsumerAppDTO mConsumerAppDto;

    /**
     * Copied from the BLE scan response and passed to both GetCommunicationHelper and SendToken,
     * so the scan must finish before submitToken runs.
     */
    private boolean isIHD = false;
    /**
     * The token picked by the send button; the scan callback reads its transaction id, submitToken
     * sends its token string, and saveTokenStatus updates and persists this same object.
     */
    private RetainTokenInfoTable mTokenInfoTable;

    /**
     * Kept as a field so the Cancel button on the scan progress dialog can stop the scan that is
     * running.
     */
    private BLEInitializer bleInitializer = null;

    /**
     * Asks the server for retain-credit history and lets the callbacks store it and redraw; silent
     * suppresses the no-internet alert and is passed through to GetRetainTokenHistory.
     */
    private void getVendHistoryFromServer(boolean silent) {

        if (mConsumerAppDto != null) {

            // Latest stored token for this registration, meter and supply type; valueOf throws if
            // supplyType matches no SupplyType constant.
            RetainTokenInfoTable dbVend = AppController.GetLatestRetainVendList(mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));

            if (Utils.isNetworkAvailable(getActivity())) {
                AppTransHistoryRequest vendHistoryRequest = new AppTransHistoryRequest();

                vendHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
                vendHistoryRequest.ServicePointNo = mConsumerAppDto.servicePointNumber;
                vendHistoryRequest.MeterNo = mConsumerAppDto.meterNo;

                // With no stored token, or when no date can be derived from its issue date,
                // FromDate stays unset and the request carries no start date.
                if (dbVend != null) {
                    Date date = Shared.GetFromDateForVendingHistory(dbVend.getIssueDate());
                    if (date != null) {
                        vendHistoryRequest.FromDate = date;
                    }
                }

                // Both callbacks end by redrawing the list from the database, whether the request
                // succeeds or fails.
                AppController.GetRetainTokenHistory(getActivity(), vendHistoryRequest, successCallback, failureCallback, silent);
            } else if (!silent) {
                Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
            }
        }
    }

    /**
     * Stores each returned log in the database, then redraws. Logs are skipped when TotalRecords
     * is zero or the list is null or empty. An exception during insertion stops the loop, but the
     * redraw still runs because it sits outside the try. It returns null as the Void result.
     */
    private final IAnonymousCallback<Void, RetainCreditHistoryResponse> successCallback = new IAnonymousCallback<Void, RetainCreditHistoryResponse>() {
        @Override
        public Void execute(RetainCreditHistoryResponse param) {
            try {
                if (param != null && param.TotalRecords > 0 && param.RetainCreditLogs != null && param.RetainCreditLogs.size() > 0) {
                    // Read once for the whole batch, and taken from the active registration rather
                    // than from mConsumerAppDto, matching the id refreshRecyclerView queries with.
                    long registrationId = AppController.GetActiveAppRegistrationID();
                    for (int i = 0; i < param.RetainCreditLogs.size(); i++) {
                        insertTokenInfo(param.RetainCreditLogs.get(i), registrationId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshRecyclerView();
            return null;
        }
    };

    private void insertTokenInfo(RetainCreditLog retainCreditLog, long registrationId) {
        // The third argument is always passed as 0L from this fragment.
        Shared.InsertRetainTokenInfo(retainCreditLog, registrationId, 0L);
    }

    /**
     * On a failed request the stored tokens are redrawn, so the screen still shows what the
     * database holds; exceptions from the redraw are printed and swallowed.
     */
    private final Runnable failureCallback = new Runnable() {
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
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerRetainHistoryFragment.
     */
    public static ConsumerRetainHistoryFragment newInstance() {
        // Takes no arguments bundle; all state comes from the logged-in session at creation time.
        ConsumerRetainHistoryFragment fragment = new ConsumerRetainHistoryFragment();
        return fragment;
    }

    /**
     * Rebuilds the adapter from the database on every call and replaces the previous one, so a
     * status saved by saveTokenStatus shows up after the next call.
     */
    private void refreshRecyclerView() {
        if (mConsumerAppDto == null) {
            mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        }

        if (mConsumerAppDto != null) {
            // Queried with the active registration id, the same id used when inserting server
            // logs, so rows just inserted are found here.
            List<RetainTokenInfoTable> dbVendList = AppController.GetRetainTokenList(AppController.GetActiveAppRegistrationID(), mConsumerAppDto.meterNo, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
            if (dbVendList != null && dbVendList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // Only element 0 is shown, wrapped in a singleton list; which token that is
                // depends on the order GetRetainTokenList returns. Amounts use the Default
                // currency.
                RetainTokenRecyclerViewAdapter retainTokenRecyclerViewAdapter = new RetainTokenRecyclerViewAdapter(getContext(), Collections.singletonList(dbVendList.get(0)), mConsumerAppDto.supplierDateTimeFormat, ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType), mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default));
                retainTokenRecyclerViewAdapter.setListener(new RetainTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RetainTokenInfoTable retainTokenInfoTable) {
                        // Stored before sending because the later scan and send callbacks read the
                        // field, not this parameter.
                        mTokenInfoTable = retainTokenInfoTable;
                        sendToken(retainTokenInfoTable);
                    }
                });
                vendHistoryRecyclerView.setAdapter(retainTokenRecyclerViewAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Updates the selected token's status and persists it, and does nothing if no token was
     * selected. The reject code is set only when both the DTO and its reason are non-null, so
     * Accepted calls that pass null keep any earlier code. Every caller here passes Accepted or
     * Rejected, so the sent-to-meter date is stamped on each call.
     */
    private void saveTokenStatus(final Enums.TokenTransactionStatus tokenTransactionStatus, UtrnRejectionDTO utrnRejectionDTO) {
        if (mTokenInfoTable != null) {
            mTokenInfoTable.setTransactionStatus(tokenTransactionStatus.getValue());

            if (utrnRejectionDTO != null) {
                if (utrnRejectionDTO.UtrnRejectionReason != null) {
                    mTokenInfoTable.setTokenRejectCode(utrnRejectionDTO.UtrnRejectionReason.getValue());
                }
            }

            if (tokenTransactionStatus != Enums.TokenTransactionStatus.Pending) {
                mTokenInfoTable.setSentToMeterDate(Utils.getDate());
            }
            AppController.InsertUpdateRetainTokenInfo(mTokenInfoTable);
        }
    }

    /**
     * Only BLE proceeds to a scan; classic Bluetooth and any other type get the not-supported
     * prompt. Exceptions are only logged.
     */
    private void sendToken(RetainTokenInfoTable retainTokenInfoTable) {
        if (mConsumerAppDto != null) {
            try {
                Enums.CommunicationType communicationType = AppController.GetCommunicationType(mConsumerAppDto.appRegistrationId);
                if (communicationType == Enums.CommunicationType.Bluetooth) {
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                } else if (communicationType == Enums.CommunicationType.BLE) {
                    // Progress is shown before init so the user sees feedback while the channel
                    // starts.
                    Shared.showProgressMessage(getContext(), getString(R.string.progress_initialize_channel));
                    // Scans as the IHD advertising type for the token's own meter and supply type,
                    // and reports to bleScanCallback.
                    bleInitializer = new BLEInitializer(AdvertisingType.IHD, retainTokenInfoTable.getMeterNo(), getContext(), this, bleScanCallback, ApiEnums.SupplyType.valueOf(retainTokenInfoTable.getSupplyType()));
                    bleInitializer.init();
                } else {
                    Timber.v("Unknown meter/bluetooth protocol");
                    Shared.displayErrorPrompt(getContext(), getString(R.string.comms_protocol_not_supported));
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Relays scan progress to the UI and, when a device is found, builds a CommunicationHelper for
     * it.
     */
    private final IResponseCallback bleScanCallback = new IResponseCallback() {
        @Override
        public void OnNotify(final String message, boolean isProgressMessage, boolean isCancelShown) {
            // Empty or null messages are ignored.
            if (!Shared.isNullOrEmpty(message)) {
                if (isProgressMessage) {
                    // The Cancel button appears only when isCancelShown is set; pressing it
                    // dismisses the dialog and force-stops the scan.
                    final String buttonText = isCancelShown ? getString(R.string.cancel) : null;
                    Shared.showProgressMessage(getContext(), message, null, buttonText, false, null, new Runnable() {
                        @Override
                        public void run() {
                            Shared.dismissProgressMessage(getContext());
                            if (bleInitializer != null) {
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
        public void OnResponseReceived(final Object result) {
            try {
                // A result that is not a BLEScanResponse throws here and ends in the try-again
                // alert below.
                final BLEScanResponse scanResponse = (BLEScanResponse) result;
                isIHD = scanResponse.isIHD;
                // Uses the session's request id, encrypted BLE key and protocol plus the selected
                // token's transaction id, so mTokenInfoTable must already be set by the send
                // button.
                Common.GetCommunicationHelper(scanResponse.device, getContext(), mConsumerAppDto.appRequestId, mConsumerAppDto.encryptedBleKey, mConsumerAppDto.bluetoothProtocol, mTokenInfoTable.getTransactionId(), getActivity(), new IResponseCallback() {
                    @Override
                    public void OnNotify(String message, boolean isProgressMessage, boolean isCancelVisible) {
                        if (!Shared.isNullOrEmpty(message)) {
                            if (isProgressMessage) {
                                Shared.showProgressMessage(getContext(), message, isCancelVisible);
                            } else {
                                Shared.showAlertDialog(getContext(), message);
                            }
                        }
                    }

                    @Override
                    public void OnResponseReceived(Object obj) {
                        // A null helper is ignored with no message; otherwise the selected token's
                        // string is sent.
                        if (obj != null) {
                            CommunicationHelper cr = (CommunicationHelper) obj;
                            submitToken(cr, mTokenInfoTable.getToken());
                        }
                    }
                }, scanResponse.isIHD);
            } catch (Exception ex) {
                ex.printStackTrace();
                Shared.showAlertDialog(getContext(), Objects.requireNonNull(getContext()).getString(R.string.error_try_again));
            }
        }
    };

    /**
     * @param cr    communication helper containing the paired device
     * @param token token string
     */
    private void submitToken(CommunicationHelper cr, final String token) {

        // Turns the meter's reply into a saved token status and a prompt; log lines are both
        // logged and shown as progress.
        ICommunicationCallback communicationCallback = new ICommunicationCallback() {
            @Override
            public void log(String message) {
                Timber.v(message);
                Shared.showProgressMessage(getContext(), message);
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {

                    MultipleTokenSendStatusDTO oResult;

                    // SMAP replies are converted with the registration id and meter number; other
                    // protocols are expected to return a MultipleTokenSendStatusDTO already.
                    if (mConsumerAppDto.bluetoothProtocol == ApiEnums.BluetoothProtocol.SMAP) {
                        oResult = Common.createMultiSendTokenStatusDTO(result, mConsumerAppDto.appRegistrationId, mConsumerAppDto.meterNo);
                    } else {
                        oResult = (MultipleTokenSendStatusDTO) result;
                    }

                    IHDMasterMeterData ihdMasterMeterData = oResult.IHDData;
                    // Stays empty when the reply has no IHD data, which keeps the balance line out
                    // of the success message.
                    String currentMeterBalance = "";
                    if (ihdMasterMeterData != null) {
                        currentMeterBalance = Shared.saveIHDData(ihdMasterMeterData, mConsumerAppDto.appRegistrationId, mAppUserDTO.appUserType, 0L, mConsumerAppDto.meterNo);
                    }

                    //Get the log to String.Builder object
                    StringBuilder logMessage = new StringBuilder();

                    // Starts true and is cleared by every failure branch; it picks between the
                    // success and error prompts.
                    boolean isTransactionSuccessful = true;

                    try {

                        if (oResult.SendTokenStatus != null) {
                            if (oResult.SendTokenStatus.TokenTransactionStatusCode != null) {

                                //Show statuses if available
                                if (oResult.SendTokenStatus.StatusDescriptionList != null && oResult.SendTokenStatus.StatusDescriptionList.size() > 0) {

                                    UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
                                    // Each status is appended with no separator, and the rejection
                                    // reason is overwritten on each pass, so the last status
                                    // decides the saved code; for statuses [A, B] the message
                                    // begins "AB" and the reason comes from B.
                                    for (TokenTransferBitMask ttbm : oResult.SendTokenStatus.StatusDescriptionList) {
                                        logMessage.append(ttbm.toString());
                                        utrnRejectionDTO.UtrnRejectionReason = Shared.getApiTokenRejectionReason(ttbm);
                                    }

                                    // With all tokens attempted, Transaction_Successful anywhere
                                    // in the list means Accepted plus the new balance. Otherwise
                                    // the first token (sequence 1) is Rejected, and a later token
                                    // is Accepted only if AllowNextToken allows it.
                                    if (oResult.AreAllTokensAttempted) {

                                        // save the token as accepted and show latest balance
                                        if (oResult.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
                                            try {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);

                                                //Get current balance as string and append to message wherever possible
                                                if (!Shared.isNullOrEmpty(currentMeterBalance)) {
                                                    String currency = mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance);
                                                    logMessage.append(Constants.LINE_SEPARATOR).append(String.format("%s ", getString(R.string.label_updated_acc_balance))).append(currency).append(" ").append(Utils.getValueForDisplay(currentMeterBalance));
                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                        } else if (oResult.CurrentPendingTokenSequence == 1) {
                                            isTransactionSuccessful = false;
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        } else {
                                            //Transaction_Not_Successful, but there is more token to attempt
                                            if (Shared.AllowNextToken(oResult.SendTokenStatus)) {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Accepted, null);
                                            } else {
                                                saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                                // Marks which token failed, e.g. sequence 2 appends
                                                // " [2]".
                                                logMessage.append(MessageFormat.format(" [{0}]", oResult.CurrentPendingTokenSequence));
                                                isTransactionSuccessful = false;
                                            }
                                        }
                                    } else {
                                        // When not all tokens were attempted, the token is always
                                        // saved as Rejected and the result counts as failed; only
                                        // a sequence other than 1 gets an index suffix.
                                        if (oResult.CurrentPendingTokenSequence == 1) {
                                            //save token with new status
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        } else {
                                            logMessage.append(MessageFormat.format(" [{0}]", oResult.CurrentPendingTokenSequence));   //Append the index only when it's anything other than first
                                            saveTokenStatus(Enums.TokenTransactionStatus.Rejected, utrnRejectionDTO);
                                        }
                                        isTransactionSuccessful = false;
                                    }
                                } else if (!Shared.isNullOrEmpty(oResult.SendTokenStatus.ErrorMessage)) {
                                    logMessage.append(oResult.SendTokenStatus.ErrorMessage).append(MessageFormat.format(" [{0}]", oResult.CurrentPendingTokenSequence));
                                    isTransactionSuccessful = false;
                                } else {
                                    logMessage.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", oResult.CurrentPendingTokenSequence));
                                    isTransactionSuccessful = false;
                                }
                            } else {
                                logMessage.append(getString(R.string.comms_error)).append(MessageFormat.format(" [{0}]", oResult.CurrentPendingTokenSequence));
                                isTransactionSuccessful = false;
                            }

                            // Both prompts append the refund-code hint and redraw the list on
                            // dismissal, so the saved status becomes visible.
                            if (isTransactionSuccessful) {
                                Shared.displaySuccessPrompt(getContext(), logMessage.append(getString(R.string.hint_check_for_refund_code)).toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            } else {
                                Shared.displayErrorPrompt(getContext(), logMessage.append(getString(R.string.hint_check_for_refund_code)).toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshRecyclerView();
                                    }
                                });
                            }
                        } else {
                            // With no send status, nothing is saved; requireNonNull throws if the
                            // fragment is detached, and the catch below prints it without a
                            // prompt.
                            final StringBuilder errorBuilder = logMessage.append(getString(R.string.comms_error));
                            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Shared.displayErrorPrompt(getContext(), errorBuilder.toString(), new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshRecyclerView();
                                        }
                                    });

                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Any exception while reading the reply is printed only, and no prompt is
                        // shown.
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Enums.CommunicationErrorCodes ece, String msg) {
                // Maps the error code and raw message to display text through Shared.
                String errorMsg = Shared.getCommunicationErrorMessage(getContext(), ece, msg);
                Shared.showAlertDialog(getContext(), errorMsg);
            }
        };

        // isIHD comes from the scan response stored earlier.
        cr.SendToken(token, communicationCallback, isIHD);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String uri) {
        // Does nothing once the fragment is detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once; onCreateView takes the consumer session from this user.
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The consumer session must be set before the views are themed below.
        View view = inflater.inflate(R.layout.fragment_retain_token_history, container, false);
        if (mAppUserDTO != null) {
            mConsumerAppDto = mAppUserDTO.getDefaultConsumerSession();
        }
        textRefreshHistory = view.findViewById(R.id.label_refresh_history);
        emptyLayout = (TextView) view.findViewById(R.id.empty_layout);
        ivRefresh = (ImageView) view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The refresh button fetches non-silently, so offline taps show the no-internet alert.
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVendHistoryFromServer(false);
            }
        });

        // Without a session the layout keeps its default colors and icon.
        if(mConsumerAppDto != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType));
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to the detached host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host to receive the string passed to onButtonPressed.
         */
        void onFragmentInteraction(String uri);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored tokens are drawn first so the screen is filled at once; when online, a silent
        // fetch follows and redraws when it completes.
        if (Utils.isNetworkAvailable(getContext())) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            refreshRecyclerView();
        }
    }

    /**
     * Electricity and Gas each get their own fixed text color and refresh icon; other supply types
     * keep the layout defaults. Any exception, such as a null context failing requireNonNull,
     * leaves the theme partly or wholly unapplied.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    break;
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
