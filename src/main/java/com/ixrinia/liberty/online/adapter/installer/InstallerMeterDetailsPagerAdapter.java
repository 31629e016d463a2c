/*
 * Feeds a view pager with fragments in the order they are added, gives each one a local_id
 * argument, and supplies tab icons by position instead of titles.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrinia.liberty.online.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class InstallerMeterDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final int[] tabIcons = {
            R.drawable.ic_about,
            R.drawable.ic_recharge_history,
            R.drawable.ic_read_abc

    };

    public InstallerMeterDetailsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * Replaces any arguments the fragment had with a bundle holding vLocalId under local_id; the
     * title is not stored.
     */
    public void addFragment(Fragment fragment, String title, long vLocalId) {
        Bundle args = new Bundle();
        args.putLong("local_id", vLocalId);
        fragment.setArguments(args);
        mFragmentList.add(fragment);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null, so tabs show no text; icons come from getIcon.
        return null;
    }


    /**
     * Only three icons exist, so any position above 2 throws, even if more fragments were added.
     */
    public int getIcon(int position) {
        return tabIcons[position];
    }
}
