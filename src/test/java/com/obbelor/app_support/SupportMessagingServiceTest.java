/*
 * Delivers the same support push twice to a messaging service built by Robolectric. The first
 * time, it must post a notification tagged with the thread id on the support channel, and the tap
 * intent must carry that thread. The second time, while the plugin reports that thread as showing,
 * it must post nothing.
 */
package com.obbelor.app_support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import app.support.SupportPlugin;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportMessagingServiceTest {
    @Test
    public void supportPushBecomesANotificationUnlessItsThreadIsShowing() {
        // Grants the notification permission up front, so the first push can be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        SupportMessagingService service = Robolectric.buildService(SupportMessagingService.class).create().get();
        RemoteMessage push = new RemoteMessage(Map.of("kind", "support", "thread", "t-7"),
                new RemoteMessage.Notification("Support", "We replied"));
        service.onMessageReceived(push);
        // The notification is looked up by the thread id as its tag, with id 0.
        Notification shown = shadowOf(manager).getNotification("t-7", 0);
        assertEquals("support", shown.getChannelId());
        assertEquals("We replied", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("t-7", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("thread"));

        // Clearing first means the count below reflects only the second push.
        manager.cancelAll();
        SupportPlugin.showingId = "t-7";
        service.onMessageReceived(push);
        // The field is static, so it is reset right away to keep it from leaking into other tests.
        SupportPlugin.showingId = null;
        assertEquals(0, shadowOf(manager).size());
    }
}
