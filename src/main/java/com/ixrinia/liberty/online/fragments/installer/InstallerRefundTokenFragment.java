/*
 * Lists the refund tokens stored on the device for one consumer, chosen by the "local_id"
 * argument, and lets the installer submit a refund code for payment. When the view is created it
 * fills the list from the local database. If the device is online it also requests the refund-code
 * history from the server, stores the returned logs and fills the list again. A refund runs as a
 * chain: manual entry or a row's send button sets mTokenInfoTable, the payment-mode picker builds
 * the shared request, the remarks dialog sets its remarks, and the submit call reports to
 * successCallback or failureCallback. Each step reads fields that the step before it filled, so
 * the steps must run in that order.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.RefundTokenRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeLog;
import com.ixrinia.liberty.online.webAPI.dto.RefundCodeResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppRefundCodeRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppTransHistoryRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The host passes the consumer's local id as a long under "local_id". If it is absent, mLocalId
 * stays 0.
 */
public class InstallerRefundTokenFragment extends Fragment {


    /**
     * Snapshot of the logged-in user, taken in onCreate. When it is null, mInstallerAppDto is
     * never set and no server history is requested.
     */
    private AppUserDTO mAppUserDTO;
    /**
     * Installer session that supplies the refund payment modes and the currency symbol. It is set
     * in onCreateView only when mAppUserDTO is not null.
     */
    private InstallerAppDTO mInstallerAppDto;
    /**
     * The token currently being refunded. Manual entry or a list row sets it, paymentModeCallback
     * reads it, and successCallback writes the server's result back into it.
     */
    private RefundTokenInfoTable mTokenInfoTable;
    private long mLocalId;
    /**
     * Consumer row found by mLocalId. It may be null, in which case refreshRecyclerView tries the
     * lookup again.
     */
    private InstallerConsumerInfoTable mConsumerInfoTable;
    private TextView emptyLayout, textRefreshHistory;
    private RecyclerView vendHistoryRecyclerView;
    private ImageView ivRefresh;
    private Button btnManualProcessRefundToken;
    /**
     * Refund request built in paymentModeCallback, given its final remarks in the remarks dialog,
     * and sent by submitRefundCode.
     */
    private AppRefundCodeRequest request;

    private OnFragmentInteractionListener mListener;

    public InstallerRefundTokenFragment() {
        // Required empty public constructor
    }

