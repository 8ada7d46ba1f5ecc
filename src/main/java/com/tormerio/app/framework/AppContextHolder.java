package com.tormerio.app.framework;

import android.content.Context;

/**
 * Holds the application context, set once by the Application when the app starts.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }
}
