/*
 * Shows pending tokens in an expandable list: each group is one installer consumer, whose title
 * holds the consumer's local id as a decimal string, and each child is one token vend for that
 * consumer. Group rows look up the consumer record from that id and show its service point, supply
 * type, meter number and child count. Child rows show the vend's number, amount, date and status,
 * and wire three actions: send, delete and show details. Send passes the consumer id and vend to
 * the listener set through setListener one second after the click, and delete flags the stored
 * token and asks the enter-token fragment to reload. The installer session read in the constructor
 * supplies captions, date format and currency symbol to both row types.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.GroupVendDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.VendDTO;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Child binding casts every group to GroupVendDTO, so the group list given to the constructor must
 * hold only that type.
 */
public class InstallerEnterTokenExpandableRecyclerViewAdapter extends ExpandableRecyclerViewAdapter<InstallerEnterTokenExpandableRecyclerViewAdapter.ParentRechargeViewHolder,InstallerEnterTokenExpandableRecyclerViewAdapter.ChildRechargeViewHolder>{

    final Context mContext;
    /**
     * Read once at construction, so a later change of the default installer session is not seen by
     * rows bound afterwards.
     */
    private final InstallerAppDTO mInstallerAppDTO;
    /**
     * Stays null until setListener is called; while it is null, a send click only disables the
     * button for two seconds.
     */
    OnSendButtonClickListener mListener;

