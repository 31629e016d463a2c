package com.ixrinia.liberty.online.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrinia.liberty.online.SumoProgram;

/**
 * Small string key/value store of the app (for example which meters have an in-home display, and
 * which device was chosen for a meter), kept in one SharedPreferences file.
 */
public class SharedPreferenceHelper {

    private static final String PREFERENCE_FILE_NAME = "sumo_preferences";

    private static SharedPreferenceHelper instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SharedPreferenceHelper(Context context) {
        this.context = context;
        // All values of the app share this one file, so keys must be unique across the app.
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so that two threads cannot each build a helper for the same
     * context.
     */
    public static synchronized SharedPreferenceHelper getInstance() {
        Context appContext = SumoProgram.getInstance().getApplicationContext();
        // Bound to the running application; a new one (as in tests) gets its own helper.
        if (instance == null || instance.context != appContext) {
            instance = new SharedPreferenceHelper(appContext);
        }
        return instance;
    }

    /**
     * The stored value, or null when the key was never written.
     */
    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public void add(String key, String value) {
        // apply() writes to disk in the background and returns at once. A getValue call right
        // after still sees the new value from memory.
        preferences.edit().putString(key, value).apply();
    }
}
