/*
 * Shows a list of installation job records, each row with the decrypted service point number,
 * meter number, supply type, last update time and workflow status, plus buttons to check status,
 * force a no-WAN installation and delete. Status checks and force no-WAN clicks go to an outside
 * OnButtonClickListener. Deletion is confirmed in a dialog and done here through AppController,
 * which then removes the row from the shared list. For jobs that qualify, each view holder keeps a
 * CountDownTimer that reveals the force no-WAN button once the installer's re-installation wait
 * period has passed since the job's process date.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The adapter keeps a reference to the list it was given and removes from that same object on
 * deletion, so the caller's list shrinks too.
 */
public class InstallerInstallationHistoryRecyclerViewAdapter extends RecyclerView.Adapter<InstallerInstallationHistoryRecyclerViewAdapter.InstallationHistoryViewHolder> {

    private final List<InstallationHistoryTable> mInstallationHistoryList;
    private final Context mContext;
    /**
     * Read once at construction; supplies the service point caption and the supplier date-time
     * format for every row.
     */
    private final InstallerAppDTO mInstallerAppDTO;

    /**
     * Callbacks for the two row actions this adapter does not handle itself; both receive values
     * taken from the bound history item.
     */
    public interface OnButtonClickListener {
        void onRefreshClick(long jobId);

        void OnForceNoWanClick(long jobId, String meterNo, int supplyType, long appRegistrationId);
    }

    /**
     * Optional; while it is null, status and force no-WAN clicks do nothing.
     */
    private OnButtonClickListener mListener;

    public InstallerInstallationHistoryRecyclerViewAdapter(Context context, List<InstallationHistoryTable> installationHistoryList) {
        mContext = context;
        mInstallationHistoryList = installationHistoryList;
        mInstallerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
    }

