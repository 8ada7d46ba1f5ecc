/*
 * Sends charging broadcasts to the app's own receivers and checks what ChargingBroadcastReceiver
 * does with them. The custom AC action turns on the charging screen's enabled preference and
 * registers exactly one battery-change watcher even when sent twice, and a sticky battery
 * broadcast then makes ChargingManager report charging. ACTION_POWER_CONNECTED instead starts
 * KeepAliveService only when no instance exists, and registers no battery watcher.
 */
package com.tormerio.chargingscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.tormerio.chargingscreen.manager.ChargingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ChargingBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts registered receivers whose filter includes ACTION_BATTERY_CHANGED, so a duplicate
     * registration would show as 2.
     */
    private long batteryWatchers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
    }

    @Test
    public void chargingActionEnablesTheControllerAndStartsTheManagerOnce() {
        // Sent twice so the test can check that the second one adds no second watcher and starts
        // no service.
        broadcast("com.artw.charging.ac");
        broadcast("com.artw.charging.ac");

        assertTrue(app.getSharedPreferences("charging_screen", Context.MODE_PRIVATE).getBoolean("enabled", false));
        assertEquals(1, batteryWatchers());
        assertNull(shadowOf(app).getNextStartedService());

        // Sent sticky so the registered watcher receives it; it carries EXTRA_PLUGGED set to AC,
        // and the manager then reports charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChargingManager.getInstance().isCharging());
    }

    @Test
    public void otherActionsStartKeepAliveServiceOnlyWhenItIsNotRunning() {
        // Creating the service without starting it gives a live instance, so the receiver sees it
        // as running and requests no start.
        KeepAliveService running = Robolectric.buildService(KeepAliveService.class).create().get();
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowOf(app).getNextStartedService());

        // Destroying the instance means the next broadcast sees none running.
        running.onDestroy();
        broadcast(Intent.ACTION_POWER_CONNECTED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, batteryWatchers());
    }
}
