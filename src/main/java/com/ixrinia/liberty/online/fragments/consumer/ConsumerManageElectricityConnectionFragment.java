package com.ixrinia.liberty.online.fragments.consumer;

import com.ixrinia.liberty.online.R;

/**
 * Manages one electricity connection: rename it and list, sync, add and remove its secondary
 * users. It is the gas connection screen (same "appregid" argument, layout and server calls) with
 * the electricity connection type in its header.
 */
public class ConsumerManageElectricityConnectionFragment extends ConsumerManageGasConnectionFragment {

    /**
     * No arguments are set here. The caller adds "appregid" after creation, as for the gas screen.
     */
    public static ConsumerManageElectricityConnectionFragment newInstance() {
        return new ConsumerManageElectricityConnectionFragment();
    }

    @Override
    protected String getConnectionTypeLabel() {
        return getString(R.string.label_connection_type_electricity);
    }
}
