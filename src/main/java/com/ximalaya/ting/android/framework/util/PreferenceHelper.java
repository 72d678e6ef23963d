/*
 * Wraps one private SharedPreferences file named app_data behind a lazily created singleton. It
 * offers string reads and saves, plus a boolean flag recording that the user paused playback.
 * Writes use apply, so they reach memory at once and disk in the background.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own key-value settings, plus the flag that the user paused playback by hand.
 */
public class PreferenceHelper {

    private static final String KEY_USER_PAUSED = "user_paused";
    private static PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as the empty string, not null.
        return prefs.getString(key, "");
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Same as saveString.
     */
    public void putString(String key, String value) {
        saveString(key, value);
    }

    /** True while playback stays paused because the user paused it. */
    public boolean isUserPaused() {
        // Defaults to false when the flag was never written.
        return prefs.getBoolean(KEY_USER_PAUSED, false);
    }

    public void setUserPaused(boolean paused) {
        prefs.edit().putBoolean(KEY_USER_PAUSED, paused).apply();
    }

    /**
     * Same as setUserPaused.
     */
    public void setPaused(boolean paused) {
        setUserPaused(paused);
    }
}
