/*
 * Binds a list of history entries into RecyclerView rows, where each entry is either a pending
 * payment transaction or a received token. For each row, onBindViewHolder first restores the
 * layout defaults that the view holder recorded at inflation. It then branches on
 * isPendingPaymentRecord: payment rows get status text plus check-status, cancel or delete
 * controls chosen from the stored status code, while token rows get amount, date, a result icon
 * and a send button. Taps only forward to the OnButtonClickListener given through setListener;
 * until one is set they do nothing. Colours and button backgrounds follow the supply type, which
 * the constructor reads once from the logged-in user's default consumer session.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerTokenHistoryAdapter extends RecyclerView.Adapter<ConsumerTokenHistoryAdapter.TokenHistoryViewHolder> {

    private final Context context;
    /**
     * Kept exactly as passed, with no copy made here. A null list gives zero items, and binding
     * also skips a null list.
     */
    private final List<ConsumerTokenHistoryDTO> mConsumerTokenHistoryDTOList;
    /**
     * May be null. Each callback path tests it when a tap or confirmation happens, except
     * sendToken, which tests it when it schedules the delayed call.
     */
    private OnButtonClickListener mListener;
    /**
     * mSupplierDateTimeFormat is the pattern for parsing and showing dates. vendCurrency labels
     * payment rows. defaultCurrency and meterCurrency are only passed on to the token details
     * display.
     */
    private final String mSupplierDateTimeFormat, vendCurrency, defaultCurrency, meterCurrency;

    private final ApiEnums.SupplyType supplyType;
    /**
     * Loaded once in the constructor and shared by all rows. If loading fails, this drawable and
     * the ones after it stay null.
     */
    private Drawable electricityButtonBackground, gasButtonBackground, eTransparent, gTransparent, delete;

    public ConsumerTokenHistoryAdapter(Context context,
                                       List<ConsumerTokenHistoryDTO> consumerTokenHistoryDTOList,
                                       String supplierDateTimeFormat,
                                       String vendCurrency,
                                       String defaultCurrency,
                                       String meterCurrency) {
        this.context = context;
        this.mConsumerTokenHistoryDTOList = consumerTokenHistoryDTOList;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.vendCurrency = vendCurrency;
        this.defaultCurrency = defaultCurrency;
        this.meterCurrency = meterCurrency;
        // Falls back to Electricity when the session's supply type is empty. Otherwise
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other text; this is outside the try below, so the exception leaves the constructor.
        if (Shared.isNullOrEmpty(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType)) {
            supplyType = ApiEnums.SupplyType.Electricity;
        } else {
            supplyType = ApiEnums.SupplyType.valueOf(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType);
        }
        // Loaded in this fixed order, so one failing lookup is only logged and leaves that field
        // and all later fields unset.
        try {
            electricityButtonBackground = context.getDrawable(R.drawable.style_rounded_button_e);
            gasButtonBackground = context.getDrawable(R.drawable.style_rounded_button_g);
            eTransparent = context.getDrawable(R.drawable.style_no_fill_button_e);
            gTransparent = context.getDrawable(R.drawable.style_no_fill_button_g);
            delete = context.getDrawable(R.drawable.rubbish_bin);
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Asks for confirmation before removing a finished or failed payment row. Only the Runnable
     * passed to the dialog reports the merchant transaction id to the listener. The adapter never
     * removes the entry from its own list, so the listener has to change the data and refresh the
     * view.
     */
    private void deleteItem(String merchantTransId) {
        try {
            Shared.showAlertDialog(context
                    , context.getString(R.string.clearPaymentHistory)
                    , context.getString(R.string.yes)
                    , context.getString(R.string.no)
                    , true
                    , false
                    , new Runnable() {
                        @Override
                        public void run() {


                            // Read when the dialog action runs rather than when the dialog opens,
                            // so a listener set or cleared in between is respected.
                            if (mListener != null) {
                                mListener.onItemDelete(merchantTransId);
                            }
                        }
                    }, null);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the cancel controls and passes allowCancel through unchanged; the listener decides
     * what the flag means. Callers pass false for ERR_Another_Request_Already_In_Progress and true
     * for TXN_Vend_Request_Already_In_Process.
     */
    private void displayOptionForCancelTransaction(@NonNull final TokenHistoryViewHolder tokenHistoryViewHolder, final PaymentTransactionTable transaction, final boolean allowCancel) {
        tokenHistoryViewHolder.cancelLayout.setVisibility(View.VISIBLE);
        tokenHistoryViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mListener != null) {
                        mListener.onCancelButtonClick(transaction, allowCancel);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns the send button into a check-status button that asks the listener to refresh this
     * transaction. It sets the button visible again because the non-initiated status branch hides
     * it before it picks an option.
     */
    private void displayOptionForGetNewVend(@NonNull final TokenHistoryViewHolder tokenHistoryViewHolder, final PaymentTransactionTable transaction, final String errorStatusText) {
        tokenHistoryViewHolder.sendButton.setVisibility(View.VISIBLE);
        tokenHistoryViewHolder.statusText.setText(errorStatusText);
        tokenHistoryViewHolder.sendButton.setText(context.getString(R.string.btn_check_status));
        tokenHistoryViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mListener != null) {
                        mListener.onRefreshButtonClick(transaction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the check-status helper first, because it is the one that writes the status text; the
     * cancel helper leaves that text alone.
     */
    private void displayOptionForGetNewVendAndCancelTransaction(@NonNull final TokenHistoryViewHolder tokenHistoryViewHolder, final PaymentTransactionTable transaction, final boolean allowCancel, final String errorText) {
        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorText);
        displayOptionForCancelTransaction(tokenHistoryViewHolder, transaction, allowCancel);
    }

    /**
     * Reuses the status icon as a delete control that opens the confirmation in deleteItem.
     * Nothing here shows the send button, so it stays hidden from the status branch that calls
     * this.
     */
    private void displayOptionForLocallyDeleteTransaction(@NonNull final TokenHistoryViewHolder tokenHistoryViewHolder, final PaymentTransactionTable transaction, final String errorText) {

        tokenHistoryViewHolder.statusText.setText(errorText);
        tokenHistoryViewHolder.rechargeStatusIcon.setVisibility(View.VISIBLE);
        tokenHistoryViewHolder.rechargeStatusIcon.setImageDrawable(delete);
        tokenHistoryViewHolder.rechargeStatusIcon.setOnClickListener((View view) -> {
            deleteItem(transaction.getMerchantTransId());
        });

    }

    /**
     * Shows the progress message at once and calls the listener about one second later. new
     * Handler() binds to the Looper of the calling thread, which is the UI thread when this runs
     * from a click. If no listener is set, neither the message nor the call happens.
     */
    private void sendToken(TokenInfoTable t) {
        try {
            if (mListener != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(t);
                    }
                }, 1000);
                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Returns zero for a null list, so RecyclerView never asks to bind a position that does
        // not exist.
        return mConsumerTokenHistoryDTOList == null ? 0 : mConsumerTokenHistoryDTOList.size();
    }

    /**
     * Can be called at any time, because click handlers read the field when they fire and do not
     * capture it at bind time.
     */
    public void setListener(OnButtonClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onBindViewHolder(@NonNull TokenHistoryViewHolder tokenHistoryViewHolder, int position) {
        try {
            if (mConsumerTokenHistoryDTOList != null) {
                ConsumerTokenHistoryDTO consumerTokenHistoryDTO = mConsumerTokenHistoryDTOList.get(position);
                // A holder may have shown another item before, so every row starts from the layout's own state.
                tokenHistoryViewHolder.sendLayout.setVisibility(tokenHistoryViewHolder.defaultSendLayoutVisibility);
                tokenHistoryViewHolder.sendButton.setVisibility(tokenHistoryViewHolder.defaultSendButtonVisibility);
                tokenHistoryViewHolder.sendButton.setText(tokenHistoryViewHolder.defaultSendText);
                tokenHistoryViewHolder.cancelLayout.setVisibility(tokenHistoryViewHolder.defaultCancelLayoutVisibility);
                tokenHistoryViewHolder.rechargeStatusIcon.setVisibility(tokenHistoryViewHolder.defaultStatusIconVisibility);
                tokenHistoryViewHolder.rechargeStatusIcon.setOnClickListener(null);
                tokenHistoryViewHolder.historyDetailsLayout.setOnClickListener(null);
                tokenHistoryViewHolder.labelTimestamp.setText(tokenHistoryViewHolder.defaultTimestampLabel);
                tokenHistoryViewHolder.transactionNoLabel.setText(tokenHistoryViewHolder.defaultTransactionNoLabel);
                tokenHistoryViewHolder.lastUpdatedOnText.setText(tokenHistoryViewHolder.defaultLastUpdatedOn);
                // Payment rows and token rows share one layout; this flag alone decides which set
                // of views is filled.
                if (consumerTokenHistoryDTO.isPendingPaymentRecord) {
                    // The status icon starts hidden on payment rows. Only the cancelled, failed
                    // and delete paths show it again, as a bin.
                    tokenHistoryViewHolder.lastUpdateLayout.setVisibility(View.VISIBLE);
                    tokenHistoryViewHolder.rechargeStatusIcon.setVisibility(View.GONE);
                    if (consumerTokenHistoryDTO.paymentTransactionTable != null) {
                        final PaymentTransactionTable transaction = consumerTokenHistoryDTO.paymentTransactionTable;
                        // Only payment rows replace this label; token rows keep the layout default
                        // restored above.
                        tokenHistoryViewHolder.transactionNoLabel.setText(context.getString(R.string.label_transaction_id));
                        tokenHistoryViewHolder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%s", transaction.getMerchantTransId()));
                        tokenHistoryViewHolder.textCurrency.setText(vendCurrency);
                        // toPlainString keeps large or small amounts out of exponent notation.
                        tokenHistoryViewHolder.textAmount.setText(BigDecimal.valueOf(transaction.getVendAmount()).toPlainString());
                        try {
                            // The stored request time is UTC in the fixed pattern
                            // yyyyMMddHHmmssSSS. It is converted into a local-time string in the
                            // supplier pattern and parsed back into a Date for the superscript
                            // formatter. Any failure along the way, such as a null or malformed
                            // value, shows the not-available label instead.
                            Date requestDate = DateUtil.stringToDate(DateUtil.utcStringToLocalTimezoneString(transaction.getRequestDate(), "yyyyMMddHHmmssSSS", mSupplierDateTimeFormat), mSupplierDateTimeFormat);
                            tokenHistoryViewHolder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(requestDate));
                        } catch (Exception ex) {
                            tokenHistoryViewHolder.textTimestamp.setText(context.getString(R.string.label_not_available));
                        }
                        // When the last-updated value is empty, the field keeps the layout default
                        // restored above.
                        if (!Shared.isNullOrEmpty(transaction.getLastUpdatedDate())) {
                            tokenHistoryViewHolder.lastUpdatedOnText.setText(DateUtil.formatDateStringIntoSpecificFormat(transaction.getLastUpdatedDate(),
                                    "dd MMM yyyy hh:mm:ss a", mSupplierDateTimeFormat));
                        }
                        // The first four checks compare the raw status with app-side vend job
                        // states. Any other value is treated as a server return code in the else
                        // branch. In both initiated states the send button keeps its
                        // layout-default visibility and is only relabelled to check status.
                        if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()) {
                            tokenHistoryViewHolder.statusText.setText(context.getString(R.string.payment_request_initiated));
                            tokenHistoryViewHolder.sendButton.setText(context.getString(R.string.btn_check_status));
                            tokenHistoryViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (mListener != null) {
                                            mListener.onRefreshButtonClick(transaction);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.VendRequestInitiated.getValue()) {
                            tokenHistoryViewHolder.statusText.setText(context.getString(R.string.vend_request_initiated));
                            tokenHistoryViewHolder.sendButton.setText(context.getString(R.string.btn_check_status));
                            tokenHistoryViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (mListener != null) {
                                            mListener.onRefreshButtonClick(transaction);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()) {
                            // A cancelled or failed payment can't be retried here, so the send
                            // button is hidden and the bin offers local deletion.
                            tokenHistoryViewHolder.statusText.setText(context.getString(R.string.trans_cancelled_by_user));
                            tokenHistoryViewHolder.sendButton.setVisibility(View.GONE);
                            tokenHistoryViewHolder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                            tokenHistoryViewHolder.rechargeStatusIcon.setImageDrawable(delete);
                            tokenHistoryViewHolder.rechargeStatusIcon.setOnClickListener((View view) -> {
                                deleteItem(transaction.getMerchantTransId());
                            });
                        } else if (transaction.getStatus() == ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue()) {
                            tokenHistoryViewHolder.statusText.setText(context.getString(R.string.vend_payment_failure));
                            tokenHistoryViewHolder.sendButton.setVisibility(View.GONE);
                            tokenHistoryViewHolder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                            tokenHistoryViewHolder.rechargeStatusIcon.setImageDrawable(delete);
                            tokenHistoryViewHolder.rechargeStatusIcon.setOnClickListener((View view) -> {
                                deleteItem(transaction.getMerchantTransId());
                            });
                        } else {
                            // The button is hidden first so that only the options that call
                            // displayOptionForGetNewVend make it visible again.
                            tokenHistoryViewHolder.sendButton.setVisibility(View.GONE);
                            try {
                                // Maps the stored integer back to a return code. If this or the
                                // description lookup throws, the catch below still gives the row a
                                // message and a delete option.
                                ApiEnums.ReturnCodes returnCodes = ApiEnums.ReturnCodes.valueOf(transaction.getStatus());
                                final String errorMessage = Shared.getDescriptionByXStatusCode(context, returnCodes.getValue());

                                // In-progress, expired, refund and enquiry codes offer check
                                // status. The two in-progress codes also offer cancel, with
                                // allowCancel differing as noted above. Success, and any code not
                                // listed, offer local deletion.
                                switch (returnCodes) {
                                    case ERR_Operation_Not_Allowed:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;

                                    case ERR_Another_Request_Already_In_Progress:
                                        displayOptionForGetNewVendAndCancelTransaction(tokenHistoryViewHolder, transaction, false, errorMessage);
                                        break;

                                    case TXN_Vend_Request_Already_In_Process:
                                        displayOptionForGetNewVendAndCancelTransaction(tokenHistoryViewHolder, transaction,true, errorMessage);
                                        break;
                                    case TXN_Vend_Request_Expired:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;
                                    case Payment_Refund_In_Progress:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;
                                    case Success:
                                        displayOptionForLocallyDeleteTransaction(tokenHistoryViewHolder, transaction, context.getString(R.string.vend_payment_success));
                                        break;
                                    case TXN_Vend_Request_Completed_No_UtrnCode_Payment_Refund_Started:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;
                                    // All three enquiry codes show the same fixed enquiry text
                                    // instead of the code's own description.
                                    case Payment_Enquiry_Required:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, context.getString(R.string.payment_enquiry_process));
                                        break;

                                    case Payment_Enquiry_In_Progress:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, context.getString(R.string.payment_enquiry_process));
                                        break;

                                    case Payment_Enquiry_Retry_In_Progress:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, context.getString(R.string.payment_enquiry_process));
                                        break;

                                    case TXN_Vend_Incomplete_Transaction_Found:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;

                                    case TXN_Vend_No_Incomplete_Transaction_Found:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;

                                    case TXN_Vend_Incomplete_Request_In_Process:
                                        displayOptionForGetNewVend(tokenHistoryViewHolder, transaction, errorMessage);
                                        break;

                                    default:
                                        // For an unlisted code, the settlement note is appended
                                        // after the description, separated by one space.
                                        displayOptionForLocallyDeleteTransaction(tokenHistoryViewHolder, transaction, errorMessage + " " + context.getString(R.string.payment_settlement_note));
                                        break;
                                }
                            } catch (Exception x) {
                                // The raw status code is described directly; an empty description
                                // falls back to the not-available text.
                                final String errorMessage = Shared.getDescriptionByXStatusCode(context, transaction.getStatus());
                                displayOptionForLocallyDeleteTransaction(tokenHistoryViewHolder, transaction,
                                        Shared.isNullOrEmpty(errorMessage) ? context.getString(R.string.label_not_available) : errorMessage);
                            }
                        }
                        // Colours are set on every bind because holders are reused. Payment rows
                        // also style the cancel button, since the cancel option can show on these
                        // rows.
                        if (supplyType != null) {
                            switch (supplyType) {

                                case Electricity:
                                    tokenHistoryViewHolder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                                    tokenHistoryViewHolder.sendButton.setBackground(electricityButtonBackground);
                                    tokenHistoryViewHolder.cancelButton.setTextColor(Color.parseColor("#4B8EAB"));
                                    tokenHistoryViewHolder.cancelButton.setBackground(eTransparent);
                                    break;

                                case Gas:
                                    tokenHistoryViewHolder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                                    tokenHistoryViewHolder.sendButton.setBackground(gasButtonBackground);
                                    tokenHistoryViewHolder.cancelButton.setTextColor(Color.parseColor("#DEAE2A"));
                                    tokenHistoryViewHolder.cancelButton.setBackground(gTransparent);
                                    break;
                            }
                        }
                    }
                } else {
                    // Token rows have no last-update data, so the block is hidden and does not
                    // carry over from an earlier payment row.
                    tokenHistoryViewHolder.lastUpdateLayout.setVisibility(View.GONE);
                    if (consumerTokenHistoryDTO.tokenInfoTable != null) {
                        final TokenInfoTable token = consumerTokenHistoryDTO.tokenInfoTable;
                        // The English locale keeps the digits ASCII whatever the device locale is.
                        tokenHistoryViewHolder.textTransactionNo.setText(String.format(Locale.ENGLISH, "%d", token.getTransactionNumber()));

                        // Three cases. A non-empty amount string is shown as stored, with its
                        // currency symbol. A missing amount on a token with a positive transaction
                        // number shows 0. Otherwise both fields are blank.
                        if (!Shared.isNullOrEmpty(token.getAmount())) {
                            tokenHistoryViewHolder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(token.getCurrencyDescription()));
                            tokenHistoryViewHolder.textAmount.setText(token.getAmount());
                        } else if (token.getTransactionNumber() > 0) {
                            tokenHistoryViewHolder.textCurrency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(token.getCurrencyDescription()));
                            tokenHistoryViewHolder.textAmount.setText("0");
                        } else {
                            tokenHistoryViewHolder.textCurrency.setText("");
                            tokenHistoryViewHolder.textAmount.setText("");
                        }

                        // The issue date is preferred. Without it, the label changes to
                        // received-on and the receive time is parsed from its database string; the
                        // label is reset on the next bind.
                        if (token.getTokenIssueDate() != null) {
                            tokenHistoryViewHolder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(token.getTokenIssueDate()));
                        } else {
                            tokenHistoryViewHolder.labelTimestamp.setText(context.getString(R.string.label_received_on));
                            Date rTime = Utils.getDBDateFromString(token.getTokenReceiveDateTime());
                            tokenHistoryViewHolder.textTimestamp.setText(DateUtil.getCustomDateWithSuperScriptString(rTime));
                        }
                        // Checked in order: accepted, partially accepted, rejected, and otherwise
                        // unsent. Only the unsent, partial and non-duplicate rejected cases leave
                        // the send layout visible for a resend.
                        if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                            tokenHistoryViewHolder.sendLayout.setVisibility(View.GONE);
                            tokenHistoryViewHolder.statusText.setText(context.getString(R.string.success));
                            tokenHistoryViewHolder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
                            tokenHistoryViewHolder.sendLayout.setVisibility(View.GONE);
                        } else if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                            // Appends the token's raw status after the partially accepted text,
                            // for example "<label>. <status>".
                            tokenHistoryViewHolder.statusText.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), token.getStatus()));
                            tokenHistoryViewHolder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                            tokenHistoryViewHolder.sendLayout.setVisibility(View.VISIBLE);
                        } else if (token.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                                || (token.getStatus() != null && token.getStatus().contains("Rejected"))
                                || token.getApiRejectCode() != 0) {
                            tokenHistoryViewHolder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(context, token.getApiRejectCode(), token.getStatus()));
                            // A duplicate is matched by a case-insensitive "duplicate" in the
                            // status or by the reject code. It shows the accepted icon and no
                            // resend.
                            if ((!Shared.isNullOrEmpty(token.getStatus()) && token.getStatus().toLowerCase().contains("duplicate"))
                                    || Shared.isTokenRejectedDueToDuplicateToken(token.getApiRejectCode())) {
                                tokenHistoryViewHolder.sendLayout.setVisibility(View.GONE);
                                tokenHistoryViewHolder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);

                            } else {
                                tokenHistoryViewHolder.sendLayout.setVisibility(View.VISIBLE);
                                tokenHistoryViewHolder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);
                            }
                            // Forced visible here because the rejected case must show its icon
                            // whatever the layout default is.
                            tokenHistoryViewHolder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                        } else {
                            tokenHistoryViewHolder.statusText.setText(context.getString(R.string.unsent));
                            tokenHistoryViewHolder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                            tokenHistoryViewHolder.sendLayout.setVisibility(View.VISIBLE);
                        }

                        // Assigned on every token bind so a reused holder never keeps a payment
                        // row's check-status action.
                        tokenHistoryViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Disables the button for two seconds to absorb repeated taps.
                                // sendToken waits one second before calling the listener, so that
                                // call happens while the button is still disabled.
                                tokenHistoryViewHolder.sendButton.setEnabled(false);
                                Timber.v("Consumer Token History Send click");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            Timber.v("Re-enabling send button");
                                            tokenHistoryViewHolder.sendButton.setEnabled(true);
                                        } catch (Exception ignored) {
                                            ignored.printStackTrace();
                                        }
                                    }
                                }, 2000);

                                sendToken(token);
                            }
                        });

                        // Opens a details view for this token with both the default and meter
                        // currency.
                        tokenHistoryViewHolder.historyDetailsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Shared.displayTokenDetails(context, token, mSupplierDateTimeFormat, supplyType, defaultCurrency, meterCurrency);
                            }
                        });

                        // Runs after the status branches, so a token string starting with "xx" in
                        // any case hides the send button even when the send layout was made
                        // visible. A null token string throws here and the outer catch ends the
                        // bind.
                        if (token.getTokenString().toLowerCase().startsWith("xx")) {
                            tokenHistoryViewHolder.sendButton.setVisibility(View.GONE);
                        }

                        // Token rows style only the timestamp and send button, because their
                        // cancel controls stay at the layout default.
                        switch (supplyType) {

                            case Electricity:
                                tokenHistoryViewHolder.textTimestamp.setTextColor(Color.parseColor("#4B8EAB"));
                                tokenHistoryViewHolder.sendButton.setBackground(electricityButtonBackground);
                                break;

                            case Gas:
                                tokenHistoryViewHolder.textTimestamp.setTextColor(Color.parseColor("#DEAE2A"));
                                tokenHistoryViewHolder.sendButton.setBackground(gasButtonBackground);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception at any point is printed and the row keeps whatever was already bound.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public TokenHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed so layout params resolve, and attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_token_history, viewGroup, false);
        return new TokenHistoryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. A holder can still show
        // another item after the list changes, so the binding first restores the layout's state.
        return position;
    }

    /**
     * Caches the row's views and records their inflated state. The defaults must be read here,
     * before any bind changes them, because onBindViewHolder restores these values at the start of
     * every bind.
     */
    static class TokenHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp, textTimestamp, textTransactionNo, textCurrency, textAmount, statusText, lastUpdatedOnText, transactionNoLabel;
        final ImageView rechargeStatusIcon;
        final LinearLayout sendLayout, cancelLayout, lastUpdateLayout;
        final Button sendButton, cancelButton;
        final RelativeLayout historyDetailsLayout;
        final int defaultSendLayoutVisibility, defaultSendButtonVisibility, defaultCancelLayoutVisibility, defaultStatusIconVisibility;
        final CharSequence defaultSendText, defaultTimestampLabel, defaultTransactionNoLabel, defaultLastUpdatedOn;

        TokenHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            textTransactionNo = itemView.findViewById(R.id.text_transaction_no);
            textCurrency = itemView.findViewById(R.id.text_currency);
            textAmount = itemView.findViewById(R.id.text_amount);
            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            sendLayout = itemView.findViewById(R.id.ll_send);
            cancelLayout = itemView.findViewById(R.id.ll_cancel);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            historyDetailsLayout = itemView.findViewById(R.id.rl_history_details);
            statusText = itemView.findViewById(R.id.text_status);
            transactionNoLabel = itemView.findViewById(R.id.label_transaction_no);
            lastUpdateLayout = itemView.findViewById(R.id.ll_last_update);
            lastUpdatedOnText = itemView.findViewById(R.id.text_last_updated_on);
            // Read right after inflation, so these equal the values in the XML layout.
            defaultSendLayoutVisibility = sendLayout.getVisibility();
            defaultSendButtonVisibility = sendButton.getVisibility();
            defaultCancelLayoutVisibility = cancelLayout.getVisibility();
            defaultStatusIconVisibility = rechargeStatusIcon.getVisibility();
            defaultSendText = sendButton.getText();
            defaultTimestampLabel = labelTimestamp.getText();
            defaultTransactionNoLabel = transactionNoLabel.getText();
            defaultLastUpdatedOn = lastUpdatedOnText.getText();
        }
    }

    /**
     * The adapter only reports user intent through these callbacks and never changes its list or
     * the stored records itself.
     */
    public interface OnButtonClickListener {

        void onSendButtonClick(final TokenInfoTable tokenInfoTable);

        void onItemDelete(String merchantTransId);

        void onRefreshButtonClick(final PaymentTransactionTable paymentTransactionTable);

        void onCancelButtonClick(final PaymentTransactionTable paymentTransactionTable, final boolean allowCancel);

    }
}
