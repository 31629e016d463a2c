/*
 * Binds token records into a history list where tokens can be sent again. Each row shows the
 * transaction number, currency and amount, the issue or receive date, and a status text and icon.
 * Whether the send area shows depends on the status, on a duplicate check, and on
 * toggleSendButtonVisibility, which weighs the communication type against the record's
 * allow-single-send flag. A token string starting with "xx" (any case) hides the send button
 * itself, even when its area is visible. Send and details taps work as in the other token
 * adapters, and the supply type sets the colours.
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
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class InstallerReissueVendRecyclerViewAdapter extends RecyclerView.Adapter<InstallerReissueVendRecyclerViewAdapter.VendHistoryViewHolder> {
    /**
     * Passed only to the details display, together with meterCurrency.
     */
    private final String defaultCurrency;
    private final String meterCurrency;

    /**
     * communicationType and each record's allowSingleSend flag decide the send area's visibility.
     * The two currency strings go only to the details view.
     */
    public InstallerReissueVendRecyclerViewAdapter(Context context, List<TokenInfoTable> items, String supplierDateTimeFormat, ApiEnums.SupplyType supplyType, String defaultCurrency, String meterCurrency, Enums.CommunicationType communicationType) {
        this.mContext = context;
        this.tokenInfoTableList = items;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.mSupplyType = supplyType;
        this.defaultCurrency = defaultCurrency;
        this.meterCurrency = meterCurrency;
        this.communicationType = communicationType;
    }

    /**
     * Shows the progress message at once and calls the listener 1000 ms later. With no listener
     * set, a tap only locks the button for two seconds.
     */
    private void sendToken(TokenInfoTable tokenInfoTable) {
        try {
            if (mListener != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(tokenInfoTable);
                    }
                }, 1000L);

                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final Context mContext;
    private final List<TokenInfoTable> tokenInfoTableList;
    private final String mSupplierDateTimeFormat;
    private final ApiEnums.SupplyType mSupplyType;
    private final Enums.CommunicationType communicationType;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    public interface OnSendButtonClickListener {
        void onSendButtonClick(TokenInfoTable tokenInfoTable);
    }

    private OnSendButtonClickListener mListener;

    public void setListener(OnSendButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * Bluetooth always shows the send area. Any other communication type shows it only if the
     * record allows a single send; for example, a non-Bluetooth record with allowSingleSend false
     * hides it.
     */
    private void toggleSendButtonVisibility(VendHistoryViewHolder holder, boolean allowSingleSend) {
        if (communicationType == Enums.CommunicationType.Bluetooth) {
            holder.sendLayout.setVisibility(View.VISIBLE);
        } else {
            if (allowSingleSend) {
                holder.sendLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sendLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final VendHistoryViewHolder holder, int position) {
        if (tokenInfoTableList != null) {
            final TokenInfoTable logInfo = tokenInfoTableList.get(position);

            holder.transactionNo.setText(String.format(Locale.ENGLISH, "%d", logInfo.getTransactionNumber()));

            // A non-empty amount is shown with its currency symbol. An empty amount with a
            // transaction number above zero shows the symbol and "0"; for example, amount "" and
            // number 5 give the symbol and 0, while number 0 leaves both fields blank.
            if (!Shared.isNullOrEmpty(logInfo.getAmount())) {
                holder.currency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(logInfo.getCurrencyDescription()));
                holder.amount.setText(logInfo.getAmount());
            } else {
                if (logInfo.getTransactionNumber() > 0) {
                    holder.currency.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(logInfo.getCurrencyDescription()));
                    holder.amount.setText("0");
                } else {
                    holder.currency.setText("");
                    holder.amount.setText("");
                }
            }
// if there is an issue date
            try {
                // The issue date wins when present. Otherwise the label switches to "received on",
                // and the date is parsed from the stored receive-time string.
                if (logInfo.getTokenIssueDate() != null) {
                    Date timestamp = logInfo.getTokenIssueDate();
                    holder.timestamp.setText(DateUtil.getCustomDateWithSuperScriptString(timestamp));
                } else {
                    // use the receive date if there is no issue date
                    holder.labelTimestamp.setText(mContext.getString(R.string.label_received_on));
                    Date timestamp = Utils.getDBDateFromString(logInfo.getTokenReceiveDateTime());
                    holder.timestamp.setText(DateUtil.getCustomDateWithSuperScriptString(timestamp));
                }
            } catch (Exception ex) {
                // Parse or format failures are logged, and the timestamp keeps its previous text.
                Timber.e(ex);
            }

            // Order matters: Accepted, then Partially_Accepted, then any rejection signal, then
            // Pending. Each later test runs only when the earlier ones failed.
            if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                holder.sendLayout.setVisibility(View.GONE);  // Make sure send button is not visible if there is no need to send
                holder.status.setText(mContext.getString(R.string.success));
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_accepted);
                holder.sendLayout.setVisibility(View.GONE);
            } else if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                // The partially accepted label is followed by the record's status text, e.g.
                // "Partially accepted. <status>".
                holder.status.setText(String.format("%s. %s",mContext.getString(R.string.partially_accepted), logInfo.getStatus()));
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_pending);
                toggleSendButtonVisibility(holder, logInfo.getAllowSingleSend());
            } else if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || (logInfo.getStatus() != null && logInfo.getStatus().contains("Rejected")) || logInfo.getApiRejectCode() != 0) {
                holder.status.setText(Shared.getTokenRejectionReasonForDisplay(mContext, logInfo.getApiRejectCode(), logInfo.getStatus()));
                // Duplicates are caught either by "duplicate" in the lower-cased status text or by
                // the reject code. They hide the send area but still show the error icon below,
                // unlike the meter reset list, which shows them as a success.
                if ((!Shared.isNullOrEmpty(logInfo.getStatus()) && logInfo.getStatus().toLowerCase().contains("duplicate")) || Shared.isTokenRejectedDueToDuplicateToken(logInfo.getApiRejectCode())) {
                    holder.sendLayout.setVisibility(View.GONE);  // Make sure send button is not visible if there is no need to send
                } else {
                    toggleSendButtonVisibility(holder, logInfo.getAllowSingleSend());
                }
                holder.rechargeStatus.setVisibility(View.VISIBLE);
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_error);
            } else if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue() || (!Shared.isNullOrEmpty(logInfo.getStatus()) && logInfo.getStatus().contains("Pending"))) {
                holder.status.setText(mContext.getString(R.string.unsent));
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_pending);
                toggleSendButtonVisibility(holder, logInfo.getAllowSingleSend());
            }

            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled for 2000 ms to block repeat taps while sendToken's 1000 ms delayed
                    // call is outstanding.
                    holder.sendButton.setEnabled(false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Timber.v("Re-enabling send button");
                                holder.sendButton.setEnabled(true);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 2000);

                    sendToken(logInfo);
                }
            });

            holder.historyDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details use the record's own supply type, parsed with valueOf, so a
                    // string that is not an exact constant name throws IllegalArgumentException.
                    Shared.displayTokenDetails(mContext, logInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(logInfo.getSupplyType()), defaultCurrency, meterCurrency);
                }
            });

            // Hide the send button for tokens starting with "xx"
            if (logInfo.getTokenString().toLowerCase().startsWith("xx"))
                holder.sendButton.setVisibility(View.GONE);
            else
                holder.sendButton.setVisibility(View.VISIBLE);

            // Set the supply theme here.
            switch (mSupplyType) {
                // Every row uses the adapter's one supply type. Types other than Electricity and
                // Gas keep the layout's colours.
                case Electricity: {
                    holder.timestamp.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                    break;
                }

                case Gas: {
                    holder.timestamp.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                    break;
                }

                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reissue_vend, parent, false);
        return new VendHistoryViewHolder(view);
    }

    /**
     * Caches the ten child views of one history row. Binding sets their text, visibility and
     * listeners for each position.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp;
        final TextView timestamp;
        final TextView transactionNo;
        final TextView currency;
        final TextView amount;
        final ImageView rechargeStatus;
        final RelativeLayout historyDetails;
        final LinearLayout sendLayout;
        final Button sendButton;
        final TextView status;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            timestamp = itemView.findViewById(R.id.text_timestamp);
            transactionNo = itemView.findViewById(R.id.text_transaction_no);
            currency = itemView.findViewById(R.id.text_currency);
            amount = itemView.findViewById(R.id.text_amount);
            rechargeStatus = itemView.findViewById(R.id.iv_recharge_status);
            historyDetails = itemView.findViewById(R.id.rl_history_details);
            sendLayout = itemView.findViewById(R.id.ll_send);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            status = itemView.findViewById(R.id.text_status);
        }
    }
}
