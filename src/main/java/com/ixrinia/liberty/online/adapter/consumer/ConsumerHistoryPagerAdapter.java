package com.ixrinia.liberty.online.adapter.consumer;

import androidx.fragment.app.FragmentManager;

/**
 * The tabs of the consumer history screen: the same titled pager as the connection home.
 */
public class ConsumerHistoryPagerAdapter extends ConsumerHomeElectricityTabAdapter {

    /**
     * Same pages, titles and rebuild-on-change behaviour as the parent.
     */
    public ConsumerHistoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
