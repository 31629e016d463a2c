/*
 * Turns a list of meter reset token records into rows that show the transaction id, the issue
 * date, and a status text and icon. The status comes from the record's transaction status and
 * reject code. A send area appears only on the first row, and only when its status still needs a
 * resend. Tapping send locks the button for two seconds; if a listener has been set, it also shows
 * a progress message and calls the listener one second later. Tapping the row body opens a details
 * display. The supply type given to the constructor sets the timestamp colour and button
 * background for every row.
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
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class InstallerMeterResetTokenRecyclerViewAdapter extends RecyclerView.Adapter<InstallerMeterResetTokenRecyclerViewAdapter.CommissioningResetTokenViewHolder> {

    /**
     * The context is used for strings, drawables and progress messages. The list is kept by
     * reference, so rows reflect whatever the caller's list holds at bind time.
     */
    public InstallerMeterResetTokenRecyclerViewAdapter(Context context, List<MeterResetTokenInfoTable> items, String supplierDateTimeFormat, ApiEnums.SupplyType supplyType) {
        this.mContext = context;
        this.tokenInfoTableList = items;
        this.mSupplierDateTimeFormat = supplierDateTimeFormat;
        this.mSupplyType = supplyType;
    }

    /**
     * The progress message shows at once and the listener runs 1000 ms later on the thread that
     * created the Handler, which is the UI thread when called from a click. With no listener set,
     * nothing is shown or sent; only the button lock in the click handler takes effect. The
     * listener field is read again when the delayed call runs.
     */
    private void sendToken(MeterResetTokenInfoTable meterResetTokenInfoTable) {
        try {
            if (mListener != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSendButtonClick(meterResetTokenInfoTable);
                    }
                }, 1000L);

                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final Context mContext;
    private final List<MeterResetTokenInfoTable> tokenInfoTableList;
    private final String mSupplierDateTimeFormat;
    private final ApiEnums.SupplyType mSupplyType;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding is never asked for a position.
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    /**
     * Implemented by the screen that sends the token. It receives the record of the row whose send
     * button was tapped.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(MeterResetTokenInfoTable meterResetTokenInfoTable);
    }

    /**
     * Stays null until setListener is called; sendToken checks it before doing anything.
     */
    private OnSendButtonClickListener mListener;

    public void setListener(OnSendButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final CommissioningResetTokenViewHolder holder, int position) {
        if (tokenInfoTableList != null) {
            final MeterResetTokenInfoTable logInfo = tokenInfoTableList.get(position);

            // Formatting with an English locale keeps the id in ASCII digits whatever the device
            // locale is.
            holder.transactionNo.setText(String.format(Locale.ENGLISH, "%d", logInfo.getTransactionId()));

            try {
                // Rows are recycled, so both branches set the visibility of the label and the
                // value. Otherwise a row with no date could keep another row's date.
                if (logInfo.getIssueDate() != null) {
                    holder.labelTimestamp.setVisibility(View.VISIBLE);
                    holder.timestamp.setVisibility(View.VISIBLE);
                    Date timestamp = logInfo.getIssueDate();
                    holder.timestamp.setText(DateUtil.getCustomDateWithSuperScriptString(timestamp));
                } else {
                    holder.labelTimestamp.setVisibility(View.GONE);
                    holder.timestamp.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }

            // Statuses are tested in a fixed order: Accepted, then Partially_Accepted, then
            // Rejected or any nonzero reject code, then Pending. A record that is Pending but
            // carries a nonzero reject code takes the rejected branch, because that test comes
            // first.
            if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue()) {
                holder.sendLayout.setVisibility(View.GONE);  // Make sure send button is not visible if there is no need to send
                holder.status.setText(mContext.getString(R.string.success));
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_accepted);
                holder.sendLayout.setVisibility(View.GONE);
            } else if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                holder.status.setText(mContext.getString(R.string.partially_accepted));
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);   //Make sure send button is visible if there is a need to send
            } else if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || logInfo.getTokenRejectCode() != 0) {
                holder.status.setText(Shared.getTokenRejectionReasonForDisplay(mContext, logInfo.getTokenRejectCode(), ""));
                // A token rejected as a duplicate is already on the meter, so it is shown as a
                // success and cannot be sent again.
                if (Shared.isTokenRejectedDueToDuplicateToken(logInfo.getTokenRejectCode())) {
                    holder.sendLayout.setVisibility(View.GONE);  // Make sure send button is not visible if there is no need to send
                    holder.status.setText(mContext.getString(R.string.success));
                    holder.rechargeStatus.setImageResource(R.drawable.ic_ux_accepted);
                    holder.sendLayout.setVisibility(View.GONE);
                } else {
                    // Any other rejection keeps its reason text, shows the error icon and offers a
                    // resend.
                    holder.sendLayout.setVisibility(View.VISIBLE);
                    holder.rechargeStatus.setVisibility(View.VISIBLE);
                    holder.rechargeStatus.setImageResource(R.drawable.ic_ux_error);
                }
            } else if (logInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Pending.getValue()) {
                // Pending shows no status text, only the pending icon, and allows sending.
                holder.status.setText("");
                holder.rechargeStatus.setImageResource(R.drawable.ic_ux_pending);
                holder.sendLayout.setVisibility(View.VISIBLE);
            }

            // Only the row at index 0 may offer sending. Every later row hides the send area,
            // whatever the status branch set above.
            if (position > 0) holder.sendLayout.setVisibility(View.GONE);

            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled right away and re-enabled after 2000 ms, which blocks
                    // repeat taps. The token itself goes out through sendToken after its own 1000
                    // ms delay.
                    holder.sendButton.setEnabled(false);

                    Timber.v("Meter Reset Token Send click");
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
                    // The details view uses the record's own supply type string, not the
                    // adapter's. Enum valueOf throws IllegalArgumentException if that string is
                    // not an exact constant name.
                    Shared.displayMeterResetTokenDetails(mContext, logInfo, mSupplierDateTimeFormat, ApiEnums.SupplyType.valueOf(logInfo.getSupplyType()));
                }
            });

            // Set the supply theme here.
            switch (mSupplyType) {
                // mSupplyType is fixed for the adapter, so every row gets the same theme. Supply
                // types other than these two keep the layout's own colours.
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
    public CommissioningResetTokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meterreset, parent, false);
        return new CommissioningResetTokenViewHolder(view);
    }

    /**
     * Looks up each child view once, when the row view is created, so binding does not repeat
     * findViewById on every scroll.
     */
    static class CommissioningResetTokenViewHolder extends RecyclerView.ViewHolder {
        final TextView labelTimestamp;
        final TextView timestamp;
        final TextView transactionNo;
        final ImageView rechargeStatus;
        final RelativeLayout historyDetails;
        final LinearLayout sendLayout;
        final Button sendButton;
        final TextView status;

        CommissioningResetTokenViewHolder(@NonNull View itemView) {
            super(itemView);
            labelTimestamp = itemView.findViewById(R.id.label_timestamp);
            timestamp = itemView.findViewById(R.id.text_timestamp);
            transactionNo = itemView.findViewById(R.id.text_transaction_no);
            rechargeStatus = itemView.findViewById(R.id.iv_recharge_status);
            historyDetails = itemView.findViewById(R.id.rl_history_details);
            sendLayout = itemView.findViewById(R.id.ll_send);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            status = itemView.findViewById(R.id.text_status);
        }
    }
}
