/*
 * Starts MainActivity under Robolectric and talks to its Flutter engine through the DartExecutor,
 * invoking methods on named channels the way Dart would. It checks that the activity runs on the
 * engine EngineFactory provides and that four channels have handlers. It also checks how the
 * notification-cache and device-capability channels answer, with a method a channel does not
 * handle coming back as NOT_IMPLEMENTED.
 */
package com.obbelor.masahiflibya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import engine.EngineFactory;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String CACHE = "com.obbelor.quran/notification_cache";
    static final String CAPABILITY = "com.obbelor.quran/device_capability";

    MainActivity activity;
    DartExecutor dart;

    /**
     * Each test gets a freshly set-up activity and the executor of its engine.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @Test
    public void startsOnTheProcessEngineAndRegistersItsChannels() {
        // EngineFactory.obtain must hand back the very engine instance the activity runs on.
        assertSame(EngineFactory.obtain(activity), activity.getFlutterEngine());
        for (String channel : new String[] {"com.obbelor.quran/tajweedformer", "com.obbelor.quran/tajweedformer/events",
                CACHE, CAPABILITY}) {
            assertTrue(channel, dart.hasHandler(channel));
        }
    }

    @Test
    public void notificationCacheHealthAndClear() {
        // With nothing stored, both counts are 0.
        assertEquals(Map.of("entries", 0, "unreadable", 0), dart.invoke(CACHE, "health", null));

        SharedPreferences prefs = activity.getSharedPreferences("scheduled_notifications", Context.MODE_PRIVATE);
        // The array has four items, and only the first has a numeric id. A string id, an empty
        // object and a bare number each count as unreadable, which gives 4 and 3.
        prefs.edit().putString("scheduled_notifications", "[{\"id\":1},{\"id\":\"2\"},{},7]").commit();
        assertEquals(Map.of("entries", 4, "unreadable", 3), dart.invoke(CACHE, "health", null));

        prefs.edit().putString("scheduled_notifications", "{not json").commit();
        // Text that is not JSON reports -1 for both counts instead of failing the call.
        assertEquals(Map.of("entries", -1, "unreadable", -1), dart.invoke(CACHE, "health", null));

        assertNull(dart.invoke(CACHE, "clear", null));
        // clear answers null and removes the stored key.
        assertFalse(prefs.contains("scheduled_notifications"));
        // The cache channel does not handle capability, which belongs to the other channel.
        assertSame(DartExecutor.NOT_IMPLEMENTED, dart.invoke(CACHE, "capability", null));
    }

    @Test
    public void deviceCapabilityReportsMemoryAndCores() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 6 shifted left by 30 is 6 GiB, or 6,442,450,944 bytes, and it must come back unchanged
        // as memoryBytes.
        info.totalMem = 6L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Map<?, ?> reply = (Map<?, ?>) dart.invoke(CAPABILITY, "capability", null);
        assertEquals(6L << 30, ((Number) reply.get("memoryBytes")).longValue());
        // cores must equal the processor count the JVM reports.
        assertEquals(Runtime.getRuntime().availableProcessors(), reply.get("cores"));
        assertSame(DartExecutor.NOT_IMPLEMENTED, dart.invoke(CAPABILITY, "health", null));
    }
}
