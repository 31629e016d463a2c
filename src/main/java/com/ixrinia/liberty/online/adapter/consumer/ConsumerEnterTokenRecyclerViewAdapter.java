/*
 * Shows the pending tokens as rows with transaction number, amount, date, status, a send button
 * and a delete icon, and hands send and delete events to a listener. The list passed in is edited
 * in place: a confirmed delete flags the record through AppController, removes the row and offers
 * an undo snackbar that puts it back at the same index. A send tap disables the button for two
 * seconds, stores the row position in the static tokenPosition, shows a progress message and calls
 * the listener one second later.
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

import com.google.android.material.snackbar.Snackbar;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * {@link RecyclerView.Adapter} adapter for generated enter Token
 */
public class ConsumerEnterTokenRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerEnterTokenRecyclerViewAdapter.TokenItemViewHolder> {

    //region Member Fields
    public static int tokenPosition;
    private final Context context;
    /**
     * The constructor stores this reference as given, so rows removed by deleteItem and re-added
     * by undoDelete change the caller's list too.
     */
    private final List<TokenInfoTable> tokenInfoTableList;
    /**
     * Fixed once in the constructor and used only for the token details dialog; the colour switch
     * in onBindViewHolder parses the session's supply type again.
     */
    private final ApiEnums.SupplyType supplyType;

    private final ConsumerEnterTokenFragment consumerEnterTokenFragment;
    /**
     * Holds only the latest confirmed deletion, so a second delete before undo replaces it and
     * only that last row can be restored.
     */
    private TokenInfoTable mRecentlyDeletedItem;
    private int mRecentlyDeletedItemPosition;
    /**
     * Stays null until setListener is called; every use checks it, so without a listener a send
     * tap only toggles the button and deletes report no count.
     */
    private OnSendButtonClickListener mListener;
    private final ConsumerAppDTO mConsumerAppDto;

    //endregion

    //region Constructors

