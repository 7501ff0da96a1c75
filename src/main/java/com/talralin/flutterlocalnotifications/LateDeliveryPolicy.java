package com.talralin.flutterlocalnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Keep;

import com.talralin.flutterlocalnotifications.models.NotificationDetails;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drops a one-shot scheduled notification that the OS delivers later than a configured window.
 * <p>
 * The policy is active only when the application declares the three META_* keys in its
 * meta-data. Every checked delivery is also written to a bounded delivery log.
 */
@Keep
public final class LateDeliveryPolicy {
    private static final String TAG = "LateDeliveryPolicy";

    private static final String PREFIX = "com.talralin.flutterlocalnotifications.";
    public static final String DELIVERY_PREFS = "com.talralin.flutterlocalnotifications.delivery";
    public static final String DELIVERY_KEY = "log";
    /**
     * The log holds at most this many entries after a write: up to 59 old ones plus the new one.
     */
    private static final int DELIVERY_KEEP = 60;

    /**
     * Application-meta keys that activate the policy. All three must be
     * present and the range non-empty, the minutes positive, or of() stays null.
     */
    static final String META_FIRST_ID = PREFIX + "LATE_DROP_FIRST_ID";
    static final String META_END_ID = PREFIX + "LATE_DROP_END_ID";
    static final String META_AFTER_MINUTES = PREFIX + "LATE_DROP_AFTER_MINUTES";

    private final int firstId;
    private final int endId;
    private final long lateMs;

    private LateDeliveryPolicy(int firstId, int endId, long lateMs) {
        this.firstId = firstId;
        this.endId = endId;
        this.lateMs = lateMs;
    }

    /** The configured policy, or null when none is declared. */
    public static LateDeliveryPolicy of(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null || !bundle.containsKey(META_FIRST_ID) || !bundle.containsKey(META_END_ID)
                    || !bundle.containsKey(META_AFTER_MINUTES)) {
                return null;
            }
            int first = bundle.getInt(META_FIRST_ID);
            int end = bundle.getInt(META_END_ID);
            int minutes = bundle.getInt(META_AFTER_MINUTES);
            // endId is exclusive, so first == end is an empty range and is rejected like a
            // non-positive window.
            if (end <= first || minutes <= 0) {
                return null;
            }
            // The long literal keeps the product out of int range; 90 minutes gives 5,400,000 ms.
            return new LateDeliveryPolicy(first, end, minutes * 60000L);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Bounded delivery log: every checked notification records its intended and actual
     * delivery time; only the last DELIVERY_KEEP entries are kept.
     */
    private static void record(Context context, int id, long dueMs, long atMs, boolean bootCompleted) {
        try {
            SharedPreferences store = context.getSharedPreferences(DELIVERY_PREFS, Context.MODE_PRIVATE);
            // A stored value that is not a JSON array throws here, so nothing is written and the
            // old log stays as it was.
            JSONArray log = new JSONArray(store.getString(DELIVERY_KEY, "[]"));
            JSONArray kept = new JSONArray();
            // Copies only the newest 59 entries; with 100 stored, indexes 41 to 99 are kept before
            // the new one is added.
            for (int i = Math.max(0, log.length() - (DELIVERY_KEEP - 1)); i < log.length(); i++) {
                kept.put(log.get(i));
            }
            JSONObject entry = new JSONObject();
            entry.put("id", id);
            entry.put("due", dueMs);
            entry.put("at", atMs);
            entry.put("boot", bootCompleted);
            kept.put(entry);
            // apply() writes asynchronously, so a failed write never reaches the catch below.
            store.edit().putString(DELIVERY_KEY, kept.toString()).apply();
        } catch (Exception e) {
            android.util.Log.w(TAG, "Delivery not recorded: " + e);
        }
    }

    /** True when the notification is a plain one-shot scheduled notification in the configured
     *  id range that was delivered beyond the late window, and must therefore be dropped. */
    public boolean shouldDrop(Context context, NotificationDetails details) {
        try {
            // Only ids inside the configured range are considered.
            if (details.id == null || details.id < firstId || details.id >= endId
                    || details.timeZoneName == null) {
                return false;
            }
            // Only one-shot notifications qualify: repeating ones are never dropped.
            if (details.scheduledDateTime == null || details.scheduledNotificationRepeatFrequency != null
                    || details.matchDateTimeComponents != null || details.repeatInterval != null
                    || details.repeatIntervalMilliseconds != null) {
                return false;
            }
            // The scheduled text carries no offset and is read in the notification's own zone; a
            // bad zone id or date text throws and the notification is kept.
            long dueMs = ZonedDateTime.of(
                    LocalDateTime.parse(details.scheduledDateTime),
                    ZoneId.of(details.timeZoneName)).toInstant().toEpochMilli();
            long now = System.currentTimeMillis();
            // True when the device booted after the notification was due.
            boolean bootCompleted = now - SystemClock.elapsedRealtime() > dueMs;
            // Recorded before the lateness decision, so both kept and dropped deliveries are
            // logged.
            record(context, details.id, dueMs, now, bootCompleted);
            long lateBy = now - dueMs;
            // Exactly at the window, or early (negative lateBy), the notification is kept.
            if (lateBy <= lateMs) {
                return false;
            }
            // Integer division truncates; 5,459,999 ms late is logged as 90 min.
            Log.w(TAG, "Dropped notification " + details.id + ", " + (lateBy / 60000) + " min late");
            return true;
        } catch (Exception e) {
            // On any error the notification is kept.
            Log.w(TAG, "Late check skipped: " + e);
            return false;
        }
    }
}
