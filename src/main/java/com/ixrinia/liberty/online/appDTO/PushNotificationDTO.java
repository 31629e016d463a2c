/*
 * Holds a push notification's title and message, plus a flag marking it as received.
 */
package com.ixrinia.liberty.online.appDTO;

public class PushNotificationDTO {
    public String title;
    public String message;
    public boolean isPushNotificationReceived;
}
