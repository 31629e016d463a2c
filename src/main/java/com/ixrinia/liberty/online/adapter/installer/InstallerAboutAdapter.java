/*
 * Binds supplier contact entries to rows with a name, a helpline, an email and a download action,
 * each wired to one shared ClickListener. Rows call onCall or onEmail only when the matching value
 * is non-empty, and clear those rows otherwise. The download row builds an FAQ request for the
 * supplier and passes it along with the supplier's supported supply. The listener is looked up
 * when a row is clicked, so setting it after binding still takes effect.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.appDTO.FAQRequestVO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

public class InstallerAboutAdapter extends RecyclerView.Adapter<InstallerAboutAdapter.AboutViewHolder> {

    /**
     * Held by reference; a null list gives zero items and nothing is bound.
     */
    private final List<InstallerAppDTO> installerAppDTOList;
    /**
     * Null until setListener is called; clicks made while it is null are ignored.
     */
    private ClickListener mListener;

    public InstallerAboutAdapter(List<InstallerAppDTO> list){
        this.installerAppDTOList = list;
    }

    @Override
    public int getItemCount() {
        return installerAppDTOList != null ? installerAppDTOList.size() : 0;
    }

    public void setListener(ClickListener listener){
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull AboutViewHolder holder, int position) {
        if(this.installerAppDTOList != null){
            final InstallerAppDTO installer = this.installerAppDTOList.get(position);
            // The download listener is set on every bind, replacing any listener left from the
            // row's previous use.
            holder.llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        // A new request is built on each click, with the user type fixed to
                        // Installer and the utility short code taken from the supplier's short
                        // code.
                        FAQRequestVO vo = new FAQRequestVO();
                        vo.userType = "Installer";
                        vo.utilityShortCode = installer.supplierShortCode;
                        mListener.onDownload(vo, installer.supportedSupply);
                    }
                }
            });
            // An empty supplier name keeps the layout's text, which on a recycled row may belong to
            // another supplier.
            if(!Shared.isNullOrEmpty(installer.supplierName)){
                holder.tvSupplierName.setText(installer.supplierName);
            }
            if(!Shared.isNullOrEmpty(installer.supplierHelpLineNo)){
                holder.tvSupplierHelpline.setText(installer.supplierHelpLineNo);
                // The listener is attached only when a helpline exists; otherwise the row's text
                // and listener are cleared.
                holder.llHelpline.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        if(mListener != null){
                            // Passes the helpline string exactly as stored; no formatting is
                            // applied here.
                            mListener.onCall(installer.supplierHelpLineNo);
                        }
                    }
                });
            } else {
                holder.tvSupplierHelpline.setText("");
                holder.llHelpline.setOnClickListener(null);
            }
            if(!Shared.isNullOrEmpty(installer.supplierSupportEmail)){
                holder.tvSupplierEmail.setText(installer.supplierSupportEmail);
                // Same rule as the helpline: no email means the row's text and listener are
                // cleared.
                holder.llEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener != null){
                            mListener.onEmail(installer.supplierSupportEmail);
                        }
                    }
                });
            } else {
                holder.tvSupplierEmail.setText("");
                holder.llEmail.setOnClickListener(null);
            }
        }
    }

    @NonNull
    @Override
    public AboutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_about_layout, viewGroup, false);
        return new AboutViewHolder(view);
    }

    /**
     * Caches the row's three text views and three clickable containers from
     * list_item_about_layout, found once per holder.
     */
    static class AboutViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvSupplierName;
        private final TextView tvSupplierHelpline;
        private final TextView tvSupplierEmail;
        private final LinearLayout llHelpline;
        private final LinearLayout llEmail;
        private final LinearLayout llDownload;
        AboutViewHolder(@NonNull View itemView){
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
     * Actions a host screen implements; each is reached only when a listener has been set.
     */
    public interface ClickListener {
        void onDownload(FAQRequestVO vo, ApiEnums.SupportedSupply supportedSupply);
        void onCall(String phoneNumber);
        void onEmail(String email);
    }
}
