/*
 * Lists meter readings for one installer consumer, showing the month, the formatted ABC token, the
 * sync outcome and, for consumers with DG support, the reading type. The constructor looks up the
 * consumer record once, from the active app registration and the local id, and its DG support flag
 * controls the reading type line for every row. Unsynced rows show a sync button whose clicks pass
 * the reading item to an outside OnSyncButtonClickListener.
 */
package com.ixrinia.liberty.online.adapter.installer;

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
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.List;

public class InstallerMeterReadingRecyclerViewAdapter extends RecyclerView.Adapter<InstallerMeterReadingRecyclerViewAdapter.InstallerMeterReadingHolder> {

    private final List<InstallerMeterReadingTable> mReadingList;
    /**
     * Stays 0 when no consumer record is found, which hides the reading type on every row.
     */
    private int DGSupport;

    /**
     * Lets the host retry syncing a single reading.
     */
    public interface OnSyncButtonClickListener {
        void onSyncButtonClick(InstallerMeterReadingTable meterReadingItem);
    }

    private OnSyncButtonClickListener mListener;

    public InstallerMeterReadingRecyclerViewAdapter(List<InstallerMeterReadingTable> readingList, long vLocalId) {
        mReadingList = readingList;
        InstallerConsumerInfoTable consumerInfoDTO = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), vLocalId);

        if (consumerInfoDTO != null) {
            DGSupport = consumerInfoDTO.getIsDGSupport();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mReadingList == null ? 0 : mReadingList.size();
    }

    @Override
    public InstallerMeterReadingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewInstallerMeterReading = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_meter_reading_layout, parent, false);
        return new InstallerMeterReadingHolder(viewInstallerMeterReading);
    }

    /**
     * Handlers read this field at click time, so setting it after binding still takes effect.
     */
    public void setListener(OnSyncButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull InstallerMeterReadingHolder holder, int position) {
        InstallerMeterReadingTable meterReadingItem;

        if (mReadingList != null) {
            meterReadingItem = mReadingList.get(position);

            holder.textReadingMonth.setText(meterReadingItem.getMonth());
            // The raw token goes through Utils.getDisplayToken before it is shown.
            holder.textAbcToken.setText(Utils.getDisplayToken(meterReadingItem.getABCToken()));

            // A reading counts as unsynced only when its status matches the NotSync name, case
            // ignored; any other value is treated as synced.
            if (meterReadingItem.getSyncStatus().equalsIgnoreCase(Enums.SyncStatus.NotSync.toString())) {
                holder.textStatus.setText(meterReadingItem.getReason());
                holder.textStatus.setTextColor(Color.parseColor("#D10429"));
                // Unsynced rows show the reason in the error color next to a retry button.
                holder.btnSync.setVisibility(View.VISIBLE);
                holder.ivSyncStatus.setImageResource(R.drawable.ic_error_outline);

                holder.btnSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exceptions from the listener are caught and printed, so a failing sync
                        // call does not escape the click handler.
                        try {
                            if (mListener != null) {
                                mListener.onSyncButtonClick(meterReadingItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.textStatus.setText(meterReadingItem.getReason());
                holder.textStatus.setTextColor(Color.parseColor("#5E9A8D"));
                // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
                // not they are synced.
                holder.btnSync.setVisibility(View.INVISIBLE);
                holder.ivSyncStatus.setImageResource(R.drawable.ic_ux_accepted);
            }

            if (DGSupport == 1) {
                // A reading type X is shown as [X].
                holder.textReadingType.setText(String.format("[%s]", meterReadingItem.getReadingType()));
            } else {
                holder.textReadingType.setVisibility(View.GONE);
            }
        }
    }

    static class InstallerMeterReadingHolder extends RecyclerView.ViewHolder {
        final TextView textReadingMonth;
        final TextView textAbcToken;
        final TextView textStatus;
        final TextView textReadingType;
        final Button btnSync;
        final ImageView ivSyncStatus;

        InstallerMeterReadingHolder(@NonNull View itemView) {
            super(itemView);
            textReadingMonth = itemView.findViewById(R.id.text_reading_month);
            textAbcToken = itemView.findViewById(R.id.text_abc_token);
            textStatus = itemView.findViewById(R.id.text_status);
            textReadingType = itemView.findViewById(R.id.text_reading_type);
            btnSync = itemView.findViewById(R.id.btn_sync);
            ivSyncStatus = itemView.findViewById(R.id.iv_sync_status);
        }
    }
}
