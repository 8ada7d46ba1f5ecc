/*
 * Registers one receiver for screen-on, screen-off, user-present and date-changed broadcasts when
 * the service is created, and unregisters it when the service is destroyed. The receiver gets this
 * service as its listener, and each handler here logs a fixed message under TAG.
 */
package com.tormerio.actiontrigger;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.tormerio.actiontrigger.components.PhoneStatesReceiver;

/** A started service that listens to the phone's screen and date events while it runs. */
public class HSActionTrigger extends Service implements PhoneStatesReceiver.ScreenEventListener {
    private static final String TAG = "HSActionTrigger";

    private PhoneStatesReceiver phoneStatesReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        phoneStatesReceiver = new PhoneStatesReceiver(this);
        // Registered on the service's own context, so events arrive only between onCreate and
        // onDestroy.
        registerReceiver(phoneStatesReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that isn't registered
        // throws.
        unregisterReceiver(phoneStatesReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onScreenOn() {
        Log.i(TAG, "screen on");
    }

    @Override
    public void onUserPresent() {
        Log.i(TAG, "user present");
    }

    @Override
    public void onDateChanged() {
        Log.i(TAG, "date changed");
    }

    @Override
    public void onScreenOff() {
        Log.i(TAG, "screen off");
    }
}
