/*
 * Builds the RemoteViews for the home-screen widgets: a metric card, a ring-progress card with a
 * compact bar variant, and a scripture card that sizes its verse to fit. The progress bar and the
 * ring are drawn into bitmaps at the device density and set on the layouts' image views. Each
 * tappable widget gets a PendingIntent to MainActivity keyed by its widget id. The scripture card
 * reads its accent colour from the HomeWidgetPreferences shared preferences.
 */
package app.platform;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.obbelor.masahiflibya.MainActivity;
import com.obbelor.masahiflibya.R;

import java.util.List;

import compat.PlatformFactory;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shared RemoteViews builders for the home-screen widgets.
 */
public abstract class WidgetViews {

    /**
     * Five prayer keys in day order; prayerNamesAlt holds the Arabic names at the same indices, so
     * one index selects both.
     */
    public static final List<String> prayerNamesEn = kotlin.collections.CollectionsKt.listOf(new String[]{
            "fajr", "dhuhr", "asr", "maghrib", "isha"});

    public static final List<String> prayerNamesAlt = kotlin.collections.CollectionsKt.listOf(new String[]{
            "الفجر", "الظهر", "العصر", "المغرب", "العشاء"});

    /**
     * Fills the widget_metric layout. titleColorRes is a colour resource id resolved here, and
     * heroSp sets the hero text size in scaled pixels.
     */
    public static final RemoteViews buildMetricWidget(
            Context context,
            String title,
            String hero,
            String heroLabel,
            String statStart,
            String statEnd,
            int titleColorRes,
            float heroSp
    ) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_metric);

        views.setTextViewText(R.id.widget_title, title);
        views.setTextColor(R.id.widget_title, context.getColor(titleColorRes));

        views.setTextViewText(R.id.widget_hero, hero);
        views.setTextViewTextSize(R.id.widget_hero, TypedValue.COMPLEX_UNIT_SP, heroSp);

        views.setTextViewText(R.id.widget_hero_label, heroLabel);

        views.setTextViewText(R.id.widget_stat_start, statStart);
        views.setTextViewText(R.id.widget_stat_end, statEnd);

        return views;
    }

    /** Opens the app when the widget is tapped. */
    public static final PendingIntent buildOpenAppIntent(Context context, int widgetId) {
        Intent launch = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings a running MainActivity to the front instead of stacking
        // a new one. NEW_TASK is needed because this context is not an activity.
        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The widget id is the request code, so each widget instance has its own PendingIntent.
        // FLAG_UPDATE_CURRENT updates an existing one with the same id instead of making another.
        return PendingIntent.getActivity(
                context,
                widgetId,
                launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /** Compact widget with a slim progress bar; on API 31+ larger sizes switch to the ring layout. */
    public static final RemoteViews buildCompactRingWidget(
            Context context,
            int widgetId,
            String title,
            String value,
            String label,
            String footer,
            float progress
    ) {
        if (Build.VERSION.SDK_INT >= 31) {
            float density = context.getResources().getDisplayMetrics().density;

            // The bar is 140 by 4 dp: at density 2.0 that is 280 by 8 px with a corner radius of
            // 4. The floor of 1 px keeps createBitmap from being given a zero size.
            int barW = (int) (140f * density);
            int barH = (int) (4f * density);

            if (barW < 1) barW = 1;
            if (barH < 1) barH = 1;

            float radius = barH / 2f;

            Bitmap bitmap = Bitmap.createBitmap(barW, barH, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

            android.graphics.Paint trackPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            trackPaint.setColor(context.getColor(R.color.widget_gold_track));
            canvas.drawRoundRect(
                    new android.graphics.RectF(0f, 0f, barW, barH),
                    radius,
                    radius,
                    trackPaint
            );

            // Progress outside 0..1 is clamped, and at 0 only the track is drawn.
            float progressClamped = kotlin.ranges.RangesKt.coerceIn(progress, 0f, 1f);

            if (progressClamped > 0f) {
                // Example: progress 0.25 on a 280 px bar fills x from 210 to 280.
                android.graphics.Paint fillPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(context.getColor(R.color.widget_gold));

                // The fill grows from the right edge.
                canvas.drawRoundRect(
                        new android.graphics.RectF(
                                barW - (barW * progressClamped),
                                0f,
                                barW,
                                barH
                        ),
                        radius,
                        radius,
                        fillPaint
                );
            }

            RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_stat_compact);

            v.setTextViewText(R.id.widget_title, title);
            v.setTextColor(R.id.widget_title, context.getColor(R.color.widget_gold));

            v.setTextViewText(R.id.widget_ring_value, value);
            v.setTextViewText(R.id.widget_footer, footer);

            v.setImageViewBitmap(R.id.widget_bar, bitmap);

            v.setOnClickPendingIntent(R.id.widget_root, buildOpenAppIntent(context, widgetId));

            // Maps widget sizes in dp to views: 110×100 to the compact bar view, 140×140 to the
            // small ring and 250×250 to the large ring. The map is passed to
            // PlatformFactory.createRemoteViews.
            return PlatformFactory.createRemoteViews(kotlin.collections.MapsKt.mapOf(new Pair[]{
                    new Pair(
                            new SizeF(110f, 100f),
                            v
                    ),
                    new Pair(
                            new SizeF(140f, 140f),
                            buildRingWidget(context, title, value, label, footer, progress, widgetId, false)
                    ),
                    new Pair(
                            new SizeF(250f, 250f),
                            buildRingWidget(context, title, value, label, footer, progress, widgetId, true)
                    )
            }));
        }

        return buildRingWidget(context, title, value, label, footer, progress, widgetId, false);
    }

    public static final RemoteViews buildRingWidget(
            Context context,
            String title,
            String value,
            String label,
            String footer,
            float progress,
            int appWidgetId,
            boolean large
    ) {
        // Fills widget_ring and draws the ring bitmap; large changes the text sizes, ring diameter
        // and stroke width together.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_ring);

        /**
         * Ring value sizing.
         */
        float valueTextSize = large ? 40f : 22f;

        /**
         * Ring label sizing.
         */
        float labelTextSize = large ? 14f : 10f;

        views.setTextViewText(R.id.widget_title, title);
        views.setTextColor(R.id.widget_title, context.getColor(R.color.widget_gold));

        views.setTextViewText(R.id.widget_ring_value, value);
        views.setTextViewText(R.id.widget_ring_label, label);
        views.setTextViewText(R.id.widget_footer, footer);

        views.setTextViewTextSize(R.id.widget_ring_value, TypedValue.COMPLEX_UNIT_SP, valueTextSize);
        views.setTextViewTextSize(R.id.widget_ring_label, TypedValue.COMPLEX_UNIT_SP, labelTextSize);

        // A blank label, including one of only whitespace, hides the label view.
        if (kotlin.text.StringsKt.isBlank(label)) {
            views.setViewVisibility(R.id.widget_ring_label, View.GONE);
        }

        float sizeDp = large ? 200f : 96f;
        float strokeDp = large ? 15f : 8f;

        float density = context.getResources().getDisplayMetrics().density;
        // Example at density 2.0: the small ring is 192 px with a 16 px stroke, and the large ring
        // is 400 px with a 30 px stroke.
        int sizePx = (int) (sizeDp * density);
        if (sizePx < 1) sizePx = 1;

        float stroke = strokeDp * density;

        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                sizePx,
                sizePx,
                android.graphics.Bitmap.Config.ARGB_8888
        );

        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);

        // Inset by half the stroke plus 2 dp so the stroke stays inside the bitmap: at density 2.0
        // that is 8 + 4 = 12 px, giving an oval from 12 to 180 on a 192 px bitmap.
        float inset = stroke / 2f + (2f * density);

        android.graphics.RectF oval = new android.graphics.RectF(
                inset,
                inset,
                sizePx - inset,
                sizePx - inset
        );

        android.graphics.Paint track = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        track.setStyle(android.graphics.Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setStrokeCap(android.graphics.Paint.Cap.BUTT);
        track.setColor(context.getColor(R.color.widget_gold_track));

        // Full 360° track drawn beneath the progress arc.
        canvas.drawArc(oval, 0f, 360f, false, track);

        float progressClamped = kotlin.ranges.RangesKt.coerceIn(progress, 0f, 1f);

        if (progressClamped > 0f) {
            android.graphics.Paint arc = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            arc.setStyle(android.graphics.Paint.Style.STROKE);
            arc.setStrokeWidth(stroke);
            arc.setStrokeCap(android.graphics.Paint.Cap.ROUND);
            arc.setColor(context.getColor(R.color.widget_gold));

            // The arc starts at -90°, the top, and sweeps clockwise, so progress 0.5 gives 180°.
            // Sweeps under 2° are raised to 2°, so a tiny non-zero progress still shows as a
            // round-capped dot.
            float sweep = 360f * progressClamped;

            if (sweep < 2f) {
                sweep = 2f;
            }

            canvas.drawArc(oval, -90f, sweep, false, arc);
        }

        views.setImageViewBitmap(R.id.widget_ring, bitmap);

        views.setOnClickPendingIntent(R.id.widget_root, buildOpenAppIntent(context, appWidgetId));

        return views;
    }


    /** Scripture widget (wide or tall layout); picks the largest font size at which the verse fits. */
    public static final RemoteViews buildScriptureWidget(
            Context context,
            String verseText,
            String reference,
            boolean isTall,
            int appWidgetId
    ) {
        // A null reference throws before any view is built.
        Intrinsics.checkNotNullParameter(reference, "reference");

        int layoutId = isTall ? R.layout.widget_scripture_tall : R.layout.widget_scripture_wide;

        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        // density is subtracted twice from each dimension, and 25 more from the height. Tall gives
        // 286 × 261 dp; wide gives 294 × 97 dp.
        int density = (int) (isTall ? 22 : 18);
        int widthDp = 330 - (density * 2);
        int heightDp = (isTall ? 330 : 158) - (density * 2) - (int) 25.0f;

        // The tall layout allows up to 9 lines at 15–32 sp, and the wide one up to 4 lines at
        // 12–18 sp.
        int maxLines = isTall ? 9 : 4;
        float minSp = isTall ? 15f : 12f;
        float maxSp = isTall ? 32f : 18f;

        android.graphics.Typeface qaloon;
        // A restricted context cannot load font resources.
        if (context.isRestricted()) {
            qaloon = null;
        } else {
            qaloon = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.qaloon);
        }

        FitResult fit;
        // Without the font nothing is measured, and the minimum size is used.
        if (qaloon == null) {
            fit = new FitResult(minSp, maxLines, verseText);
        } else {
            android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // Both dimensions are floored, at 48 and 36 dp, before conversion to pixels.
            int widthPx = (int) android.util.TypedValue.applyDimension(
                    android.util.TypedValue.COMPLEX_UNIT_DIP,
                    widthDp < 48 ? 48 : widthDp,
                    dm
            );

            int heightPx = (int) android.util.TypedValue.applyDimension(
                    android.util.TypedValue.COMPLEX_UNIT_DIP,
                    heightDp < 36 ? 36 : heightDp,
                    dm
            );

            float bestSizeSp = -1f;

            float left = minSp;
            float right = maxSp;

            // Binary search in 0.25 sp steps. Wide example: the range 12–18 tries 15; if that
            // fits, the range becomes 15.25–18 and tries 16.625, and so on until left passes
            // right.
            while (left <= right) {
                float mid = (left + right) / 2f;

                android.text.TextPaint tp = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
                tp.setTypeface(qaloon);
                tp.setTextSize(android.util.TypedValue.applyDimension(
                        android.util.TypedValue.COMPLEX_UNIT_SP,
                        mid,
                        context.getResources().getDisplayMetrics()
                ));
                tp.setLetterSpacing(0f);

                // Measured with the same typeface the view gets, without a line cap, centred,
                // right-to-left, at 1.5 line spacing.
                android.text.StaticLayout layout = android.text.StaticLayout.Builder
                        .obtain(verseText, 0, verseText.length(), tp, widthPx)
                        .setAlignment(android.text.Layout.Alignment.ALIGN_CENTER)
                        .setTextDirection(android.text.TextDirectionHeuristics.RTL)
                        .setLineSpacing(0f, 1.5f)
                        .setIncludePad(true)
                        .setMaxLines(Integer.MAX_VALUE)
                        .setHyphenationFrequency(android.text.Layout.HYPHENATION_FREQUENCY_NONE)
                        .setBreakStrategy(android.text.Layout.BREAK_STRATEGY_HIGH_QUALITY)
                        .build();

                // A size fits when the uncapped layout wraps to at most maxLines lines and its
                // padded height is within the pixel height plus 2 px.
                boolean fits =
                        layout.getLineCount() <= maxLines &&
                                layout.getHeight() <= heightPx + 2;

                if (fits) {
                    bestSizeSp = mid;
                    left = mid + 0.25f;
                } else {
                    right = mid - 0.25f;
                }
            }

            // bestSizeSp stays -1 when no tried size fits, so the minimum size is used.
            fit = new FitResult(
                    bestSizeSp > 0f ? bestSizeSp : minSp,
                    maxLines,
                    verseText
            );
        }

        views.setTextViewText(R.id.widget_body, fit.displayText);
        views.setTextViewTextSize(R.id.widget_body, TypedValue.COMPLEX_UNIT_SP, fit.fontSizeSp);
        // The line cap is applied through a reflected setMaxLines call, so the view stops at
        // maxLines even when the text is longer.
        views.setInt(R.id.widget_body, "setMaxLines", fit.maxLines);

        // Only the value "teal" selects the teal colour; a missing key or any other value gives
        // gold.
        String accent = prefs.getString("widget_accent", "gold");

        int accentColor =
                Intrinsics.areEqual(accent, "teal")
                        ? R.color.widget_teal
                        : R.color.widget_gold;

        views.setTextColor(R.id.widget_footer, context.getColor(accentColor));

        // Visibility is set in both branches, so a blank or whitespace-only reference hides the
        // footer and any other reference shows it.
        if (kotlin.text.StringsKt.isBlank(reference)) {
            views.setViewVisibility(R.id.widget_footer, View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_footer, View.VISIBLE);
            views.setTextViewText(R.id.widget_footer, reference);
        }

        // A tap anywhere on the widget opens the app through this widget's own PendingIntent.
        views.setOnClickPendingIntent(R.id.widget_root, buildOpenAppIntent(context, appWidgetId));

        return views;
    }
}
