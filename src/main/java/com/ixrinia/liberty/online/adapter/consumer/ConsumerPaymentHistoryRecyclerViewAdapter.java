/*
 * Binds stored payment transactions to list rows, one row per PaymentTransactionTable in the list
 * handed to the constructor. The adapter keeps that same list and removes items from it in place
 * when a delete succeeds. onBindViewHolder fills the id, amount, dates and token, then picks a
 * status label and decides whether the row shows a refresh button or a delete icon. In-progress
 * states and any unlisted return code get refresh; the remaining outcomes get delete. Refresh taps
 * and completed deletions go to the single listener set through setListener, and the supply type
 * fixed at construction decides the electricity or gas styling applied to each row.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for recyclerview to show payment list of successful/failed transactions
 */
public class ConsumerPaymentHistoryRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerPaymentHistoryRecyclerViewAdapter.PaymentHistoryItemViewHolder> {
    /**
     * The same list object the caller passed in. deleteItem removes from it directly, so any
     * change made to it elsewhere needs a matching notify call on this adapter.
     */
    private final List<PaymentTransactionTable> paymentTransactionTableList;
    private final Context mContext;
    /**
     * Prefix written directly before the amount, with no space between them.
     */
    private final String currency;
    /**
     * Output pattern used for both the request date and the last-updated date of each row.
     */
    private final String mSupplierDateTimeFormat;
    /**
     * Final, so either every row gets supply styling or none does. When it is null, the styling
     * step at the end of binding is skipped.
     */
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Read at click or delete time, not at bind time, so a listener set after rows are bound still
     * receives events. While it is null, taps and deletions are not reported.
     */
    private OnRefreshButtonClickListener mListener;
    /**
     * Loaded once in the constructor and shared by every row. If loading throws, they stay null,
     * and setBackground(null) then removes the refresh button's background.
     */
    private Drawable electricityBackground, gasBackground;

    public ConsumerPaymentHistoryRecyclerViewAdapter(Context context, List<PaymentTransactionTable> paymentTransactionTables, String currency, String supplierDateTimeFormat, ApiEnums.SupplyType supplyType) {
        this.paymentTransactionTableList = paymentTransactionTables;
        this.mContext = context;
        this.currency = currency;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
        mSupplyType = supplyType;
        try {
            electricityBackground = mContext.getDrawable(R.drawable.style_rounded_button_e);
            gasBackground = mContext.getDrawable(R.drawable.style_rounded_button_g);
        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public PaymentHistoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment_history_layout, parent, false);
        return new PaymentHistoryItemViewHolder(view);
    }

