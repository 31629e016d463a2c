/*
 * Fills the general-information screen, namely meter serial number, meter date-time, current
 * tariff name, identifier and type, and the last-update time, from the meter data cached by
 * DashboardIHDFragment. onCreateView binds the views and calls setData once.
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
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.TariffType;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;

public class GeneralInfoIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private TextView tvCurrentTariffType;
    private TextView tvCurrentTariffIdentifier;
    private TextView tvCurrentTariffName;
    private TextView tvMeterDateTime;
    private TextView tvMeterSerialNo;
    private TextView tvLastUpdateOn;

    public static GeneralInfoIHDFragment newInstance() {
        return new GeneralInfoIHDFragment();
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
        View view = inflater.inflate(R.layout.fragment_general_info_ihd, container, false);

        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);
        tvMeterSerialNo = view.findViewById(R.id.tv_meter_s_no);
        tvMeterDateTime = view.findViewById(R.id.tv_meter_date_time);
        tvCurrentTariffName = view.findViewById(R.id.tv_tariff_name);
        tvCurrentTariffIdentifier = view.findViewById(R.id.tv_tariff_id);
        tvCurrentTariffType = view.findViewById(R.id.tv_tariff_type);

        setData();
        return view;
    }

    /**
     * Returns early and leaves layout defaults when there is no cached meter data or no
     * GeneralInformation block.
     */
    private void setData() {

        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;

        // The session is looked up by the cached data's AppRegId, not taken from the default
        // session. It must exist, because its supplierDateTimeFormat is read unconditionally once
        // info is present. The lookup runs even when info turns out to be null.
        ConsumerAppDTO dto = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);

        MeterDataGeneralInformation info = DashboardIHDFragment.getMeterDataRes().GeneralInformation;

        if (info == null) return;

        tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(info.timestamp, "dd MMM yyyy hh:mm:ss a", dto.supplierDateTimeFormat));
        tvMeterSerialNo.setText(info.getMeter_sr_no());
        tvMeterDateTime.setText(info.getMeter_date_time());
        tvCurrentTariffName.setText(info.getCurrent_tariff_name());
        tvCurrentTariffIdentifier.setText(info.getCurrent_tariff_identifier());
        // A null tariff type shows "--". Otherwise the display text comes from
        // Shared.getDescriptionByEnum, keyed by the simple class name "TariffType" and the enum
        // value's toString.
        Enum tariffType = info.getTariff_type();
        if (tariffType == null) {
            tvCurrentTariffType.setText("--");
        } else {
            tvCurrentTariffType.setText(Shared.getDescriptionByEnum(getContext(),
                    TariffType.class.getSimpleName(), tariffType.toString()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
