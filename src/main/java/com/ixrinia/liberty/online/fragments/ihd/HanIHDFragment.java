/*
 * Fills the HAN diagnostics screen from the meter data cached by DashboardIHDFragment. It shows
 * version, stack version, connection RSSI, hardware and software reset counts, and four fault
 * counters (over-current, RF recovery, module and FCS error), plus the last-update time.
 * onCreateView binds the views and then calls setData once, which copies each getter's value into
 * its TextView.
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
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataHanDiagnosticInformation;
import com.ixrinia.liberty.online.utils.DateUtil;

public class HanIHDFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private TextView tvVersion;
    private TextView tvStackVersion;
    private TextView tvRssi;
    private TextView tvHwResetCount;
    private TextView tvSwResetCount;
    private TextView tvFaultOverCurrentCount;
    private TextView tvFaultRfRecoveryCount;
    private TextView tvFaultModuleCount;
    private TextView tvFaultFcsErrorCount;
    private TextView tvLastUpdateOn;

    public static HanIHDFragment newInstance() {
        return new HanIHDFragment();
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
        View view = inflater.inflate(R.layout.fragment_han_ihd, container, false);

        tvLastUpdateOn = view.findViewById(R.id.label_last_updated_on);

        tvVersion = view.findViewById(R.id.tv_version);
        tvStackVersion = view.findViewById(R.id.tv_stack_version);
        tvRssi = view.findViewById(R.id.tv_rssi);

        tvHwResetCount = view.findViewById(R.id.tv_reset_count_hw);
        tvSwResetCount = view.findViewById(R.id.tv_reset_count_sw);

        tvFaultOverCurrentCount = view.findViewById(R.id.tv_fault_oc_count);
        tvFaultRfRecoveryCount = view.findViewById(R.id.tv_fault_rf_count);
        tvFaultModuleCount = view.findViewById(R.id.tv_fault_module_count);
        tvFaultFcsErrorCount = view.findViewById(R.id.tv_fault_fcs_count);

        setData();
        return view;
    }

    /**
     * Leaves every field at its layout default when there is no cached meter data or no
     * HANDiagnosticInformation block. Both checks come before the session lookup, so nothing is
     * fetched when there is nothing to show.
     */
    private void setData() {

        if (DashboardIHDFragment.getMeterDataRes() == null)
            return;

        MeterDataHanDiagnosticInformation model = DashboardIHDFragment.getMeterDataRes().HANDiagnosticInformation;

        if (model == null) return;

        // The session is chosen by the cached data's AppRegId and must exist, because its
        // supplierDateTimeFormat is used to format the last-update time.
        ConsumerAppDTO dto = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(DashboardIHDFragment.getMeterDataRes().AppRegId);

        tvLastUpdateOn.setText(DateUtil.getRelativeTimeSpanString(model.timestamp, "dd MMM yyyy hh:mm:ss a", dto.supplierDateTimeFormat));

        // Each value is shown exactly as the model's getter returns it, with no unit, default text
        // or null substitution added here.
        tvVersion.setText(model.getVersion());
        tvStackVersion.setText(model.getHan_stack_version());
        tvRssi.setText(model.getConnection_rssi());

        tvHwResetCount.setText(model.getResetcount_hw());
        tvSwResetCount.setText(model.getResetcount_sw());

        tvFaultOverCurrentCount.setText(model.getFault_overcurrent_count());
        tvFaultRfRecoveryCount.setText(model.getFault_rf_recovery_count());
        tvFaultModuleCount.setText(model.getFault_module_count());
        tvFaultFcsErrorCount.setText(model.getFault_fcs_error_count());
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
