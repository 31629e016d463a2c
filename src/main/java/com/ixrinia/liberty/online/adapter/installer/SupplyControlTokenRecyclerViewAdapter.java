/*
 * Lists supply-control token records in a RecyclerView with their transaction id, optional issue
 * date and a status worked out from the transaction status and reject code. onCreateViewHolder
 * inflates each row once, and onBindViewHolder fills it and attaches the send and details tap
 * handlers. A send tap disables its button for two seconds, shows a progress message right away
 * and passes the record to the listener registered with setListener one second later. Unlike the
 * retain-token list, these rows carry no amount or currency.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.Color;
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
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SupplyControlTokenRecyclerViewAdapter extends RecyclerView.Adapter<SupplyControlTokenRecyclerViewAdapter.VendHistoryViewHolder> {
    private final Context mContext;
    private final List<SupplyControlTokenInfoTable> tokenInfoTableList;
    /**
     * Passed on only when a row's details dialog is opened.
     */
    private final String mSupplierDateTimeFormat;
    /**
     * Picks the timestamp colour and send-button drawable for all rows; the details dialog uses
     * each record's own supply type instead.
     */
    private final ApiEnums.SupplyType mSupplyType;
    /**
     * Null until setListener runs; while it is null, sendToken neither shows progress nor calls
     * anything.
     */
    private SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener mListener;

    public SupplyControlTokenRecyclerViewAdapter(Context context, List<SupplyControlTokenInfoTable> tokenInfoTableList, String supplierDateTimeFormat, ApiEnums.SupplyType supplyType) {
        this.mContext = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.mSupplyType = supplyType;
    }

    /**
     * Puts up the progress message at once and schedules the listener call one second later on the
     * current thread's looper, the main thread when called from a click. The message is visible
     * before the listener runs. Any exception is printed and not rethrown.
     */
    private void sendToken(SupplyControlTokenInfoTable tokenInfo) {
        try {
            if (mListener != null) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(tokenInfo);
                    }
                }, 1000);

                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    public void setListener(SupplyControlTokenRecyclerViewAdapter.OnSendButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull SupplyControlTokenRecyclerViewAdapter.VendHistoryViewHolder holder, int position) {
        if (tokenInfoTableList != null) {
            SupplyControlTokenInfoTable tokenInfo = tokenInfoTableList.get(position);
            // Locale.ENGLISH keeps the id in ASCII digits regardless of the device locale.
            holder.transactionNo.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionId()));
            try {
                // Views hidden here for a null date are made visible again when a dated row is
                // bound to the recycled holder.
                if (tokenInfo.getIssueDate() != null) {
                    holder.timestampLabel.setVisibility(View.VISIBLE);
                    holder.timestampText.setVisibility(View.VISIBLE);
                    holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getIssueDate()));
                } else {
                    holder.timestampLabel.setVisibility(View.GONE);
                    holder.timestampText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            // The branches are tested in order, so a nonzero reject code matters only when the
            // status is neither Accepted nor Partially_Accepted. For example, a Pending record
            // with a reject code lands in the rejected branch.
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                holder.sendLayout.setVisibility(View.GONE);
                holder.statusText.setText(mContext.getString(R.string.success));
                holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                holder.sendLayout.setVisibility(View.GONE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                holder.statusText.setText(mContext.getString(R.string.partially_accepted));
                holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() ||
                    tokenInfo.getTokenRejectCode() != 0) {
                // Reason text for the reject code, overwritten just below with the success text
                // when the code marks a duplicate.
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(mContext, tokenInfo.getTokenRejectCode(), ""));
                // A token rejected as a duplicate has already been applied, so it is shown as a success
                if (Shared.isTokenRejectedDueToDuplicateToken(tokenInfo.getTokenRejectCode())) {
                    holder.sendLayout.setVisibility(View.GONE);
                    holder.statusText.setText(mContext.getString(R.string.success));
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                    holder.sendLayout.setVisibility(View.GONE);
                } else {
                    holder.sendLayout.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_error);
                }
            } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue()) {
                // Pending rows clear the status text and show only the pending icon.
                holder.statusText.setText("");
                holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            }

            // Only the first item offers the send button
            if (position > 0) {
                holder.sendLayout.setVisibility(View.GONE);
            }

            // Rebinding replaces the listener, so the click always sends the record currently
            // bound to this recycled holder.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled for 2000 ms so quick repeated taps cannot queue
                    // several sends. A tap at 0 ms shows progress immediately, calls the listener
                    // at 1000 ms and re-enables the button at 2000 ms.
                    holder.sendButton.setEnabled(false);
                    Timber.v("Supply Control Token Send click");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Timber.v("Re-enabling send button");
                                holder.sendButton.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                    sendToken(tokenInfo);
                }
            });

            holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record's own supply type drives the details dialog, independent of the
                    // adapter-wide mSupplyType.
                    Shared.displaySupplyControlTokenDetails(mContext, tokenInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(tokenInfo.getSupplyType()));
                }
            });

            // Only Electricity and Gas restyle the row; any other supply type leaves the timestamp
            // colour and button background untouched here.
            switch (mSupplyType) {
                case Electricity: {
                    holder.timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                }
                break;
                case Gas: {
                    holder.timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                }
                break;

            }


        }
    }

    @NonNull
    @Override
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is not attached here because RecyclerView adds it itself; the parent is passed
        // so the root layout params resolve.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_supply_contol, parent, false);
        return new SupplyControlTokenRecyclerViewAdapter.VendHistoryViewHolder(view);
    }

    /**
     * Called with the record chosen by a send tap, one second after the tap, on the main looper
     * when triggered from the button.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(SupplyControlTokenInfoTable tokenInfo);
    }

    /**
     * Caches the row's views once at creation so each bind only updates their values, visibility
     * and listeners.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView timestampLabel;
        final TextView timestampText;
        final TextView transactionNo;
        final ImageView statusIcon;
        final RelativeLayout detailsLayout;
        final LinearLayout sendLayout;
        final Button sendButton;
        final TextView statusText;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            timestampLabel = itemView.findViewById(R.id.label_timestamp);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            transactionNo = itemView.findViewById(R.id.text_transaction_no);
            statusIcon = itemView.findViewById(R.id.iv_recharge_status);
            detailsLayout = itemView.findViewById(R.id.rl_history_details);
            sendLayout = itemView.findViewById(R.id.ll_send);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }
}
