/*
 * Binds a list of installation jobs to rows that show the service point caption, the service point
 * number and the supply type. Each row has a details button whose click reports the row's position
 * to a registered listener. The installer session and the installation permission are read once
 * from the logged-in user at construction, so every row in one adapter instance follows the same
 * permission. When installation is not allowed the button is hidden; otherwise it is tinted by
 * supply type.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.dto.InstallationJob;

import java.util.List;

public class InstallationJobRecyclerViewAdapter extends RecyclerView.Adapter<InstallationJobRecyclerViewAdapter.InstallationJobViewHolder> {

    /**
     * Held by reference from the caller; a null list gives a count of zero and nothing is bound.
     */
    private final List<InstallationJob> installationJobList;
    private final InstallerAppDTO installerAppDTO;

    private OnDetailsButtonClickListener mListener;
    /**
     * Fixed at construction: true only when the user's app menu contains
     * MeterInstallationOnMobileApp.
     */
    private final boolean isInstallationAllowed;

    /**
     * Background colours for Electricity and Gas buttons; if parsing throws, the failure is
     * ignored and the fields keep their default of 0.
     */
    private int eColor;
    private int gColor;

    public InstallationJobRecyclerViewAdapter(List<InstallationJob> jobList){
        installationJobList = jobList;
        installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
        isInstallationAllowed = BaseSessionActivity.getLoggedInUserInfo().getAppMenu().contains(Enums.AppMenu.MeterInstallationOnMobileApp);
        try{
            eColor = Color.parseColor("#4B8EAB");
            gColor = Color.parseColor("#DEAE2A");
        }catch (Exception ignored){}
    }
    @Override
    public int getItemCount() {
        return installationJobList == null ? 0 : installationJobList.size();
    }

    /**
     * The listener is read at click time, so it can be set before or after rows are bound.
     */
    public void setListener(OnDetailsButtonClickListener listener){
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final InstallationJobViewHolder holder, int position) {
        try {
            if (installationJobList != null) {
                final InstallationJob installationJob = installationJobList.get(position);
                // The caption is replaced only when the session has a non-empty caption for this
                // supply type; otherwise the label keeps the text it already has.
                if(installationJob.SupplyType != null && !Shared.isNullOrEmpty(installerAppDTO.getServicePointCaption(installationJob.SupplyType))){
                    holder.textServicePointNoCaption.setText(installerAppDTO.getServicePointCaption(installationJob.SupplyType));
                }
                holder.textServicePointNumber.setText(installationJob.ServicePointNo);
                if(installationJob.SupplyType != null) {
                    holder.supplyTypeText.setText(installationJob.SupplyType.toString());
                }

                if(isInstallationAllowed){
                    holder.buttonDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(mListener != null){
                                    // The position is read when clicked rather than captured at
                                    // bind time, so it reflects the row's current place in the
                                    // adapter.
                                    mListener.onDetailButtonClick(holder.getAdapterPosition());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if(installationJob.SupplyType != null) {
                        // Supply types other than Electricity and Gas leave the button background
                        // unchanged.
                        switch (installationJob.SupplyType) {
                            case Electricity:
                                holder.buttonDetails.setBackgroundColor(eColor);
                                break;
                            case Gas:
                                holder.buttonDetails.setBackgroundColor(gColor);
                                break;
                        }
                    }
                }else{
                    // Nothing here makes the button visible again, which holds because the
                    // permission is fixed for this adapter.
                    holder.buttonDetails.setVisibility(View.GONE);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public InstallationJobViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.list_item_installation_job_summary_layout, viewGroup, false);
        return new InstallationJobViewHolder(view);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    static class InstallationJobViewHolder extends RecyclerView.ViewHolder{
        private final TextView textServicePointNoCaption;
        private final TextView textServicePointNumber;
        final TextView supplyTypeText;
        private final Button buttonDetails;

        InstallationJobViewHolder(@NonNull View itemView){
            super(itemView);
            textServicePointNoCaption = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNumber = itemView.findViewById(R.id.text_service_point_no);
            supplyTypeText = itemView.findViewById(R.id.text_supply_type);
            buttonDetails = itemView.findViewById(R.id.btn_details);
        }
    }

    /**
     * Callback for the details button; it receives the adapter position of the clicked row.
     */
    public interface OnDetailsButtonClickListener{
        void onDetailButtonClick(int position);
    }
}
