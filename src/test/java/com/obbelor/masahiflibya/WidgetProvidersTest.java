/*
 * Drives each home-screen widget provider the way Android does and reads back the views it
 * produces, checking text, colours, line limits and drawn progress. Each test edits and commits
 * values in the HomeWidgetPreferences store before the next update reads them. update binds a
 * fresh widget id, sends APPWIDGET_UPDATE and returns the view at the smallest size. atSize
 * applies the provider's RemoteViews at a chosen size to reach the larger layouts. The small
 * helpers find a TextView, its text, an ImageView's bitmap or a pixel's alpha.
 */
package com.obbelor.masahiflibya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.SizeF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.platform.BaseWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {
    final Application context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
    /**
     * Colours are read from resources, so the assertions follow the theme values instead of fixed
     * numbers.
     */
    final int gold = context.getColor(R.color.widget_gold);
    final int teal = context.getColor(R.color.widget_teal);
    final int track = context.getColor(R.color.widget_gold_track);
    /**
     * Each update takes the next id, so every call gets its own bound widget and a view built from
     * scratch.
     */
    int nextId = 1;

    /** Sends APPWIDGET_UPDATE to the provider as Android does; returns what the widget shows (smallest size). */
    View update(BaseWidgetProvider provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = nextId++;
        // Binding the id to the provider's component lets the shadow manager keep the views the
        // provider pushes for that id.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(context, provider.getClass()));
        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The shadow returns the view it inflated for this id, which is the layout for the
        // smallest size.
        return shadowOf(manager).getViewFor(id);
    }

    /** The layout a launcher shows for the widget at a size in dp. */
    View atSize(BaseWidgetProvider provider, float width, float height) {
        // Widget id 9 goes straight to createRemoteViews. Applying with a SizeF inflates the
        // layout the RemoteViews maps to that size in dp.
        return provider.createRemoteViews(context, 9).apply(context, new FrameLayout(context), null,
                new SizeF(width, height));
    }

    static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    static String shown(View root, int id) {
        return text(root, id).getText().toString();
    }

    static Bitmap image(View root, int id) {
        // The casts assume the ImageView holds a BitmapDrawable. Any other drawable fails the test
        // with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Alpha of a pixel: the track is drawn translucent, the progress opaque, outside nothing. */
    static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void ayahCompactAndExpandedWithTitleOrNone() {
        // The footer shows the surah name after a fixed prefix. The compact body allows 4 lines,
        // while a 250 by 240 dp layout allows 9.
        prefs.edit().putString("ayah_text", "الحمد لله").putString("surah_name", "الفاتحة").commit();
        View compact = update(new AyahWidgetProvider());
        assertEquals("الحمد لله", shown(compact, R.id.widget_body));
        assertEquals("سورة الفاتحة", shown(compact, R.id.widget_footer));
        assertEquals(gold, text(compact, R.id.widget_footer).getCurrentTextColor());
        assertEquals(4, text(compact, R.id.widget_body).getMaxLines());
        assertEquals(9, text(atSize(new AyahWidgetProvider(), 250, 240), R.id.widget_body).getMaxLines());

        // A name made only of spaces hides the footer, yet the footer's colour still follows the
        // teal accent.
        prefs.edit().putString("surah_name", "  ").putString("widget_accent", "teal").commit();
        View blank = update(new AyahWidgetProvider());
        assertEquals(View.GONE, blank.findViewById(R.id.widget_footer).getVisibility());
        assertEquals(teal, text(blank, R.id.widget_footer).getCurrentTextColor());
    }

    @Test
    public void khatmaStartPromptThenProgressInEasternDigits() {
        // With no khatma stored, the ring shows the start prompt and the footer a no-active-khatma
        // line.
        View idle = update(new KhatmaWidgetProvider());
        assertEquals("ابدأ", shown(idle, R.id.widget_ring_value));
        assertEquals("لا توجد ختمة نشطة", shown(idle, R.id.widget_footer));

        prefs.edit().putBoolean("khatma_active", true).putFloat("khatma_progress", 0.5f).commit();
        // A float progress of 0.5 shows as 50% in Western digits.
        assertEquals("50%", shown(update(new KhatmaWidgetProvider()), R.id.widget_ring_value));

        // The home_widget.double flag marks khatma_progress as a double stored as raw long bits.
        // 0.456 shows as 45, not 46, so the fraction is dropped instead of rounded. The
        // eastern-numerals flag turns the digits into Arabic-Indic forms and the percent sign into
        // the Arabic one.
        prefs.edit().putBoolean("home_widget.double.khatma_progress", true)
                .putLong("khatma_progress", Double.doubleToRawLongBits(0.456)).putInt("khatma_pages_left", 328)
                .putInt("khatma_days_left", 12).putBoolean("use_eastern_numerals", true).commit();
        View active = update(new KhatmaWidgetProvider());
        assertEquals("٤٥٪", shown(active, R.id.widget_ring_value));
        // The footer puts the 328 pages and 12 days left into one line, both in Arabic-Indic
        // digits.
        assertEquals("باقي ٣٢٨ صفحة، ١٢ يوم", shown(active, R.id.widget_footer));
    }

    @Test
    public void lastReadDefaultsAndPage() {
        View none = update(new LastReadWidgetProvider());
        // With nothing stored, the ring shows page 1 and the footer a default label.
        assertEquals("1", shown(none, R.id.widget_ring_value));
        assertEquals("المصحف", shown(none, R.id.widget_footer));

        // A stored page and surah name replace both defaults, and the name again gets the fixed
        // prefix.
        prefs.edit().putInt("last_page", 301).putString("last_surah_name", "الكهف").commit();
        View page = update(new LastReadWidgetProvider());
        assertEquals("301", shown(page, R.id.widget_ring_value));
        assertEquals("سورة الكهف", shown(page, R.id.widget_footer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressRingAndBarStayWithinTheirBounds() {
        prefs.edit().putBoolean("khatma_active", true).putFloat("khatma_progress", 0f).commit();
        // The ring bitmap comes from a 140 by 140 dp layout, while the bar bitmaps below come from
        // the compact layout through update.
        Bitmap empty = image(atSize(new KhatmaWidgetProvider(), 140, 140), R.id.widget_ring);
        int top = empty.getWidth() / 2;
        // top is the horizontal centre, and edge is 6/96 of the width, a depth at which the ring
        // is drawn. Together they sample the ring's 12 o'clock point.
        int edge = (int) (empty.getWidth() * 6 / 96f);
        // At zero progress, the 12 o'clock point shows only the translucent track.
        assertEquals(Color.alpha(track), alpha(empty, top, edge));
        Bitmap emptyBar = image(update(new KhatmaWidgetProvider()), R.id.widget_bar);
        // The empty bar's right end shows the track too.
        assertEquals(Color.alpha(track), alpha(emptyBar, emptyBar.getWidth() - 2, emptyBar.getHeight() / 2));

        prefs.edit().putFloat("khatma_progress", 0.001f).commit();
        Bitmap tiny = image(atSize(new KhatmaWidgetProvider(), 140, 140), R.id.widget_ring);
        // Even 0.1% progress paints the 12 o'clock point opaque gold, so the arc starts there and
        // a tiny value still shows.
        assertEquals(Color.alpha(gold), alpha(tiny, top, edge));

        prefs.edit().putFloat("khatma_progress", 0.25f).commit();
        Bitmap quarter = image(atSize(new KhatmaWidgetProvider(), 140, 140), R.id.widget_ring);
        // A quarter turn does not reach 6 o'clock, which is still track.
        assertEquals(Color.alpha(track), alpha(quarter, top, quarter.getHeight() - 1 - edge));
        Bitmap quarterBar = image(update(new KhatmaWidgetProvider()), R.id.widget_bar);
        // The bar fills from the right: at 25%, its right end is gold and its left end is track.
        assertEquals(Color.alpha(gold), alpha(quarterBar, quarterBar.getWidth() - 2, quarterBar.getHeight() / 2));
        assertEquals(Color.alpha(track), alpha(quarterBar, 2, quarterBar.getHeight() / 2));

        prefs.edit().putFloat("khatma_progress", -0.25f).commit();
        Bitmap below = image(atSize(new KhatmaWidgetProvider(), 140, 140), R.id.widget_ring);
        // Negative progress does not paint backwards to 9 o'clock, and the left-middle point stays
        // track.
        assertEquals(Color.alpha(track), alpha(below, edge, below.getHeight() / 2));
    }

    @Test
    public void prayerCountdownBeforeAndAfterTheDaysLastPrayer() {
        // The title joins a fixed prefix with the next prayer's name, the hero shows the countdown
        // and the end stat shows the prayer time, all tinted by the teal accent.
        prefs.edit().putString("next_prayer_name", "العشاء").putString("next_prayer_time", "19:45")
                .putString("countdown", "00:40").putString("widget_accent", "teal").commit();
        View before = update(new PrayerCountdownWidgetProvider());
        assertEquals("باقي العشاء", shown(before, R.id.widget_title));
        assertEquals(teal, text(before, R.id.widget_title).getCurrentTextColor());
        assertEquals("00:40", shown(before, R.id.widget_hero));
        assertEquals("19:45", shown(before, R.id.widget_stat_end));

        prefs.edit().putString("next_prayer_name", "الفجر").putString("next_prayer_time", "05:01")
                .putString("countdown", " ").remove("widget_accent").commit();
        View after = update(new PrayerCountdownWidgetProvider());
        assertEquals("05:01", shown(after, R.id.widget_hero));
        assertEquals(gold, text(after, R.id.widget_title).getCurrentTextColor());

        // With every key cleared, the hero shows a dash, the title uses a default word in place of
        // a name, and the start stat is empty.
        prefs.edit().clear().commit();
        View none = update(new PrayerCountdownWidgetProvider());
        assertEquals("—", shown(none, R.id.widget_hero));
        assertEquals("باقي الصلاة", shown(none, R.id.widget_title));
        assertEquals("", shown(none, R.id.widget_stat_start));
    }

    @Test
    public void prayerTimesMarkTheNextPrayerAndOpenTheApp() {
        // Without a next prayer, the name shows a dash and the countdown chip is empty.
        View none = update(new PrayerWidgetProvider());
        assertEquals("—", shown(none, R.id.next_name));
        assertEquals("", shown(none, R.id.next_chip));

        // Only the asr and fajr times are stored, and asr is also the next prayer.
        prefs.edit().putString("next_prayer_name", "العصر").putString("next_prayer_time", "15:42")
                .putString("countdown", "01:20").putString("prayer_asr", "15:42").putString("prayer_fajr", "05:01")
                .commit();
        View next = update(new PrayerWidgetProvider());
        // The chip puts a fixed word before the countdown.
        assertEquals("بقي 01:20", shown(next, R.id.next_chip));
        assertEquals("العصر", shown(next, R.id.mini3_name));
        // The slot of the next prayer shows its time in gold. Another filled slot uses the
        // secondary colour for its name and the main text colour for its time, and a slot with no
        // stored prayer stays blank.
        assertEquals(gold, text(next, R.id.mini3_time).getCurrentTextColor());
        assertEquals("05:01", shown(next, R.id.mini1_time));
        assertEquals(context.getColor(R.color.widget_text_sec), text(next, R.id.mini1_name).getCurrentTextColor());
        assertEquals(context.getColor(R.color.widget_text), text(next, R.id.mini1_time).getCurrentTextColor());
        assertEquals("", shown(next, R.id.mini6_name));

        // Tapping the root must start MainActivity, which is read back from the shadow context's
        // queue of started activities.
        next.findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void statsShowCountersOrZero() {
        // With no counters stored, today's count shows 0 and the streak line shows 0 after its
        // label.
        View none = update(new StatsWidgetProvider());
        assertEquals("0", shown(none, R.id.widget_hero));
        assertEquals("سلسلة 0", shown(none, R.id.widget_stat_start));

        prefs.edit().putInt("stats_streak", 7).putInt("stats_today_pages", 12).putInt("stats_total_pages", 340)
                .commit();
        View stats = update(new StatsWidgetProvider());
        assertEquals("12", shown(stats, R.id.widget_hero));
        // Dividing the text size by scaledDensity gives the size in sp, which must be 42 within
        // 0.01.
        assertEquals(42f, text(stats, R.id.widget_hero).getTextSize()
                / context.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals("الكل 340", shown(stats, R.id.widget_stat_end));
        // No accent is set, so the title must not be teal.
        assertNotEquals(teal, text(stats, R.id.widget_title).getCurrentTextColor());
    }
}
