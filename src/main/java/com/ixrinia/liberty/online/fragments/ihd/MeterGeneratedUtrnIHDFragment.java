/*
 * Shows the three meter-generated UTRN codes (ABC, refund and settlement) and when they were last
 * updated, using the meter data response held statically by DashboardIHDFragment. onCreateView
 * binds the four text views and then calls setData, which fills them from that response. If the
 * response or its MeterGeneratedUTRN section is null, nothing is written and the views keep their
 * layout defaults. The consumer session matching the response's AppRegId supplies the date-time
 * format for the "last updated" label.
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

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataMeterGeneratedUtrn;
import com.ixrinia.liberty.online.utils.DateUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MeterGeneratedUtrnIHDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeterGeneratedUtrnIHDFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Bound in onCreateView; setData writes to all four, so it may only run after they are found.
     */
    private TextView tvLastUpdateOn, tvABC, tvRefundCode, tvSettlementCode;

    public MeterGeneratedUtrnIHDFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MeterGeneratedUtrnIHDFragment.
     */
    public static MeterGeneratedUtrnIHDFragment newInstance() {
        MeterGeneratedUtrnIHDFragment fragment = new MeterGeneratedUtrnIHDFragment();
        return fragment;
    }

    /**
     * Reads the data DashboardIHDFragment last stored, not fragment arguments, so what is shown
     * depends on what the dashboard held when this view was created.
     */
    private void setData() {
        if (DashboardIHDFragment.getMeterDataRes() != null) {
            MeterDataMeterGeneratedUtrn dataMeterGeneratedUTRN = DashboardIHDFragment.getMeterDataRes().MeterGeneratedUTRN;
            if (dataMeterGeneratedUTRN != null) {
                // Looks the session up by the response's AppRegId rather than taking the default
                // session, so the date format belongs to the consumer the meter data came from.
                ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);
                // Hands DateUtil the fixed pattern together with the supplier's own format to
                // build the relative "last updated" text.
                tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(dataMeterGeneratedUTRN.timestamp,
                        "dd MMM yyyy hh:mm:ss a", consumerAppDTO.supplierDateTimeFormat));

                // The display getters on MeterDataMeterGeneratedUtrn decide what is shown for each
                // code, including when a value is missing.
                tvABC.setText(dataMeterGeneratedUTRN.getABCForDisplay());
                tvRefundCode.setText(dataMeterGeneratedUTRN.getRefundUTRNForDisplay());
                tvSettlementCode.setText(dataMeterGeneratedUTRN.getSettlementUTRNForDisplay());
            }
        }
    }

    /**
     * Forwards the uri only while a listener is set; after onDetach clears it, the call does
     * nothing.
     */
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
        View view = inflater.inflate(R.layout.fragment_meter_generated_utrn_ihd, container, false);
        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvABC = view.findViewById(R.id.tv_abc_utrn);
        tvRefundCode = view.findViewById(R.id.tv_refund_utrn);
        tvSettlementCode = view.findViewById(R.id.tv_settlement_utrn);
        // Called after every findViewById so that setData never writes to a null view.
        setData();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer calls into it.
        mListener = null;
    }

    /**
     * Callback for communicating interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
