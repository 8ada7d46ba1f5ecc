/*
 * Fills AppContextHolder when the app starts, so static helpers that read the context work.
 */
package com.keyboard.colorkeyboard;

import android.app.Application;

import com.tormerio.app.framework.AppContextHolder;

public class KeyboardApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }
}
