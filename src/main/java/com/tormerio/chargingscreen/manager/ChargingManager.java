/*
 * A lazily created singleton. start registers a receiver for battery-changed broadcasts on the app
 * context, each broadcast updates charging, and isCharging reports the latest value.
 */
package com.tormerio.chargingscreen.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tormerio.app.framework.AppContextHolder;

/** Watches the battery's charging state once started. */
public class ChargingManager {
    private static ChargingManager instance;

    private boolean started;
    /**
     * False until a battery broadcast arrives after start; BATTERY_CHANGED is sticky, so the
     * current state is delivered soon after registering.
     */
    private boolean charging;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A plugged extra of 0, or no extra at all, means not charging; any power source
            // counts as charging.
            charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
    };

    public static synchronized ChargingManager getInstance() {
        if (instance == null) {
            instance = new ChargingManager();
        }
        return instance;
    }

    /** Registers for battery changes; a second start keeps the one registration. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        AppContextHolder.getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public boolean isCharging() {
        return charging;
    }
}
