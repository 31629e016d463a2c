/*
 * Receives Firebase Cloud Messaging callbacks whether or not the app is in the foreground.
 * Messages that carry data, with or without a notification part, go to
 * handleStandaloneDataMessage. It reads a numeric reason code and message text, stores the record
 * through Shared.saveDataPartOfPushNotification, and posts a local notification via
 * NotificationUtils that opens the installer or consumer dashboard. Notification-only messages are
 * stored only while the app is in the foreground. A refreshed token is saved locally and then sent
 * to the server.
 */
package com.ixrinia.liberty.online.services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.activity.InstallerDashboardActivity;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.appDTO.ParsedTokenDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.PushNotificationConfig;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.NotificationUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/***
 * Monitors services notifications.
 * The purpose for this is that application may or may not be live when
 * notifications are coming.
 ***/

public class PushNotificationService extends FirebaseMessagingService {

    /**
     * Data takes precedence: when both parts are present, the notification's own title and body
     * are ignored and only the data map is handled. A message with neither a notification nor a
     * non-empty data map is only logged by sender.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Nothing to handle without a message
        if ( remoteMessage == null )
            return;

        Timber.v("From: %s", remoteMessage.getFrom());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> dataMap = remoteMessage.getData();

        if (notification != null && dataMap != null && dataMap.size() > 0) {
            Timber.v("notification and data both are non null");
            try {
                handleStandaloneDataMessage(dataMap);
            } catch (Exception e) {
                Timber.e(e, "handleStandaloneDataMessage");
            }
        } else if (notification != null) {
            Timber.v("only notification");
            handleStandaloneNotification(notification);
        } else if (dataMap != null && dataMap.size() > 0) {
            Timber.v("only data");
            try {
                handleStandaloneDataMessage(dataMap);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Every entry is scanned, so key order does not matter, and keys other than the title and
     * value names are ignored. If there is no title key, reason stays null and the stored title is
     * PushNotificationConfig.DEFAULT_TITLE; otherwise it is reason.toString().
     */
    private void handleStandaloneDataMessage(Map<String, String> dataMap) {
        try {
            ApiEnums.PushNotificationReasonType reason = null;
            String message = "";
            // the title entry holds the reason code, the message entry the message
            for (String key : dataMap.keySet()) {

                if (PushNotificationConfig.DATA_MESSAGE_TITLE_NAME.equals(key)) {
                    try {
                        // A title value of "3" is parsed to 3 and mapped through
                        // PushNotificationReasonType.valueOf. Objects.requireNonNull turns a null
                        // value into an exception, so it reaches the fallback below.
                        reason = ApiEnums.PushNotificationReasonType.valueOf(Integer.parseInt(Objects.requireNonNull(dataMap.get(key))));
                    } catch (Exception ex) {
                        // A non-numeric or missing title value falls back to Default, so reason
                        // stays null only when the payload has no title entry.
                        reason = ApiEnums.PushNotificationReasonType.Default;
                    }
                } else if (PushNotificationConfig.DATA_MESSAGE_VALUE_NAME.equals(key)) {
                    message = dataMap.get(key);
                }
            }

            Date dateReceived = Utils.getDate();
            String title = (reason != null) ? reason.toString() : PushNotificationConfig.DEFAULT_TITLE;
            Timber.v("Push Notification Service Title : %s", title);
            Timber.v("Push Notification Service Message : %s", message);
            // This default reaches showNotificationMessage unless a parsed token replaces it with
            // the id looked up by meter number. The branches without a token store
            // AppController.GetActiveAppRegistrationID() instead.
            long appRegistrationId = 100;
            // notification should be shown only if reason is valid
            if (reason != null) {
                // The reason code, as a string, is checked together with the message. A non-null
                // result supplies a meter number, so the record is stored against that meter's
                // registration; otherwise it is stored against the active registration with no
                // meter.
                ParsedTokenDTO parsedTokenDTO = Utils.checkPushNotificationMessage(Integer.toString(reason.getValue()), message);
                if (parsedTokenDTO != null) {
                    Timber.v("parsedTokenDTO != null");
                    appRegistrationId = BaseSessionActivity.getLoggedInUserInfo().getAppRegistrationIdByMeterNumber(parsedTokenDTO.MeterNo);
                    Timber.v("appRegID : %s", appRegistrationId);
                    Shared.saveDataPartOfPushNotification(title, message, Utils.getDate(), appRegistrationId, parsedTokenDTO.MeterNo);
                } else {
                    Timber.v("parsedTokenDto == null");
                    Shared.saveDataPartOfPushNotification(title, message, dateReceived, AppController.GetActiveAppRegistrationID(), null);
                }
            } else {
                Shared.saveDataPartOfPushNotification(title, message, dateReceived, AppController.GetActiveAppRegistrationID(), null);
            }

            Intent notificationIntent;
            // Any user type other than Installer opens the consumer dashboard.
            if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer) {
                notificationIntent = new Intent(getApplicationContext(), InstallerDashboardActivity.class);
            } else {
                notificationIntent = new Intent(getApplicationContext(), OnlineConsumerDashboardActivity.class);
            }
            // The title extra carries the numeric reason code rather than the display title, and
            // the redirect extra is present with an empty value.
            notificationIntent.putExtra("title", Integer.toString(Objects.requireNonNull(reason).getValue()));
            notificationIntent.putExtra("message", Objects.requireNonNull(message));
            notificationIntent.putExtra("redirectpushnotificationfragment", "");
            Timber.v("showNotificationMessage");
            showNotificationMessage(getApplicationContext(), title, message, dateReceived, notificationIntent, appRegistrationId);

        } catch (Exception ex) {
            // Any failure while parsing, storing or building the intent is logged here and ends
            // handling, so no notification is posted.
            Timber.e(ex);
        }
    }

    /**
     * A null or one-character title is replaced by the default, so "A" becomes DEFAULT_TITLE while
     * "Hi" is kept; a null body is passed on unchanged.
     */
    private void handleStandaloneNotification(RemoteMessage.Notification notification) {
        String title = notification.getTitle();
        String body = notification.getBody();
        Date dateReceived = Utils.getDate();
        title = (title != null && title.length() > 1) ? title : PushNotificationConfig.DEFAULT_TITLE;
        // Save only when application is active. Otherwise never save in database
        // ( notification will be shown itself ( not controlled by our app )
        if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            Timber.d("handleStandaloneNotification : app is in background");
        } else {
            Timber.v("handleStandaloneNotification : app is in foreground");
            Shared.saveDataPartOfPushNotification(title, body, dateReceived, AppController.GetActiveAppRegistrationID(), null);
        }
    }

    @Override
    public void onNewToken(String s) {
        // The new token is first stored through AppController and then sent to the server.
        super.onNewToken(s);
        Timber.v("Firebase new token: %s", s);
        AppController.InsertUpdateAppPushNotificationToken(s);
        AppController.UpdateFirebaseTokenToServer(getApplicationContext());

    }

    /**
     * Shows a notification that opens the given intent in a fresh task.
     */
    private void showNotificationMessage(final Context context, String title, String message,
                                         Date dateReceived, Intent intent, long appRegistrationId) {
        Timber.v("inside showNotificationMessage");
        NotificationUtils notificationUtils = new NotificationUtils(context);

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as this service, and FLAG_ACTIVITY_CLEAR_TASK drops the activities that task already
        // held. A null intent is passed on without flags.
        if (intent != null)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationUtils.showNotificationMessage(title, message, dateReceived, intent, appRegistrationId);
    }

}
