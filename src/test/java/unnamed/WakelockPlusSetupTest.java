/*
 * Checks that WakelockPlusPlugin's toggle and isEnabled work over Flutter's pigeon message
 * channels: toggle fails before an activity is attached, and once one is attached isEnabled
 * follows each toggle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WakelockPlusSetupTest {
    /**
     * Each call appends its method name to this prefix to form the channel name.
     */
    static final String API = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.";

    @Test
    public void toggleAndIsEnabledGoOverThePigeonChannels() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        engine.getPlugins().add(new WakelockPlusPlugin());
        DartExecutor dart = engine.getDartExecutor();
        // With no activity the api throws, and the reply carries the error.
        assertEquals("IllegalStateException", dart.message(API + "toggle", "[[true]]", 1000).split("\"")[1]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plugin can reach an activity only after this attach, so the calls below answer
        // normally.
        engine.getActivityControlSurface().attachToActivity(activity);
        // Each reply is a one-element list: [[false]] carries the value false, and [null] is a
        // void success.
        assertEquals("[[false]]", dart.message(API + "isEnabled", null, 1000));
        assertEquals("[null]", dart.message(API + "toggle", "[[true]]", 1000));
        assertEquals("[[true]]", dart.message(API + "isEnabled", null, 1000));
        assertEquals("[null]", dart.message(API + "toggle", "[[false]]", 1000));
        assertEquals("[[false]]", dart.message(API + "isEnabled", null, 1000));
    }
}