    /**
     * Constructor
     *
     * @param context                     context
     * @param tokenInfoTableList          content data
     * @param consumerEnterTokenFragment consumerEnterTokenFragment
     */
    public ConsumerEnterTokenRecyclerViewAdapter(Context context, List<TokenInfoTable> tokenInfoTableList, ConsumerEnterTokenFragment consumerEnterTokenFragment){
        this.context = context;
        this.tokenInfoTableList = tokenInfoTableList;
        this.consumerEnterTokenFragment = consumerEnterTokenFragment;
        // The default consumer session is read once here, so this adapter does not see later
        // changes to it.
        this.mConsumerAppDto = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        // An empty supply type falls back to Electricity; otherwise valueOf needs the text to
        // match a constant name exactly, such as "Gas".
        if(Shared.isNullOrEmpty(mConsumerAppDto.supplyType)){
            this.supplyType = ApiEnums.SupplyType.Electricity;
        }else {
            this.supplyType = ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType);
        }
    }

    //endregion

    //region Public Override Methods

    /**
     * Called when RecyclerView needs a new {@link TokenItemViewHolder} of the given type to represent an item.
     */
    @Override
    @NonNull
    public TokenItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_enter_vend, parent, false);
        return new TokenItemViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update the contents of the
     * {@link ConsumerEnterTokenRecyclerViewAdapter.TokenItemViewHolder#itemView} to reflect the item at the given position.
     */
    @Override
    public void onBindViewHolder(@NonNull final TokenItemViewHolder holder, int position) {
        // Any exception while binding is printed and the method returns, so the supply-type
        // colours below are not applied to that row.
        try {
            if (tokenInfoTableList == null) {
                return;
            }
            // The row is looked up by the holder's adapter position rather than the position
            // argument.
            final TokenInfoTable tokenInfo = tokenInfoTableList.get(holder.getAdapterPosition());

            // Locale.ENGLISH keeps the digits Western, so 42 shows as "42" on any device locale.
            holder.transactionNumberText.setText(String.format(Locale.ENGLISH, "%d", tokenInfo.getTransactionNumber()));
            // Three cases: an amount shows with its currency; no amount but a transaction number
            // above 0 shows "0" with the currency; otherwise both fields are blanked so a recycled
            // row keeps no old value.
            if (!Shared.isNullOrEmpty(tokenInfo.getAmount())) {
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.amountText.setText(tokenInfo.getAmount());
            } else if (tokenInfo.getTransactionNumber() > 0) {
                holder.currencyText.setText(Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(tokenInfo.getCurrencyDescription()));
                holder.amountText.setText("0");
            } else {
                holder.currencyText.setText("");
                holder.amountText.setText("");
            }

            // Rows without an issue date show the receive date and swap the label to "received
            // on"; the other branch restores the layout's label, so a recycled view shows the
            // right text.
            if (tokenInfo.getTokenIssueDate() != null) {
                holder.timestampLabel.setText(holder.defaultTimestampLabel);
                holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenInfo.getTokenIssueDate()));
            } else {
                holder.timestampLabel.setText(context.getString(R.string.label_received_on));
                Date date = Utils.getDBDateFromString(tokenInfo.getTokenReceiveDateTime());
                holder.timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(date));
            }

            // Any one of three signs marks a rejection: the Rejected status value, a status text
            // containing "Rejected", or a non-zero API reject code; for example reject code 3
            // shows as an error even with status "Unsent".
            if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                    || (tokenInfo.getStatus() != null && tokenInfo.getStatus().contains("Rejected")) || tokenInfo.getApiRejectCode() != 0) {
                holder.statusText.setText(Shared.getTokenRejectionReasonForDisplay(context, tokenInfo.getApiRejectCode(), tokenInfo.getStatus()));
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ic_ux_error);
            } else {
                // A partial acceptance shows the label joined with the status text, as "<partially
                // accepted>. <status>".
                if (tokenInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue()) {
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.statusText.setText(String.format("%s. %s", context.getString(R.string.partially_accepted), tokenInfo.getStatus()));
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                } else {
                    // The status row is hidden here, but its text and icon are still reset so a
                    // recycled view does not keep an error icon.
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.statusText.setText(context.getString(R.string.unsent));
                    holder.statusIcon.setImageResource(R.drawable.ic_ux_pending);
                }
            }
            // The button is GONE rather than INVISIBLE when single send is not allowed, so it
            // takes no space in the row.
            toggleSendButtonVisibility(holder, tokenInfo.getAllowSingleSend());
            // A new click listener is set on each bind so it captures this row's tokenInfo.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling blocks repeated taps; the 2000 ms runnable turns the button back
                    // on whatever the send outcome.
                    holder.sendButton.setEnabled(false);
                    Timber.v("Consumer Enter Token Send click");
                    // Static, so the tapped position can be read through the class name and is
                    // shared by every instance of this adapter.
                    tokenPosition = holder.getAdapterPosition();
                    // A Handler built without a Looper uses the calling thread's looper; clicks
                    // arrive on the main thread, so both delayed runnables run there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Timber.v("Re-enabling send button");
                                holder.sendButton.setEnabled(true);
                            } catch (Exception exception){
                                exception.printStackTrace();
                            }
                        }
                    }, 2000);

                    try {
                        // The progress message below is shown at once while the callback is posted
                        // 1000 ms ahead, giving the order: tap at 0 ms disables the button and
                        // shows progress, 1000 ms calls onSendButtonClick, 2000 ms re-enables the
                        // button.
                        if (mListener != null) {
                            /*Delay the send callback by one second after showing the progress message*/
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onSendButtonClick(tokenInfo);
                                }
                            }, 1000);
                            Shared.showProgressMessage(context, context.getString(R.string.progress_initialize_channel));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it stays right after earlier removals
                    // have shifted the rows.
                    deleteItem(holder.getAdapterPosition());
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details dialog gets the session's supplier date format, the supply type
                    // chosen in the constructor, and the currencies for the default and meter
                    // balance amount types.
                    Shared.displayTokenDetails(context, tokenInfo, mConsumerAppDto.supplierDateTimeFormat, supplyType,
                            mConsumerAppDto.getCurrencyFor(Enums.AmountType.Default), mConsumerAppDto.getCurrencyFor(Enums.AmountType.MeterBalance));
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        try {
            // Only Electricity and Gas change the timestamp colour, send button background and
            // delete icon; any other supply type leaves the row's current look, and any exception
            // here is dropped without output.
            switch (ApiEnums.SupplyType.valueOf(mConsumerAppDto.supplyType)) {
                case Electricity:
                    holder.timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                    holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_e));
                    holder.deleteIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel));
                    break;
                case Gas:
                    holder.timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                    holder.sendButton.setBackground(context.getDrawable(R.drawable.style_rounded_button_g));
                    holder.deleteIcon.setImageDrawable(context.getDrawable(R.drawable.ic_cancel_gas));
                    break;

            }
        } catch (Exception exception) {

        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, matching the early return in onBindViewHolder.
        return tokenInfoTableList == null ? 0 : tokenInfoTableList.size();
    }

    //endregion

    //region Custom Methods
    public Context getContext() {
        return context;
    }

    /**
     * Set listener object to this object
     *
     * @param listener listener object
     */
    public void setListener(OnSendButtonClickListener listener) {
        // Replaces any earlier listener; only one is held.
        mListener = listener;
    }

    /**
     * Listener method to trigger onClickListener on recyclerView item.
     */
    public interface OnSendButtonClickListener {

        /**
         * Receives the tapped row's record one second after the tap, while the progress message is
         * showing.
         */
        void onSendButtonClick(TokenInfoTable tokenInfoTable);

        /**
         * Receives the list size after the row has been removed.
         */
        void onItemDelete(long itemCount);

        /**
         * Receives the list size after the row has been put back.
         */
        void onItemUndoDelete(long itemCount);

    }

    /**
     * The position comes from the click and is used only when the dialog's Runnable runs; nothing
     * changes before that.
     */
    private void deleteItem(final int position) {
        try {
            Shared.showAlertDialog(context,
                    context.getString(R.string.clearPendingToken),
                    context.getString(R.string.yes),
                    context.getString(R.string.no),
                    true, false,
                    new Runnable() {
                        @Override
                        public void run() {
                            mRecentlyDeletedItem = tokenInfoTableList.get(position);
                            // The record is flagged and saved through AppController rather than
                            // dropped, so undo only has to clear the flag and save again.
                            mRecentlyDeletedItem.setMarkedToBeDeleted(true);
                            AppController.UpdateTokenInfo(mRecentlyDeletedItem);
                            // The index is kept before removal so undo reinserts at the same
                            // place: deleting row 2 of 5 and undoing puts it back at row 2.
                            mRecentlyDeletedItemPosition = position;
                            tokenInfoTableList.remove(position);
                            // notifyItemRemoved updates only the removed row instead of rebinding
                            // the whole list.
                            notifyItemRemoved(position);
                            showUndoSnackBar();
                            //notify the listener of the new item count
                            if (mListener != null) {
                                mListener.onItemDelete(tokenInfoTableList.size());
                            }
                        }
                    }, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showUndoSnackBar() {
        // With no fragment or activity no snackbar appears, and the deletion stands with no undo
        // offered.
        if (consumerEnterTokenFragment != null && consumerEnterTokenFragment.getActivity() != null) {
            // The snackbar is anchored to rl_enter_token in the hosting activity, and LENGTH_LONG
            // limits how long undo is offered.
            Snackbar snackbar = Snackbar.make(consumerEnterTokenFragment.getActivity().findViewById(R.id.rl_enter_token), R.string.snack_bar_item_deleted, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.snack_bar_undo_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoDelete();
                }
            });
            snackbar.show();
        }
    }

    private void toggleSendButtonVisibility(TokenItemViewHolder holder, boolean isEnabled) {
        if (isEnabled) {
            holder.sendButton.setVisibility(View.VISIBLE);
        } else {
            holder.sendButton.setVisibility(View.GONE);
        }
    }

    private void undoDelete() {
        // The field is null only when nothing has been deleted in this adapter, in which case a
        // toast is shown instead.
        if (mRecentlyDeletedItem != null) {
            mRecentlyDeletedItem.setMarkedToBeDeleted(false);
            AppController.UpdateTokenInfo(mRecentlyDeletedItem);
            // The record goes back at its saved index and the insert is announced for that index
            // only.
            tokenInfoTableList.add(mRecentlyDeletedItemPosition, mRecentlyDeletedItem);
            notifyItemInserted(mRecentlyDeletedItemPosition);
            //notify the listener of the new item count
            if (mListener != null) {
                mListener.onItemUndoDelete(tokenInfoTableList.size());
            }
        } else {
            Shared.showToastMsg(context, "Unable to undo delete");
        }
    }

    //endregion

    //region View Holder
    static class TokenItemViewHolder extends RecyclerView.ViewHolder {

        final TextView transactionNumberText;
        final TextView currencyText;
        final TextView amountText;
        final TextView timestampLabel;
        /**
         * Kept so onBindViewHolder can restore the layout's own label after a row showed "received
         * on".
         */
        final CharSequence defaultTimestampLabel;
        final TextView timestampText;
        final ImageView statusIcon;
        final TextView statusText;
        final Button sendButton;
        final ImageView deleteIcon;
        final LinearLayout statusLayout;
        final RelativeLayout itemLayout;

        TokenItemViewHolder(@NonNull View view) {
            super(view);
            transactionNumberText = view.findViewById(R.id.text_transaction_no);
            currencyText = view.findViewById(R.id.text_currency);
            amountText = view.findViewById(R.id.text_amount);
            timestampLabel = view.findViewById(R.id.label_timestamp);
            // Must follow the timestampLabel lookup, and reads the text as inflated before any
            // bind changes it.
            defaultTimestampLabel = timestampLabel.getText();
            timestampText = view.findViewById(R.id.text_timestamp);
            sendButton = view.findViewById(R.id.btn_token_send);
            deleteIcon = view.findViewById(R.id.iv_delete);
            statusIcon = view.findViewById(R.id.iv_recharge_status);
            statusLayout = view.findViewById(R.id.ll_status);
            itemLayout = view.findViewById(R.id.vend_item_layout);
            statusText = view.findViewById(R.id.text_status);
        }
    }
    //endregion
}
