/*
 * Writes purchase messages at debug level to Android's log under the IAP tag.
 */
package com.tormerio.iap.utils;

import android.util.Log;

public class IapLog {
    private static final String TAG = "IAP";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
