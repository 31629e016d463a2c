/*
 * Hosts the manage-connections screen and splits it by the logged-in user's supply types. With
 * exactly one type it hides the tabs and replaces the activity's online container with a single
 * ConsumerManageConnectionListFragment for that type. In every other case it adds one list
 * fragment per Electricity, Gas or Heat entry to a ConsumerSupplyTypePagerAdapter, binds the
 * adapter to a ViewPager and the TabLayout, and then calls setupTabIcons. The tab code keeps the
 * selected tab on the adapter's selected icon and colours the tab strip by that tab's supply type,
 * while the other tabs show non-selected icons.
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
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;
import java.util.Objects;

/**
 * Fragment for displaying the list of registered connections.
 * Activities that contain this fragment must implement the
 * {@link ConsumerManageConnectionsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ConsumerManageConnectionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsumerManageConnectionsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; it receives the screen title.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Both fields are assigned in onCreateView and read by setupTabIcons and its tab listener, so
     * setupTabIcons must run after they are set.
     */
    private TabLayout tabLayout;
    private ConsumerSupplyTypePagerAdapter adapter;


    public ConsumerManageConnectionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ConsumerManageConnectionsFragment.
     */
    public static ConsumerManageConnectionsFragment newInstance() {
        ConsumerManageConnectionsFragment fragment = new ConsumerManageConnectionsFragment();
        return fragment;
    }

    /**
     * Assumes tab 0 is selected at start. With pages [Gas, Electricity], tab 0 gets the selected
     * Gas icon and the ux_g background, and tab 1 gets its non-selected icon.
     */
    private void setupTabIcons() {
        int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            if (i == 0) {
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getSelectedIcon(i));
                // There is no Heat case, so a Heat tab leaves the background colour unchanged.
                switch (adapter.getSelectedSupplyType(i)) {
                    case Electricity:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(this.getContext()), R.color.ux_e));
                        break;
                    case Gas:
                        tabLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(this.getContext()), R.color.ux_g));
                        break;
                }
            } else {
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(adapter.getNonSelectedIcon(i));
            }
        }

        // Keeps icons and strip colour in step on later selections; reselecting a tab changes
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(adapter.getSelectedIcon(tab.getPosition()));
                switch (adapter.getSelectedSupplyType(tab.getPosition())) {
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
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumer_manage_connections, container, false);

        // The title is sent before any child or replacement fragment is added, and a list fragment
        // sends the same title again when it creates its view.
        if (mListener != null)
            mListener.onFragmentInteraction(getString(R.string.title_manage_connections));

        tabLayout = view.findViewById(R.id.supply_type_tab);

        adapter = new ConsumerSupplyTypePagerAdapter(getChildFragmentManager());

        // Read fresh from the session on each view creation, so tabs follow the current set of
        // supply types.
        AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

        List<ApiEnums.SupplyType> supplyTypeList = appUserDTO.getConsumerSupplyTypeList();

        // With one type the pager is never set up; the activity's online_container, which holds
        // this fragment, is replaced with the list fragment.
        if (supplyTypeList != null && supplyTypeList.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            FragmentTransaction fragmentTransaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            // This integer code is what ConsumerManageConnectionListFragment decodes with
            // SupplyType.valueOf; it is used whatever the sole type is.
            bundle.putInt("supply_type", supplyTypeList.get(0).getValue());
            Fragment fragmentElectricity = ConsumerManageConnectionListFragment.newInstance();
            fragmentElectricity.setArguments(bundle);
            fragmentTransaction.replace(R.id.online_container, fragmentElectricity);
            fragmentTransaction.commit();
        } else {
            // A null or empty list still reaches the pager code, which then shows no pages and no
            // tabs.
            if (supplyTypeList != null) {
                // Pager pages are list fragments; addFragment gives each its supply type's code as an
                // argument.
                for (ApiEnums.SupplyType supplyType : supplyTypeList) {
                    // Types outside these three cases get no page and so no tab.
                    switch (supplyType) {
                        case Electricity:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Electricity, "", false);
                            break;
                        case Gas:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Gas, "", false);
                            break;
                        case Heat:
                            adapter.addFragment(ConsumerManageConnectionListFragment.newInstance(), ApiEnums.SupplyType.Heat, "", false);
                            break;
                    }
                }
            }

            ViewPager viewPager = view.findViewById(R.id.supply_type_pager);

            viewPager.setAdapter(adapter);

            // Builds one tab per adapter page, so tab positions match the adapter indexes that
            // setupTabIcons uses; it has to come before setupTabIcons.
            tabLayout.setupWithViewPager(viewPager);

            setupTabIcons();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops onButtonPressed from reaching an activity the fragment has left.
        mListener = null;
    }
}
