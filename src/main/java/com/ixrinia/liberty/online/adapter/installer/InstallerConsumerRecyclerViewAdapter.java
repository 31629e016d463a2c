/*
 * Binds consumers to rows that show the service point caption, the decrypted service point number,
 * the supply type and the meter number. Each row has a details button that hands that row's
 * consumer to a listener. The caller supplies the installer session and the list, and the session
 * gives the caption for each supply type.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;

public class InstallerConsumerRecyclerViewAdapter extends RecyclerView.Adapter<InstallerConsumerRecyclerViewAdapter.ConsumerViewHolder> {

    private final InstallerAppDTO mInstallerAppDTO;
    /**
     * Held by reference; a null list gives zero items and nothing is bound.
     */
    private final List<InstallerConsumerInfoTable> consumerList;

    private OnDetailsButtonClickListener mListener;

    public InstallerConsumerRecyclerViewAdapter(InstallerAppDTO installerAppDTO, List<InstallerConsumerInfoTable> consumers){
        mInstallerAppDTO = installerAppDTO;
        consumerList = consumers;
    }
    @Override
    public int getItemCount() {
        return consumerList == null ? 0 : consumerList.size();
    }

    public void setListener(OnDetailsButtonClickListener listener){
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ConsumerViewHolder holder, int position) {
        // A new Encryption is made on each bind and used only to decrypt the service point number.
        Encryption encryption = new Encryption();
        // Any exception is printed and swallowed, and the steps after the failing one, including
        // the details listener, are skipped for that row.
        try {
            if (consumerList != null) {
                final InstallerConsumerInfoTable consumer = consumerList.get(position);
                // The stored supply type is resolved through SupplyType.valueOf; if that throws,
                // binding stops here and goes to the catch below.
                String servicePointNoCaption = mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()));
                if (!Shared.isNullOrEmpty(servicePointNoCaption)) {
                    holder.labelServicePointNo.setText(servicePointNoCaption);
                }
                // The supply type text is set only together with a non-empty service point number;
                // otherwise both views keep their current text.
                if (consumer.getServicePointNumber() != null && !consumer.getServicePointNumber().isEmpty()) {
                    holder.servicePointNoText.setText(encryption.decrypt(consumer.getServicePointNumber()));
                    holder.supplyTypeText.setText(ApiEnums.SupplyType.valueOf(consumer.getSupplyType()).toString());
                }
                holder.meterNoText.setText(consumer.getMeterNo());

                // The consumer captured here is passed on click, so the listener gets the row
                // object rather than a position.
                holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onDetailsClick(consumer);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ConsumerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_installer_reissue_vend_consumer_item_layout, viewGroup, false);
        return new ConsumerViewHolder(view);
    }

    /**
     * Holds the views of list_item_installer_reissue_vend_consumer_item_layout, looked up once per
     * holder.
     */
    static class ConsumerViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView servicePointNoText;
        final TextView supplyTypeText;
        final TextView meterNoText;
        final Button detailsButton;

        private ConsumerViewHolder(View itemView) {
            super(itemView);
            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            servicePointNoText = itemView.findViewById(R.id.text_service_point_no);
            supplyTypeText = itemView.findViewById(R.id.text_supply_type);
            meterNoText = itemView.findViewById(R.id.text_view_meter_no);
            detailsButton = itemView.findViewById(R.id.btn_details);
        }
    }

    interface OnDetailsButtonClickListener{
        void onDetailsClick(InstallerConsumerInfoTable consumer);
    }
}
