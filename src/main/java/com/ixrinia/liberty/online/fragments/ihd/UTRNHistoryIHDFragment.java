/*
 * Lists the UTRN history entries from the meter data response held statically by
 * DashboardIHDFragment in a RecyclerView, and shows an empty-state text when there is nothing to
 * list. onCreateView binds the views and gives the list a LinearLayoutManager before calling
 * setData. setData picks the account currency, then builds a UTRNHistoryAdapter from the entries,
 * that currency and the consumer's supplier date-time format.
 */
package com.ixrinia.liberty.online.fragments.ihd;

import android.net.Uri;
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
import com.ixrinia.liberty.online.adapter.ihd.UTRNHistoryAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.ixrinia.liberty.online.appDTO.ihd.UtrnInfo;
import com.ixrinia.liberty.online.utils.DateUtil;

import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UTRNHistoryIHDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UTRNHistoryIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private TextView tvLastUpdateOn,textEmpty;
    private RecyclerView rvUtrnInfo;

    public UTRNHistoryIHDFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment UTRNHistoryIHDFragment.
     */
    public static UTRNHistoryIHDFragment newInstance() {
        UTRNHistoryIHDFragment fragment = new UTRNHistoryIHDFragment();
        return fragment;
    }

    private void setData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);

            // Defaults to an empty string, and a "--" account currency is treated as none, so the
            // adapter gets "" rather than the placeholder.
            String currency = "";
            MeterDataAccountInformation accountInformation = DashboardIHDFragment.getMeterDataRes().AccountInformation;
            if (accountInformation != null &&
                    !Objects.equals(accountInformation.getAccount_currency(), "--")) {
                currency = accountInformation.getAccount_currency();
            }

            MeterDataUtrnHistory dataUTRNHistory = DashboardIHDFragment.getMeterDataRes().UTRNHistory;
            if (dataUTRNHistory != null) {
                UtrnInfo[] utrnInformation = dataUTRNHistory.utrn_information;
                // A null array and an empty array both fall through to the empty view; the "last
                // updated" label is only set when there are entries to show.
                if (utrnInformation != null && utrnInformation.length > 0) {
                    tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(dataUTRNHistory.timestamp,
                            "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));
                    setEmptyView(false);
                    UTRNHistoryAdapter utrnHistoryAdapter = new UTRNHistoryAdapter(dataUTRNHistory.utrn_information, currency, consumerAppDTO.supplierDateTimeFormat);
                    rvUtrnInfo.setAdapter(utrnHistoryAdapter);
                    // Returning here skips the setEmptyView(true) fallback below.
                    return;
                }
            }
            // Reached when the UTRNHistory section is missing or holds no entries.
            setEmptyView(true);
        } else {
            // With no response at all, the consumer session is never looked up and only the empty
            // text is shown.
            setEmptyView(true);
        }
    }

    /**
     * Makes exactly one of the list and the empty text visible at a time.
     */
    private void setEmptyView(boolean isEmpty) {
        if (isEmpty) {
            rvUtrnInfo.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
        } else {
            rvUtrnInfo.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_utrnhistory_ihd, container, false);
        textEmpty=view.findViewById(R.id.textEmpty);
        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        rvUtrnInfo = view.findViewById(R.id.utrn_history_recycler_view);
        // The layout manager is set here, before setData attaches the adapter, because a
        // RecyclerView without one lays out no items.
        rvUtrnInfo.setLayoutManager(new LinearLayoutManager(getActivity()));
        setData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that onButtonPressed becomes a no-op once the fragment is
        // detached.
        mListener = null;
    }

    /**
     * Callback for communicating interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
