/*
 * Lists stored push notifications, decrypting each message for display and formatting its
 * timestamp with the supplier date-time format given at construction. Notifications whose title
 * matches InstallationFinished_Prepay or Vend, ignoring case, show a copy icon, and their title is
 * prefixed with the meter number when one exists. A tap on that icon decrypts the message again,
 * puts it on the clipboard through the fragment's activity and shows a toast. All other titles are
 * shown plain, with the icon removed.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerNotificationRecyclerViewAdapter extends
        RecyclerView.Adapter<ConsumerNotificationRecyclerViewAdapter.ConsumerNotificationViewHolder> {

    private final List<NotificationTable> notificationTableList;
    /**
     * Supplies the activity for the clipboard service and the context for the toast; its activity
     * must be attached at tap time, or requireNonNull throws.
     */
    private final Fragment mFragment;
    /**
     * Passed on to Utils.formatDateTime for every row's timestamp.
     */
    private final String mSupplierDateTimeFormat;


    public ConsumerNotificationRecyclerViewAdapter(List<NotificationTable> dbNotificationModelList, Fragment fragment, String supplierDateTimeFormat) {
        notificationTableList = dbNotificationModelList;
        mFragment = fragment;
        mSupplierDateTimeFormat = supplierDateTimeFormat;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return notificationTableList == null ? 0 : notificationTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumerNotificationViewHolder holder, int position) {
        // A new Encryption is made per bind and captured by the copy handler, which decrypts the
        // stored message again when tapped.
        final Encryption encryption = new Encryption();
        try {
            if (notificationTableList != null) {
                final NotificationTable notificationTable = notificationTableList.get(position);
                // Messages are kept encrypted in the table and decrypted only for display and
                // copying.
                holder.textMessage.setText(encryption.decrypt(notificationTable.getMessage()));
                holder.textTimestamp.setText(Utils.formatDateTime(notificationTable.getTimestamp(),mSupplierDateTimeFormat));
                // getTitle must not be null here; the match ignores case.
                if (notificationTable.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString()) || notificationTable.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.Vend.toString())) {
                    holder.ivCopy.setVisibility(View.VISIBLE);
                    try {

                        if (Shared.isNullOrEmpty(notificationTable.getMeterNumber())) {
                            holder.textTitle.setText(notificationTable.getTitle());
                        } else {
                            // For example, meter number 123 with title Vend displays as "123 -
                            // Vend".
                            holder.textTitle.setText(String.format("%s - %s", notificationTable.getMeterNumber(), notificationTable.getTitle()));
                        }
                        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(mFragment.getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip label is "vend", and its content is the decrypted
                                // message text.
                                ClipData clip = ClipData.newPlainText("vend", encryption.decrypt(notificationTable.getMessage()));
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                Shared.showToastMsg(mFragment.getContext(), "Copied");
                            }
                        });

                    } catch (Exception e) {
                        // An error in setting the title or the copy handler is logged here, so the
                        // rest of the row stays bound.
                        Timber.e(e);
                    }

                } else {
                    holder.textTitle.setText(notificationTable.getTitle());
                    // GONE removes the icon's space entirely for non-copyable notifications.
                    holder.ivCopy.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            // Any other failure while binding, such as a failed decrypt, is printed instead of
            // crashing the list.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ConsumerNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification_layout, parent, false);
        return new ConsumerNotificationViewHolder(v);
    }

    /**
     * Holds the row's title, message, timestamp and copy icon, looked up once per inflated view.
     */
    static class ConsumerNotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView textTitle;
        final TextView textMessage;
        final TextView textTimestamp;
        final ImageView ivCopy;

        private ConsumerNotificationViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.text_title);
            textMessage = itemView.findViewById(R.id.text_message);
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            ivCopy = itemView.findViewById(R.id.iv_copy);
        }
    }
}
