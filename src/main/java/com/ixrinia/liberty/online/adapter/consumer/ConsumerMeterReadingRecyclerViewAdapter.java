/*
 * Shows stored meter readings one per row, with the month, a display-formatted token, the sync
 * reason and, optionally, the reading type. Rows whose sync status matches NotSync get an error
 * color, an error icon and a visible sync button that hands the reading to the
 * OnSyncButtonClickListener. All other rows get an accepted icon and a hidden button. Whether the
 * reading type is shown is decided once in the constructor, from the DG support flag of the active
 * registration's installer or consumer model.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.List;

public class ConsumerMeterReadingRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerMeterReadingRecyclerViewAdapter.MeterReadingItemViewHolder> {

    private final List<MeterReadingTable> meterReadingTableList;
    private OnSyncButtonClickListener mListener;
    /**
     * Read only at construction; a value of 1 shows the reading type on every row, and any other
     * value hides it, so a change needs a new adapter.
     */
    private final int DGSupport;

    public ConsumerMeterReadingRecyclerViewAdapter(List<MeterReadingTable> dbMeterReadingModels) {
        meterReadingTableList = dbMeterReadingModels;
        // Requires a logged-in user and a stored model for the active registration id; installers
        // read the installer model, and every other user type reads the consumer model.
        if (BaseSessionActivity.getLoggedInUserInfo().appUserType == Enums.AppUserType.Installer) {
            DGSupport = AppController.GetDBInstallerModel(AppController.GetActiveAppRegistrationID()).getIsDGSupport();
        } else {
            DGSupport = AppController.GetDBConsumerModel(AppController.GetActiveAppRegistrationID()).getIsDGSupport();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty, and onBindViewHolder then does nothing.
        return meterReadingTableList == null ? 0 : meterReadingTableList.size();
    }

    public void setListener(OnSyncButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MeterReadingItemViewHolder holder, int position) {
        if (meterReadingTableList != null) {
            final MeterReadingTable meterReadingTable = meterReadingTableList.get(position);
            holder.textReadingMonth.setText(meterReadingTable.getMonth());
            // Without a token the text is cleared so a recycled holder shows none.
            if (meterReadingTable.getABCToken() != null && !meterReadingTable.getABCToken().isEmpty()) {
                holder.textAbcToken.setText(Utils.getDisplayToken(meterReadingTable.getABCToken()));
            } else {
                holder.textAbcToken.setText("");
            }
            // Compares case-insensitively against the enum's name, so getSyncStatus must not
            // return null here.
            if (meterReadingTable.getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())) {
                holder.textStatus.setText(meterReadingTable.getReason());
                holder.textStatus.setTextColor(Color.parseColor("#D10429"));
                holder.btnSync.setVisibility(View.VISIBLE);
                holder.ivSyncStatus.setImageResource(R.drawable.ic_error_outline);
                // The listener is read at tap time, and exceptions thrown by the callback are
                // printed rather than rethrown.
                holder.btnSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mListener != null) {
                                mListener.onSyncButtonClick(meterReadingTable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.textStatus.setText(meterReadingTable.getReason());
                holder.textStatus.setTextColor(Color.parseColor("#5E9A8D"));
                // INVISIBLE keeps the button's space, so synced and unsynced rows line up the same
                // way.
                holder.btnSync.setVisibility(View.INVISIBLE);
                holder.ivSyncStatus.setImageResource(R.drawable.ic_ux_accepted);
            }
            if (DGSupport == 1) {
                // For example, a reading type of X is displayed as "[X]".
                holder.textReadingType.setText(String.format("[%s]", meterReadingTable.getReadingType()));
            } else {
                holder.textReadingType.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public MeterReadingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, so the RecyclerView controls when the row joins the parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meter_reading_layout, parent, false);
        return new MeterReadingItemViewHolder(v);
    }

    /**
     * Caches the row's views once per holder for reuse across binds.
     */
    static class MeterReadingItemViewHolder extends RecyclerView.ViewHolder {
        final TextView textReadingMonth;
        final TextView textAbcToken;
        final TextView textStatus;
        final Button btnSync;
        final ImageView ivSyncStatus;
        final TextView textReadingType;

        MeterReadingItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textReadingMonth = itemView.findViewById(R.id.text_reading_month);
            textAbcToken = itemView.findViewById(R.id.text_abc_token);
            textStatus = itemView.findViewById(R.id.text_status);
            textReadingType = itemView.findViewById(R.id.text_reading_type);
            btnSync = itemView.findViewById(R.id.btn_sync);
            ivSyncStatus=itemView.findViewById(R.id.iv_sync_status);
        }
    }

    /**
     * Implemented by the host to resend a reading; it receives the unsynced row's table record.
     */
    public interface OnSyncButtonClickListener {
        void onSyncButtonClick(MeterReadingTable meterReadingTable);
    }
}
