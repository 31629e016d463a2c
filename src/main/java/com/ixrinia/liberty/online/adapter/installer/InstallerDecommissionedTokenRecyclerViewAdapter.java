/*
 * Lists meter removal jobs with a caption, a decrypted service point number, the old meter number,
 * the removal state and the last modified date. The action button depends on the state: details
 * for decommissioned or settlement-pending jobs, process for drafts, hidden otherwise, and it is
 * then themed by supply type. deleteItem removes a job both from the app's store, through
 * AppController, and from the displayed list. The supply type is resolved in separately guarded
 * steps, so a value that does not resolve does not stop the rest of the row from binding.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;

import java.util.List;

import timber.log.Timber;

public class InstallerDecommissionedTokenRecyclerViewAdapter extends RecyclerView.Adapter<InstallerDecommissionedTokenRecyclerViewAdapter.DecommissionedTokenViewHolder> {

    /**
     * Held by reference and changed in place by deleteItem; a null list gives zero items.
     */
    private final List<InstallerMeterRemovalTable> mRemovalJobList;
    private final InstallerAppDTO mInstallerAppDTO;
    private final Context mContext;

    private OnDetailsButtonClickListener mListener;

    /**
     * Loaded once and shared by every Electricity or Gas button; if loading throws, they stay
     * null.
     */
    private Drawable electricityBackground;
    private Drawable gasBackground;

    public InstallerDecommissionedTokenRecyclerViewAdapter(Context context, List<InstallerMeterRemovalTable> removalJobs, InstallerAppDTO installerAppDTO){
        mContext = context;
        mRemovalJobList = removalJobs;
        mInstallerAppDTO = installerAppDTO;
        try {
            electricityBackground = mContext.getDrawable(R.drawable.style_rounded_button_e);
            gasBackground = mContext.getDrawable(R.drawable.style_rounded_button_g);
        }catch (Exception ignored){}
    }

    public void deleteItem(int position){
        // The store removal runs first, so if it throws, the list and the view are left unchanged.
        // After it succeeds, the list entry is removed and only that item is animated out, and
        // later positions shift down by one. For example, deleting position 2 from five jobs
        // leaves four, and the old position 3 becomes 2.
        try{
            InstallerMeterRemovalTable removalTable = mRemovalJobList.get(position);
            AppController.RemoveMeterRemovalJob(removalTable.getAppRegistrationId(), removalTable.getJobId());
            mRemovalJobList.remove(position);
            this.notifyItemRemoved(position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Context getContext(){
        return this.mContext;
    }
    @Override
    public int getItemCount() {
        return mRemovalJobList == null ? 0 : mRemovalJobList.size();
    }

    public void setListener(OnDetailsButtonClickListener listener){
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final DecommissionedTokenViewHolder holder, int position) {
        Encryption encryption = new Encryption();
        try {
            if (mRemovalJobList != null) {
                final InstallerMeterRemovalTable removalJob
                        = mRemovalJobList.get(position);
                // Resolving the caption has its own try, so a supply type that does not resolve
                // only skips the caption and the rest of the row still binds.
                String servicePointNoCaption = null;
                try {
                    servicePointNoCaption = mInstallerAppDTO
                            .getServicePointCaption(ApiEnums.SupplyType.valueOf(removalJob.getSupplyType()));
                }catch (Exception ignored){}
                if(!Shared.isNullOrEmpty(servicePointNoCaption)) {
                    holder.labelServicePointNo.setText(servicePointNoCaption);
                }

                holder.servicePointNoText.setText(encryption.decrypt(removalJob.getServicePointNo()));
                holder.oldMeterNoText.setText(removalJob.getMeterNo());
                holder.meterStateText.setText(ApiEnums.MeterRemovalState.valueOf(removalJob.getMeterRemovalState()).toString());
                // The last-modified value is reformatted by DateUtil using the fixed pattern and
                // the supplier's date-time format from the session.
                holder.lastModifiedText.setText(DateUtil.formatDateStringIntoSpecificFormat(removalJob.getLastModifiedServerDate(),
                        "dd MMM yyyy hh:mm:ss a", mInstallerAppDTO.supplierDateTimeFormat));

                // The state is compared by its stored numeric value against each enum constant's
                // value.
                if(removalJob.getMeterRemovalState() == ApiEnums.MeterRemovalState.Decommissioned.getValue()
                || removalJob.getMeterRemovalState() == ApiEnums.MeterRemovalState.SettlementPending.getValue()) {
                    // Visibility is set to VISIBLE in both button branches because a reused row
                    // may have been hidden by the final else branch.
                    holder.detailsButton.setVisibility(View.VISIBLE);
                    holder.detailsButton.setText(holder.detailsText);
                    holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                // Only the job id and local id are passed, both captured from the
                                // job at bind time.
                                mListener.onDetailButtonClick(removalJob.getJobId(), removalJob.getLocalId());
                            }
                        }
                    });
                }else if(removalJob.getMeterRemovalState() == ApiEnums.MeterRemovalState.Draft.getValue()){
                    // The details branch restores the layout's text, so a recycled Draft row does
                    // not leave "process" text on a details button.
                    holder.detailsButton.setVisibility(View.VISIBLE);
                    holder.detailsButton.setText(mContext.getString(R.string.btn_process));
                    holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mListener != null){
                                // Draft jobs pass the whole job row instead of its ids.
                                mListener.onProcessButtonClick(removalJob);
                            }
                        }
                    });
                }else{
                    holder.detailsButton.setVisibility(View.GONE);
                }

                try {
                    // This has its own try, so a supply type that does not resolve just leaves the
                    // current background, as do types other than Electricity and Gas.
                    switch (ApiEnums.SupplyType.valueOf(removalJob.getSupplyType())) {
                        case Electricity:
                            holder.detailsButton.setBackground(electricityBackground);
                            break;
                        case Gas:
                            holder.detailsButton.setBackground(gasBackground);
                            break;
                    }
                }catch (Exception ignored){}
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @NonNull
    @Override
    public DecommissionedTokenViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_meter_removal_job_summary_layout, viewGroup, false);
        return new DecommissionedTokenViewHolder(view);
    }

    static class DecommissionedTokenViewHolder extends RecyclerView.ViewHolder{
        final TextView labelServicePointNo;
        final TextView servicePointNoText;
        final TextView oldMeterNoText;
        final TextView meterStateText;
        final TextView lastModifiedText;
        final Button detailsButton;
        /**
         * Read once at holder creation, before any binding changes the button, so it holds the
         * button's text from the layout.
         */
        final CharSequence detailsText;

        DecommissionedTokenViewHolder(@NonNull View itemView){
            super(itemView);
            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            servicePointNoText = itemView.findViewById(R.id.text_service_point_no);
            oldMeterNoText = itemView.findViewById(R.id.text_old_meter_no);
            meterStateText = itemView.findViewById(R.id.text_meter_state);
            lastModifiedText = itemView.findViewById(R.id.text_last_modified);
            detailsButton = itemView.findViewById(R.id.btn_details);
            detailsText = detailsButton.getText();
        }
    }

    /**
     * Callbacks for the two button modes: details receives the job and local ids, and process
     * receives the draft job itself.
     */
    public interface OnDetailsButtonClickListener {
        void onDetailButtonClick(long jobId, long localId);
        void onProcessButtonClick(InstallerMeterRemovalTable removalJob);
    }
}
