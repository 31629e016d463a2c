/*
 * Builds the electricity home screen as tabs over a ViewPager. The details page depends on the
 * meter's payment mode, and further history pages are enabled by the logged-in user's menu
 * entries. onCreate caches the default consumer session, which onCreateView uses for the host
 * title and addTabs uses to choose the details page. onCreateView finds the TabLayout before
 * calling addTabs, which may make it scrollable, and fills the adapter before attaching it to the
 * pager. An optional current_task argument either replaces the screen with another fragment or,
 * for Reissue, opens the issued token tab recorded by addTabs.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerHomeElectricityTabAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AccountingMeterState;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.fragments.ihd.UsageHistoryIHDFragment;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerHomeElectricityFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. It is used to publish the screen title.
     */
    private OnFragmentInteractionListener mListener;
    private ConsumerHomeElectricityTabAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Default consumer session loaded in onCreate. It stays null when no user is logged in, and
     * addTabs then falls back to the prepayment details page.
     */
    private ConsumerAppDTO mConsumerAppDTO = null;
    /**
     * Pager index of the issued token tab, or -1 if that tab was not added. Reissue only switches
     * pages when this is non-negative.
     */
    private int tokenHistoryIndex = -1;

    public ConsumerHomeElectricityFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new adapter on each call, so a recreated view gets a fresh tab list. The tab order
     * is details, usage, issued tokens, supply control, retain and refund, and every tab after
     * details is optional.
     */
    private void addTabs() {
        adapter = new ConsumerHomeElectricityTabAdapter(getChildFragmentManager());
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        List<Enums.AppMenu> menuList = appUserDTO.getAppMenu();
        int tabCount = 1;
        if (mConsumerAppDTO != null) {
            MeterDataRes meterData = mConsumerAppDTO.meterData;
            MeterDataGeneralInformation information = meterData != null ? meterData.GeneralInformation : null;
            // A missing session, meter data, general information or payment mode selects the
            // prepayment details page. Only a present mode that differs from PrepaymentMode's
            // value selects the credit page.
            if (meterData != null && information != null
                    && information.getPaymentmode() != null) {
                Timber.v("Accounting meter state : %d", mConsumerAppDTO.meterData.GeneralInformation.getPaymentmode());
                if (mConsumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())) {
                    adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
                } else {
                    adapter.addFragment(ConsumerDefaultTabElectricityCreditFragment.newInstance(), getString(R.string.title_details));
                }
            } else {
                adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
            }
        } else {
            adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
        }

        // tabCount tracks the index of the last added tab
        if (menuList.contains(Enums.AppMenu.AppIHDConnect)) {
            adapter.addFragment(UsageHistoryIHDFragment.newInstance(), getString(R.string.title_usage));
        } else {
            // Without the usage tab, the details tab at index 0 is the last one added, so every
            // later tab shifts down by one. For example, issued tokens land at index 1 instead of
            // 2.
            tabCount = 0;
        }
        if (menuList.contains(Enums.AppMenu.VendingOnMobileApp) || menuList.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
            adapter.addFragment(ConsumerTokenHistoryFragment.newInstance(), getString(R.string.title_issued_token));
            tabCount++;
            // Example: with usage enabled, tabCount goes from 1 to 2, so Reissue later selects
            // pager index 2.
            tokenHistoryIndex = tabCount;
        }
        if (menuList.contains(Enums.AppMenu.SupplyControlTransactionHistory)) {
            adapter.addFragment(ConsumerSupplyControlTransactionFragment.newInstance(), getString(R.string.title_supply_control));
            tabCount++;
        }
        if (menuList.contains(Enums.AppMenu.RetainCreditTransactionHistory)) {
            adapter.addFragment(ConsumerRetainHistoryFragment.newInstance(), getString(R.string.title_retain_token));
            tabCount++;
        }
        if (menuList.contains(Enums.AppMenu.RefundCodeTransactionHistory) ||
                menuList.contains(Enums.AppMenu.ProcessRefund)) {
            // Incremented before the add rather than after, which gives the same count.
            tabCount++;
            adapter.addFragment(ConsumerRefundTokenFragment.newInstance(), getString(R.string.title_refund_token));

        }
        // A value above 2 means at least four tabs. For example, details, usage, issued tokens and
        // supply control give 3, which switches the strip to scrollable mode.
        if (tabCount > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    public static ConsumerHomeElectricityFragment newInstance() {
        return new ConsumerHomeElectricityFragment();
    }

    /**
     * Writes each adapter title onto the tab that setupWithViewPager created. A null tab raises
     * NullPointerException through requireNonNull.
     */
    private void setupTabText() {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Objects.requireNonNull(tabLayout.getTabAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive titles.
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
        AppUserDTO userDTO = BaseSessionActivity.getLoggedInUserInfo();
        // A null user leaves mConsumerAppDTO null instead of failing here.
        if (userDTO != null) {
            mConsumerAppDTO = userDTO.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_consumer_home_electricity, container, false);

        if (mListener != null) {
            // Shared.GetConnectionName receives the cached session even when it is null, along
            // with the home title as the second argument.
            mListener.onFragmentInteraction(Shared.GetConnectionName(mConsumerAppDTO, getString(R.string.title_home)));
        }

        tabLayout = rootView.findViewById(R.id.home_tab_layout);
        addTabs();

        ViewPager viewPager = rootView.findViewById(R.id.home_pager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabText();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Makes the pager query the adapter again on every page selection, each time the
                // user switches tabs.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Bundle.getInt returns 0 for a missing key, so 0 means no task and the first tab stays
        // selected.
        if (getArguments() != null && getArguments().getInt("current_task") != 0) {
            int currentTaskType = getArguments().getInt("current_task");
            // Uses the enum's own int-based valueOf, not the standard name-based one.
            Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(currentTaskType);
            Timber.v("Task : %s", currentTask);

            // The notification, offline, online and alerts tasks replace this whole fragment in
            // online_container.
            // The tabs built above are then discarded.
            if (currentTask == Enums.CurrentTask.PushNotification) {
                FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.online_container, ConsumerNotificationFragment.newInstance());
                // commit schedules the replacement instead of running it at once, so this method
                // still returns the view it built.
                fragmentTransaction.commit();
            } else if (currentTask == Enums.CurrentTask.Offline) {
                FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.online_container, ConsumerEnterTokenFragment.newInstance());
                fragmentTransaction.commit();
            } else if (currentTask == Enums.CurrentTask.Online || currentTask == Enums.CurrentTask.Alerts) {
                FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                // Online and Alerts share one transaction. Online places the online recharge
                // fragment in the container, and Alerts places the IHD dashboard.
                fragmentTransaction.replace(R.id.online_container, currentTask == Enums.CurrentTask.Online
                        ? ConsumerOnlineRechargeFragment.newInstance() : DashboardIHDFragment.newInstance());
                fragmentTransaction.commit();
            } else if (currentTask == Enums.CurrentTask.Reissue) {
                try {
                    // Skipped when the issued token tab was not added, which leaves the details
                    // tab selected. Any exception from the jump is logged and swallowed, so the
                    // view is still returned.
                    if (tokenHistoryIndex >= 0) {
                        viewPager.setCurrentItem(tokenHistoryIndex);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops title callbacks into an activity that is no longer attached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
