/*
 * Supplies one pager tab per supply type. addFragment gives each fragment an argument bundle and
 * appends its fragment, title and supply type to parallel lists, so index i in every list
 * describes tab i. The tab icon getters read those lists by the same index.
 */
package com.ixrinia.liberty.online.adapter.consumer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ConsumerSupplyTypePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    private final List<Integer> mTabSelectedIcons = new ArrayList<>();
    private final List<Integer> mTabNonSelectedIcons = new ArrayList<>();
    private final List<ApiEnums.SupplyType> mTabSupplyType = new ArrayList<>();

    public ConsumerSupplyTypePagerAdapter(FragmentManager fm) {
        super(fm);

    }

    /**
     * setArguments replaces any arguments the fragment already had. The meter number is stored
     * only when non-null and non-empty, so the fragment sees the key as absent rather than empty.
     */
    public void addFragment(Fragment fragment, ApiEnums.SupplyType supplyType, String meterNo, boolean backgroundScan) {
        final String ARG_SUPPLY_TYPE = "supply_type";
        final String ARG_METER_NO = "meter_no";
        final String ARG_BACKGROUND_SCAN = "background_scan";

        Bundle args = new Bundle();
        args.putInt(ARG_SUPPLY_TYPE, supplyType.getValue());
        if (meterNo != null && !meterNo.isEmpty()) {
            args.putString(ARG_METER_NO, meterNo);
        }
        args.putBoolean(ARG_BACKGROUND_SCAN, backgroundScan);
        fragment.setArguments(args);

        mFragmentList.add(fragment);
        // The title is the supply type's toString, so tab text follows the enum and not string
        // resources.
        mFragmentTitleList.add(supplyType.toString());
        mTabSupplyType.add(supplyType);
        // Add Icons
        switch (supplyType) {
            case Electricity:
                mTabSelectedIcons.add(R.drawable.ux_electricity_white);
                mTabNonSelectedIcons.add(R.drawable.ux_electricity_grey);
                break;
            case Gas:
                mTabSelectedIcons.add(R.drawable.ux_gas_white);
                mTabNonSelectedIcons.add(R.drawable.ux_gas_grey);
                break;
            case Heat:
                mTabSelectedIcons.add(R.drawable.ic_heat);
                mTabNonSelectedIcons.add(R.drawable.ic_heat);
                break;
        }

    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * These getters index the lists directly; a position outside the added tabs throws
     * IndexOutOfBoundsException.
     */
    public int getSelectedIcon(int position) {
        return mTabSelectedIcons.get(position);
    }

    public int getNonSelectedIcon(int position) {
        return mTabNonSelectedIcons.get(position);
    }

    public ApiEnums.SupplyType getSelectedSupplyType(int position) {
        return mTabSupplyType.get(position);
    }
}
