/*
 * Lists one consumer's meter readings that carry an ABC token and lets the installer sync each
 * reading with the server. onCreate reads the "local_id" argument and looks up that consumer under
 * the active app registration. refreshRecyclerView loads the readings for the same id, filters
 * them, and binds an adapter whose sync button calls syncMeterReading. syncMeterReading builds an
 * ABCCodeMobileAppRequest from the consumer record and the reading's token, then hands it to
 * AppController.SyncABC together with two callbacks. On success, the reading is marked synced and
 * saved, and a dialog action reloads the list.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterReadingRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass listing the quick meter readings of a consumer
 * and syncing them.
 * Use the {@link InstallerQuickMeterReadingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstallerQuickMeterReadingFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Stays 0 when the fragment has no arguments, and the reading query then runs with 0.
     */
    private long mLocalId;
    /**
     * Null when there are no arguments or the lookup finds no consumer; in that case a sync
     * attempt shows an invalid-request dialog.
     */
    private InstallerConsumerInfoTable installerConsumerInfoTable;
    private RecyclerView rvReading;
    private TextView emptyLayout;

    public InstallerQuickMeterReadingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InstallerQuickMeterReadingFragment.
     */
    public static InstallerQuickMeterReadingFragment newInstance() {
        return new InstallerQuickMeterReadingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "local_id" is the meter the installer last connected; with none (0) nothing is listed.
        if (getArguments() != null) {
            // Bundle.getLong returns 0 when the key is absent.
            mLocalId = getArguments().getLong("local_id");
            installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(
                    AppController.GetActiveAppRegistrationID(), mLocalId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.fragment_installer_quick_meter_reading,
                        container, false);

        // The title is sent to the host only when a listener is present.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_quick_meter_reading));
        }

        rvReading = view.findViewById(R.id.reading_recycler_view);
        rvReading.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        emptyLayout = view.findViewById(R.id.empty_layout);

        // Both views must be looked up first, because the refresh toggles their visibility.
        refreshRecyclerView();

        return view;
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void refreshRecyclerView() {
        // The loop below dereferences this list, so the query must not return null.
        List<InstallerMeterReadingTable> installerMeterReadingTableList
                = AppController.GetInstallerMeterReadingsByLocalId(
                AppController.GetActiveAppRegistrationID(), mLocalId);

        // Only readings that carry an ABC token are listed
        List<InstallerMeterReadingTable> filteredReadings = new ArrayList<>();

        // For example, three readings where only one has a non-empty token produce a single row.
        for (InstallerMeterReadingTable meterReadingTable : installerMeterReadingTableList) {
            if (!Shared.isNullOrEmpty(meterReadingTable.getABCToken())) {
                filteredReadings.add(meterReadingTable);
            }
        }

        if (filteredReadings.size() > 0) {
            rvReading.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            InstallerMeterReadingRecyclerViewAdapter recyclerViewAdapter
                    = new InstallerMeterReadingRecyclerViewAdapter(filteredReadings, mLocalId);
            recyclerViewAdapter
                    .setListener(new InstallerMeterReadingRecyclerViewAdapter.OnSyncButtonClickListener() {
                        @Override
                        public void onSyncButtonClick(InstallerMeterReadingTable installerMeterReadingTable) {
                            // The adapter passes back the reading whose row was tapped.
                            syncMeterReading(installerMeterReadingTable);
                        }
                    });
            rvReading.setAdapter(recyclerViewAdapter);
        } else {
            rvReading.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void syncMeterReading(InstallerMeterReadingTable installerMeterReadingTable) {
        Encryption e = new Encryption();
        // If either record is missing, no request is sent and only the error dialog is shown.
        if (installerConsumerInfoTable != null && installerMeterReadingTable != null) {
            ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
            // The service point number is stored encrypted and is decrypted before it is sent.
            request.ServicePointNo = e.decrypt(installerConsumerInfoTable.getServicePointNumber());
            // valueOf throws if the stored supply type does not name an ApiEnums.SupplyType
            // constant; nothing in this method catches that.
            request.SupplyType = ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType());
            request.UtrnCode = installerMeterReadingTable.getABCToken();
            request.Remarks = "Submitted from installer app";
            // The registration id comes from the reading itself, not from the currently active
            // registration.
            request.setAppRegistrationID(installerMeterReadingTable.getAppRegistrationId());
            request.setPhoneNo(BaseSessionActivity.getLoggedInUserInfo().phoneNo);

            AppController.SyncABC(getActivity(), Enums.AppUserType.Installer, null,
                    installerMeterReadingTable, request, syncMeterReadingSuccessCallback,
                    syncMeterReadingFailureCallback, false);
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
        }
    }

    /**
     * Runs after SyncABC completes and calls getContext() at that time, so it relies on the
     * fragment still being attached.
     */
    private final IAnonymousCallback<Void, ABCSyncAppDTO> syncMeterReadingSuccessCallback = new IAnonymousCallback<Void, ABCSyncAppDTO>() {
        @Override
        public Void execute(ABCSyncAppDTO dto) {
            try {
                // A dialog about the outcome needs the DTO, its response and the return code all
                // to be non-null.
                if (dto != null && dto.apiResponse != null && dto.apiResponse.getReturnCode() != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView();
                        }
                    };

                    if (dto.apiResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        if (dto.installerMeterReadingTable != null) {
                            // Both the status and the reason are set to the Sync string before
                            // saving, so the reloaded list sees the reading as synced.
                            dto.installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                            dto.installerMeterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                            AppController.InsertUpdateInstallerMeterReadInformation(dto.installerMeterReadingTable);
                        }
                        // The list is reloaded through the dialog's Runnable, not immediately.
                        Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), runnable);
                    } else {
                        Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(),
                                dto.apiResponse.XStatusCode));
                    }
                } else {
                    // When dto or apiResponse is null, requireNonNull throws, the catch below
                    // prints the error, and no dialog appears; when only the return code is null,
                    // the dialog describes XStatusCode.
                    Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(),
                            Objects.requireNonNull(Objects.requireNonNull(dto).apiResponse).XStatusCode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    };

    /**
     * Shows a generic try-again message and leaves the list unchanged.
     */
    private final Runnable syncMeterReadingFailureCallback = new Runnable() {
        @Override
        public void run() {
            Shared.showAlertDialog(getActivity(),
                    getString(R.string.error_try_again));
        }
    };

    /**
     * Interface for communicating interactions in this fragment to its host.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
