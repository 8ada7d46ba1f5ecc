package com.tormerio.chargingscreen.manager;

import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

/** Keeps whether the charging screen is enabled, in the app's preferences. */
public class ChargingController {
    private static final String PREFS = "charging_screen";
    private static final String KEY_ENABLED = "enabled";

    public static void setEnabled(boolean enabled) {
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
