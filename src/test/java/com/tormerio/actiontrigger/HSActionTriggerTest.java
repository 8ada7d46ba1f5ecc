/*
 * Creates the service under Robolectric, sends system broadcasts to the application and reads back
 * what the service logged under its tag. The test checks that the service hears exactly its four
 * screen and date events, in order, and stops hearing them once destroyed.
 */
package com.tormerio.actiontrigger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HSActionTriggerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String... actions) {
        for (String action : actions) {
            app.sendBroadcast(new Intent(action));
        }
        // Broadcasts are delivered on the main looper; idling it runs the receivers before the
        // assertions read the log.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> heard() {
        // ShadowLog keeps every log call made in the test; only this tag's messages are returned.
        return ShadowLog.getLogsForTag("HSActionTrigger").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void phoneEventsReachTheTriggerWhileItRuns() {
        ServiceController<HSActionTrigger> trigger = Robolectric.buildService(HSActionTrigger.class).create();
        // ACTION_BATTERY_LOW is not in the service's filter, so it must not appear in the log.
        send(Intent.ACTION_SCREEN_ON, Intent.ACTION_BATTERY_LOW, Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_USER_PRESENT, Intent.ACTION_DATE_CHANGED);
        // The logged order follows the order the broadcasts were sent.
        assertEquals(List.of("screen on", "screen off", "user present", "date changed"), heard());

        trigger.destroy();
        send(Intent.ACTION_SCREEN_ON);
        // Still four entries: after destroy the receiver is unregistered, so the new screen-on is
        // not logged.
        assertEquals(4, heard().size());
    }
}
