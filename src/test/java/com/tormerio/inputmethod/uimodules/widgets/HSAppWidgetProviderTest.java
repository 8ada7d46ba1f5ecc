/*
 * Creates two app widgets for HSAppWidgetProvider, sends an update broadcast naming them, and
 * checks each widget's view. The icon must be a bitmap drawable built from the launcher icon, and
 * clicking it must start LauncherActivity.
 */
package com.tormerio.inputmethod.uimodules.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;


import com.keyboard.colorkeyboard.LauncherActivity;
import com.keyboard.colorkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class HSAppWidgetProviderTest {

    @Test
    public void everyWidgetGetsTheIconAndLaunchesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // createWidgets inflates two app_widget views and returns their ids, which the update
        // broadcast passes to the provider.
        int[] ids = shadow.createWidgets(HSAppWidgetProvider.class, R.layout.app_widget, 2);

        // As the system does: an update broadcast to the provider declared in the manifest.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, HSAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // Idling lets the provider handle the update so its views are applied before the loop
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : ids) {
            View view = shadow.getViewFor(id);
            ImageView icon = view.findViewById(R.id.app_icon);
            assertTrue(icon.getDrawable() instanceof BitmapDrawable);
            assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());

            // The click fires the widget's PendingIntent; the resulting activity start is recorded
            // on the application and removed by each getNextStartedActivity, one per widget.
            icon.performClick();
            Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
            assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
