package com.ixrinia.liberty.online.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Foreground service that keeps the meters of registered consumers who asked for meter alerts
 * under watch. It runs while at least one meter is watched and is sticky, so the system restarts it
 * (then with the flagged meters read from the DB). RestartMeterAlertServiceBroadcastReceiver starts
 * it; Shared stops and restarts it when a meter leaves.
 */
public class MeterAlertService extends Service {

    private static final String CHANNEL_ID = "meter_alerts";
    /**
     * A fixed id, so each start replaces the one ongoing notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 4107;

    /**
     * Meters being watched; shared so the list given to the constructor reaches the started
     * service.
     */
    private static final Set<String> watchedMeters = new LinkedHashSet<>();

    public MeterAlertService() {
    }

    /**
     * Replaces the whole watched set; null leaves it empty. The LinkedHashSet drops duplicate
     * meter numbers and keeps their order.
     */
    public MeterAlertService(Context context, List<String> meterNumbers) {
        synchronized (watchedMeters) {
            watchedMeters.clear();
            if (meterNumbers != null) {
                watchedMeters.addAll(meterNumbers);
            }
        }
        Timber.v("Meter alerts for %d meter(s) from %s", watchedMeters.size(), context);
    }

    public static List<String> getWatchedMeters() {
        synchronized (watchedMeters) {
            // Returns a copy, so callers can iterate without holding the lock.
            return new ArrayList<>(watchedMeters);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (watchedMeters) {
            // An empty set means the service was not filled through the constructor, e.g. the
            // system restarted it.
            if (watchedMeters.isEmpty()) {
                // Started by the system after a restart: the flagged meters come from the DB.
                List<ConsumerInfoTable> consumers = AppController.GetRegisteredConsumerList();
                if (consumers != null) {
                    for (ConsumerInfoTable consumer : consumers) {
                        if (consumer.getRunAlertService()) {
                            watchedMeters.add(consumer.getMeterNo());
                        }
                    }
                }
            }
        }
        List<String> meters = getWatchedMeters();
        // startForeground comes before the empty check: a service started with
        // startForegroundService has to call it promptly, even when it stops straight away.
        startForeground(NOTIFICATION_ID, buildNotification(meters.size()));
        if (meters.isEmpty()) {
            stopForeground(true);
            stopSelf();
            // Not sticky, so the system does not restart a service with nothing to watch.
            return START_NOT_STICKY;
        }
        Timber.v("Watching meters %s", meters);
        return START_STICKY;
    }

    private Notification buildNotification(int meterCount) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            // Creating an existing channel again changes nothing, so this may run on every start;
            // IMPORTANCE_LOW makes no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.meter_alert_channel), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.meter_alert_channel))
                .setContentText(getResources().getQuantityString(R.plurals.meter_alert_watching, meterCount, meterCount))
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
