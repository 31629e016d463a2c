/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not available to this
 * build). There is no Remote Config server here: values come from the in-app defaults, read from
 * the defaults XML resource (<defaultsMap><entry><key/><value/></entry></defaultsMap>) given to
 * setDefaultsAsync. Only the members the app calls.
 */
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    /**
     * Unlike the SDK, this needs no initialised FirebaseApp.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Only stored: nothing here fetches, so the interval never applies.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Later calls merge into earlier defaults; the SDK replaces the whole set.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = currentApplication().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = parser.getText().trim();
                    } else if (tag.equals("value") && key != null) {
                        read.put(key, parser.getText().trim());
                        key = null;
                    }
                }
            }
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
        synchronized (defaults) {
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * The value for the key as a long; DEFAULT_VALUE_FOR_LONG when it is missing, and an
     * IllegalArgumentException when it is not a number (as the SDK does).
     */
    public long getLong(String key) {
        String value;
        synchronized (defaults) {
            value = defaults.get(key);
        }
        if (value == null) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", ex);
        }
    }

    // The SDK takes its context from FirebaseApp; here the running application is used.
    private static Application currentApplication() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
