package com.obbelor.masahiflibya;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Objects;

import app.platform.BaseWidgetProvider;
import app.platform.NumeralNormalizer;
import app.platform.WidgetViews;

/**
 * Khatma (completion run) ring widget. When a run is active it shows the percent ring
 * and a pages/days-left line; when none is active it shows a start prompt.
 * Only reads what the app last wrote to HomeWidgetPreferences.
 */
public final class KhatmaWidgetProvider extends BaseWidgetProvider {

    @Override
    public final RemoteViews createRemoteViews(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        Objects.requireNonNull(prefs);
        String eastern = "use_eastern_numerals";
        String progressKey = "khatma_progress";
        String pagesLeftKey = "khatma_pages_left";
        String daysLeftKey = "khatma_days_left";
        String activeKey = "khatma_active";
        String title = "الختمة";

        // A missing or false active flag shows the start prompt with an empty ring.
        if (!prefs.getBoolean(activeKey, false)) {
            return WidgetViews.buildCompactRingWidget(context, appWidgetId, title, "ابدأ", "", "لا توجد ختمة نشطة", (float) 0.0);
        }
        double progress;
        String str;
        int percent;
        // Doubles are stored as raw long bits, flagged by a "home_widget.double." marker key.
        if (prefs.getBoolean("home_widget.double." + progressKey, false)) {
            progress = Double.longBitsToDouble(prefs.getLong(progressKey, Double.doubleToRawLongBits(0.0)));
        } else {
            // Otherwise the value was stored as a float; reading it with the other getter would
            // throw ClassCastException.
            progress = (double) prefs.getFloat(progressKey, 0.0f);
        }
        int pagesLeft = prefs.getInt(pagesLeftKey, 0);
        int daysLeft = prefs.getInt(daysLeftKey, 0);
        // progress is a 0 to 1 fraction; truncation gives 0.456 as 45 and 1.0 as 100.
        percent = (int) (progress * (double) 100);
        boolean useEastern = prefs.getBoolean(eastern, false);

        if (useEastern) {
            // Only the percent sign changes with the flag; the pages and days counts go through
            // normalizeDigits either way.
            str = NumeralNormalizer.normalizeDigits(prefs, String.valueOf(percent)) + "٪";
        } else {
            str = percent + "%";
        }

        // The ring gets the raw fraction, not the truncated percent.
        return WidgetViews.buildCompactRingWidget(context, appWidgetId, title, str, "ختمة", "باقي " + NumeralNormalizer.normalizeDigits(prefs, String.valueOf(pagesLeft)) + " صفحة، " + NumeralNormalizer.normalizeDigits(prefs, String.valueOf(daysLeft)) + " يوم", (float) progress);
    }
}
