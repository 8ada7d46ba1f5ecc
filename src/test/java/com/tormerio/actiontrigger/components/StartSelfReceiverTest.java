/*
 * Sends user-present broadcasts to the app's own receivers and checks what StartSelfReceiver does
 * with them. With the config as shipped, the first broadcast starts HSActionTrigger and stores a
 * restart time in the default preferences, and a second broadcast straight after starts nothing.
 * With a ConfigReader shadow that answers the caller's default for every path, the broadcast
 * starts nothing and leaves the receiver component disabled.
 */
package com.tormerio.actiontrigger.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.tormerio.actiontrigger.HSActionTrigger;
import com.tormerio.commons.config.ConfigReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class StartSelfReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The broadcast is limited to the app's own package, and the main looper is idled so onReceive
     * has run before the assertions read its effects.
     */
    private void userPresent() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shippedConfigStartsTheTriggerOnceInTenMinutes() {
        // Taken before the broadcast so the stored restart time can be checked as at or after this
        // moment without knowing the exact clock value.
        long before = System.currentTimeMillis();
        userPresent();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HSActionTrigger.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_restart_service", 0) >= before);

        // getNextStartedService removes what it returns, so a null here means the second broadcast
        // requested no new start.
        userPresent();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A config without the flag: ConfigReader answers the caller's default. */
    @Implements(ConfigReader.class)
    public static class ShadowConfigWithoutFlag {
        /**
         * Static, so every ConfigReader.getBoolean call returns defaultValue whatever the path.
         */
        @Implementation
        protected static boolean getBoolean(boolean defaultValue, String... path) {
            return defaultValue;
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the config package, which is what lets the
     * shadow replace ConfigReader in this test.
     */
    @Test
    @Config(shadows = ShadowConfigWithoutFlag.class, instrumentedPackages = "com.tormerio.commons.config")
    public void withoutTheFlagTheReceiverDisablesItself() {
        userPresent();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, StartSelfReceiver.class)));
    }
}
