/*
 * Builds the gas home screen as tabs over a ViewPager. Details and usage pages are always present,
 * followed by history pages enabled by the logged-in user's menu entries. onCreate caches the
 * default consumer session, which is used here only for the title published to the host in
 * onCreateView. onCreateView finds the TabLayout before calling addTabs, which may make it
 * scrollable, fills the adapter before attaching it to the pager, and then sets the tab titles. A
 * non-zero current_task argument either replaces the screen with another fragment or, for Reissue,
 * selects the issued token tab.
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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerHomeGasTabAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerHomeGasFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ConsumerHomeGasTabAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Null when no user is logged in. It is passed as is to Shared.GetConnectionName.
     */
    private ConsumerAppDTO mConsumerAppDTO = null;
    /**
     * Index of the issued token tab, or -1 when that tab was not added. Reissue checks this before
     * switching pages.
     */
    private int tokenHistoryIndex = -1;

    public ConsumerHomeGasFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new adapter on every call, so tabs never carry over from a previous view.
     */
    private void addTabs() {
        adapter = new ConsumerHomeGasTabAdapter(getChildFragmentManager());
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
        List<Enums.AppMenu> menuList = appUserDTO.getAppMenu();
        // tabCount tracks the index of the last added tab
        int tabCount = 1;
        // These two tabs are always added, which is why tabCount starts at 1, the usage tab's
        // index.
        adapter.addFragment(ConsumerDefaultTabGasFragment.newInstance(), getString(R.string.title_details));
        adapter.addFragment(ConsumerGasUsageTabFragment.newInstance(), getString(R.string.title_usage));

        if (menuList.contains(Enums.AppMenu.VendingOnMobileApp) || menuList.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
            adapter.addFragment(ConsumerTokenHistoryFragment.newInstance(), getString(R.string.title_issued_token));
            tabCount++;
            // Because both fixed tabs come first, the issued token page is always at index 2 when
            // it is added.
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
        if (menuList.contains(Enums.AppMenu.RefundCodeTransactionHistory) || menuList.contains(Enums.AppMenu.ProcessRefund)) {
            // The same increment as the other optional tabs, done just before the add instead of
            // after it.
            tabCount++;
            adapter.addFragment(ConsumerRefundTokenFragment.newInstance(), getString(R.string.title_refund_token));
        }
        // Scrollable mode needs more than three tabs. For example, details, usage, issued tokens
        // and retain give tabCount 3.
        if (tabCount > 2) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    public static ConsumerHomeGasFragment newInstance() {
        return new ConsumerHomeGasFragment();
    }

    /**
     * Applies each adapter title to the tab that setupWithViewPager created. A null tab throws
     * through requireNonNull.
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
        if (context instanceof OnFragmentInteractionListener) {
            // A host that cannot receive titles fails at attach time.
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
        if (userDTO != null) {
            // A null user leaves the session null rather than failing here.
            mConsumerAppDTO = userDTO.getDefaultConsumerSession();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_consumer_home_gas, container, false);

        if (mListener != null) {
            mListener.onFragmentInteraction(Shared.GetConnectionName(mConsumerAppDTO, getString(R.string.title_home)));
        }

        tabLayout = rootView.findViewById(R.id.home_tab_layout);
        addTabs();

        ViewPager viewPager = rootView.findViewById(R.id.home_pager);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabText();

        // A missing key reads as 0, which means no task.
        if (getArguments() != null && getArguments().getInt("current_task") != 0) {
            int currentTaskType = getArguments().getInt("current_task");
            // Uses the enum's own int-based valueOf, not the name-based one.
            Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(currentTaskType);
            Timber.v("Task : %s", currentTask);

            // The notification, offline and online tasks replace this fragment in online_container
            // straight after building it.
            if (currentTask == Enums.CurrentTask.PushNotification) {
                FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.online_container, ConsumerNotificationFragment.newInstance());
                fragmentTransaction.commit();
            } else if (currentTask == Enums.CurrentTask.Offline) {
                FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.online_container, ConsumerEnterTokenFragment.newInstance());
                fragmentTransaction.commit();
            } else if (currentTask == Enums.CurrentTask.Online) {
                FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.online_container, ConsumerOnlineRechargeFragment.newInstance());
                fragmentTransaction.commit();
            } else if (currentTask == Enums.CurrentTask.Reissue) {
                try {
                    // Jumps only when the issued token tab exists. Any exception is logged so that
                    // the view is still returned.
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
