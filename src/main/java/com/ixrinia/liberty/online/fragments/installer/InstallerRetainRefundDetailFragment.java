/*
 * Shows a tab pager for one local consumer record, with a tab added for each right the logged-in
 * user's app menu grants. onAttach insists that the host implements the listener, and onCreate
 * reads the record id from the "local_id" argument. onCreateView then sends the screen title to
 * the host and builds the adapter, passing the record id to each tab it adds. When no tab
 * qualifies, the pager and tab strip are hidden. onDetach drops the host reference.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallerMeterDetailsPagerAdapter;
import com.ixrinia.liberty.online.common.Enums;

import java.util.List;
import java.util.Objects;

/**
 * Retain / refund tabs for one local consumer record ("local_id"): the retain credit history
 * (with the RetainCreditTransactionHistory right) and the refund codes (with
 * RefundCodeTransactionHistory or ProcessRefund), as on the consumer's home tabs.
 */
public class InstallerRetainRefundDetailFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Stays 0 when the fragment has no arguments, and any id of 0 or less adds no tab at all.
     */
    private long mLocalId;

    public InstallerRetainRefundDetailFragment() {
    }

    public static InstallerRetainRefundDetailFragment newInstance() {
        return new InstallerRetainRefundDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that is not a listener fails at attach time with a RuntimeException, so the
        // title call below can rely on the host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocalId = getArguments().getLong("local_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installer_meter_details_tab, container, false);
        // The host gets the title every time the view is rebuilt, not just on the first creation.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_retain_refund));
        }

        TabLayout tabLayout = view.findViewById(R.id.installer_meter_details_tab);
        ViewPager pager = view.findViewById(R.id.installer_meter_details_pager);
        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        InstallerMeterDetailsPagerAdapter adapter = new InstallerMeterDetailsPagerAdapter(getChildFragmentManager());

        List<Enums.AppMenu> appMenus = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
        // The two checks are independent, so a user with only ProcessRefund gets a single refund
        // tab, and a user with all three rights gets two tabs.
        if (mLocalId > 0 && appMenus != null) {
            if (appMenus.contains(Enums.AppMenu.RetainCreditTransactionHistory)) {
                adapter.addFragment(InstallerRetainTokenFragment.newInstance(), getString(R.string.title_retain_token), mLocalId);
            }
            if (appMenus.contains(Enums.AppMenu.RefundCodeTransactionHistory) || appMenus.contains(Enums.AppMenu.ProcessRefund)) {
                adapter.addFragment(InstallerRefundTokenFragment.newInstance(), getString(R.string.title_refund_token), mLocalId);
            }
        }

        // With zero pages, both views are hidden instead of showing an empty pager.
        if (adapter.getCount() > 0) {
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
            // setupWithViewPager creates one tab per adapter page in order, so tab i takes icon i;
            // requireNonNull throws if a tab is missing.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getIcon(i));
            }
        } else {
            pager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not held and no title is sent to it.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
