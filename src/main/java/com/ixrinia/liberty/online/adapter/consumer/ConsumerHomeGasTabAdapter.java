package com.ixrinia.liberty.online.adapter.consumer;

import androidx.fragment.app.FragmentManager;

/**
 * The tabs of a gas connection's home: the same titled pager as the electricity home.
 */
public class ConsumerHomeGasTabAdapter extends ConsumerHomeElectricityTabAdapter {

    /**
     * Same pages, titles and rebuild-on-change behaviour as the parent.
     */
    public ConsumerHomeGasTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
