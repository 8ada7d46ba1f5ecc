package com.tormerio.chargingscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A started service that keeps the app's process alive; isRunning is true while it runs. */
public class KeepAliveService extends Service {
    public static boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
