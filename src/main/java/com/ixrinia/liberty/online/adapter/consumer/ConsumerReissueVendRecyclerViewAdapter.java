/*
 * Binds stored token records to list rows that show the transaction number, currency, amount, a
 * timestamp and a status, and lets the user resend a token. The constructor fixes the supply type
 * once, from the logged-in user's default consumer session. That type then picks the timestamp
 * colour and the send button style for every row. Tapping a row opens the token details through
 * Shared. Tapping send disables the button for two seconds and passes the token to sendToken,
 * which shows a progress message and calls the listener set through setListener one second later.
 */
package com.ixrinia.liberty.online.adapter.consumer;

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
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ConsumerReissueVendRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerReissueVendRecyclerViewAdapter.VendHistoryViewHolder> {

    /**
     * The list is held by reference, not copied; getItemCount and onBindViewHolder treat null as
     * an empty list.
     */
    private final List<TokenInfoTable> tokenInfoTableList;
    private final Context context;
    /**
     * This may be null; sendToken then posts nothing and shows no progress message, so a tap only
     * disables the button briefly.
     */
    private OnSendButtonClickListener mListener;
    private final String mSupplierDateTimeFormat;
    private final String supplierDefaultCurrencyMode;
    private final String meterCurrency;
    private final ApiEnums.SupplyType supplyType;

    public ConsumerReissueVendRecyclerViewAdapter(Context context, List<TokenInfoTable> tokenInfoTableInfoList, String supplierDateTimeFormat, String supplierDefaultCurrencyMode, String meterCurrency) {
        this.context = context;
        this.tokenInfoTableList = tokenInfoTableInfoList;
        mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.supplierDefaultCurrencyMode = supplierDefaultCurrencyMode;
        this.meterCurrency = meterCurrency;
        // A null or empty stored supply type falls back to Electricity. Otherwise valueOf needs
        // the exact constant name and throws IllegalArgumentException out of the constructor for
        // any other string.
        if (Shared.isNullOrEmpty(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType)) {
            supplyType = ApiEnums.SupplyType.Electricity;
        } else {
            supplyType = ApiEnums.SupplyType.valueOf(BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType);
        }
    }

    /**
     * The no-argument Handler posts to the calling thread's Looper. postDelayed returns at once,
     * so the progress message appears before the listener runs 1000 ms later. Exceptions are only
     * printed.
     */
    private void sendToken(TokenInfoTable tokenInfoTable) {
        try {
            if (mListener != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(tokenInfoTable);
                    }
                }, 1000);
                Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    @NonNull
    @Override
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reissue_vend, parent, false);
        return new VendHistoryViewHolder(view);
    }

    public void setListener(OnSendButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * The whole bind runs inside one try block, so an exception part way through leaves the row
     * partly updated and only prints the stack trace.
     */
    @Override
    public void onBindViewHolder(@NonNull final VendHistoryViewHolder holder, int position) {
        try {
            if (tokenInfoTableList != null) {
                final TokenInfoTable tokenInfo = tokenInfoTableList.get(position);
                // Locale.ENGLISH keeps the transaction number in ASCII digits whatever the device
                // locale is.
                holder.transactionNoText.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionNumber()));
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.amountText.setText(tokenInfo.getAmount());
                if (tokenInfo.getTokenIssueDate() != null) {
                    holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getTokenIssueDate()));
                } else {
                    // Without an issue date, show the receive time instead.
                    holder.labelTimestamp.setText(context.getString(R.string.label_received_on));
                    // The receive time is stored as a string and parsed with
                    // Utils.getDBDateFromString before formatting.
                    Date tokenReceivedOn = Utils.getDBDateFromString(tokenInfo.getTokenReceiveDateTime());
                    holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenReceivedOn));
                }

                // A row counts as rejected if any of three things hold: the transaction status
                // equals the Rejected value, the status text contains "Rejected" (case-sensitive),
                // or the API reject code is not 0. For example, status "Rejected by meter" with
                // code 0 still takes the rejection branch.
                if (tokenInfo.getTransactionStatus() != Enums.TokenTransactionStatus.Rejected.getValue() && (tokenInfo.getStatus() == null || !tokenInfo.getStatus().contains("Rejected")) && tokenInfo.getApiRejectCode() == 0) {
                    // Only fully accepted rows hide the send area. Partially accepted rows and
                    // every other non-rejected status keep it visible, so the token can be sent
                    // again.
                    if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                        holder.sendLayout.setVisibility(View.GONE);
                        holder.statusText.setText(context.getString(R.string.success));
                        holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_accepted);
                        holder.sendLayout.setVisibility(View.GONE);
                    } else if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                        // This produces text such as "<partially accepted text>. <status>". A null
                        // status is formatted as the word "null".
                        holder.statusText.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), tokenInfo.getStatus()));
                        holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                        holder.sendLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusText.setText(context.getString(R.string.unsent));
                        holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_pending);
                        holder.sendLayout.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Rejection text comes from the reject code and status. Because && binds
                    // tighter than ||, the send area is hidden when the status is non-empty and
                    // contains "duplicate" in any case, or when the reject code alone marks a
                    // duplicate.
                    holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(context, tokenInfo.getApiRejectCode(), tokenInfo.getStatus()));

                    //Hide the send button for all the duplicate token.
                    if (!Shared.isNullOrEmpty(tokenInfo.getStatus()) && tokenInfo.getStatus().toLowerCase().contains("duplicate") || Shared.isTokenRejectedDueToDuplicateToken(tokenInfo.getApiRejectCode())) {
                        holder.sendLayout.setVisibility(View.GONE);
                    } else {
                        holder.sendLayout.setVisibility(View.VISIBLE);
                    }

                    // The icon is made visible explicitly only in this branch; the other branches
                    // change the image only.
                    holder.rechargeStatusIcon.setVisibility(View.VISIBLE);
                    holder.rechargeStatusIcon.setImageResource(R.drawable.ic_ux_error);

                }


                // The listener captures this bind's tokenInfo, and each rebind replaces it.
                // Recycled rows therefore always open the token they currently show.
                holder.historyDetailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Shared.displayTokenDetails(context, tokenInfo, mSupplierDateTimeFormat, supplyType, supplierDefaultCurrencyMode, meterCurrency);
                    }
                });

                // Token strings starting with "xx", in any case, never get a send button;
                // other tokens have it shown again when a row is recycled.
                if (tokenInfo.getTokenString().toLowerCase().startsWith("xx")) {
                    holder.sendButton.setVisibility(View.GONE);
                } else {
                    holder.sendButton.setVisibility(View.VISIBLE);
                }
                // A new listener is set on every bind, so a recycled button sends the token it
                // currently shows.
                holder.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is disabled at once and re-enabled after 2000 ms, so it takes
                        // no clicks in that window. The re-enable acts on the holder's button even
                        // if the row has been rebound to another token by then.
                        holder.sendButton.setEnabled(false);
                        Timber.v("Consumer Token History Send click");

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

                // Only Electricity and Gas are styled here. Any other supply type, such as Heat,
                // leaves the colour and background that the layout, or an earlier bind, gave the
                // row.
                switch (supplyType) {
                    case Electricity:
                        holder.timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                        holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_e));
                        break;
                    case Gas:
                        holder.timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                        holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_g));
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called with the tapped row's token, one second after the tap and on the thread that handled
     * the click.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(TokenInfoTable tokenInfoTable);
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {

        final TextView labelTimestamp;
        final TextView timestampText;
        final TextView transactionNoText;
        final TextView currencyText;
        final TextView amountText;
        final ImageView rechargeStatusIcon;
        final LinearLayout sendLayout;
        final Button sendButton;
        final RelativeLayout historyDetailsLayout;
        final TextView statusText;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            currencyText = itemView.findViewById(R.id.text_currency);
            amountText = itemView.findViewById(R.id.text_amount);

            rechargeStatusIcon = itemView.findViewById(R.id.iv_recharge_status);
            sendLayout = itemView.findViewById(R.id.ll_send);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            historyDetailsLayout = itemView.findViewById(R.id.rl_history_details);
            statusText = itemView.findViewById(R.id.text_status);
        }

    }

}
