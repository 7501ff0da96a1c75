/*
 * Drives the support plugin's push and video channels through a FlutterEngine attached to a
 * Robolectric activity. The push test walks through the one-shot hand-over of launch and new
 * intents, the install id and token, clearing a shown notification, and the notification
 * permission round trip through the activity's permission callback. A second test covers a
 * permission request made while another is pending and the reply on detach; a third opens the
 * video player and reads back how it closed.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.obbelor.app_support.SupportVideoActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportPluginTest {
    static final String PUSH = "com.obbelor.app_support/push";

    /**
     * Attaches the plugin to the given activity so activity-bound calls such as permission
     * requests and startActivity have a host.
     */
    FlutterEngine engine(Activity activity) {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new SupportPlugin());
        engine.getActivityControlSurface().attachToActivity(activity);
        // Idles the main looper on each wait, so work the plugin posts to the main thread runs
        // before a reply is read.
        DartExecutor.idler = () -> shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    @Test
    public void pushChannelAnswersEachMethod() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("kind", "support").putExtra("thread", "t-1")).setup().get();
        FlutterEngine engine = engine(activity);
        DartExecutor dart = engine.getDartExecutor();
        // The launch intent's support thread is handed over once.
        assertEquals("t-1", dart.invoke(PUSH, "takeOpened", null));
        assertNull(dart.invoke(PUSH, "takeOpened", null));
        // A new intent of type app_update is offered once as a map of its four extras; the second
        // take answers null.
        engine.getActivityControlSurface().onNewIntent(new Intent().putExtra("type", "app_update").putExtra("id", "u1")
                .putExtra("app", "quran").putExtra("version", "2.4.0"));
        assertEquals(Map.of("id", "u1", "app", "quran", "version", "2.4.0", "type", "app_update"),
                dart.invoke(PUSH, "takeOpenedUpdate", null));
        assertNull(dart.invoke(PUSH, "takeOpenedUpdate", null));

        // The install id is the first 32 hex characters (16 bytes) of SHA-256 over
        // "packageName:androidId", recomputed here from the android_id just stored.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "9774d56d682e549c");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((app.getPackageName() + ":9774d56d682e549c").getBytes())) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.substring(0, 32), dart.invoke(PUSH, "installId", null));
        String token = (String) ((Map<?, ?>) dart.invoke(PUSH, "token", null)).get("token");
        // A second token call must return the same token the first one gave.
        assertEquals(Map.of("token", token), dart.invoke(PUSH, "token", null));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.notify("t-1", 0, new Notification());
        // setShowing with the tag "t-1" cancels the notification posted under that tag and records
        // it as the one on screen.
        assertNull(dart.invoke(PUSH, "setShowing", "t-1"));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(SupportPlugin.showingId, "t-1");

        // Without the permission the plugin asks for it and answers with the user's choice.
        List<String> replies = new ArrayList<>();
        dart.callAsync(PUSH, "requestPermission", null, replies::add);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A result with another request code (1) is not consumed: the control surface returns
        // false and the pending reply stays open.
        assertFalse(engine.getActivityControlSurface().onRequestPermissionsResult(1, new String[0], new int[0]));
        // The plugin's own code with grant value 0 (PERMISSION_GRANTED) answers the pending call
        // with true.
        engine.getActivityControlSurface().onRequestPermissionsResult(7402,
                new String[] {"android.permission.POST_NOTIFICATIONS"}, new int[] {0});
        assertEquals(List.of("[true]"), replies);
        // Any method the push channel doesn't know answers NOT_IMPLEMENTED.
        assertEquals(DartExecutor.NOT_IMPLEMENTED, dart.invoke(PUSH, "other", null));
    }

    @Test
    public void aPendingPermissionRequestBlocksASecondAndIsAnsweredFalseOnDetach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = engine(activity);
        List<String> replies = new ArrayList<>();
        engine.getDartExecutor().callAsync(PUSH, "requestPermission", null, replies::add);
        engine.getDartExecutor().callAsync(PUSH, "requestPermission", null, replies::add);
        // The second request is refused with false at once, while the first stays pending.
        assertEquals(List.of("[false]"), replies);
        // Detaching from the activity answers the still-pending first request with false.
        engine.getActivityControlSurface().detachFromActivity();
        assertEquals(List.of("[false]", "[false]"), replies);
    }

    @Test
    public void videoChannelOpensThePlayerAndAnswersHowItClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> replies = new ArrayList<>();
        engine(activity).getDartExecutor().callAsync("com.obbelor.app_support/video", "play",
                Map.of("url", "file:///sdcard/clip.mp4"), replies::add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///sdcard/clip.mp4", started.getStringExtra("url"));
        // Without the url extra the started player cannot play, so it should report "error" back
        // to the pending play call.
        started.removeExtra("url");
        Robolectric.buildActivity(SupportVideoActivity.class, started).setup();
        // Lets the player's main-thread work and the reply it posts run before the replies are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("[\"error\"]"), replies);
    }
}
