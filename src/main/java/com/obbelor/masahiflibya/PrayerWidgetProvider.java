/*
 * Builds the home-screen widget showing the next prayer and the day's prayer times from values
 * stored in the HomeWidgetPreferences shared preferences. The accent colour, next prayer name,
 * time and countdown are read first. Six mini rows are then filled from WidgetViews' prayer name
 * lists, with the next prayer's row drawn in the accent colour. Digits pass through
 * NumeralNormalizer with the same preferences, and tapping the widget opens the app for the given
 * widget id.
 */
package com.obbelor.masahiflibya;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.text.StringsKt;

import app.platform.BaseWidgetProvider;
import app.platform.NumeralNormalizer;
import app.platform.WidgetViews;

public final class PrayerWidgetProvider extends BaseWidgetProvider {
    @Override
    public final RemoteViews createRemoteViews(Context context, int i) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", 0);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_next);
        Intrinsics.checkNotNull(prefs);
        // Only the exact value "teal" selects the teal accent; a missing key defaults to "gold",
        // and any other value also gives gold.
        boolean equals = Intrinsics.areEqual(prefs.getString("widget_accent", "gold"), "teal");
        List list = WidgetViews.prayerNamesEn;
        int color = (equals ? R.color.widget_teal : R.color.widget_gold);
        int accent = context.getColor(color);
        int textColor = context.getColor(R.color.widget_text);
        int secondaryColor = context.getColor(R.color.widget_text_sec);
        String nextPrayer = prefs.getString("next_prayer_name", "");
        // Each value is turned into an empty string if null, so the blank checks and digit
        // normalizing below always get a non-null string.
        if (nextPrayer == null) {
            nextPrayer = "";
        }
        String nextTime = prefs.getString("next_prayer_time", "");
        if (nextTime == null) {
            nextTime = "";
        }
        String countdown = prefs.getString("countdown", "");
        if (countdown == null) {
            countdown = "";
        }
        // Fixed Arabic label meaning "the next prayer".
        rv.setTextViewText(R.id.next_label, "الصلاة القادمة");
        String nextName = nextPrayer;
        // A blank or whitespace-only name shows a dash placeholder instead.
        if (StringsKt.isBlank(nextPrayer)) {
            nextName = "—";
        }
        rv.setTextViewText(R.id.next_name, nextName);
        rv.setTextViewText(R.id.next_time, NumeralNormalizer.normalizeDigits(prefs, nextTime));
        rv.setTextColor(R.id.next_time, accent);
        String countdownText = "";
        // The chip reads "بقي" ("remaining") followed by the normalized countdown, and is set to
        // empty when no countdown is stored.
        if (!StringsKt.isBlank(countdown)) {
            String digits = NumeralNormalizer.normalizeDigits(prefs, countdown);
            countdownText = "بقي " + digits;
        }
        rv.setTextViewText(R.id.next_chip, countdownText);
        // Fill the six mini prayer rows; rows beyond the prayer list are cleared
        int[] nameIds = new int[]{R.id.mini1_name, R.id.mini2_name, R.id.mini3_name, R.id.mini4_name, R.id.mini5_name, R.id.mini6_name};
        int[] timeIds = new int[]{R.id.mini1_time, R.id.mini2_time, R.id.mini3_time, R.id.mini4_time, R.id.mini5_time, R.id.mini6_time};
        for (int j = 0; j < 6; j++) {
            if (j >= list.size()) {
                rv.setTextViewText(nameIds[j], "");
                rv.setTextViewText(timeIds[j], "");
            } else {
                // Times are looked up under the English name, such as "prayer_" followed by the
                // first prayerNamesEn entry, while the row shows the prayerNamesAlt entry at the
                // same index, so both lists must share order and length.
                String time = prefs.getString("prayer_" + list.get(j), "");
                if (time == null) {
                    time = "";
                }
                // The highlight compares the displayed alternate name with next_prayer_name, so a
                // row is accented only when that preference holds the same spelling.
                boolean isNext = Intrinsics.areEqual(WidgetViews.prayerNamesAlt.get(j), nextPrayer);
                rv.setTextViewText(nameIds[j], (CharSequence) WidgetViews.prayerNamesAlt.get(j));
                rv.setTextViewText(timeIds[j], NumeralNormalizer.normalizeDigits(prefs, time));
                // Rows other than the next prayer use the secondary colour for names and the
                // primary text colour for times.
                rv.setTextColor(nameIds[j], isNext ? accent : secondaryColor);
                rv.setTextColor(timeIds[j], isNext ? accent : textColor);
            }
        }
        rv.setOnClickPendingIntent(R.id.widget_root, WidgetViews.buildOpenAppIntent(context, i));
        return rv;
    }
}
