/*
 * Shows recharge records, one row per RechargeInfoTable in the caller's list. Each row has the
 * transaction number, the currency symbol, the amount, a formatted send time and a success or
 * rejection status. Tapping a row's details area opens the full record through
 * Shared.displayRechargeDetails, using the supplier date format given at construction.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter for the recharge list of the transaction recharge history
 */
public class ConsumerRechargeHistoryRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerRechargeHistoryRecyclerViewAdapter.RechargeHistoryViewHolder> {

    private final Context context;
    private final List<RechargeInfoTable> rechargeInfoTableList;
    /**
     * Only forwarded to the details view. The row timestamp is built from its own fixed pattern
     * instead.
     */
    private final String mSupplierDateTimeFormat;

    public ConsumerRechargeHistoryRecyclerViewAdapter(final Context context, final List<RechargeInfoTable> rechargeInfoTableList, final String supplierDateTimeFormat) {
        this.context = context;
        this.rechargeInfoTableList = rechargeInfoTableList;
        mSupplierDateTimeFormat = supplierDateTimeFormat;
    }

    @NonNull
    @Override
    public RechargeHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recharge_history_layout, parent, false);
        return new RechargeHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeHistoryViewHolder holder, int position) {
        // The whole bind is wrapped in a try. If it throws partway, the fields already set stay,
        // and later fields keep whatever a recycled row last showed.
        try {
            if (rechargeInfoTableList != null) {
                final RechargeInfoTable rechargeInfo = rechargeInfoTableList.get(position);

                // %d with Locale.ENGLISH keeps the number in ASCII digits whatever the device
                // locale is.
                holder.transactionNoText.setText(String.format(Locale.ENGLISH, "%d", rechargeInfo.getTransactionID()));
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(rechargeInfo.getCurrencyDescription()));
                holder.amountText.setText(rechargeInfo.getAmount());
                // The send time is formatted to a text pattern, parsed back into a Date, and that
                // Date is then passed to DateUtil.getCustomDateWithSuperScriptString for display.
                String date = Utils.formatDateTime(rechargeInfo.getTokenSentDateTime(), "dd MMM yyyy hh:mm:ss a");
                Date dbDate = Utils.getDBDateFromString(date);
                holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(dbDate));

                // Acceptance is tested first, so a record that also carries a reject code still
                // shows success. Either the Accepted enum value or a case-insensitive match of the
                // status text with the accept message counts.
                if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()
                        || (rechargeInfo.getStatus() != null && rechargeInfo.getStatus().equalsIgnoreCase(context.getString(R.string.tokenAcceptMsg)))) {
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_accepted);
                    holder.statusText.setText(context.getString(R.string.success));
                } else if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                        || (rechargeInfo.getStatus() != null && rechargeInfo.getStatus().contains("Rejected"))
                        || rechargeInfo.getApiRejectCode() != 0) {
                    // If neither branch matches, the icon and status text are cleared, so a
                    // recycled holder does not keep the previous row's status.
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_error);
                    // This branch is reached through the Rejected enum value, status text
                    // containing "Rejected" (case-sensitive) or a non-zero API reject code. For
                    // example, status null and reject code 5 land here. The reason shown is built
                    // from both the code and the status text.
                    holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(context, rechargeInfo.getApiRejectCode(), rechargeInfo.getStatus()));
                } else {
                    holder.statusIcon.setImageDrawable(null);
                    holder.statusText.setText("");
                }

                // The listener captures this row's record, so a tap opens whichever record was
                // bound to this holder last.
                holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Shared.displayRechargeDetails(context, rechargeInfo, mSupplierDateTimeFormat);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (rechargeInfoTableList == null)
            return 0;
        return rechargeInfoTableList.size();
    }


    /**
     * Looks up each row view once, when the row is created, so binding only sets values.
     */
    static class RechargeHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView transactionNoText;
        final TextView currencyText;
        final TextView amountText;
        final TextView timestampText;
        final ImageView statusIcon;
        final RelativeLayout detailsLayout;
        final TextView statusText;

        RechargeHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            currencyText = itemView.findViewById(R.id.text_currency);
            amountText = itemView.findViewById(R.id.text_amount);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            statusIcon = itemView.findViewById(R.id.iv_recharge_status);
            detailsLayout = itemView.findViewById(R.id.rl_history_details);
            statusText = itemView.findViewById(R.id.text_status);
        }
    }
}
