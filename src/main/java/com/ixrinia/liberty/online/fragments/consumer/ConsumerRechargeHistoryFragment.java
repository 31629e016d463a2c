/*
 * Shows the recharge history list, built in onCreateView and rebuilt after each confirmed clear.
 * There is no onResume refresh, so entries added while the screen stays open appear only when it
 * is recreated. The default session supplies the date-time format the adapter uses.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerRechargeHistoryRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;

import java.util.List;

/**
 * The token-transfer history of the active registration: every token sent to the meter with its
 * result, newest first, or an empty-state layout when there is none. Clearing (after a
 * confirmation) removes the entries the database allows to be cleared and reloads the list.
 */
public class ConsumerRechargeHistoryFragment extends Fragment {

    private ImageButton clearImageButton;
    private LinearLayout emptyLayout;
    private RecyclerView historyRecyclerView;
    /**
     * Read once from the default session in onCreateView; it is null when there is no user or
     * session and is passed to every adapter as it is.
     */
    private String supplierDateTimeFormat;

    public ConsumerRechargeHistoryFragment() {
    }

    public static ConsumerRechargeHistoryFragment newInstance() {
        return new ConsumerRechargeHistoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consumer_recharge_history, container, false);

        clearImageButton = root.findViewById(R.id.button_delete_all);
        emptyLayout = root.findViewById(R.id.empty_layout);
        historyRecyclerView = root.findViewById(R.id.recharge_history_recycler_view);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        ConsumerAppDTO consumerAppDTO = appUserDTO != null ? appUserDTO.getDefaultConsumerSession() : null;
        supplierDateTimeFormat = consumerAppDTO != null ? consumerAppDTO.supplierDateTimeFormat : null;

        clearImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes choice runs the clear, and the list is reloaded right after it so
                // removed entries disappear at once.
                Shared.showAlertDialog(getContext(), getString(R.string.uc_clear_recharge_history), getString(R.string.yes), getString(R.string.no), true, false, new Runnable() {
                    @Override
                    public void run() {
                        AppController.ClearRechargeHistory();
                        refreshRecyclerView();
                    }
                }, null);
            }
        });

        refreshRecyclerView();
        return root;
    }

    private void refreshRecyclerView() {
        // A null or empty history counts as nothing to show: the list and the clear button are
        // hidden and the empty layout appears, so clearing is not offered when there is nothing to
        // clear.
        List<RechargeInfoTable> history = AppController.GetRechargeHistory();
        if (history != null && history.size() > 0) {
            historyRecyclerView.setVisibility(View.VISIBLE);
            clearImageButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Every refresh sets a new adapter instead of updating the old one.
            historyRecyclerView.setAdapter(new ConsumerRechargeHistoryRecyclerViewAdapter(getContext(), history, supplierDateTimeFormat));
        } else {
            historyRecyclerView.setVisibility(View.GONE);
            clearImageButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
