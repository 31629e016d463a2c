/*
 * Binds a list of consumer connections to list rows and passes row clicks to a ClickListener set
 * through setListener. Each bind sets the name and, when present, the helpline and email rows, and
 * hides those rows otherwise. It also builds an FAQ request from the connection's supplier code
 * and supply types. Clicks read the listener when they happen, so it can be set after the rows are
 * bound.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.common.Shared;

import java.util.List;

/**
 * Lists one row per supplier of the consumer's connections with name, helpline, email and an FAQ
 * download action; the clicks are forwarded to the listener. The download passes the supplier's
 * supply types, so the caller can ask which one when there are several.
 */
public class ConsumerAboutAdapter extends RecyclerView.Adapter<ConsumerAboutAdapter.AboutViewHolder> {

    private final Context mContext;
    /**
     * Kept as given and may be null, in which case the list shows no rows.
     */
    private final List<ConsumerAppDTO> consumerAppDTOList;
    /**
     * May stay null. Every click then does nothing.
     */
    private ClickListener mListener;

    public ConsumerAboutAdapter(Context context, List<ConsumerAppDTO> list) {
        this.mContext = context;
        this.consumerAppDTOList = list;
    }

    @Override
    public int getItemCount() {
        return consumerAppDTOList != null ? consumerAppDTOList.size() : 0;
    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AboutViewHolder holder, int position) {
        // A null list reports zero items, so this bind should not be reached with a null list.
        if (this.consumerAppDTOList == null) {
            return;
        }
        final ConsumerAppDTO consumer = this.consumerAppDTOList.get(position);

        // Click listeners are set again on every bind because a recycled holder would otherwise
        // still act on the consumer of its previous row.
        holder.llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    FAQRequestVO vo = new FAQRequestVO();
                    vo.userType = "Consumer";
                    vo.utilityShortCode = consumer.supplierShortCode;
                    // With a single supply type the request is complete; with several the caller
                    // fills it in from the user's choice.
                    if (consumer.supplyTypeList != null && consumer.supplyTypeList.size() == 1) {
                        vo.supplyType = consumer.supplyTypeList.get(0);
                    } else if (consumer.supplyTypeList == null) {
                        vo.supplyType = consumer.supplyType;
                    }
                    mListener.onDownload(vo, consumer.supplyTypeList);
                }
            }
        });

        // A null or empty name is shown as "", so a recycled row never keeps the previous
        // supplier's name.
        holder.tvSupplierName.setText(Shared.isNullOrEmpty(consumer.supplierName) ? "" : consumer.supplierName);

        // Visibility is set in both branches because rows are recycled. A hidden row keeps its old
        // click listener, but as GONE it cannot be clicked.
        if (!Shared.isNullOrEmpty(consumer.supplierHelpLineNo)) {
            holder.llHelpline.setVisibility(View.VISIBLE);
            holder.tvSupplierHelpline.setText(consumer.supplierHelpLineNo);
            holder.llHelpline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onCall(consumer.supplierHelpLineNo);
                    }
                }
            });
        } else {
            holder.llHelpline.setVisibility(View.GONE);
        }

        if (!Shared.isNullOrEmpty(consumer.supplierSupportEmail)) {
            holder.llEmail.setVisibility(View.VISIBLE);
            holder.tvSupplierEmail.setText(consumer.supplierSupportEmail);
            holder.llEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEmail(consumer.supplierSupportEmail);
                    }
                }
            });
        } else {
            holder.llEmail.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public AboutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent for layout parameters but does not attach, since RecyclerView
        // adds the row itself.
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_about_layout, viewGroup, false);
        return new AboutViewHolder(view);
    }

    /**
     * Looks up the six row views once per holder, so binding does not search the view tree again.
     */
    static class AboutViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSupplierName;
        private final TextView tvSupplierHelpline;
        private final TextView tvSupplierEmail;
        private final LinearLayout llHelpline;
        private final LinearLayout llEmail;
        private final LinearLayout llDownload;

        AboutViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSupplierName = itemView.findViewById(R.id.text_view_supplier_name);
            tvSupplierHelpline = itemView.findViewById(R.id.tv_helpline);
            tvSupplierEmail = itemView.findViewById(R.id.tv_email);
            llHelpline = itemView.findViewById(R.id.ll_helpline);
            llEmail = itemView.findViewById(R.id.ll_email);
            llDownload = itemView.findViewById(R.id.ll_download);
        }
    }

    /**
     * onDownload's list may be null or hold several supply types. When it holds several, the
     * request's supplyType is left for the caller to set.
     */
    public interface ClickListener {
        void onCall(String phoneNo);

        void onDownload(FAQRequestVO faqRequestVO, List<String> supplyList);

        void onEmail(String emailAddress);
    }
}
