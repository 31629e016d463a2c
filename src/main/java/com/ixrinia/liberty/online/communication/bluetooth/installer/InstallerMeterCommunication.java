/*
 * Fronts an InstallerMeterOperation chosen by communication type and forwards each request to it.
 * Only the Bluetooth type creates a worker, an InstallerFreedomCommunication. For any other type,
 * or when that constructor throws, the worker stays null.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.utils.Utils;

public class InstallerMeterCommunication {

    private InstallerMeterOperation meterOperationWorker;
    private Enums.CommunicationType _comtype;
    private Object _objDevice;
    private long _localId;

    public InstallerMeterCommunication(Context context, Enums.CommunicationType comtype, Object objDevice, long localId) {
        try {
            _comtype = comtype;
            _objDevice = objDevice;
            _localId = localId;
            if (comtype == Enums.CommunicationType.Bluetooth) {
                initFreedomCommunication(context);
            }
            else
                meterOperationWorker = null;

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }

    }

    private void initFreedomCommunication(Context context) {
        try {
            meterOperationWorker = new InstallerFreedomCommunication(context, _comtype, _objDevice, _localId);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.LogException(ex);
        }
    }

    /**
     * Needs a worker: with none, this method and the other plain forwarding methods throw
     * NullPointerException.
     */
    public void connectChannel(Runnable callbackMethod) {
        meterOperationWorker.connect(callbackMethod);
    }

    public void getAccountBalance(String accNo, long requestId, @Nullable Runnable callback) {
        // requestId fills the interface's accountRegID slot, and a disconnect after the read is
        // always requested.
        meterOperationWorker.getAccountBalance(accNo, requestId, true, callback);
    }

    /**
     * The only forwarding method that tolerates a missing worker; it returns null instead.
     */
    public IBluetoothCommunication getCommunication() {
        if (meterOperationWorker != null) {
            return meterOperationWorker.getCommunication();
        }
        return null;
    }

    public String getMeterSerialNo() {
        return meterOperationWorker.getMeterSerialNo();
    }

    public void getSerialNo(@Nullable Runnable callback) {
        meterOperationWorker.getSerialNo(callback);
    }


    public void initialize(boolean runInitialization, Runnable callback) {
        meterOperationWorker.initialize(runInitialization, callback);
    }

    public boolean isConnected() {
        // False when there is no worker or when its channel reports that it is not connected.
        return getCommunication() != null && getCommunication().isConnected();
    }
}
