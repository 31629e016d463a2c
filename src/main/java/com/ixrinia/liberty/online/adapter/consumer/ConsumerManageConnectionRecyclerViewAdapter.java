/*
 * Binds a list of consumer connection records to RecyclerView rows inflated from the
 * manage-connection layout, one row per list entry. Each row shows the connection name, a service
 * point description and the service point number. Taps on the row, the name and the delete icon
 * are routed to a ClickListener given through setListener. The listener is read when a tap
 * happens, not at bind time, so it can be set after the adapter is attached; with no listener,
 * taps do nothing. The supply type passed to the constructor picks the name text color and the
 * details icon tint for every row.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

import timber.log.Timber;

public class ConsumerManageConnectionRecyclerViewAdapter extends RecyclerView.Adapter<ConsumerManageConnectionRecyclerViewAdapter.ConnectionViewHolder> {

    /**
     * Held by reference as passed in; a null list gives zero items and makes binding skip all
     * work.
     */
    private final List<ConsumerAppDTO> consumerAppDTOList;
    /**
     * Applied as the row background only at even positions, such as 0, 2 and 4; odd rows keep the
     * layout's background.
     */
    private final int mAlternateColor;
    /**
     * Stays null until setListener is called, so every click handler checks it before calling.
     */
    private ClickListener mListener;
    private final Context mContext;
    /**
     * May be null, in which case no supply-specific colors are applied to any row.
     */
    private final ApiEnums.SupplyType mSupplyType;

    public ConsumerManageConnectionRecyclerViewAdapter(int alternateColor, List<ConsumerAppDTO> consumerAppDTOList, Context context, ApiEnums.SupplyType supplyType) {
        this.consumerAppDTOList = consumerAppDTOList;
        this.mAlternateColor = alternateColor;
        this.mContext = context;
        this.mSupplyType = supplyType;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the RecyclerView sees an empty adapter instead of
        // crashing.
        return (consumerAppDTOList != null) ? consumerAppDTOList.size() : 0;
    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ConnectionViewHolder holder, int position) {
        // Any exception while binding is logged through Timber and the row stays partly bound, so
        // the list does not crash.
        try {
            if (consumerAppDTOList != null) {
                final ConsumerAppDTO consumerAppDTO = consumerAppDTOList.get(position);
                // Only registered and secondary consumers get the name, background and delete
                // handlers; other user types have the delete handler cleared.
                if (consumerAppDTO.appUserType == Enums.AppUserType.RegisteredConsumer || consumerAppDTO.appUserType == Enums.AppUserType.SecondaryConsumer) {
                    // For example, positions 0 and 2 get the alternate color while 1 and 3 do not.
                    if (position % 2 == 0)
                        holder.rlContainer.setBackgroundColor(mAlternateColor);
                    // With an empty or null name the text is cleared; the name click always opens
                    // this connection.
                    if (consumerAppDTO.connectionName != null && !consumerAppDTO.connectionName.isEmpty()) {
                        holder.tvConnectionName.setText(consumerAppDTO.connectionName);
                    } else {
                        holder.tvConnectionName.setText("");
                    }
                        // A tap on the name reports the same event as a tap on the whole row,
                        // carrying this row's registration id.
                        holder.tvConnectionName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null)
                                    mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                            }
                        });
                    // The delete callback passes both the registration id and the user type, so
                    // the receiver can tell a registered consumer from a secondary one.
                    holder.ivDeleteConnection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null)
                                mListener.onDeleteConnectionClick(consumerAppDTO.appRegistrationId, consumerAppDTO.appUserType);
                        }
                    });
                } else {
                    // Clearing the handler stops a recycled holder from firing a delete for a row
                    // that was bound to it earlier.
                    holder.ivDeleteConnection.setOnClickListener(null);
                }

                // A present description is formatted into the pl_service_point_desc string;
                // otherwise the fixed uc_service_point_no string is shown.
                if (!Shared.isNullOrEmpty(consumerAppDTO.servicePointDescription))
                    holder.tvServicePointDescription.setText(mContext.getString(R.string.pl_service_point_desc, consumerAppDTO.servicePointDescription));
                else
                    holder.tvServicePointDescription.setText(mContext.getString(R.string.uc_service_point_no));

                if (consumerAppDTO.servicePointNumber != null && !consumerAppDTO.servicePointNumber.isEmpty())
                    holder.tvServicePointNo.setText(consumerAppDTO.servicePointNumber);
                else
                    holder.tvServicePointNo.setText("");

                // This handler is set for every user type, so every row stays tappable even when
                // the delete icon is inert.
                holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null)
                            mListener.onConnectionHeaderClick(consumerAppDTO.appRegistrationId);
                    }
                });

                // Only Electricity and Gas have cases; any other supply type leaves the colors
                // from the layout or from an earlier bind.
                if (mSupplyType != null) {
                    switch (mSupplyType) {
                        case Electricity:
                            holder.tvConnectionName.setTextColor(Color.parseColor("#4B8EAB"));
                            // SRC_IN replaces the icon's visible pixels with the resource color
                            // and keeps its shape.
                            holder.ivDetails.setColorFilter(mContext.getColor(R.color.ux_e), PorterDuff.Mode.SRC_IN);
                            break;
                        case Gas:
                            holder.tvConnectionName.setTextColor(Color.parseColor("#DEAE2A"));
                            holder.ivDetails.setColorFilter(mContext.getColor(R.color.ux_g), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @NonNull
    @Override
    public ConnectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, the view gets the parent's layout params, and the RecyclerView
        // adds the view itself.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_manage_connection, parent, false);
        return new ConnectionViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById calls.
     */
    static class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlContainer;
        private final TextView tvConnectionName, tvServicePointDescription, tvServicePointNo;
        private final ImageView ivDeleteConnection, ivDetails;

        ConnectionViewHolder(@NonNull View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            tvConnectionName = itemView.findViewById(R.id.tvConnectionName);
            // This description field is bound to the view whose id is label_service_point_no.
            tvServicePointDescription = itemView.findViewById(R.id.label_service_point_no);
            tvServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            ivDeleteConnection = itemView.findViewById(R.id.iv_delete);
            ivDetails = itemView.findViewById(R.id.iv_details);
        }
    }

    /**
     * Implemented by the host screen; both callbacks receive the appRegistrationId of the tapped
     * row.
     */
    public interface ClickListener {
        void onConnectionHeaderClick(long appRegistrationId);

        void onDeleteConnectionClick(long appRegistrationId, Enums.AppUserType type);
    }
}
