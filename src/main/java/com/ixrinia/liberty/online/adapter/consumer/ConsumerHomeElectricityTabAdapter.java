package com.ixrinia.liberty.online.adapter.consumer;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Pages of titled fragments in the order they are added. Every page reports POSITION_NONE, so
 * notifyDataSetChanged rebuilds the views of the pages on screen from their fragments.
 */
public class ConsumerHomeElectricityTabAdapter extends FragmentPagerAdapter {
    /**
     * Indexes match mFragmentTitleList: entry i is the page titled by entry i.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ConsumerHomeElectricityTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages added after the adapter is attached need notifyDataSetChanged before the pager shows
     * them.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is treated as changed, so the pages on screen are torn down and built again
        // on each change.
        return POSITION_NONE;
    }
}
