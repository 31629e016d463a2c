/*
 * Receives notifications when the commissioning status changes or when network parameters change,
 * each passing the new CommissioningStatus or NetworkParameters value.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;

public interface ICommissioningCallback {
    void OnCommissioningStatusChanged(CommissioningStatus commissioningStatus);

    void OnNetworkParamsChanged(NetworkParameters parameters);

}
