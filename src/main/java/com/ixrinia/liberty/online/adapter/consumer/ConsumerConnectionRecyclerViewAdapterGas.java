package com.ixrinia.liberty.online.adapter.consumer;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.List;

/**
 * The dashboard connection cards for gas connections: the same card and ClickListener as the
 * electricity adapter, with the gas icon and without the alerts shortcut.
 */
public class ConsumerConnectionRecyclerViewAdapterGas extends ConsumerConnectionRecyclerViewAdapter {

    /**
     * Always has action buttons, because it is never read-only. The Gas supply type picks the gas
     * icon and hides alerts.
     */
    public ConsumerConnectionRecyclerViewAdapterGas(Context context, FragmentActivity activity, List<ConsumerAppDTO> consumerAppDTOList) {
        super(context, activity, consumerAppDTOList, false, ApiEnums.SupplyType.Gas);
    }
}
