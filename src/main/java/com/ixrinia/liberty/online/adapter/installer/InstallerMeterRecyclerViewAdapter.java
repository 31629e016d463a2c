/*
 * Shows an installer's consumer meters as a searchable list. Each row has the decrypted service
 * point number, supply type, meter number, meter status and the time details were fetched. The
 * details, refresh and remove buttons pass the bound consumer to an outside OnButtonClickListener.
 * Searching goes through connectionFilter, which matches against a snapshot taken at construction,
 * then rewrites the displayed list in place and redraws every row.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

public class InstallerMeterRecyclerViewAdapter extends RecyclerView.Adapter<InstallerMeterRecyclerViewAdapter.ConsumerViewHolder> implements Filterable {
    /**
     * The displayed list. It is the caller's own list object, which the filter clears and refills,
     * so the caller also sees the filtered contents.
     */
    private final List<InstallerConsumerInfoTable> consumerList;
    /**
     * Copy made at construction and never changed afterwards. Every search runs against it, so
     * items added to the caller's list later are not found by the filter.
     */
    private final List<InstallerConsumerInfoTable> consumerListAll;
    /**
     * Read once at construction; supplies the service point caption and the supplier date-time
     * format.
     */
    private final InstallerAppDTO mInstallerAppDTO;

    public interface OnButtonClickListener {
        void onDetailsClick(InstallerConsumerInfoTable meterItem);

        void onRefreshClick(InstallerConsumerInfoTable meterItem);

        void onRemoveClick(InstallerConsumerInfoTable meterItem);
    }

    /**
     * Optional; while it is null, row button clicks do nothing.
     */
    private OnButtonClickListener mListener;

    public InstallerMeterRecyclerViewAdapter(List<InstallerConsumerInfoTable> consumerList) {
        this.consumerList = consumerList;
        this.consumerListAll = new ArrayList<>(consumerList);
        mInstallerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    @Override
    public ConsumerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewConsumer = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installer_meter_layout, parent, false);
        return new ConsumerViewHolder(viewConsumer);
    }

    @Override
    public int getItemCount() {
        return consumerList == null ? 0 : consumerList.size();
    }

    @Override
    public Filter getFilter() {
        // Returns the same Filter instance on every call.
        return connectionFilter;
    }

    public void setListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumerViewHolder holder, int position) {
        final InstallerConsumerInfoTable consumer;
        final Encryption encryption = new Encryption();

        try {
            if (consumerList != null) {
                consumer = consumerList.get(position);

                // The caption label changes only when the session supplies a caption for this
                // supply type.
                final String servicePointCaption = mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()));
                if (!Shared.isNullOrEmpty(servicePointCaption)) {
                    holder.labelServicePointNo.setText(servicePointCaption);
                }
                // Decrypted only when a value is present; otherwise the view keeps its previous
                // text.
                if (consumer.getServicePointNumber() != null && !consumer.getServicePointNumber().isEmpty()) {
                    holder.textServicePointNo.setText(encryption.decrypt(consumer.getServicePointNumber()));
                }
                holder.textSupplyType.setText(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()).toString());
                holder.textViewMeterNo.setText(consumer.getMeterNo());

                // With a meter status, the row shows the description looked up by the DeviceStatus
                // name and offers Details. Without one, it clears the status text and offers
                // Refresh instead.
                if (consumer.getMeterStatus() != null) {
                    holder.textViewMeterStatus.setText(
                            Shared.getDescriptionByEnum(ApiEnums.DeviceStatus.class.getSimpleName(),
                                    ApiEnums.DeviceStatus.valueOf(consumer.getMeterStatus()).name())
                    );
                    holder.btnDetails.setVisibility(View.VISIBLE);
                    holder.btnRefresh.setVisibility(View.GONE);
                } else {
                    holder.textViewMeterStatus.setText("");
                    holder.btnDetails.setVisibility(View.GONE);
                    holder.btnRefresh.setVisibility(View.VISIBLE);
                }

                // The fetch time is shown relative to now, and only when it is present.
                if (!Shared.isNullOrEmpty(consumer.getDetailsFetchedOn())) {
                    holder.textTimestamp.setText(
                            DateUtil.getRelativeTimeSpanString(
                                    consumer.getDetailsFetchedOn(),
                                    "dd MMM yyyy hh:mm:ss a",
                                    mInstallerAppDTO.supplierDateTimeFormat
                            )
                    );
                }

                // Handlers capture the consumer bound here, so a recycled row gets new handlers
                // that point at its new consumer.
                holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onDetailsClick(consumer);
                        }
                    }
                });

                holder.btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRefreshClick(consumer);
                        }
                    }
                });

                holder.ivDeleteMeter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRemoveClick(consumer);
                        }
                    }
                });

                // Button style follows the supply type; other supply types keep whatever
                // background the buttons already had.
                switch (ApiEnums.SupplyType.valueOf(consumer.getSupplyType())) {
                    case Electricity:
                        holder.btnDetails.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_e));
                        holder.btnRefresh.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_e));
                        break;

                    case Gas:
                        holder.btnDetails.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_g));
                        holder.btnRefresh.setBackground(ContextCompat.getDrawable(SumoProgram.getInstance().getApplicationContext(), R.drawable.style_rounded_button_g));
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row views once per inflated layout, so binding does no view searches.
     */
    static class ConsumerViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView textServicePointNo;
        final TextView textSupplyType;
        final TextView textViewMeterNo;
        final TextView textViewMeterStatus;
        final TextView textTimestamp;
        final Button btnDetails;
        final Button btnRefresh;
        final ImageView ivDeleteMeter;

        private ConsumerViewHolder(View itemView) {
            super(itemView);
            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            textSupplyType = itemView.findViewById(R.id.text_supply_type);
            textViewMeterNo = itemView.findViewById(R.id.text_view_meter_no);
            textViewMeterStatus = itemView.findViewById(R.id.text_view_meter_status);
            textTimestamp = itemView.findViewById(R.id.text_timestamp);
            btnDetails = itemView.findViewById(R.id.btn_details);
            btnRefresh = itemView.findViewById(R.id.btn_refresh);
            ivDeleteMeter = itemView.findViewById(R.id.iv_delete_meter);
        }
    }

    /**
     * Returns the decrypted text, or the original string when decryption gives null or throws, so
     * a value that cannot be decrypted can still be matched by its raw text.
     */
    private static String decryptForSearch(String value) {
        try {
            String plain = new Encryption().decrypt(value);
            return plain != null ? plain : value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * performFiltering runs on a worker thread and reads only the snapshot. publishResults runs on
     * the main thread and is the only place the displayed list changes.
     */
    private final Filter connectionFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<InstallerConsumerInfoTable> filteredList = new ArrayList<>();

            // A null or empty query restores the full snapshot.
            if (constraint != null && constraint.length() != 0) {
                // The query is lower-cased and trimmed. Typing " AB12 " searches for "ab12", which
                // matches a meter number "XAB123" or any decrypted service point that contains it,
                // case ignored.
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (InstallerConsumerInfoTable item : consumerListAll) {
                    // The service point number is matched in its decrypted form, as shown on screen.
                    if ((!Shared.isNullOrEmpty(item.getMeterNo()) && item.getMeterNo().toLowerCase().contains(filterPattern))
                            || (!Shared.isNullOrEmpty(item.getServicePointNumber()) && decryptForSearch(item.getServicePointNumber()).toLowerCase().contains(filterPattern))
                    ) {
                        filteredList.add(item);
                    }
                }
            } else {
                filteredList.addAll(consumerListAll);
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling keeps the one list object that the adapter and the caller
            // share. notifyDataSetChanged then redraws all rows, since individual changes are not
            // tracked.
            if (consumerList != null && results != null) {
                consumerList.clear();
                consumerList.addAll((List) results.values);
            }

            notifyDataSetChanged();
        }
    };
}
