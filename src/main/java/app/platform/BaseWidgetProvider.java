/*
 * Base for app-widget providers: both the periodic update and a widget options change rebuild the
 * affected widget through the subclass's createRemoteViews and push the result to the
 * AppWidgetManager. Both callbacks are final, so subclasses only supply the views.
 */
package app.platform;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract AppWidget provider shared by the app's widgets. Subclasses
 * implement createRemoteViews to produce the appropriate layout.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /** Build (or rebuild) the remote views for a given widget instance. */
    public abstract RemoteViews createRemoteViews(Context context, int appWidgetId);

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A null argument throws here, before any widget is updated.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        // Each id gets its own createRemoteViews call, so the views can differ per instance; an
        // empty array updates nothing.
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, createRemoteViews(context, id));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        // newOptions is not read, so any size-dependent choice must be made inside
        // createRemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetId));
    }
}
