/*
 * Shows the consumer's history pages as tabs over a ViewPager. Which pages exist depends on the
 * logged-in user's menu entries and app user type. onAttach binds the host as a title listener,
 * and onCreateView publishes the history title to it before building the pager. The adapter is
 * filled before it is attached to the ViewPager and before the TabLayout is linked. An optional
 * TARGET_FRAGMENT_ID argument then picks the opening tab.
 */
package com.ixrinia.liberty.online.fragments.consumer;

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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerHistoryPagerAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.common.Enums;

import java.util.List;
import java.util.Objects;

public class ConsumerHistoryFragment extends Fragment {

    /**
     * Host activity cast in onAttach. It is null before attach and after onDetach, which is why
     * every use checks it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built in each onCreateView with the child fragment manager, so this fragment owns the tab
     * pages, not the activity.
     */
    private ConsumerHistoryPagerAdapter adapter;
    private TabLayout tabLayout;

    public ConsumerHistoryFragment() {
        // Required empty public constructor
    }

    public static ConsumerHistoryFragment newInstance() {
        return new ConsumerHistoryFragment();
    }

    /**
     * Must run after setupWithViewPager, which creates the tabs. requireNonNull turns a missing
     * tab at index i into a NullPointerException instead of a silent skip.
     */
    private void setupTabTitles() {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than later, when
        // a title is published.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_consumer_history, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_history));
        }

        tabLayout = rootView.findViewById(R.id.consumer_history_tab);
        adapter = new ConsumerHistoryPagerAdapter(getChildFragmentManager());

        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        List<Enums.AppMenu> menuList = appUserDTO.getAppMenu();
        // A null menu list adds no pages, which leaves an empty pager with no tabs.
        if (menuList != null) {
            if (menuList.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
                adapter.addFragment(new ConsumerReissueVendFragment(), getString(R.string.title_issued_token));
            }
            // The recharge history page needs both the OfflineConsumer user type and the
            // MeterRechargeHistory entry. With both pages present, issued tokens sit at index 0
            // and recharge history at index 1.
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
                if (menuList.contains(Enums.AppMenu.MeterRechargeHistory)) {
                    adapter.addFragment(new ConsumerRechargeHistoryFragment(), getString(R.string.title_token_transfer_history));
                }
            }
        }

        ViewPager viewPager = rootView.findViewById(R.id.consumer_history_pager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if (getArguments() != null && getArguments().getString("TARGET_FRAGMENT_ID") != null) {
            String tabName = getArguments().getString("TARGET_FRAGMENT_ID");
            // The argument must be the exact name of a ConsumerHistoryTab constant, because
            // Enum.valueOf throws IllegalArgumentException for any other string.
            Enums.ConsumerHistoryTab currentTab = Enums.ConsumerHistoryTab.valueOf(tabName);
            // Each case maps to a fixed page index, whichever pages were actually added above. For
            // example, BuyTokenHistory requests index 2.
            switch (currentTab) {
                case IssuedTokenHistory:
                    viewPager.setCurrentItem(0);
                    break;
                case TokenTransferHistory:
                    viewPager.setCurrentItem(1);
                    break;
                case BuyTokenHistory:
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
        setupTabTitles();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
