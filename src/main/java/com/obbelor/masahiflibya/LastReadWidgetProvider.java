package com.obbelor.masahiflibya;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import kotlin.text.StringsKt;

import app.platform.BaseWidgetProvider;
import app.platform.NumeralNormalizer;
import app.platform.WidgetViews;

/**
 * Continue-reading widget: shows where the reader left off, the current page, the surah
 * name (or the mushaf when none is stored), and progress toward the 602 pages. Reads
 * last_page / last_surah_name from HomeWidgetPreferences.
 */
public final class LastReadWidgetProvider extends BaseWidgetProvider {

    @Override
    public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

        int page = prefs.getInt("last_page", 1);
        // A stored 0 or negative page still shows as page 1.
        if (page < 1) page = 1;
        String surah = prefs.getString("last_surah_name", "");
        if (surah == null) surah = "";

        String caption = StringsKt.isBlank(surah) ? "المصحف" : "سورة " + surah;
        // Progress is a fraction of 602 pages; page 301 gives 0.5.
        return WidgetViews.buildCompactRingWidget(context, appWidgetId, "استمر القراءة", NumeralNormalizer.normalizeDigits(prefs, String.valueOf(page)), "صفحة", caption, page / 602f);
    }
}
