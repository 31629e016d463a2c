package com.ixrinia.liberty.online.fragments.installer;

import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.fragments.consumer.ConsumerLoadLimitConfigurationFragment;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

/**
 * The installer's load-limit configuration for one local consumer record ("local_id"), opened from
 * the meter details once a meter reading is held: shows the meter's current load limits and lets
 * the installer set a reduced load limit 1 and 2 and an import downtime window. Send builds the
 * load-limit token (Common.getLoadLimitToken) and sends it to the meter over BLE. The screen is the
 * consumer's; this class answers its hooks from the installer session and the local record.
 */
public class InstallerLoadLimitConfigurationFragment extends ConsumerLoadLimitConfigurationFragment {

    private InstallerAppDTO installerAppDTO;
    private InstallerConsumerInfoTable consumerInfoTable;

    public InstallerLoadLimitConfigurationFragment() {
    }

    public static InstallerLoadLimitConfigurationFragment newInstance() {
        return new InstallerLoadLimitConfigurationFragment();
    }

    @Override
    protected MeterDataRes loadSession(AppUserDTO appUserDTO) {
        installerAppDTO = appUserDTO != null ? appUserDTO.getDefaultInstallerSession() : null;
        // Without arguments, or without the key, localId is 0. When no record matches, hasSession
        // is false and Send does nothing.
        long localId = getArguments() != null ? getArguments().getLong("local_id") : 0;
        consumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
        // The meter data comes from InstallerMeterDetailFragment, not from the local record.
        return InstallerMeterDetailFragment.getMeterDataRes();
    }

    @Override
    protected boolean hasSession() {
        // Both the installer session and the local record are required, because the getters below
        // dereference them.
        return installerAppDTO != null && consumerInfoTable != null;
    }

    @Override
    protected Enums.CommunicationType getCommunicationType() {
        return AppController.GetInstallerCommunicationType(consumerInfoTable.getLocalId());
    }

    @Override
    protected String getMeterNo() {
        return consumerInfoTable.getMeterNo();
    }

    @Override
    protected ApiEnums.SupplyType getSupplyType() {
        // valueOf throws for a stored supply type that is not a SupplyType name; the same holds
        // for the protocol below.
        return ApiEnums.SupplyType.valueOf(consumerInfoTable.getSupplyType());
    }

    @Override
    protected long getAppRequestId() {
        return installerAppDTO.appRequestId;
    }

    @Override
    protected String getBleKey() {
        // The record holds the BLE key encrypted and it is decrypted here. The consumer's hook
        // passes encryptedBleKey unchanged.
        return new Encryption().decrypt(consumerInfoTable.getBleKey());
    }

    @Override
    protected ApiEnums.BluetoothProtocol getBluetoothProtocol() {
        return ApiEnums.BluetoothProtocol.valueOf(consumerInfoTable.getBluetoothProtocol());
    }
}
