/*
 * Posts push messages as high-priority tray notifications, tells whether any foreground process of
 * the app exists, and clears the tray. showNotificationMessage uses the context given to the
 * constructor, while the static methods take their own. Each notification is tagged with the app
 * registration id and shares one fixed id. A newer message for the same registration therefore
 * replaces the older one, while different registrations appear side by side.
 */
package com.ixrinia.liberty.online.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.PushNotificationConfig;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Shows push messages in the notification tray, clears them, and tells whether the app is in the
 * background.
 */
public class NotificationUtils {

    private final Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Posts the message on the app's channel. Tapping it opens the given intent. Each app
     * registration keeps its own latest notification.
     */
    public void showNotificationMessage(String title, String message, Date dateReceived, Intent intent, long appRegistrationId) {
        // A null or empty message posts nothing and creates no channel.
        if (message == null || message.isEmpty()) {
            return;
        }
        try {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            // Android O and later require a channel; creating one with an existing id again does
            // not fail, so this runs on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(PushNotificationConfig.NOTIFICATION_CHANNEL_ID,
                        mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, PushNotificationConfig.NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            if (dateReceived != null) {
                builder.setWhen(dateReceived.getTime()).setShowWhen(true);
            }

            if (intent != null) {
                // FLAG_UPDATE_CURRENT puts the newest intent's extras into an existing matching
                // PendingIntent. FLAG_IMMUTABLE, added from M on, stops the receiver from changing
                // it.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                // The request code is the hash of the registration id (for example, id 7 gives 7).
                // This keeps one PendingIntent per registration, so tapping an older notification
                // keeps its own intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                        Long.valueOf(appRegistrationId).hashCode(), intent, flags);
                builder.setContentIntent(pendingIntent);
            }

            // The tag and the fixed id together form the key, so posting again for the same
            // registration replaces its entry in the tray.
            notificationManager.notify(String.valueOf(appRegistrationId), PushNotificationConfig.NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            // Any failure while building or posting is logged and swallowed, so the caller never
            // sees an exception.
            Timber.e(e);
        }
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts true, so a missing service, a null process list or no foreground match all count
        // as background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            // Only processes of foreground importance count; pkgList holds the packages running in
            // that process.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Removes every notification of the app from the tray.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll removes only notifications posted by this app, whatever their tag or id.
            notificationManager.cancelAll();
        }
    }
}
