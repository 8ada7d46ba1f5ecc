/*
 * Home screen widget that shows the app's launcher icon and opens the app when tapped. Each update
 * builds one RemoteViews and pushes the same view to every widget id it receives.
 */
package com.tormerio.inputmethod.uimodules.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.keyboard.colorkeyboard.R;

public class HSAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        // Looks up the icon by name at runtime; getIdentifier returns 0 if no drawable is named
        // "ic_launcher".
        int iconRes = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        remoteView.setImageViewResource(R.id.app_icon, iconRes);

        // The launch intent comes from the package manager, so tapping the icon starts whichever
        // activity the app declares as its launcher entry.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.app_icon, launchPendingIntent);

        // One call updates all given widget instances with the same view.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
