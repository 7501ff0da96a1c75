package com.obbelor.masahiflibya;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Objects;

import kotlin.text.StringsKt;

import app.platform.BaseWidgetProvider;
import app.platform.NumeralNormalizer;
import app.platform.WidgetViews;

/**
 * Next prayer countdown widget: shows the time left until the next prayer's adhan (or its
 * clock time when no countdown is stored), the prayer name and its time. Reads
 * next_prayer_name, countdown, next_prayer_time and widget_accent (gold/teal).
 */
public final class PrayerCountdownWidgetProvider extends BaseWidgetProvider {

    @Override
    public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

        String name = prefs.getString("next_prayer_name", "");
        if (name == null) name = "";
        String nextTime = prefs.getString("next_prayer_time", "");
        if (nextTime == null) nextTime = "";
        String targetMs = prefs.getString("countdown", "");
        if (targetMs == null) targetMs = "";
        // Whitespace-only values count as absent: countdown first, then the prayer time, else a
        // dash.
        String countdownText = !StringsKt.isBlank(targetMs) ? NumeralNormalizer.normalizeDigits(prefs, targetMs)
                : (!StringsKt.isBlank(nextTime) ? NumeralNormalizer.normalizeDigits(prefs, nextTime) : "—");
        String nextPrayer = StringsKt.isBlank(name) ? "باقي الصلاة" : "باقي " + name;
        // Left empty when no prayer name is stored.
        String prayerTime = StringsKt.isBlank(name) ? "" : name;
        String clock = NumeralNormalizer.normalizeDigits(prefs, nextTime);
        // Any accent other than exactly "teal", including a missing key, gives gold.
        boolean teal = Objects.equals(prefs.getString("widget_accent", "gold"), "teal");

        return WidgetViews.buildMetricWidget(context, nextPrayer, countdownText, "حتى الأذان", prayerTime, clock, teal ? R.color.widget_teal : R.color.widget_gold, 30.0f);
    }
}