    @Override
    public InstallationHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewConnectionHistory = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installation_layout, parent, false);
        return new InstallationHistoryViewHolder(viewConnectionHistory);
    }
    /**
     * Asks for confirmation, then deletes the stored job record. Only if AppController reports
     * success does it remove the row at position from the list and notify the view; on failure it
     * shows a not-cleared message and leaves the list unchanged. The position comes from the
     * click, not from bind time.
     */
    private void deleteItem(final long jobId, final int position) {
        Shared.showAlertDialog(
                mContext,
                mContext.getString(R.string.clearInstallationRecord),
                mContext.getString(R.string.yes),
                mContext.getString(R.string.no),
                true,
                false,
                new Runnable() {
                    @Override
                    public void run() {
                        if(AppController.DeleteInstallationJobRecord(jobId)){
                            // Removing from the list before notifying keeps the item count in line
                            // with what the RecyclerView expects after the removal.
                            mInstallationHistoryList.remove(position);
                            notifyItemRemoved(position);
                            return;
                        }

                        Shared.showAlertDialog(mContext,mContext.getString(R.string.recordNotCleared));
                    }
                },
                null
        );
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mInstallationHistoryList == null ? 0 : mInstallationHistoryList.size();
    }


    /**
     * Click handlers read this field when clicked, so rows already bound pick up a listener set
     * later.
     */
    public void setListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Fills one row. Any exception while binding the main fields blanks the text views and drops
     * the click listeners, so the row shows nothing stale and its buttons do nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull InstallationHistoryViewHolder holder, int position) {
        final InstallationHistoryTable installationHistoryItem;

        final Encryption encryption = new Encryption();

        try {
            if (mInstallationHistoryList == null)
                return;

            // Uses the holder's current adapter position rather than the position argument.
            installationHistoryItem = mInstallationHistoryList.get(holder.getAdapterPosition());
            // Installer settings for the job's registration decide whether force no-WAN is allowed
            // and how long to wait before offering it.
            InstallerInfoTable installerInfoTable=AppController.GetDBInstallerModel(installationHistoryItem.getAppRegistrationId());

            // Holders are recycled, so a timer started for an earlier item must be stopped, or it
            // could reveal the button on a row for a different job. The button is hidden on every
            // bind for the same reason.
            if(holder.countDownTimer!=null)
             holder.countDownTimer.cancel();
            holder.btn_nowan.setVisibility(View.GONE);

            // A timer is set up only when the installer allows force no-WAN, the job is not for an
            // offline meter, a process date is present and the force no-WAN attempt has not
            // already succeeded.
            if(installerInfoTable!=null && installerInfoTable.getIsAllowedForceNoWanInstallation() &&
                    installationHistoryItem.getWanStatus()!= ApiEnums.WanStatus.OfflineMeter.ordinal()
                    && installationHistoryItem.getProcessDate()!=null){
                if(!installationHistoryItem.getIsForceNowanSuccess()) {
                    // A date that does not fit this pattern throws, and the catch below turns that
                    // into a blank row.
                    Date d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(installationHistoryItem.getProcessDate());
                    Date d2 = new Date();
                    Log.v("t1", d1.toString());
                    Log.v("t1", d2.toString());
                    long minutes = DateUtil.minutesBetweenTwoDates(d1, d2);

                    // Remaining wait in milliseconds. With a 30 minute wait period and 12 minutes
                    // elapsed, (30 - 12) * 60 * 1000 = 1,080,000 ms. Once the elapsed time passes
                    // the period, the value stays 0, so the timer finishes at once and the button
                    // shows straight away.
                    long millis = 0;
                    if (minutes <= installerInfoTable.getNoWanReInstallationWaitPeriod())
                        millis = (installerInfoTable.getNoWanReInstallationWaitPeriod() - minutes) * 60 * 1000;

                    // Enables the force no-WAN button once the re-installation wait period has elapsed
                    holder.countDownTimer = new CountDownTimer(millis, 1000) {

                        // Ticks are ignored; only completion matters.
                        public void onTick(long millisUntilFinished) {
                        }
                        // Runs only when the timer completes, and sets the button's color, shows
                        // it and enables it. Cancelling the timer on a later bind stops this from
                        // running.
                        public void onFinish() {
                            holder.btn_nowan.setBackgroundColor(Color.parseColor("#4B8EAB"));

                                holder.btn_nowan.setVisibility(View.VISIBLE);
                            holder.btn_nowan.setEnabled(true);
                        }
                    }.start();
                }
            }

            // The caption label changes only when the session supplies a caption for this supply
            // type; otherwise the layout's label stays.
            final String servicePointCaption = mInstallerAppDTO.getServicePointCaption(ApiEnums.SupplyType.valueOf(installationHistoryItem.getSupplyType()));
            if (!Shared.isNullOrEmpty(servicePointCaption)) {
                holder.labelServicePointNo.setText(servicePointCaption);
            }

            // The service point number is stored encrypted and shown decrypted.
            holder.textServicePointNo.setText(encryption.decrypt(installationHistoryItem.getServicePointNo()));
            holder.textMeterNo.setText(installationHistoryItem.getMeterNo());
            holder.textSupplyType.setText(ApiEnums.SupplyType.valueOf(installationHistoryItem.getSupplyType()).toString());
            // The last update date is shown relative to now, using the display pattern and the
            // supplier date-time format.
            holder.textRequestDate.setText(
                    DateUtil.getRelativeTimeSpanString(
                            installationHistoryItem.getLastUpdateDate(),
                            "dd MMM yyyy hh:mm:ss a",
                            mInstallerAppDTO.supplierDateTimeFormat
                    )
            );

            // Job status is stored as a numeric string; a value that is not numeric throws and
            // blanks the row through the catch.
            final ApiEnums.JobWorkflowStatus jobStatus = ApiEnums.JobWorkflowStatus.valueOf(Long.parseLong(installationHistoryItem.getJobStatus()));
             holder.textStatus.setText(jobStatus.toString());

            // The description line takes space only when there is text to show.
            if (!Shared.isNullOrEmpty(installationHistoryItem.getStatusDescription())) {
                holder.textStatusDescription.setVisibility(View.VISIBLE);
                holder.textStatusDescription.setText(installationHistoryItem.getStatusDescription());
            } else {
                holder.textStatusDescription.setVisibility(View.GONE);
            }

            // Each handler captures this row's item, so a click reports the job bound here even
            // after the holder is reused.
            holder.btnCheckStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRefreshClick(installationHistoryItem.getJobId());
                    }
                }
            });

            holder.btn_nowan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnForceNoWanClick(installationHistoryItem.getJobId(),installationHistoryItem.getMeterNo(),
                                installationHistoryItem.getSupplyType(),installationHistoryItem.getAppRegistrationId());
                    }
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The position is read at click time, so earlier deletions that shifted this row
                  // are taken into account.
                  deleteItem(installationHistoryItem.getJobId(), holder.getAdapterPosition());
                }
            });

            // Per-status changes: pending, submitted, in-process, success, manually finished and
            // cancelled jobs show the check-status button. Success and Erroneous also color the
            // status text. Success, ManualFinished and Cancelled hide the force no-WAN button
            // here.
            switch (jobStatus) {
                case Pending:
                case Submitted:
                case InProcess:
                    holder.btnCheckStatus.setVisibility(View.VISIBLE);
                    break;

                case Success:
                    holder.textStatus.setTextColor(ContextCompat.getColor(mContext, R.color.successColor));
                    holder.btnCheckStatus.setVisibility(View.VISIBLE);
                    holder.btn_nowan.setVisibility(View.GONE);

                    break;

                case Erroneous:
                    holder.textStatus.setTextColor(ContextCompat.getColor(mContext, R.color.errorColor));
                    holder.textStatusDescription.setText(installationHistoryItem.getStatusDescription());
                    break;

                case ManualFinished:
                case Cancelled:
                    holder.btnCheckStatus.setVisibility(View.VISIBLE);
                    holder.btn_nowan.setVisibility(View.GONE);
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
            holder.textServicePointNo.setText("");
            holder.textMeterNo.setText("");
            holder.textSupplyType.setText("");
            holder.textRequestDate.setText("");
            holder.textStatus.setText("");
            holder.textStatusDescription.setText("");
            holder.btnCheckStatus.setOnClickListener(null);
            holder.btn_nowan.setOnClickListener(null);
            holder.ivDelete.setOnClickListener(null);
            return;
        }

        // Tints the check-status button by supply type. It runs after the main try so a failure
        // here leaves the rest of the row bound, and any exception is ignored, which keeps the
        // button's previous background.
        try {
            int color = BaseSessionActivity.GetSupplyTypeColor(ApiEnums.SupplyType.valueOf(installationHistoryItem.getSupplyType()));
            holder.btnCheckStatus.setBackgroundColor(color);
        } catch (Exception e1) {

        }
    }

    /**
     * Looks up the row views once per inflated layout. countDownTimer holds the timer started for
     * the item last bound here, so the next bind can cancel it.
     */
    static class InstallationHistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView labelServicePointNo;
        final TextView textServicePointNo;
        final TextView textMeterNo;
        final TextView textSupplyType;
        final TextView textRequestDate;
        final TextView textStatus;
        final TextView textStatusDescription;
        final Button btnCheckStatus;
        final ImageView ivDelete;
        private Button btn_nowan;
        CountDownTimer countDownTimer;
        InstallationHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            labelServicePointNo = itemView.findViewById(R.id.label_service_point_no);
            textServicePointNo = itemView.findViewById(R.id.text_service_point_no);
            textMeterNo = itemView.findViewById(R.id.text_meter_no);
            textSupplyType = itemView.findViewById(R.id.text_supply_type);
            textStatus = itemView.findViewById(R.id.text_status);
            textStatusDescription = itemView.findViewById(R.id.text_status_description);
            textRequestDate = itemView.findViewById(R.id.text_request_date);
            btnCheckStatus = itemView.findViewById(R.id.btn_check_status);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            btn_nowan =itemView.findViewById(R.id.btn_force_nowan);
        }
    }
}
