/*
 * Builds a metric widget for reading statistics, with today's page count as the main value and the
 * streak and total page count as secondary lines. All three values are read from
 * HomeWidgetPreferences and passed through digit normalization.
 */
package com.obbelor.masahiflibya;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.List;

import app.platform.BaseWidgetProvider;
import app.platform.NumeralNormalizer;
import app.platform.WidgetViews;

public final class StatsWidgetProvider extends BaseWidgetProvider {
    @Override
    public final RemoteViews createRemoteViews(Context context, int i) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", 0);
        // Missing keys default to 0, so all three figures show zero until values are stored.
        int streak = prefs.getInt("stats_streak", 0);
        int todayPages = prefs.getInt("stats_today_pages", 0);
        int totalPages = prefs.getInt("stats_total_pages", 0);
        List list = WidgetViews.prayerNamesEn;
        return WidgetViews.buildMetricWidget(
            context,
            "إحصاءات القراءة",
            NumeralNormalizer.normalizeDigits(prefs, String.valueOf(todayPages)),
            "صفحة اليوم",
            "سلسلة " + NumeralNormalizer.normalizeDigits(prefs, String.valueOf(streak)),
            "الكل " + NumeralNormalizer.normalizeDigits(prefs, String.valueOf(totalPages)),
            (R.color.widget_gold),
            42.0f
        );
    }
}
