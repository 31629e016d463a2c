/*
 * Binds refund token records to list rows. Each row shows the transaction number, display token,
 * refund and credit amounts with a currency symbol, issue date and payment mode, and a process
 * button only for refunds not yet processed. The currency symbol is converted once in the
 * constructor and reused for every row. The supply type chosen at construction sets the date color
 * and the button background. A tap on the process button is passed to the
 * OnSendButtonClickListener given through setListener, which must be set before such a tap because
 * the click handler calls it directly.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class RefundTokenRecyclerViewAdapter extends RecyclerView.Adapter<RefundTokenRecyclerViewAdapter.VendHistoryViewHolder> {

    private final List<RefundTokenInfoTable> tokenInfoTableList;
    private final Context mContext;
    /**
     * Stays null until setListener is called; onBindViewHolder reads it only inside the
     * process-button click.
     */
    private OnSendButtonClickListener mListener;
    private final ApiEnums.SupplyType mSupplyType;
    private final String defaultCurrency;

    public RefundTokenRecyclerViewAdapter(Context context, List<RefundTokenInfoTable> tokenInfoData, ApiEnums.SupplyType supplyType, String defaultCurrency) {
        this.mContext = context;
        this.tokenInfoTableList = tokenInfoData;
        this.mSupplyType = supplyType;
        // Converted here once so that each bind appends the same symbol without redoing the
        // conversion.
        this.defaultCurrency = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(defaultCurrency);
    }

    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (tokenInfoTableList == null) {
            return 0;
        }
        return tokenInfoTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VendHistoryViewHolder holder, int position) {

        if (tokenInfoTableList != null) {

            final RefundTokenInfoTable tokenInfo = tokenInfoTableList.get(position);

            // Locale.ENGLISH keeps the transaction number in Western digits whatever the device
            // locale. With a null id, the text is not set by this bind.
            if (tokenInfo.getTransactionId() != null)
                holder.transactionNo.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionId()));

            holder.token.setText(Utils.getDisplayToken(tokenInfo.getToken()));

            if (tokenInfo.getRefundAmount() != null) {
                // BigDecimal.valueOf(double).toPlainString avoids scientific notation: 1.0E7
                // becomes "10000000.0" before display formatting. The currency symbol follows
                // after a space.
                holder.refundAmount.setText(String.format("%s %s", Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfo.getRefundAmount()).toPlainString()), defaultCurrency));
            }

            if (tokenInfo.getCreditAccountBalance() != null) {
                holder.creditAmount.setText(String.format("%s %s", Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfo.getCreditAccountBalance()).toPlainString()), defaultCurrency));
            }

            // Any exception from date formatting is logged with Timber, and the row keeps whatever
            // visibility it had.
            try {
                if (tokenInfo.getRefundIssueDate() != null) {
                    holder.timestampLabel.setVisibility(View.VISIBLE);
                    holder.timestamp.setVisibility(View.VISIBLE);
                    // A dated row sets both the label and the value visible again, because a
                    // recycled holder may have hidden them.
                    holder.timestamp.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getRefundIssueDate()));
                } else {
                    // Without an issue date, both the label and the value are hidden; a dated row
                    // shows them again.
                    holder.timestampLabel.setVisibility(View.GONE);
                    holder.timestamp.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                Timber.e(ex);
            }

            try {
                Enum enm;
                // valueOf throws for a null mode or a name with no matching constant. That is
                // caught below and the payment mode text is left unchanged.
                enm = ApiEnums.TransactionPaymentMode.valueOf(tokenInfo.getPaymentMode());
                if (enm != null) {
                    // The text shown is the description looked up by the enum's simple class name
                    // and constant name, not the raw constant.
                    holder.paymentMode.setText(Shared.getDescriptionByEnum(mContext, ApiEnums.TransactionPaymentMode.class.getSimpleName(), enm.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Processed refunds hide the button. Unprocessed ones show it and attach a listener
            // for this row's record.
            if (tokenInfo.getIsRefundProcessed()) {
                holder.processButton.setVisibility(View.GONE);
            } else {
                holder.processButton.setVisibility(View.VISIBLE);
                holder.processButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the bound record to the listener, so the caller decides how the
                        // refund is sent.
                        mListener.onSendButtonClick(tokenInfo);
                    }
                });
            }

            // Only Electricity and Gas set a date color and button drawable here; other supply
            // types get neither from this switch.
            switch (mSupplyType) {
                case Electricity:
                    holder.timestamp.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.processButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                    break;
                case Gas:
                    holder.timestamp.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.processButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                    break;
            }
        }
    }

    @NonNull
    @Override
    public VendHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_refund_token, parent, false);
        return new RefundTokenRecyclerViewAdapter.VendHistoryViewHolder(v);
    }

    /**
     * Looks up the eight row views once per holder, so binding does not repeat findViewById.
     */
    static class VendHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView timestampLabel;
        final TextView timestamp;
        final TextView transactionNo;
        final TextView token;
        final TextView refundAmount;
        final TextView creditAmount;
        final TextView paymentMode;
        final Button processButton;

        VendHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            timestampLabel = itemView.findViewById(R.id.label_timestamp);
            timestamp = itemView.findViewById(R.id.text_timestamp);
            transactionNo = itemView.findViewById(R.id.text_transaction_no);
            token = itemView.findViewById(R.id.text_token);
            refundAmount = itemView.findViewById(R.id.text_refund_amount);
            creditAmount = itemView.findViewById(R.id.text_credit_amount);
            paymentMode = itemView.findViewById(R.id.text_payment_mode);
            processButton = itemView.findViewById(R.id.btn_process_token);
        }
    }

    /**
     * Implemented by the screen that owns the list to process the refund token chosen in a row.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(RefundTokenInfoTable tokenInfo);
    }
}
