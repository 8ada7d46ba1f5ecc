/*
 * Wraps the app's default SharedPreferences with a typed long read and write. Each getDefault call
 * fetches them through AppContextHolder's context.
 */
package com.tormerio.commons.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tormerio.app.framework.AppContextHolder;

/** The app's default preferences. */
public class PreferenceHelper {
    private final SharedPreferences preferences;

    private PreferenceHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceHelper getDefault() {
        return new PreferenceHelper(PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()));
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, but getLong sees the new value at once.
        preferences.edit().putLong(key, value).apply();
    }
}