    /**
     * Holders are recycled, so every branch sets both refresh and delete visibility. The token and
     * updated-date texts are cleared when no value is present, so a recycled row does not keep text
     * from an earlier item.
     */
    @Override
    public void onBindViewHolder(@NonNull final PaymentHistoryItemViewHolder holder, final int position) {
        // With a null list getItemCount returns 0, so this guard only protects a stray bind call.
        if (paymentTransactionTableList != null) {
            final PaymentTransactionTable paymentTransactionTable = paymentTransactionTableList.get(position);
            // Formatting with %s writes "null" for a missing merchant id instead of throwing.
            holder.transactionIdText.setText(String.format(Locale.ENGLISH, "%s", paymentTransactionTable.getMerchantTransId()));
            // The amount is turned into a plain decimal string first, so MessageFormat only joins
            // two strings and adds no locale grouping or exponent. For example, a vend amount of
            // 12.5 with currency "R" shows "R12.5".
            holder.transactionAmountText.setText(MessageFormat.format("{0}{1}", currency, BigDecimal.valueOf(paymentTransactionTable.getVendAmount()).toPlainString()));
            // The stored request date goes to the helper together with the fixed pattern
            // yyyyMMddHHmmssSSS and the supplier pattern.
            holder.requestDateText.setText(DateUtil.utcStringToLocalTimezoneString(paymentTransactionTable.getRequestDate(), "yyyyMMddHHmmssSSS", mSupplierDateTimeFormat));
            holder.tokenText.setText("");
            if (!Shared.isNullOrEmpty(paymentTransactionTable.getLastUpdatedDate())) {
                holder.updatedDateText.setText(DateUtil.formatDateStringIntoSpecificFormat(paymentTransactionTable.getLastUpdatedDate(), "dd MMM yyyy hh:mm:ss a", mSupplierDateTimeFormat));
            } else {
                holder.updatedDateText.setText("");
            }
            // The position is read when the icon is tapped, not captured now, because earlier
            // deletions may have shifted this row since it was bound.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteItem(holder.getAdapterPosition(), paymentTransactionTable.getMerchantTransId());
                }
            });
            // The status int is checked first against four vend-job states. Only a status matching
            // none of them is converted to a return code in the last branch.
            if (paymentTransactionTable.getStatus() == ApiEnums.MobileAppVendJobState.PaymentRequestInitiated.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.payment_request_initiated));
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                // Passes the row's own transaction object, captured at bind time, to the listener.
                // A listener exception is printed rather than rethrown, so it does not escape the
                // click.
                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (null != mListener)
                                mListener.onRefreshButtonClick(paymentTransactionTable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (paymentTransactionTable.getStatus() == ApiEnums.MobileAppVendJobState.VendRequestInitiated.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.vend_request_initiated));
                holder.refreshButton.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (null != mListener)
                                mListener.onRefreshButtonClick(paymentTransactionTable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (paymentTransactionTable.getStatus() == ApiEnums.MobileAppVendJobState.PaymentCancelledByUser.getValue()) {
                // Cancelled and failed payments are final outcomes, so delete is shown and refresh
                // is hidden. A refresh click listener left from an earlier binding may remain on
                // the button, but the button is hidden.
                holder.statusText.setText(mContext.getString(R.string.trans_cancelled_by_user));
                holder.refreshButton.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else if (paymentTransactionTable.getStatus() == ApiEnums.MobileAppVendJobState.Rejected_PaymentFailed.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.vend_payment_failure));
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.refreshButton.setVisibility(View.GONE);
            } else {
                // The same status int is read here as a return code, which drives the switch
                // below.
                ApiEnums.ReturnCodes returnCode = ApiEnums.ReturnCodes.valueOf(paymentTransactionTable.getStatus());
                // The token is only written in this branch. For the four vend-job states above, it
                // stays as the empty text set earlier.
                if (!Shared.isNullOrEmpty(paymentTransactionTable.getToken())) {
                    // The two placeholder values are shown exactly as stored. Any other token is
                    // passed through Utils.getDisplayToken first.
                    if (!paymentTransactionTable.getToken().equalsIgnoreCase("--NA--") && !paymentTransactionTable.getToken().equalsIgnoreCase("XXXXX XXXXX XXXXX XXXXX")) {
                        holder.tokenText.setText(Utils.getDisplayToken(paymentTransactionTable.getToken()));
                    } else {
                        holder.tokenText.setText(paymentTransactionTable.getToken());
                    }
                }
                // Every case sets both visibilities. Refresh is shown for refund, enquiry and
                // vending states still under way; delete is shown for outcomes that will not
                // change.
                switch (returnCode) {

                    case Success:
                        holder.statusText.setText(mContext.getString(R.string.vend_payment_success));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_Success:
                        holder.statusText.setText(mContext.getString(R.string.vend_refund_success));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_Failed:
                        holder.statusText.setText(mContext.getString(R.string.vend_refund_failure));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Failed:
                        holder.statusText.setText(mContext.getString(R.string.vend_payment_failure));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case Payment_Refund_In_Progress:
                        holder.statusText.setText(mContext.getString(R.string.vend_refund_in_process));
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (null != mListener)
                                        mListener.onRefreshButtonClick(paymentTransactionTable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    // Both enquiry codes share one label and the same refresh behaviour.
                    case Payment_Enquiry_Required:
                    case Payment_Enquiry_In_Progress:
                        holder.statusText.setText(mContext.getString(R.string.payment_enquiry_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (null != mListener)
                                        mListener.onRefreshButtonClick(paymentTransactionTable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case TXN_Vend_Request_Already_In_Process:
                        holder.statusText.setText(mContext.getString(R.string.vending_in_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (null != mListener)
                                        mListener.onRefreshButtonClick(paymentTransactionTable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case TXN_Vend_Request_Expired:
                        holder.statusText.setText(mContext.getString(R.string.vending_request_expired));
                        holder.refreshButton.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        break;
                    case TXN_Vend_Incomplete_Request_In_Process:
                        holder.statusText.setText(mContext.getString(R.string.transaction_incomplete_vending_in_process));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (null != mListener)
                                        mListener.onRefreshButtonClick(paymentTransactionTable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case TXN_Vend_Incomplete_Transaction_Found:
                        holder.statusText.setText(mContext.getString(R.string.incomplete_vend_transaction_found));
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (null != mListener)
                                        mListener.onRefreshButtonClick(paymentTransactionTable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    // An unlisted return code shows its enum name as the status and is handled
                    // like an in-progress state, so the user can refresh it.
                    default:
                        holder.statusText.setText(returnCode.toString());
                        holder.refreshButton.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (null != mListener)
                                        mListener.onRefreshButtonClick(paymentTransactionTable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }

            // Runs after the status branches, so both the refresh button and the delete icon are
            // styled whichever one is visible. Each supply type uses one fixed status text colour,
            // its preloaded button background and a tint from its colour resource.
            if (null != mSupplyType) {
                switch (mSupplyType) {

                    case Electricity:
                        holder.statusText.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.refreshButton.setBackground(electricityBackground);
                        holder.deleteIcon.setColorFilter(mContext.getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                        break;
                    case Gas:
                        holder.statusText.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.refreshButton.setBackground(gasBackground);
                        holder.deleteIcon.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                        break;
                }
            }

        }

    }

    /**
     * Shows a yes/no dialog and hands it a Runnable that deletes the record by merchant id. The
     * list row is removed only when the database delete reports success, which keeps the list in
     * step with stored data. For example, with three rows, deleting index 1 removes that item,
     * notifies the removal at 1 and calls onItemDelete(2).
     */
    private void deleteItem(final int index, final String merchantTransId) {
        try {
            Shared.showAlertDialog(mContext, mContext.getString(R.string.clearPaymentHistory), mContext.getString(R.string.yes), mContext.getString(R.string.no), true, false, new Runnable() {
                @Override
                public void run() {
                    boolean result = AppController.DeletePaymentHistoryByMerchantTransId(merchantTransId);
                    if (result) {
                        // Removal is by index, while the database delete used the merchant id. The
                        // index comes from getAdapterPosition at tap time.
                        paymentTransactionTableList.remove(index);
                        notifyItemRemoved(index);
                        Shared.showAlertDialog(mContext, mContext.getString(R.string.payment_history_item_delete_success));
                        // Passes the count left after removal, which is 0 when the last row was
                        // deleted.
                        if (null != mListener)
                            mListener.onItemDelete(paymentTransactionTableList.size());
                    } else {
                        Shared.showAlertDialog(mContext, mContext.getString(R.string.payment_history_item_delete_failure));
                    }
                }
            }, null);
        } catch (Exception e) {
            // An exception from building or showing the dialog is printed, not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return paymentTransactionTableList == null ? 0 : paymentTransactionTableList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself as the id. It returns -1 when there is no list or the
        // position is past the end.
        if (paymentTransactionTableList != null && paymentTransactionTableList.size() > position)
            return position;
        else
            return -1;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setListener(OnRefreshButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks to the host: a refresh request for one transaction, and the number of rows left
     * after a delete.
     */
    public interface OnRefreshButtonClickListener {
        void onRefreshButtonClick(PaymentTransactionTable paymentTransactionTable);

        void onItemDelete(long size);
    }


    /**
     * Looks up each row view once, when the row is created, so binding does not search the view
     * tree again.
     */
    static class PaymentHistoryItemViewHolder extends RecyclerView.ViewHolder {
        final TextView transactionIdText;
        final TextView transactionAmountText;
        final TextView tokenText;
        final TextView statusText;
        final TextView requestDateText;
        final TextView updatedDateText;
        final Button refreshButton;
        final ImageView deleteIcon;

        PaymentHistoryItemViewHolder(@NonNull View itemView) {
            super(itemView);
            transactionIdText = itemView.findViewById(R.id.text_transaction_id);
            transactionAmountText = itemView.findViewById(R.id.text_transaction_amount);
            tokenText = itemView.findViewById(R.id.text_token);
            statusText = itemView.findViewById(R.id.text_status);
            requestDateText = itemView.findViewById(R.id.text_request_date);
            updatedDateText = itemView.findViewById(R.id.text_updated_date);
            refreshButton = itemView.findViewById(R.id.btn_refresh);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }
}