    public InstallerEnterTokenExpandableRecyclerViewAdapter(Context context, List<? extends ExpandableGroup> groups) {
        super(groups);
        mContext = context;
        // Dereferences the logged-in user, so the adapter can only be built while a user session
        // exists.
        mInstallerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    @Override
    public void onBindChildViewHolder(ChildRechargeViewHolder childRechargeTransactionViewHolder, final int flatPosition, final ExpandableGroup group, final int childIndex) {

        // childIndex indexes the group's own item list, not the flat adapter position.
        final VendDTO vendDTO = ((GroupVendDTO) group).getItems().get(childIndex);
        // The group title is handed on as the parent id, which the child parses as the consumer's
        // local id.
        childRechargeTransactionViewHolder.bind(group.getTitle(), vendDTO);
    }

    @Override
    public void onBindGroupViewHolder(ParentRechargeViewHolder parentRechargeTransactionViewHolder, int flatPosition,
                                      ExpandableGroup group) {

        parentRechargeTransactionViewHolder.bind(group);
    }

    @Override
    public ChildRechargeViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installer_enter_vend, parent, false);
        return new ChildRechargeViewHolder(view);
    }

    @Override
    public ParentRechargeViewHolder onCreateGroupViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_installer_offline_recharge_layout, parent, false);
        return new ParentRechargeViewHolder(view);
    }

    class ChildRechargeViewHolder extends ChildViewHolder {

        final TextView transactionNoText;

        final TextView currencyText;

        final TextView amountText;

        final TextView timestampLabel;

        final TextView timestampText;

        final Button sendButton;

        final ImageView deleteIcon;

        final ImageView statusIcon;

        final LinearLayout statusLayout;

        final RelativeLayout vendItemLayout;

        final TextView statusText;

        ChildRechargeViewHolder(View itemView) {
            super(itemView);
            transactionNoText = itemView.findViewById(R.id.text_transaction_no);
            currencyText = itemView.findViewById(R.id.text_currency);
            amountText = itemView.findViewById(R.id.text_amount);
            timestampLabel = itemView.findViewById(R.id.label_timestamp);
            timestampText = itemView.findViewById(R.id.text_timestamp);
            sendButton = itemView.findViewById(R.id.btn_token_send);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
            statusIcon = itemView.findViewById(R.id.iv_recharge_status);
            statusLayout = itemView.findViewById(R.id.ll_status);
            vendItemLayout = itemView.findViewById(R.id.vend_item_layout);
            statusText = itemView.findViewById(R.id.text_status);
        }

        /**
         * A title that is not a whole number throws NumberFormatException before any view is set.
         * A null vend leaves the recycled row showing whatever the previous binding set.
         */
        void bind(String parentId, final VendDTO vend) {
            if (vend != null) {

                final Long localId = Long.parseLong(parentId);

                // The consumer is used only for the supply-type styling at the end of bind, where
                // a null result is caught.
                InstallerConsumerInfoTable installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

                transactionNoText.setText(String.format(Locale.ENGLISH, "%d", vend.getTransactionNo()));

                // Example: transaction 42 with an empty amount shows its currency and "0";
                // transaction 0 with an empty amount blanks both fields.
                if (!Shared.isNullOrEmpty(vend.getTransactionAmount())) {
                    currencyText.setText(vend.getCurrency());
                    amountText.setText(vend.getTransactionAmount());
                } else {
                    // if the transaction was successful but the amount is empty, we display 0 as amount with currency code
                    if (vend.getTransactionNo() > 0L) {
                        currencyText.setText(vend.getCurrency());
                        amountText.setText("0");
                    } else {
                        currencyText.setText("");
                        amountText.setText("");
                    }
                }

                try{
                    // With an issue date, the row keeps the layout's timestamp label; otherwise it
                    // relabels to "received on" and formats the received date. A parse failure is
                    // logged and leaves the previous timestamp text.
                    if (vend.getTokenIssueDate() != null && !vend.getTokenIssueDate().isEmpty()) {
                        Date tokenIssueDate = Utils.getDBDateFromString(vend.getTokenIssueDate());
                        timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(tokenIssueDate));
                    }else {
                        timestampLabel.setText(mContext.getString(R.string.label_received_on));
                        Date date = Utils.getDBDateFromString(vend.getTokenReceivedDate());
                        timestampText.setText(DateUtil.getCustomDateWithSuperScriptString(date));
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }

                // Any one of the three checks marks the vend rejected: the status enum, the word
                // "Rejected" in the status text, or a positive rejection-reason code. The
                // displayed reason is built from both the code and the status text.
                if (vend.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue()
                        || (vend.getStatus() != null && vend.getStatus().contains("Rejected"))
                        || vend.getUtrnRejectionReason() > 0) {
                    statusText.setText(Shared.getTokenRejectionReasonForDisplay(mContext, vend.getUtrnRejectionReason(), vend.getStatus()));
                    statusLayout.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.ic_ux_error);
                }else {
                    // Partially accepted vends show the localized prefix followed by the raw
                    // status, for example "Partially accepted. " plus the status string.
                    if (vend.getTransactionStatus()== Enums.TokenTransactionStatus.Partially_Accepted.getValue()){
                        statusLayout.setVisibility(View.VISIBLE);
                        statusText.setText(String.format("%s. %s",mContext.getString(R.string.partially_accepted),vend.getStatus()));
                        statusIcon.setImageResource(R.drawable.ic_ux_pending);
                    }
                    else {
                        // For any other status the text is still set to "unsent" but the whole
                        // status layout is hidden.
                        statusLayout.setVisibility(View.GONE);
                        statusText.setText(mContext.getString(R.string.unsent));
                        statusIcon.setImageResource(R.drawable.ic_ux_pending);
                    }
                }

                // The listener is replaced on every bind, so the closure holds this row's current
                // vend and consumer id rather than those of an earlier binding of the recycled
                // view.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // disable button
                            sendButton.setEnabled(false);
                            Timber.v("Installer Enter Token Send click");
                            // The Handler is tied to the looper of the thread that runs the click,
                            // and the 2000 ms delay keeps repeat taps from firing the send again
                            // within two seconds.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        Timber.v("Re-enabling send button");
                                        // re-enable button
                                        sendButton.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 2000);
                            // listener
                            if (mListener != null) {
                                // The listener runs 1000 ms after the click, after the progress
                                // message below has been shown. mListener is read again when the
                                // runnable runs, not at click time.
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onSendButtonClick(localId, vend);
                                    }
                                }, 1000);

                                // The progress message appears at once, while the listener call is
                                // still pending.
                                Shared.showProgressMessage(mContext, mContext.getString(R.string.progress_initialize_channel));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The Runnable passed here holds the deletion; the dialog decides when
                            // it runs.
                            Shared.showAlertDialog(mContext,
                                    mContext.getString(R.string.clearPendingToken),
                                    mContext.getString(R.string.yes),
                                    mContext.getString(R.string.no),
                                    true,
                                    false,
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            // The token row is found by transaction number and
                                            // only flagged for deletion, not removed. The fragment
                                            // singleton then reloads the list, so this row
                                            // disappears only after that refresh.
                                            TokenInfoTable tokenInfoModel = AppController.GetDBTokenInfoModelByTransactionNumber(vend.getTransactionNo());
                                            tokenInfoModel.setMarkedToBeDeleted(true);
                                            AppController.UpdateTokenInfo(tokenInfoModel);
                                            InstallerEnterTokenFragment.getInstance().refreshRecyclerView();
                                        }
                                    }, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                vendItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The details dialog is always given Electricity as the supply type,
                        // together with the installer's date format and display currency symbol
                        // and the vend's own currency.
                        TokenInfoTable tokenInfoTable = AppController.GetDBTokenInfoModelByTransactionNumber(vend.getTransactionNo());
                        Shared.displayTokenDetails(mContext,
                                tokenInfoTable,
                                mInstallerAppDTO.supplierDateTimeFormat,
                                ApiEnums.SupplyType.Electricity,
                                mInstallerAppDTO.getDefaultDisplayCurrencySymbol(),
                                vend.getCurrency());
                    }

                });


                try{
                    // The stored supply type must match an enum constant name exactly. A null
                    // consumer, a null name or an unknown name throws and is swallowed here,
                    // leaving the colours and drawables from the row's previous binding.
                    ApiEnums.SupplyType supplyType = ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType());
                    // A supply type with no case here also leaves the previous styling in place.
                    switch (supplyType){

                        case Electricity:
                            timestampText.setTextColor(Color.parseColor("#4B8EAB"));
                            sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_e));
                            deleteIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel));
                            break;
                        case Gas:
                            timestampText.setTextColor(Color.parseColor("#DEAE2A"));
                            sendButton.setBackground(mContext.getDrawable(R.drawable.style_rounded_button_g));
                            deleteIcon.setImageDrawable(mContext.getDrawable(R.drawable.ic_cancel_gas));
                            break;
                    }
                }
                catch (Exception e){

                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops send clicks from reaching a listener.
     */
    public void setListener(OnSendButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Holds the group header views. The library calls expand and collapse on it when the user
     * toggles the group.
     */
    public class ParentRechargeViewHolder extends GroupViewHolder {

        private final TextView textPendingTokenCount;
        private final ImageView imageView;
        private final TextView textServicePointNoCaption;
        private final TextView textServicePointNo;
        private final TextView textSupplyType;
        private final TextView textMeterNo;

        ParentRechargeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.btn_expand);
            textServicePointNoCaption = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            textSupplyType = itemView.findViewById(R.id.text_supply_type);
            textMeterNo = itemView.findViewById(R.id.text_meter_no);
            textPendingTokenCount = itemView.findViewById(R.id.text_pending_token_count);
        }

        /**
         * Like the child rows, parses the group title as the consumer's local id. A null consumer
         * or an unknown supply type name throws here, because nothing catches it.
         */
        void bind(ExpandableGroup group) {
            Encryption encryption = new Encryption();
            long localId = Long.parseLong(group.getTitle());
            InstallerConsumerInfoTable consumer = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
            String servicePointCaption = mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()));
            // An empty caption keeps the layout's default service point label.
            if(!Shared.isNullOrEmpty(servicePointCaption)){
                textServicePointNoCaption.setText(servicePointCaption);
            }
            // The service point is stored encrypted and is decrypted for display. Supply type is
            // set only when a service point number exists, so other rows keep the recycled text.
            if (consumer.getServicePointNumber() != null && !consumer.getServicePointNumber().isEmpty()) {
                textServicePointNo.setText(encryption.decrypt(consumer.getServicePointNumber()));
                textSupplyType.setText(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()).toString());
            }
            textMeterNo.setText(consumer.getMeterNo());
            // The arrow is reset to the down icon on every bind, whatever expansion state the
            // library restores.
            imageView.setImageResource(R.drawable.ic_down);
            // Shows the number of pending vends in the group, in English digits.
            textPendingTokenCount.setText(String.format(Locale.ENGLISH, "%d", group.getItemCount()));
        }

        /**
         * Only animates the arrow; the library itself inserts or removes the child rows.
         */
        @Override
        public void expand() {
            animateExpand();
        }

        @Override
        public void collapse() {
            animateCollapse();
        }

        private void animateExpand() {
            // Rotates from 360 to 180 degrees about the icon's centre over 300 ms. setFillAfter
            // keeps the final angle, and the icon is then swapped to the up arrow.
            RotateAnimation rotate = new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            imageView.setAnimation(rotate);
            imageView.setImageResource(R.drawable.ic_up);
        }

        private void animateCollapse() {
            // The reverse of animateExpand: it turns from 180 back to 360 and ends on the down
            // arrow.
            RotateAnimation rotate = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(300);
            rotate.setFillAfter(true);
            imageView.setAnimation(rotate);
            imageView.setImageResource(R.drawable.ic_down);
        }

    }

    /**
     * Receives the consumer's local id, parsed from the group title, and the vend whose send
     * button was tapped.
     */
    public interface OnSendButtonClickListener {
        void onSendButtonClick(Long localId, VendDTO vendDTO);
    }
}
