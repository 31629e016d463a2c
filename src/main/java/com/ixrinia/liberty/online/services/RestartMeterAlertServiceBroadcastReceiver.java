/*
 * Restarts MeterAlertService when a broadcast arrives, but only if at least one registered
 * consumer has its alert flag set and Shared.isBeaconServiceRunning reports the service as not
 * running. The meter numbers of those consumers are collected and handed to a new
 * MeterAlertService instance before the start intent is built.
 */
package com.ixrinia.liberty.online.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RestartMeterAlertServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.tag(RestartMeterAlertServiceBroadcastReceiver.class.getSimpleName()).v("onReceive");

        List<ConsumerInfoTable> dbConsumerList = AppController.GetRegisteredConsumerList();
        if (dbConsumerList != null && dbConsumerList.size() > 0) {
            new Encryption();

            List<String> meterNumberList = new ArrayList<>();
            for (ConsumerInfoTable consumerInfoTable : dbConsumerList) {
                // Consumers whose getRunAlertService() is false are skipped; if none remain, the
                // service is left alone.
                if (consumerInfoTable.getRunAlertService()) {
                    meterNumberList.add(consumerInfoTable.getMeterNo());
                }
            }
            if (meterNumberList.size() > 0) {
                try {
                    boolean bRunning = Shared.isBeaconServiceRunning(MeterAlertService.class, context);
                    if (!bRunning) {
                        // The constructor hands the meter list to the service (shared by its
                        // instances); the instance also gives the class for the Intent.
                        MeterAlertService meterAlertService = new MeterAlertService(context, meterNumberList);
                        Intent mServiceIntent = new Intent(context, meterAlertService.getClass());

                        // From Android 8.0 (API 26), background apps cannot start ordinary
                        // services, so startForegroundService is used there. The service must then
                        // call startForeground soon after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Timber.v("Beacon service restart- shared - foreground service");
                            context.startForegroundService(mServiceIntent);
                        } else {
                            Timber.v("Beacon service restart- shared - background service");
                            context.startService(mServiceIntent);
                        }
                    } else {
                        Timber.v("Beacon service is running");
                    }
                } catch (Exception e) {
                    // A failure in the running check or in either start call is logged and
                    // reported to the user as a toast.
                    Timber.e(e);
                    Shared.showToastMsg(context, "Unable to re-start beacon service");
                }
            } else {
                Timber.v("No meter(s) set to receive alerts");
            }
        } else {
            Timber.v("No consumer found");
        }
    }
}
