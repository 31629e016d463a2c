/*
 * Builds the consumer dashboard from the logged-in user's supply type list. When the view is
 * created it reports a title to the host and reads that list. With exactly one supply type it
 * hides the tabs and puts that type's fragment straight into the activity's online_container,
 * passing along the meter_no and background_scan arguments. With any other count it fills a pager
 * adapter with one page per type, binds the ViewPager to the TabLayout, and sets each tab's icon
 * and the tab background colour. The host activity must implement OnFragmentInteractionListener,
 * or attaching throws.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerSupplyTypePagerAdapter;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

public class ConsumerDashboardFragment extends Fragment {
    /**
     * Set in onAttach from the host context and cleared in onDetach, so callers check it for null
     * before use.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView before setupTabIcons runs, which reads icons and supply types from
     * it by page position.
     */
    private ConsumerSupplyTypePagerAdapter adapter;
    private TabLayout tabLayout;

    public ConsumerDashboardFragment() {
    }

    public static ConsumerDashboardFragment newInstance() {
        return new ConsumerDashboardFragment();
    }

    /**
     * The first tab starts with its selected icon and the colour for its supply type, and every
     * other tab gets its non-selected icon; the listener then swaps icons as the selection moves.
     * This must run after setupWithViewPager, because the tab count comes from the tabs built from
     * the adapter's pages. Example: with pages Electricity, Gas, tab 0 gets the selected icon and
     * a ux_e background, and tab 1 gets the non-selected icon.
     */
    private void setupTabIcons() {
        int tabCount = tabLayout.getTabCount();

        for (int index = 0; index < tabCount; index++) {
            if(index == 0){
                Objects.requireNonNull(tabLayout.getTabAt(index)).setIcon(adapter.getSelectedIcon(index));

                // Only Electricity and Gas set a colour, so a Heat tab leaves the background as it
                // was.
                switch (adapter.getSelectedSupplyType(index)){
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            }else{
                Objects.requireNonNull(tabLayout.getTabAt(index)).setIcon(adapter.getNonSelectedIcon(index));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab gives it the selected icon and recolours the bar to match the
                // newly selected supply type.
                tab.setIcon(adapter.getSelectedIcon(tab.getPosition()));
                switch (adapter.getSelectedSupplyType(tab.getPosition())){
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.ux_g));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab that loses selection goes back to its non-selected icon, so only one tab
                // shows a selected icon at a time.
                tab.setIcon(adapter.getNonSelectedIcon(tab.getPosition()));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once, instead of
        // failing later when a title is reported.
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
        View view = inflater.inflate(R.layout.fragment_consumer_dashboard, container, false);
        // The title is pushed to the host each time the view is rebuilt, not only on first
        // creation.
        if (mListener != null) {
            mListener.onFragmentInteraction(getString(R.string.title_my_connections));
        }
        tabLayout = view.findViewById(R.id.supply_type_tab);
        // The adapter is given this fragment's child manager, so the pages belong to this view.
        adapter = new ConsumerSupplyTypePagerAdapter(getChildFragmentManager());

        List<ApiEnums.SupplyType> cSupplyTypes = BaseSessionActivity.getLoggedInUserInfo().getConsumerSupplyTypeList();
        // A null list or an empty one falls to the else branch, which shows the tab bar with no
        // pages.
        if (cSupplyTypes != null && cSupplyTypes.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            Fragment fragmentToLoad = null;
            // The activity's fragment manager is used, not the child manager, so the single
            // fragment replaces whatever sits in online_container instead of becoming a page
            // inside this view.
            FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            switch (cSupplyTypes.get(0)){
                case Electricity:
                    Bundle eBundle = new Bundle();
                    boolean isBGScan =false;

                    String meterNo = "";
                    // Bundle.getBoolean returns false for a missing key, so background scanning is
                    // off unless the caller set it to true.
                    if(getArguments() != null && getArguments().getBoolean("background_scan") && getArguments().getBoolean("background_scan")) {
                        isBGScan = true;
                    }

                    if (getArguments() != null && getArguments().getString("meter_no") != null) {
                        meterNo = getArguments().getString("meter_no");
                    }
                    // supply_type is stored as the enum's integer value, not the enum itself.
                    eBundle.putInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
                    // meter_no is copied only when Shared.isNullOrEmpty reports false for it;
                    // otherwise the child gets no meter_no key at all.
                    if(!Shared.isNullOrEmpty(meterNo)){
                        eBundle.putString("meter_no", meterNo);
                    }
                    eBundle.putBoolean("background_scan", isBGScan);


                    fragmentToLoad = new ConsumerDashboardElectricityFragment();
                    fragmentToLoad.setArguments(eBundle);
                    break;
                case Gas:
                    Bundle gBundle = new Bundle();

                    meterNo = "";
                    if (getArguments() != null && getArguments().getString("meter_no") != null) {
                        meterNo = getArguments().getString("meter_no");
                    }
                    gBundle.putInt("supply_type", ApiEnums.SupplyType.Gas.getValue());
                    if(!Shared.isNullOrEmpty(meterNo)){
                        gBundle.putString("meter_no", meterNo);
                    }

                    fragmentToLoad = new ConsumerDashboardGasFragment();
                    fragmentToLoad.setArguments(gBundle);
                    break;
                // The Heat fragment is given no arguments.
                case Heat:
                    fragmentToLoad = new ConsumerDashboardHeatFragment();
                    break;
            }
            // commit() schedules the transaction, so the replacement happens after onCreateView
            // returns.
            transaction.replace(R.id.online_container, fragmentToLoad);
            transaction.commit();
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            if (cSupplyTypes != null) {
                // Pages are added in list order, and tab order follows page order.
                for (ApiEnums.SupplyType supplyType : cSupplyTypes) {
                    switch (supplyType) {
                        case Electricity:
                            boolean isBGScan =false;
                            if(getArguments() != null && getArguments().getBoolean("background_scan") && getArguments().getBoolean("background_scan")) {
                                isBGScan = true;
                            }

                            // Each electricity page gets the caller's meter number, or an empty
                            // string when none was passed.
                            if (getArguments() != null && getArguments().getString("meter_no") != null) {
                                String meterNo = getArguments().getString("meter_no");
                                adapter.addFragment(new ConsumerDashboardElectricityFragment(), ApiEnums.SupplyType.Electricity, meterNo, isBGScan);
                            } else {
                                adapter.addFragment(new ConsumerDashboardElectricityFragment(), ApiEnums.SupplyType.Electricity, "", isBGScan);
                            }
                            break;
                        case Gas:
                            if (getArguments() != null && getArguments().getString("meter_no") != null) {
                                String meterNo = getArguments().getString("meter_no");
                                // Gas pages always pass false for background scanning.
                                adapter.addFragment(new ConsumerDashboardGasFragment(), ApiEnums.SupplyType.Gas, meterNo, false);
                            } else {
                                adapter.addFragment(new ConsumerDashboardGasFragment(), ApiEnums.SupplyType.Gas, "", false);
                            }
                            break;
                        case Heat:
                            adapter.addFragment(new ConsumerDashboardHeatFragment(), ApiEnums.SupplyType.Heat, "", false);
                            break;
                    }
                }
            }
            ViewPager viewPager = view.findViewById(R.id.supply_type_pager);
            viewPager.setAdapter(adapter);
            // setupWithViewPager makes one tab per adapter page, which setupTabIcons then styles.
            tabLayout.setupWithViewPager(viewPager);

            setupTabIcons();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference stops title callbacks after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }
}