    public static InstallerRefundTokenFragment newInstance() {
        return new InstallerRefundTokenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        if (getArguments() != null) {
            // Only the id is read here. The consumer lookup waits until onCreateView.
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_refund_token_history, container, false);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
        // The lookup is keyed by the active registration and mLocalId. A null result leaves the
        // default colours and, later, an empty list.
        mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        if (mAppUserDTO != null) {
            mInstallerAppDto = mAppUserDTO.getDefaultInstallerSession();
        }

        emptyLayout = (TextView) view.findViewById(R.id.empty_layout);
        RelativeLayout vendListHeaderLayout = view.findViewById(R.id.header_vend_list);
        textRefreshHistory = (TextView) view.findViewById(R.id.label_refresh_history);
        ivRefresh = view.findViewById(R.id.iv_refresh_list);
        vendHistoryRecyclerView = view.findViewById(R.id.vend_recycler_view);
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        btnManualProcessRefundToken = view.findViewById(R.id.btn_process_manual_token);

        // The header holding the refresh controls appears only when the menu includes
        // RefundCodeTransactionHistory. getVendHistoryFromServer checks the same entry, so without
        // it no history is ever fetched.
        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)) {
            vendListHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            vendListHeaderLayout.setVisibility(View.GONE);
        }

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks a fetch the user asked for, so an offline device shows the
                // no-internet alert.
                getVendHistoryFromServer(false);
            }
        });

        btnManualProcessRefundToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processManualRefundCode();
            }
        });

        // The theme is applied only when a consumer was found, because the supply type comes from
        // that row.
        if (mConsumerInfoTable != null) {
            setColorTheme(ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
        }

        return view;
    }

    /**
     * Forwards the uri only when a listener is set. onDetach clears it, so a detached fragment
     * forwards nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored rows are shown first so the list has content while the request runs. Passing true
        // keeps the background fetch silent when offline.
        boolean isNetworkAvailable = Utils.isNetworkAvailable(getContext());
        if (isNetworkAvailable) {
            refreshRecyclerView();
            getVendHistoryFromServer(true);
        } else {
            //refresh from existing db
            refreshRecyclerView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * isSync true means the automatic fetch at start-up: no alert is shown when offline, and the
     * flag is passed on to GetRefundTokenHistory.
     */
    private void getVendHistoryFromServer(boolean isSync) {
        Encryption enc = new Encryption();

        if (BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.RefundCodeTransactionHistory)) {
            if (mAppUserDTO != null && mConsumerInfoTable != null) {
                // latest stored refund entry decides the start date of the history request
                RefundTokenInfoTable oRefundTokenInfo = AppController.GetLatestRefundVendList(AppController.GetActiveAppRegistrationID(),
                        mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()));
                boolean isNetworkAvailable = Utils.isNetworkAvailable(getActivity());
                if (isNetworkAvailable) {
                    AppTransHistoryRequest request = new AppTransHistoryRequest();
                    request.SupplyType = ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType());
                    // The service point is kept encrypted in the consumer row and decrypted only
                    // for the request.
                    request.ServicePointNo = enc.decrypt(mConsumerInfoTable.getServicePointNumber());
                    request.MeterNo = mConsumerInfoTable.getMeterNo();
                    // With no stored entry, or when no start date can be derived from the stored
                    // issue date, FromDate is left unset and the request has no start date.
                    if (oRefundTokenInfo != null) {
                        Date fromDate = Shared.GetFromDateForVendingHistory(oRefundTokenInfo.getRefundIssueDate());
                        if (fromDate != null)
                            request.FromDate = fromDate;
                    }
                    AppController.GetRefundTokenHistory(getActivity(), request, historySuccessCallback, historyFailureCallback, isSync);
                } else {
                    if (!isSync) {
                        Shared.showAlertDialog(getActivity(), getString(R.string.noInternet));
                    }
                }
            }
        }
    }

    /**
     * Ties every server log to this fragment's consumer through mLocalId, whatever consumer the
     * log itself names.
     */
    private void insertTokenInfo(RefundCodeLog log, long AppRegistrationsId) {
        long localId = mLocalId;
        Shared.InsertUpdateRefundTokenInfo(log, AppRegistrationsId, localId);
    }

    private void processManualRefundCode() {
        Shared.displayManualRefundCodePopup(getActivity(), new IAnonymousCallback<Void, String>() {
            Encryption encryption = new Encryption();

            @Override
            public Void execute(String result) {
                // A token is accepted only when it is non-empty and passes the numeric-token
                // check. Otherwise an error alert is shown and nothing else changes.
                if (!Shared.isNullOrEmpty(result) && Utils.isValidNumericToken(result)) {
                    mTokenInfoTable = new RefundTokenInfoTable();
                    // The stored service point is decrypted and encrypted again for the new row.
                    mTokenInfoTable.setServicePointNo(encryption.encrypt(encryption.decrypt(mConsumerInfoTable.getServicePointNumber())));
                    mTokenInfoTable.setSupplyType(mConsumerInfoTable.getSupplyType());
                    mTokenInfoTable.setToken(result);
                    mTokenInfoTable.setMeterNo(mConsumerInfoTable.getMeterNo());
                    mTokenInfoTable.setLocalId(mConsumerInfoTable.getLocalId());
                    mTokenInfoTable.setAppRegistrationId(mConsumerInfoTable.getAppRegistrationId());
                    // The new row starts as unprocessed and is not saved here. It reaches the
                    // database only in successCallback, so a cancelled or failed refund leaves no
                    // stored row.
                    mTokenInfoTable.setIsRefundProcessed(false);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

                    processRefundCode();
                } else {
                    Shared.showAlertDialog(getContext(), getString(R.string.errorEnterToken));
                }

                return null;
            }
        });
    }

    private void processRefundCode() {
        // Needs mInstallerAppDto, which is set only when a logged-in user existed in onCreateView.
        Shared.displayRefundCodePaymentOptions(getActivity(), mInstallerAppDto.getRefundPaymentModeList(), paymentModeCallback);
    }

    private final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> paymentModeCallback = new IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode>() {
        Encryption encryption = new Encryption();

        @Override
        public Void execute(ApiEnums.TransactionPaymentMode response) {
            // A new request is built on every payment choice, so nothing from an earlier attempt
            // carries over. The remarks set here are a default that the remarks dialog replaces.
            request = new AppRefundCodeRequest();
            request.MeterNo = mTokenInfoTable.getMeterNo();
            request.ServicePointNo = encryption.decrypt(mConsumerInfoTable.getServicePointNumber());
            request.SupplyType = ApiEnums.SupplyType.valueOf(mTokenInfoTable.getSupplyType());
            request.PaymentMode = response;
            request.UtrnCode = mTokenInfoTable.getToken();
            request.Remarks = "Submitted from installer app";

            // A null choice leaves the row's earlier payment mode in place, although the request
            // still carries null.
            if (response != null) {
                mTokenInfoTable.setPaymentMode(response.getValue());
            }

            //show remarks
            showAddRemarksDialog();
            return null;
        }
    };

    private void showAddRemarksDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.dialog_enter_remarks, null);
        final SumoEditText remarksEditText = layout.findViewById(R.id.text_remarks);
        // The field is pre-filled. If the user clears it, OK falls back to the fixed text below.
        remarksEditText.setText(getString(R.string.submitted_by_installer));
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String strRemark = String.valueOf(remarksEditText.getText());
                        if (Shared.isNullOrEmpty(strRemark)) {
                            strRemark = "Submitted from installer app";
                        }
                        request.Remarks = strRemark;
                        submitRefundCode();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        dialog.show();
        // The buttons exist only after show(). Any failure to restyle them is ignored so the
        // dialog still works.
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        } catch (Exception ex) {
        }
    }

    private void submitRefundCode() {
        // Results arrive in successCallback or failureCallback, and both redraw the list.
        AppController.ProcessAndPayRefundCode(getActivity(), request, successCallback, failureCallback, false);
    }

    private void refreshRecyclerView() {
        // Retries the consumer lookup when the one in onCreateView returned null.
        if (mConsumerInfoTable == null) {
            mConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), mLocalId);
        }
        if (mConsumerInfoTable != null) {
            // pending tokens first, then processed ones
            List<RefundTokenInfoTable> tokenList = new ArrayList<>();
            tokenList.addAll(AppController.GetPendingRefundTokenList(AppController.GetActiveAppRegistrationID(),
                    mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())));
            tokenList.addAll(AppController.GetProcessedRefundTokenList(AppController.GetActiveAppRegistrationID(),
                    mConsumerInfoTable.getMeterNo(), ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType())));
            if (tokenList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                vendHistoryRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on every refresh, so the rows always mirror the database.
                // The currency symbol requires mInstallerAppDto to be set.
                RefundTokenRecyclerViewAdapter adapter = new RefundTokenRecyclerViewAdapter(getContext(), tokenList,
                        ApiEnums.SupplyType.valueOf(mConsumerInfoTable.getSupplyType()),
                        mInstallerAppDto.getDefaultDisplayCurrencySymbol());
                adapter.setListener(new RefundTokenRecyclerViewAdapter.OnSendButtonClickListener() {
                    @Override
                    public void onSendButtonClick(RefundTokenInfoTable table) {
                        // The row's own table becomes the current token, so a successful refund
                        // updates that stored row instead of creating a new one.
                        mTokenInfoTable = table;
                        processRefundCode();
                    }
                });
                vendHistoryRecyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                vendHistoryRecyclerView.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setVisibility(View.GONE);
        }
    }



    private final IAnonymousCallback<Void, RefundCodeHistoryResponse> historySuccessCallback = new IAnonymousCallback<Void, RefundCodeHistoryResponse>() {
        @Override
        public Void execute(RefundCodeHistoryResponse response) {
            try {
                // A null response, a zero total or an empty log list stores nothing, but the list
                // is still redrawn below.
                if (response != null && (response.TotalRecords > 0) && (response.RefundCodeLogs != null && response.RefundCodeLogs.size() > 0)) {
                    long AppRegistrationsId = AppController.GetActiveAppRegistrationID();

                    for (int i = 0; i < response.RefundCodeLogs.size(); i++) {
                        // Each log is inserted or updated on its own. An exception part-way
                        // through keeps the logs stored before it.
                        insertTokenInfo(response.RefundCodeLogs.get(i), AppRegistrationsId);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs on every path, including after an exception, so the list reflects whatever was
            // stored.
            refreshRecyclerView();

            return null;
        }
    };

    private final Runnable historyFailureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // On a history failure the list is redrawn from the database, leaving stored rows
                // unchanged.
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private final IAnonymousCallback<Void, RefundCodeResponse> successCallback = new IAnonymousCallback<Void, RefundCodeResponse>() {
        @Override
        public Void execute(RefundCodeResponse response) {
            try {
                // Success requires a log in the reply. Server values then overwrite the local row,
                // including its meter number and service point.
                if (response != null && response.RefundCodeLog != null) {
                    mTokenInfoTable.setIsRefundProcessed(true);
                    mTokenInfoTable.setCreditAccountBalance(response.RefundCodeLog.CreditAccountBalance);
                    mTokenInfoTable.setJobId(response.RefundCodeLog.JobID);
                    mTokenInfoTable.setMeterNo(response.RefundCodeLog.MeterNo);
                    mTokenInfoTable.setServicePointNo(response.RefundCodeLog.ServicePointNo);
                    mTokenInfoTable.setMeterVariantId(response.RefundCodeLog.MeterVariantID);
                    mTokenInfoTable.setRefundAmount(response.RefundCodeLog.Amount);
                    mTokenInfoTable.setRefundIssueDate(response.RefundCodeLog.IssueDate);
                    mTokenInfoTable.setTransactionDate(response.RefundCodeLog.TransactionDate);
                    mTokenInfoTable.setTransactionId(response.RefundCodeLog.TransactionID);
                    mTokenInfoTable.setRemarks(response.RefundCodeLog.Remarks);
                    mTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());

                    // Supply type and payment mode are overwritten only when the server sent them.
                    // Otherwise the local values stay.
                    if(response.RefundCodeLog.SupplyType != null) {
                        mTokenInfoTable.setSupplyType(response.RefundCodeLog.SupplyType.getValue());
                    }

                    if(response.RefundCodeLog.PaymentMode != null) {
                        mTokenInfoTable.setPaymentMode(response.RefundCodeLog.PaymentMode.getValue());
                    }

                    // This single write saves the row. For a manually entered token it is the
                    // first time the row is stored.
                    AppController.InsertUpdateRefundTokenInfo(mTokenInfoTable);

                    StringBuilder message = new StringBuilder();

                    // toPlainString prints the value without exponent notation. For example, a
                    // double of 1.0E7 prints as 10000000.
                    message.append(getString(R.string.pl_refund_amount, mInstallerAppDto.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(response.RefundCodeLog.Amount).toPlainString()));
                    // The balance line is added only when the server returned a balance.
                    if (response.RefundCodeLog.CreditAccountBalance != null) {
                        message.append(Constants.LINE_SEPARATOR);
                        message.append(getString(R.string.pl_credit_account_balance, mInstallerAppDto.getDefaultDisplayCurrencySymbol(), BigDecimal.valueOf(response.RefundCodeLog.CreditAccountBalance).toPlainString()));

                    }

                    // When another app launched this one, the result is also left in static
                    // BaseSessionActivity fields. These are a Synced status, the message text, the
                    // refund amount and the balance.
                    if (BaseSessionActivity.isCalledFromAnotherApp) {
                        BaseSessionActivity.gTokenSyncStatus = ExternalAppEnums.TokenSyncToServerStatus.Synced.getValue();
                        BaseSessionActivity.gMessage = message.toString();
                        BaseSessionActivity.gRefundAmount = response.RefundCodeLog.Amount;
                        BaseSessionActivity.gConsumerCreditAccountBalance = response.RefundCodeLog.CreditAccountBalance;

                    }

                    Shared.displaySuccessPrompt(getContext(), message.toString());
                } else if (response != null) {
                    // A refusal comes back here too (the reply carries its X-StatusCode), with no log.
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode));
                }
            } catch (Exception ex) {
                // An exception here also dismisses any progress message, then falls through to the
                // redraw.
                Shared.dismissProgressMessage(getContext());
                ex.printStackTrace();
            }
            // Redraws on every path, so a processed token moves into the processed part of the
            // list.
            refreshRecyclerView();
            return null;
        }
    };

    private final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            try {
                // A failed submit only redraws. mTokenInfoTable is left as it was, and a manual
                // token stays unsaved.
                refreshRecyclerView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };




    /**
     * Only Gas and Electricity change colours and drawables. Other supply types keep the layout's
     * defaults. Any exception, such as requireNonNull failing while detached, is ignored.
     */
    private void setColorTheme(ApiEnums.SupplyType supplyType) {
        try {
            switch (supplyType) {
                case Gas:
                    textRefreshHistory.setTextColor(Color.parseColor("#DEAE2A"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_g));
                    btnManualProcessRefundToken.setTextColor(Color.parseColor("#DEAE2A"));
                    btnManualProcessRefundToken.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_g));
                    break;
                case Electricity:
                    textRefreshHistory.setTextColor(Color.parseColor("#4B8EAB"));
                    ivRefresh.setImageDrawable(Objects.requireNonNull(getContext()).getDrawable(R.drawable.ic_ux_refresh_e));
                    btnManualProcessRefundToken.setTextColor(Color.parseColor("#4B8EAB"));
                    btnManualProcessRefundToken.setBackground(Objects.requireNonNull(getActivity()).getDrawable(R.drawable.style_no_fill_button_e));
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Callback for interaction events raised by this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
