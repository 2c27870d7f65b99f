package fr.cyratro.droidsoft.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import fr.cyratro.droidsoft.R;

/**
 * Home screen widget showing the newest post. WidgetIntentReceiver fetches the post when it
 * receives the update broadcast, sent here on each widget update and by the widget's buttons.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        remoteViews.setOnClickPendingIntent(R.id.sync_button, buildButtonPendingIntent(context));
        pushWidgetUpdate(context, remoteViews);

        // The receiver then loads the newest post and pushes the filled views.
        context.sendBroadcast(buildUpdateIntent(context));
    }

    /**
     * Returns a PendingIntent that sends the update broadcast to WidgetIntentReceiver.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, buildUpdateIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Applies the views to every widget of this provider.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widget, remoteViews);
    }

    /**
     * The update broadcast, limited to this app's package so it reaches the receiver declared in
     * the manifest.
     */
    private static Intent buildUpdateIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
