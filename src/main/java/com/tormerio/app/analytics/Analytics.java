/*
 * Writes an event and its values to Android's info log; logEvent("open", "a", "b") logs "open [a,
 * b]".
 */
package com.tormerio.app.analytics;

import android.util.Log;

import java.util.Arrays;

public class Analytics {
    private static final String TAG = "Analytics";

    /** Logs an event with its values. */
    public static void logEvent(String event, String... values) {
        Log.i(TAG, event + " " + Arrays.toString(values));
    }
}
