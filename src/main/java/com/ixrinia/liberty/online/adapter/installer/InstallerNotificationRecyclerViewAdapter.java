/*
 * Shows stored notifications as rows with a title, a decrypted message and a timestamp in the
 * supplier's date-time format. When a title matches the InstallationFinished_Prepay or Vend reason
 * name, ignoring case, a copy icon appears. Tapping it decrypts the message again, puts the plain
 * text on the clipboard and shows a toast. The fragment supplies the activity used to reach the
 * clipboard service and the context for the toast. Any exception while binding is printed, and the
 * row keeps whatever was set before the failure.
 */
package com.ixrinia.liberty.online.adapter.installer;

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

public class InstallerNotificationRecyclerViewAdapter extends RecyclerView.Adapter<InstallerNotificationRecyclerViewAdapter.InstallerNotificationViewHolder> {

    private final List<NotificationTable> notificationTableList;
    private final Fragment mFragment;
    private final String mSupplierDateTimeFormat;

    /**
     * The fragment is held rather than a context, so the clipboard is reached through its activity
     * at click time.
     */
    public InstallerNotificationRecyclerViewAdapter(List<NotificationTable> items, Fragment context, String supplierDateTimeFormat) {
        notificationTableList = items;
        mFragment = context;
        mSupplierDateTimeFormat = supplierDateTimeFormat;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return notificationTableList == null ? 0 : notificationTableList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final InstallerNotificationViewHolder holder, int position) {
        // A new Encryption is made on each bind. The click listener captures it to decrypt the
        // message again when tapped.
        Encryption encryption = new Encryption();

        try {
            if (notificationTableList != null) {
                final NotificationTable notification = notificationTableList.get(position);
                holder.title.setText(notification.getTitle());
                holder.message.setText(encryption.decrypt(notification.getMessage()));
                // The raw timestamp and the supplier format given at construction are passed to
                // the shared formatter, so all rows use one format.
                holder.timestamp.setText(Utils.formatDateTime(notification.getTimestamp(), mSupplierDateTimeFormat));
                // The title is compared with each enum constant's toString, ignoring case. Only
                // these two notification types carry text worth copying, and every other row hides
                // the icon so a recycled row does not keep it.
                if (notification.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.InstallationFinished_Prepay.toString()) || notification.getTitle().equalsIgnoreCase(ApiEnums.PushNotificationReasonType.Vend.toString())) {
                    holder.copyIcon.setVisibility(View.VISIBLE);
                    try {
                        holder.copyIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // requireNonNull throws NullPointerException if the fragment has
                                // no activity when tapped. The try around this block covers only
                                // registering the listener, not the click.
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(mFragment.getActivity()).getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip label is just a tag; the copied text is the decrypted
                                // message, not the stored form.
                                ClipData clip = ClipData.newPlainText("vend", encryption.decrypt(notification.getMessage()));
                                Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                Shared.showToastMsg(mFragment.getContext(), "Copied");
                            }
                        });
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                } else
                    holder.copyIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @NonNull
    @Override
    public InstallerNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification_layout, parent, false);
        return new InstallerNotificationViewHolder(view);
    }

    /**
     * Caches the four child views of one notification row.
     */
    static class InstallerNotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final TextView timestamp;
        final ImageView copyIcon;

        private InstallerNotificationViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_title);
            message = itemView.findViewById(R.id.text_message);
            timestamp = itemView.findViewById(R.id.text_timestamp);
            copyIcon = itemView.findViewById(R.id.iv_copy);
        }
    }
}
