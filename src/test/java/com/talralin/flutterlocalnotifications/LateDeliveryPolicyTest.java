/*
 * Configures the late-delivery policy through application metadata and checks which scheduled
 * notifications it drops and what it logs. A one-shot notification is dropped only when its id
 * falls in the configured range and it is overdue past the threshold. Each check on such a
 * notification is appended to a JSON log in shared preferences, and the log keeps the newest 60
 * entries.
 */
package com.talralin.flutterlocalnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.talralin.flutterlocalnotifications.models.NotificationDetails;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LateDeliveryPolicyTest {
    /**
     * Builds a notification in UTC scheduled the given number of minutes before now, as an ISO
     * local date-time string.
     */
    private static NotificationDetails due(int id, int minutesAgo) {
        NotificationDetails d = new NotificationDetails();
        d.id = id;
        d.timeZoneName = "UTC";
        d.scheduledDateTime = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(minutesAgo).toString();
        return d;
    }

    @Test
    public void dropsOnlyLateOneShotsInRangeAndLogsEachCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without the metadata keys, of returns null and no policy applies.
        assertNull(LateDeliveryPolicy.of(context));
        Bundle meta = new Bundle();
        meta.putInt(LateDeliveryPolicy.META_FIRST_ID, 100);
        meta.putInt(LateDeliveryPolicy.META_END_ID, 200);
        meta.putInt(LateDeliveryPolicy.META_AFTER_MINUTES, 90);
        // The metadata goes into the shadow package info, where the next call to of reads it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = meta;
        LateDeliveryPolicy policy = LateDeliveryPolicy.of(context);

        // With a 90-minute threshold, 91 minutes late is dropped and 89 is kept.
        assertTrue(policy.shouldDrop(context, due(150, 91)));
        assertFalse(policy.shouldDrop(context, due(150, 89)));
        // Id 200 is the range end and is not dropped even 500 minutes late, so the end id is
        // excluded.
        assertFalse(policy.shouldDrop(context, due(200, 500)));
        NotificationDetails repeating = due(150, 500);
        repeating.repeatInterval = "daily";
        // A repeating notification is kept however late it is.
        assertFalse(policy.shouldDrop(context, repeating));

        JSONArray log = new JSONArray(context.getSharedPreferences(LateDeliveryPolicy.DELIVERY_PREFS, 0)
                .getString(LateDeliveryPolicy.DELIVERY_KEY, "[]"));
        // Only the two checks on the one-shot id 150 were logged, with the oldest first. The
        // out-of-range check and the repeating one were not logged.
        assertEquals(2, log.length());
        assertEquals(150, log.getJSONObject(0).getInt("id"));
        for (int i = 0; i < 70; i++) {
            policy.shouldDrop(context, due(100 + i, 1));
        }
        log = new JSONArray(context.getSharedPreferences(LateDeliveryPolicy.DELIVERY_PREFS, 0)
                .getString(LateDeliveryPolicy.DELIVERY_KEY, "[]"));
        // The 2 earlier checks and 70 more, on ids 100 to 169, make 72. Cutting the oldest leaves
        // 60, and the last entry is the newest, id 169.
        assertEquals(60, log.length());
        assertEquals(169, log.getJSONObject(59).getInt("id"));
    }
}
