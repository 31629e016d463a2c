/*
 * Lists the meter readings stored for the active app registration and lets the user sync each one
 * to the server. onCreate captures the default consumer session. onCreateView binds the views and,
 * if a user is logged in, fills the footer with the last connected device and builds the list. A
 * row's sync button leads to syncMeterReading, which builds an ABCCodeMobileAppRequest from the
 * session and the reading's token and passes it to AppController.SyncABC together with the two
 * callback fields. On a Success return code the success callback marks the reading synced and
 * saves it, then rebuilds the list once the confirmation dialog runs its callback.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.net.Uri;
import android.os.Bundle;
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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerMeterReadingRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.ABCSyncAppDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.sahajdatabase.DBModel.MeterReadingTable;

import java.util.List;

import timber.log.Timber;

public class ConsumerQuickMeterReadingFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private RecyclerView meterReadingListRecyclerView;

    private LinearLayout emptyLayout;
    private TextView lastConnectedDeviceText;
    /**
     * Stays null when session lookup fails in onCreate; syncMeterReading then shows an
     * invalid-request alert instead of sending anything.
     */
    private ConsumerAppDTO consumerAppDTO;

    public ConsumerQuickMeterReadingFragment() {
    }

    public static ConsumerQuickMeterReadingFragment newInstance() {
        return new ConsumerQuickMeterReadingFragment();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            // If no user is logged in, the chained call throws, the error is logged, and
            // consumerAppDTO keeps its null.
            consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
        } catch (Exception ex) {
            Timber.e(ex, "onCreate");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_quick_meter_reading, container, false);
        emptyLayout = view.findViewById(R.id.empty_layout);
        lastConnectedDeviceText = view.findViewById(R.id.text_last_connected_device);
        meterReadingListRecyclerView = view.findViewById(R.id.meter_reading_recycler_view);

        // With no logged-in user, the footer, list and empty layout keep their layout defaults.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            setFooterInformation();
            refreshRecyclerView();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setFooterInformation() {
        try {
            String lastConnectedDevice = Shared.getLastConnectedDevice();
            lastConnectedDeviceText.setText(lastConnectedDevice);

        } catch (Exception e) {
            // On failure, any progress message still showing is dismissed so it is not left on
            // screen.
            Shared.dismissProgressMessage(getContext());
            e.printStackTrace();
            Utils.LogException(e);
        }
    }

    /**
     * Rebuilds a new adapter on every call, both at view creation and after a successful sync, so
     * the rows reflect the latest stored sync status.
     */
    private void refreshRecyclerView() {
        meterReadingListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Readings are chosen by AppController's active registration ID, not by the consumerAppDTO
        // captured in onCreate.
        List<MeterReadingTable> meterReadingTableList = AppController.GetMeterReadings(AppController.GetActiveAppRegistrationID());
        // A null list and an empty list are treated alike: hide the RecyclerView and show the
        // empty layout.
        if (meterReadingTableList != null && meterReadingTableList.size() > 0) {
            meterReadingListRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            ConsumerMeterReadingRecyclerViewAdapter consumerMeterReadingRecyclerViewAdapter = new ConsumerMeterReadingRecyclerViewAdapter(meterReadingTableList);
            consumerMeterReadingRecyclerViewAdapter.setListener(new ConsumerMeterReadingRecyclerViewAdapter.OnSyncButtonClickListener() {
                @Override
                public void onSyncButtonClick(MeterReadingTable meterReadingTable) {
                    syncMeterReading(meterReadingTable);
                }
            });
            meterReadingListRecyclerView.setAdapter(consumerMeterReadingRecyclerViewAdapter);
        } else {
            meterReadingListRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void syncMeterReading(MeterReadingTable meterReadingTable) {
        // Both the session and the tapped reading are required to build the request.
        if (consumerAppDTO != null && meterReadingTable != null) {
            ABCCodeMobileAppRequest abcCodeRequest = new ABCCodeMobileAppRequest();
            abcCodeRequest.ServicePointNo = consumerAppDTO.servicePointNumber;
            // valueOf needs supplyType to equal an ApiEnums.SupplyType constant name exactly; any
            // other string throws IllegalArgumentException, which nothing in this method catches.
            abcCodeRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType);
            // The reading's stored ABC token is the code sent to the server as UtrnCode.
            abcCodeRequest.UtrnCode = meterReadingTable.getABCToken();
            abcCodeRequest.Remarks = "Synced from app";
            abcCodeRequest.setAppRegistrationID(consumerAppDTO.appRegistrationId);
            abcCodeRequest.setPhoneNo(consumerAppDTO.phoneNo);

            AppController.SyncABC(getActivity(),
                    consumerAppDTO.appUserType,
                    meterReadingTable,
                    null,
                    abcCodeRequest,
                    syncMeterReadingSuccessCallback,
                    syncMeterReadingFailureCallback,
                    false);
        } else {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_invalid_request));
        }
    }

    /**
     * Does nothing at all when the DTO, its apiResponse or the return code is null, so the user
     * sees no dialog in that case.
     */
    private final IAnonymousCallback<Void, ABCSyncAppDTO> syncMeterReadingSuccessCallback = new IAnonymousCallback<Void, ABCSyncAppDTO>() {
        @Override
        public Void execute(ABCSyncAppDTO abcSyncAppDTO) {
            try {
                if (abcSyncAppDTO != null
                        && abcSyncAppDTO.apiResponse != null
                        && abcSyncAppDTO.apiResponse.getReturnCode() != null) {
                    // Built up front but handed only to the success dialog, so the list is
                    // refreshed only after a successful sync.
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView();
                        }
                    };
                    if (abcSyncAppDTO.apiResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
                        if (abcSyncAppDTO.meterReadingTable != null) {
                            // Status and reason both get the Sync text before the row is saved
                            // back through AppController.
                            abcSyncAppDTO.meterReadingTable.setSyncStatus(Enums.SyncStatus.Sync.toString());
                            abcSyncAppDTO.meterReadingTable.setReason(Enums.SyncStatus.Sync.toString());
                            AppController.InsertUpdateMeterReadInformation(abcSyncAppDTO.meterReadingTable);
                        }
                        Shared.showAlertDialog(getContext(), getString(R.string.reading_sync_ok), callback);
                    } else {
                        // Any non-Success code is turned into a message from the response's
                        // XStatusCode; the stored reading is left unchanged.
                        String message = Shared.getDescriptionByXStatusCode(getContext(), abcSyncAppDTO.apiResponse.XStatusCode);
                        Shared.showAlertDialog(getContext(), message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * Called by SyncABC when the request itself fails, as opposed to returning a non-Success code;
     * it only asks the user to try again.
     */
    private final Runnable syncMeterReadingFailureCallback = new Runnable() {
        @Override
        public void run() {
            Shared.showAlertDialog(getActivity(), getString(R.string.error_try_again));
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
