/*
 * Shows the installer's locally stored installation job history in a RecyclerView, narrowed by job
 * id or by service point and meter number when the fragment's arguments carry them. Each row's
 * adapter buttons either request a force no-wan reinstallation or a fresh job status from the
 * server through AppController. The reply is written back to the local InstallationHistoryTable
 * record and the list is rebuilt. The reinstall callback sets the record's force no-wan flag
 * before fetching job info, so jobInfoCallback can carry the flag over. A clear-history link asks
 * for a number of days and deletes records last updated at least that long ago. When
 * BaseSessionActivity.isCalledFromAnotherApp is set, the outcome is also written to static status
 * fields on BaseSessionActivity.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerInstallationHistoryRecyclerViewAdapter;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationJobResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppNoWanReInstallationRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppJobIDRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Use the {@link InstallationHistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallationHistoryFragment extends Fragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; used to send the toolbar title and
     * onButtonPressed strings.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout emptyLayout;
    private RecyclerView rvHistory;
    private TextView tvClearHistory;

    public InstallationHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after AppController.ProcessNoWanReInstallation reports success for jobId. It marks the
     * local record's force no-wan flag before fetching job info, because jobInfoCallback replaces
     * the record and keeps that flag only if the stored record already has it.
     */
    private final IAnonymousCallback<Void, Long> callback = new IAnonymousCallback<Void, Long>() {
        @Override
        public Void execute(Long jobId) {
            try {
                // Update is_force_nowan success
                InstallationHistoryTable job = AppController
                        .GetInstallationRecord(jobId);
                if (job != null) {
                    job.setIsForceNowanSuccess(true);
                    AppController.UpdateInstallationJobRecord(job);
                }


                // After no wan reinstall, get latest job info from server.
                getInstallationJobInfo(jobId);
            } catch (Exception e) {
                Timber.e(e);
            }
            return null;
        }
    };

    /**
     * Receives the day count from the clear-history prompt. It deletes every job for the active
     * registration whose last update date is at least that many days old, then reports the
     * outcome.
     */
    private final IAnonymousCallback<Void, Integer> getNoOfDaysCallback = new IAnonymousCallback<Void, Integer>() {
        @Override
        public Void execute(Integer days) {
            // A null value, or one below Constants.CLEAR_HISTORY_OFFSET, only shows the
            // invalid-days toast and deletes nothing.
            if (days != null && days >= Constants.CLEAR_HISTORY_OFFSET) {
                // runOnUiThread puts the keyboard and progress setup on the main thread whichever
                // thread calls this callback. requireNonNull throws if the fragment no longer has
                // an activity.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Shared.hideKeyBoard(getContext());
                        Shared.showProgressMessage(getContext(),
                                getString(R.string.progress_delete_records));
                    }
                });
                // The deletion loop runs 500 ms later on the looper of the thread that created
                // this Handler, after the progress message has been posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.v("Older than " + String.valueOf(days) + " days");
                        // Passes a null job id, the same argument the default
                        // refreshRecyclerView(null, null, null) call passes, to get the
                        // registration's records.
                        List<InstallationHistoryTable> jobs = AppController
                                .GetInstallationJobRecords(AppController
                                        .GetActiveAppRegistrationID(), null);
                        int matchCount = 0, deletedCount = 0;
                        for (InstallationHistoryTable job : jobs) {
                            try {
                                String lastUpdateDate = job.getLastUpdateDate();
                                // Records with no last update date are skipped. They count as
                                // neither matched nor deleted.
                                if (!Shared.isNullOrEmpty(lastUpdateDate)) {
                                    // The text must match "dd MMM yyyy hh:mm:ss a" (12-hour clock
                                    // with AM/PM marker). Text that does not parse to a usable
                                    // date lands in the catch below for that record only.
                                    Date installedDate = DateUtil
                                            .stringToDate(lastUpdateDate, "dd MMM yyyy hh:mm:ss a");
                                    int difference = DateUtil
                                            .daysBetweenTwoDates(installedDate, DateUtil.getCurrentDate());
                                    Timber.v("Meter no : " + job.getMeterNo() + " MPAN : " +
                                            job.getServicePointNo() + " Date : " + lastUpdateDate +
                                            " Difference : " + difference);
                                    // Example: with days = 30, a record updated 45 days ago gives
                                    // difference 45 and is deleted. One updated 10 days ago gives
                                    // 10 and is kept.
                                    if (difference >= days) {
                                        matchCount++;
                                        if (AppController.DeleteInstallationJobRecord(job.getJobId())) {
                                            deletedCount++;
                                        } else {
                                            Timber.v("Error while deleting record meter: " +
                                                    job.getMeterNo() + " and MPAN : " +
                                                    job.getServicePointNo());
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A parse or delete failure on one record is logged and the loop
                                // moves on to the next record.
                                Timber.v("Error while deleting record meter: " + job
                                        .getMeterNo() + " and MPAN : " + job.getServicePointNo());
                                Timber.e(ex);
                            }
                        }
                        // Outcome choice, e.g. 3 matched and 2 deleted shows the "cleared 2"
                        // alert. 3 matched and 0 deleted shows recordNotCleared. 0 matched shows
                        // no_older_records_found.
                        Shared.dismissProgressMessage(getContext());
                        // Update view.
                        if (matchCount > 0 && deletedCount > 0) {
                            Shared.showAlertDialog(getContext(),
                                    getString(R.string.pl_records_cleared, deletedCount),
                                    new Runnable() {
                                @Override
                                public void run() {
                                    // The list is rebuilt only in the cleared case, from the
                                    // runnable handed to the alert dialog.
                                    refreshRecyclerView(null, null, null);
                                }
                            });
                        } else if (matchCount > 0) {
                            Shared.showAlertDialog(getContext(),
                                    getString(R.string.recordNotCleared));
                        } else {
                            Shared.showAlertDialog(getContext(),
                                    getString(R.string.no_older_records_found));
                        }
                    }
                }, 500);
            } else {
                Shared.showToastMsg(getContext(), getString(R.string.error_invalid_days));
            }
            return null;
        }
    };

    /**
     * Handles the server's job info reply. It writes a rebuilt record for that job, sets the
     * calling app's status fields when needed, refreshes the list and dismisses the progress
     * message.
     */
    private final IAnonymousCallback<Void, AppInstallationJobResponse> jobInfoCallback = new IAnonymousCallback<Void, AppInstallationJobResponse>() {
        @Override
        public Void execute(AppInstallationJobResponse response) {
            try {
                // Update installation record with the latest job info.
                InstallationHistoryTable job = AppController
                        .GetInstallationRecord(response.InstallationJob.JobID);
                // A new object is filled from the response instead of editing the fetched record.
                // Stored fields are therefore replaced by server values, apart from the force
                // no-wan flag carried over below.
                InstallationHistoryTable jobObject = new InstallationHistoryTable();
                jobObject.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                jobObject.setJobId(response.InstallationJob.JobID);
                // The service point number is stored encrypted. refreshRecyclerView encrypts its
                // search value the same way before comparing.
                jobObject.setServicePointNo(new Encryption()
                        .encrypt(response.InstallationJob.ServicePointNo)); // encrypt and save.
                jobObject.setMeterNo(response.InstallationJob.MeterNo);
                jobObject.setSupplyType(response.InstallationJob.SupplyType.getValue());
                // The last update date is set to the local current time, not a server time. The
                // clear-history day count is measured from this value.
                jobObject.setLastUpdateDate(Utils.getCurrentDate());
                jobObject.setJobStatus(Long.toString(response.InstallationJob.Status.getValue()));
                jobObject.setProcessDate(response.InstallationJob.ProcessDate);
                // Wan status is stored as the enum's ordinal, so the stored number follows the
                // declaration order of WanStatus.
                jobObject.setWanStatus(response.InstallationJob.WanStatus.ordinal());
                // Keep the force no-wan flag of the existing record.
                jobObject.setIsForceNowanSuccess(false);
                // Example: a record flagged true by the reinstall callback stays true here. A
                // record that doesn't exist yet, or is flagged false, is saved as false.
                if (job != null && job.getIsForceNowanSuccess()) {
                    jobObject.setIsForceNowanSuccess(true);
                }
                // The status description is only set when ErrorDetails is non-empty. Otherwise the
                // new object's default value is saved.
                if (!Shared.isNullOrEmpty(response.InstallationJob.ErrorDetails)) {
                    jobObject.setStatusDescription(response.InstallationJob.ErrorDetails);
                }
                AppController.UpdateInstallationJobRecord(jobObject);
                // Provide hook to update status.
                if (BaseSessionActivity.isCalledFromAnotherApp) {
                    // Status, message and job id are left in static fields for the calling app to
                    // read. The message defaults to the status enum's name.
                    BaseSessionActivity.gInstallationJobSubmitStatus =
                            (int) response.InstallationJob.Status.getValue();
                    BaseSessionActivity.gMessage = response.InstallationJob.Status.toString();

                    // A ManualFinished status on a job that went through force no-wan reports the
                    // force_nowan string instead of the status name.
                    if (BaseSessionActivity.gInstallationJobSubmitStatus
                            == ApiEnums.JobWorkflowStatus.ManualFinished.getValue() &&
                            jobObject.getIsForceNowanSuccess()) {
                        BaseSessionActivity.gMessage =
                                getContext().getString(R.string.force_nowan);
                    }

                    BaseSessionActivity.gJobId = response.InstallationJob.JobID;

                    Timber.v("JOB_STATUS : %s", ApiEnums.JobWorkflowStatus
                            .valueOf(BaseSessionActivity.gInstallationJobSubmitStatus)
                            .toString());

                }
            } catch (Exception e) {
                Timber.e(e);
            }

            // Reached even if the update above threw. With a calling app, the list is narrowed to
            // this job; otherwise all records are listed.
            if (BaseSessionActivity.isCalledFromAnotherApp) {
                refreshRecyclerView(response.InstallationJob.JobID, null, null);
            } else {
                refreshRecyclerView(null, null, null);
            }

            Shared.dismissProgressMessage(getContext());
            return null;
        }
    };

    /**
     * Process no-wan re-installation.
     */
    private void processNoWanReInstallation(long jobId, String meterNo, int supplyType,
                                            long appRegistrationId) {
        // The adapter's int supply type is turned back into ApiEnums.SupplyType with valueOf. The
        // result reaches the shared callback field.
        AppNoWanReInstallationRequest request = new AppNoWanReInstallationRequest();
        request.setInstallationJobID(jobId);
        request.setMeterNo(meterNo);
        request.setSupplyType(ApiEnums.SupplyType.valueOf(supplyType));
        request.setAppRegistrationID(appRegistrationId);

        AppController.ProcessNoWanReInstallation(getActivity(), request, callback);
    }

    /**
     * Get installation records from API.
     */
    private void getInstallationJobInfo(long jobId) {
        // The phone number comes from the logged-in user's default installer session. The reply is
        // handled by jobInfoCallback.
        MobileAppJobIDRequest request = new MobileAppJobIDRequest();
        request.setJobID(jobId);
        request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo()
                .getDefaultInstallerSession().phoneNo);
        AppController.GetInstallationJobInfo(getActivity(), request, jobInfoCallback);
    }

    /**
     * Sets no arguments, so onCreateView lists all records unless arguments are added before the
     * view is created.
     */
    public static InstallationHistoryFragment newInstance() {
        InstallationHistoryFragment fragment = new InstallationHistoryFragment();
        return fragment;
    }

    /**
     * Refresh records.
     */
    private void refreshRecyclerView(Long jobId, String servicePointNo, String meterNo) {
        List<InstallationHistoryTable> jobs;
        // Service point and meter number take priority when both are non-empty. Otherwise the job
        // id, which may be null, selects the records.
        if (!Shared.isNullOrEmpty(servicePointNo) && !Shared.isNullOrEmpty(meterNo)) {
            jobs = AppController.GetInstallationJobRecordByServicePointAndMeterNo(
                    AppController.GetActiveAppRegistrationID(),
                    new Encryption().encrypt(servicePointNo),
                    meterNo
            );
        } else {
            jobs = AppController.GetInstallationJobRecords(AppController.GetActiveAppRegistrationID(), jobId);
        }
        if (jobs != null && jobs.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            rvHistory.setVisibility(View.VISIBLE);

            if (tvClearHistory != null) {
                tvClearHistory.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every refresh. Its row buttons call back into the
            // reinstall and job info methods of this fragment.
            InstallerInstallationHistoryRecyclerViewAdapter mAdapter =
                    new InstallerInstallationHistoryRecyclerViewAdapter(getContext(), jobs);

            mAdapter.setListener(new InstallerInstallationHistoryRecyclerViewAdapter.OnButtonClickListener() {
                @Override
                public void OnForceNoWanClick(long installationJobId, String meterNo,
                                              int supplyType, long appRegistrationId) {
                    processNoWanReInstallation(installationJobId, meterNo,
                            supplyType, appRegistrationId);
                }

                @Override
                public void onRefreshClick(long jobId) {
                    getInstallationJobInfo(jobId);
                }
            });
            rvHistory.setAdapter(mAdapter);
        } else {
            // An empty result shows the empty layout and hides the list and the clear-history
            // link.
            emptyLayout.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.GONE);
            if (tvClearHistory != null) {
                tvClearHistory.setVisibility(View.GONE);
            }
            if (BaseSessionActivity.isCalledFromAnotherApp) {
                // Status -2 with "Record not found" tells the calling app that no matching record
                // was shown.
                BaseSessionActivity.gInstallationJobSubmitStatus = -2;
                BaseSessionActivity.gMessage = "Record not found";
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener. Attaching to any other context
        // throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Forwards param to the host. It does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(String param) {
        if (mListener != null) {
            mListener.onFragmentInteraction(param);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installation_history,
                container, false);

        // Set toolbar title
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_installation_history));
        }

        // Recycler view initialization.
        emptyLayout = view.findViewById(R.id.empty_layout);
        rvHistory = view.findViewById(R.id.history_recycler_view);
        // The layout manager is set before any adapter is attached by the refreshRecyclerView
        // calls below.
        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Clear history initialization.
        tvClearHistory = view.findViewById(R.id.link_clear_history);

        // The clear-history link is optional in the layout. Every use of tvClearHistory checks for
        // null.
        if (tvClearHistory != null) {
            tvClearHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearHistoryClicked();
                }
            });
        }

        if (getArguments() != null) {
            // getLong returns 0 when "job_id" is absent, so a missing or non-positive id falls
            // through to the service point and meter search.
            long jobId = getArguments().getLong("job_id");
            if (jobId > 0) {
                refreshRecyclerView(jobId, null, null);
            } else {
                // Check for service point no and meter no.
                String servicePointNo = getArguments().getString("service_point_no");
                String meterNo = getArguments().getString("meter_no");
                if (!Shared.isNullOrEmpty(servicePointNo)
                        && !Shared.isNullOrEmpty(meterNo)) {
                    refreshRecyclerView(null, servicePointNo, meterNo);
                } else {
                    refreshRecyclerView(null, null, null);
                }
            }
        } else {
            refreshRecyclerView(null, null, null);
        }

        return view;
    }

    /**
     * Ask for a number of days and clear older history.
     */
    private void clearHistoryClicked() {
        // Ask user to input days.
        Shared.GetNumberOfDaysFromUser(getActivity(),
                getString(R.string.installer_clear_installation_history),
                getNoOfDaysCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference lets the null check in onButtonPressed skip calls while the
        // fragment is detached.
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives strings such as the toolbar title sent from
     * onCreateView.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
