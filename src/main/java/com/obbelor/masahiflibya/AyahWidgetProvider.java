/*
 * Builds the ayah widget from ayah_text and surah_name in HomeWidgetPreferences, prefixing a
 * non-blank surah name with "سورة". On API 31 and later, two WidgetViews layouts go to
 * PlatformFactory as a size-keyed map: one built with the flag false for 140x110 and one with true
 * for 250x240. Older versions get a single layout.
 */
package com.obbelor.masahiflibya;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SizeF;
import android.widget.RemoteViews;

import compat.PlatformFactory;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import app.platform.BaseWidgetProvider;
import app.platform.WidgetViews;

public final class AyahWidgetProvider extends BaseWidgetProvider {

    @Override
    public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        String ayahFull = prefs.getString("ayah_text", "");
        if (ayahFull == null) ayahFull = "";
        String surah = prefs.getString("surah_name", "");
        if (surah == null) surah = "";
        // A blank or whitespace-only surah name gives an empty title rather than the prefix alone.
        String title = StringsKt.isBlank(surah) ? "" : "سورة " + surah;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Map<SizeF, RemoteViews> views = MapsKt.mapOf(new Pair<>(new SizeF(140f, 110f), WidgetViews.buildScriptureWidget(context, ayahFull, title, false, appWidgetId)), new Pair<>(new SizeF(250f, 240f), WidgetViews.buildScriptureWidget(context, ayahFull, title, true, appWidgetId)));
            return PlatformFactory.createRemoteViews(views);
        }
        // Below API 31 only the flag-false layout is built, the same one used for the smaller size
        // above.
        return WidgetViews.buildScriptureWidget(context, ayahFull, title, false, appWidgetId);
    }
}
