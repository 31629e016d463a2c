/*
 * Fills the heat dashboard from the logged-in user's heat connections, refreshing on creation and
 * on each resume while a user is signed in. A tap on a card or its header calls markAsDefault,
 * which stores the registration, clears the cached user and refreshes the list again. The connect
 * and balance button callbacks are left empty.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerConnectionRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

/**
 * The dashboard tab of the heat connections: one read-only card per heat connection (name,
 * service point, state and last balance), or the empty layout when there is none. No meter
 * communication exists for heat, so tapping a card only makes that connection the default
 * session, as the other dashboards do before opening a connection.
 */
public class ConsumerDashboardHeatFragment extends Fragment {

    /**
     * After each refresh exactly one of these two views is visible: the list when there are heat
     * connections, the empty layout otherwise.
     */
    private RecyclerView heatConnectionRecyclerView;
    private RelativeLayout heatEmptyLayout;

    public ConsumerDashboardHeatFragment() {
    }

    public static ConsumerDashboardHeatFragment newInstance() {
        return new ConsumerDashboardHeatFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard_heat, container, false);
        heatEmptyLayout = view.findViewById(R.id.empty_layout_heat);
        heatConnectionRecyclerView = view.findViewById(R.id.connection_recycler_view_heat);
        heatConnectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Refresh runs before the view is returned; with no logged-in user it shows the empty
        // layout.
        refreshRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no logged-in user, onResume leaves the current views as they are instead of
        // switching to the empty layout.
        if (BaseSessionActivity.getLoggedInUserInfo() != null) {
            refreshRecyclerView();
        }
    }

    private void refreshRecyclerView() {
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        List<ConsumerAppDTO> connectionList = appUserDTO != null ? appUserDTO.getFuelSpecificConsumers(ApiEnums.SupplyType.Heat) : null;
        if (connectionList != null && connectionList.size() > 0) {
            heatEmptyLayout.setVisibility(View.GONE);
            heatConnectionRecyclerView.setVisibility(View.VISIBLE);
            // requireNonNull throws if the fragment has no context at this point. Every refresh
            // builds a new adapter from the current list and replaces the old one.
            ConsumerConnectionRecyclerViewAdapter adapter = new ConsumerConnectionRecyclerViewAdapter(
                    Objects.requireNonNull(getContext()), getActivity(), connectionList, true, ApiEnums.SupplyType.Heat);
            adapter.setListener(new ConsumerConnectionRecyclerViewAdapter.ClickListener() {
                @Override
                public void onClickEvent(long appRegistrationId, Enums.CurrentTask currentTask) {
                    markAsDefault(appRegistrationId);
                }

                @Override
                public void onConnectDeviceButtonClick(long appRegistrationId) {
                }

                @Override
                public void onGetBalanceButtonClick(long appRegistrationId) {
                }

                @Override
                public void onConnectionHeaderClick(long appRegistrationId) {
                    markAsDefault(appRegistrationId);
                }
            });
            heatConnectionRecyclerView.setAdapter(adapter);
        } else {
            heatEmptyLayout.setVisibility(View.VISIBLE);
            heatConnectionRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the registration as the app's current one and rebuilds the session around it.
     */
    private void markAsDefault(long appRegistrationId) {
        // The user type stored for the registration must name an Enums.AppUserType constant, or
        // valueOf throws before anything is updated.
        Enums.AppUserType appUserType = Enums.AppUserType.valueOf(AppController.GetDBConsumerModel(appRegistrationId).getAppUserType());
        AppController.UpdateAppInfo(appUserType, appRegistrationId);
        // The cached user is cleared with the flag true before the refresh, so the list is rebuilt
        // from whatever getLoggedInUserInfo yields after UpdateAppInfo.
        BaseSessionActivity.clearLoggedInUserInfo(true);
        refreshRecyclerView();
    }
}
