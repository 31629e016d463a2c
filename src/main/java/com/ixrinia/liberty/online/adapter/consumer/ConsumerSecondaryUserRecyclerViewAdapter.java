/*
 * Shows secondary users stored with an encrypted phone number and name, decrypting both while
 * binding. It also shows a status label taken from ConsumerSlaveStatus and a remove link. A tap on
 * the link hands that row's record to the listener set through setListener, unless the user is
 * already Cancelled, in which case the link is hidden.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

import java.util.List;

public class ConsumerSecondaryUserRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerSecondaryUserRecyclerViewAdapter.SecondaryUserViewHolder> {
    /**
     * The list is held by reference; null is treated as an empty list by both getItemCount and
     * onBindViewHolder.
     */
    private final List<SecondaryConsumerInfoTable> secondaryConsumerList;
    private OnDeleteSecondaryUserClickListener mListener;


    public ConsumerSecondaryUserRecyclerViewAdapter(List<SecondaryConsumerInfoTable> list) {
        secondaryConsumerList = list;

    }

    @Override
    public int getItemCount() {
        return secondaryConsumerList != null ? secondaryConsumerList.size() : 0;
    }

    @NonNull
    @Override
    public SecondaryUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_secondary_user_layout, parent, false);
        return new SecondaryUserViewHolder(view);
    }

    public void setListener(OnDeleteSecondaryUserClickListener onDeleteSecondaryUserClickListener) {
        mListener = onDeleteSecondaryUserClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final SecondaryUserViewHolder holder, int position) {
        // A new Encryption instance is created on every bind, even when the list is null.
        Encryption mEncryption = new Encryption();
        if (secondaryConsumerList != null) {
            final SecondaryConsumerInfoTable secondaryConsumer = secondaryConsumerList.get(position);
            // The phone number is always decrypted. The name is decrypted and set only when the
            // stored value is non-null.
            holder.phoneNoText.setText(mEncryption.decrypt(secondaryConsumer.getPhoneNo()));
            if (secondaryConsumer.getName() != null) {
                holder.nameText.setText(mEncryption.decrypt(secondaryConsumer.getName()));
            }
            // valueOf needs the stored status to match a constant name exactly. Any other string
            // throws IllegalArgumentException, and this method does not catch it. The label shown
            // is the constant's toString.
            holder.userStatusText.setText(ApiEnums.ConsumerSlaveStatus.valueOf(secondaryConsumer.getSecondaryUserStatus()).toString());

            // The listener captures this bind's record, so the record passed on a tap is the one
            // the row currently shows.
            holder.removeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mListener != null) {
                            mListener.onDeleteClick(secondaryConsumer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Cancelled users cannot be removed again; other rows reset the link to visible,
            // so recycled rows do not keep it hidden.
            if (ApiEnums.ConsumerSlaveStatus.valueOf(secondaryConsumer.getSecondaryUserStatus()) == ApiEnums.ConsumerSlaveStatus.Cancelled) {
                holder.removeLink.setVisibility(View.GONE);
            } else {
                holder.removeLink.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Receives the record whose remove link was tapped; the listener decides what removal means.
     */
    public interface OnDeleteSecondaryUserClickListener {
        void onDeleteClick(SecondaryConsumerInfoTable secondaryConsumerInfoTable);
    }

    /**
     * Looks up each row's views once when the row is inflated.
     */
    static class SecondaryUserViewHolder extends RecyclerView.ViewHolder {

        final TextView phoneNoText;
        final TextView nameText;
        final TextView userStatusText;
        final TextView removeLink;

        SecondaryUserViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneNoText = itemView.findViewById(R.id.text_view_phone_no);
            nameText = itemView.findViewById(R.id.text_view_name);
            userStatusText = itemView.findViewById(R.id.text_user_status);
            removeLink = itemView.findViewById(R.id.link_remove_secondary_user);
        }

    }

}
