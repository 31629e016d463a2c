package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

public class PushNotificationConfig {
    /**
     * Action and extra key used to broadcast received pushes inside the app.
     */
    public static final String PUSH_NOTIFICATION = "pushNotification";
    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    /**
     * Separate id so a big-image notification does not replace the plain one with id 100.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    // Number of events shown in a notification
    public static final int NO_OF_EVENTS_IN_NOTIFICATION = 15;

    /**
     * Broadcast action sent once push registration has finished.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    // topic to which all the global users belong to
    public static final String TOPIC_GLOBAL = "global";
    // Beacon service related config
    public static final String DEFAULT_SERVICE_TITLE = "Beacon Service";
    /**
     * Android notification channel id; changing it creates a new channel and loses the user's
     * settings for the old one.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "securemeters.com.sumoapp";

    // Keys of the data message payload
    public static final String DATA_MESSAGE_TITLE_NAME = "title";
    public static final String DATA_MESSAGE_VALUE_NAME = "message";
    /**
     * Title used when a data message carries none.
     */
    public static final String DEFAULT_TITLE = ApiEnums.PushNotificationReasonType.Default.toString();
}
