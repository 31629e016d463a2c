package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} adapter for consumer account list screen
 */
public class ConsumerFuelRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerFuelRecyclerViewAdapter.ConsumerAppDTOViewHolder> {

    //region Member Fields
    private final Context context;
    private final List<ConsumerAppDTO> consumerAppDTOList;
    private OnCardViewClickListener mListener;

    //endregion

    //region Constructors

    /**
     * Constructor
     *
     * @param context           is used to get the context
     * @param consumerAppDTOList list of consumer accounts to display
     */
    public ConsumerFuelRecyclerViewAdapter(Context context, List<ConsumerAppDTO> consumerAppDTOList) {
        this.context = context;
        this.consumerAppDTOList = consumerAppDTOList;
    }

    //endregion

    //region Public Override Methods

    /**
     * Called when RecyclerView needs a new {@link ConsumerAppDTOViewHolder} of the given type to represent an item.
     */
    @NonNull
    @Override
    public ConsumerAppDTOViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_consumer_fuel_layout, parent, false);
        return new ConsumerAppDTOViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should update the contents of the
     * {@link ConsumerAppDTOViewHolder#itemView} to reflect the item at the given position.
     */
    @Override
    public void onBindViewHolder(@NonNull final ConsumerAppDTOViewHolder holder, int position) {

        if (consumerAppDTOList != null) {

            final ConsumerAppDTO consumerAppDTO = consumerAppDTOList.get(position);
            if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription)) {
                // The label keeps its layout text when there is no description; it is not reset,
                // so a recycled view can show the previous account's label.
                holder.servicePointDescriptionLabel.setText(String.format("%s:", consumerAppDTO.servicePointDescription));
            }
            holder.servicePointNumberText.setText(consumerAppDTO.servicePointNumber);
            holder.meterNumberText.setText(consumerAppDTO.meterNo);
            holder.supplyTypeText.setText(consumerAppDTO.supplyType);
            holder.supplierNameText.setText(consumerAppDTO.supplierName);

            // Only primary and secondary consumers set the account type text; any other user type
            // leaves whatever the recycled view held before.
            if (consumerAppDTO.appUserType == Enums.AppUserType.RegisteredConsumer) {
                holder.accountTypeText.setText(context.getString(R.string.label_primary_account));
            } else if (consumerAppDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                holder.accountTypeText.setText(context.getString(R.string.label_secondary_account));
            }

            holder.fuelCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (mListener != null) {
                            // Passes only the registration id, so the listener has to resolve the
                            // account from that id.
                            mListener.onCardViewClick(consumerAppDTO.appRegistrationId);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });

            // The default marker is shown for the default account and hidden for any other
            // account, so a recycled view does not keep it.
            if (consumerAppDTOList.get(position).isDefault) {
                holder.defaultImage.setVisibility(View.VISIBLE);
            } else {
                holder.defaultImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     */
    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return consumerAppDTOList == null ? 0 : consumerAppDTOList.size();
    }

    //endregion

    //region Custom Methods

    /**
     * Set listener object to this object
     *
     * @param listener listener object
     */
    public void setListener(OnCardViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Listener method to trigger onClickListener on recyclerView item.
     */
    public interface OnCardViewClickListener {

        void onCardViewClick(long appRegistrationId);

    }

    //endregion

    //region View Holder
    static class ConsumerAppDTOViewHolder extends RecyclerView.ViewHolder {

        final RelativeLayout fuelCardView;
        final TextView servicePointDescriptionLabel;
        final TextView servicePointNumberText;
        final TextView meterNumberText;
        final TextView supplyTypeText;
        final TextView supplierNameText;
        final TextView accountTypeText;
        final ImageView defaultImage;

        ConsumerAppDTOViewHolder(@NonNull View view) {
            super(view);
            fuelCardView = view.findViewById(R.id.card_view_fuel);
            servicePointDescriptionLabel = view.findViewById(R.id.label_service_point_no_description);
            servicePointNumberText = view.findViewById(R.id.text_view_service_point_no);
            meterNumberText = view.findViewById(R.id.text_view_meter_no);
            supplyTypeText = view.findViewById(R.id.text_view_supply_type);
            supplierNameText = view.findViewById(R.id.text_view_supplier_name);
            accountTypeText = view.findViewById(R.id.text_account_type);
            defaultImage = view.findViewById(R.id.image_view_default);
        }

    }

    //endregion
}
