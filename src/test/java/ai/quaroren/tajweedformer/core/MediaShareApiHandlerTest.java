/*
 * Two Robolectric tests of platform calls answered from Dart. The first sends audio_service
 * setState calls through a DartExecutor that a MediaShareApiHandler was bound to, then reads the
 * result from the AudioService fields; it also covers an out-of-range state answered as an error
 * and a stopService call. The second shares three files and checks that each is copied into the
 * share_plus cache folder, that a clashing name gets a prefixed copy, and that the chooser carries
 * one SEND intent with all the URIs and a narrowed type.
 */
package ai.quaroren.tajweedformer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ryanheise.audioservice.AudioService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.FlutterException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaShareApiHandlerTest {
    @Test
    public void audioServiceHandlerChannelSetsTheServiceState() {
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        DartExecutor dart = new DartExecutor();
        // Only the constructor's effect on dart is needed; the handler instance itself is not
        // kept.
        new MediaShareApiHandler(dart);
        Map control = new HashMap();
        control.put("androidIcon", "drawable/play");
        control.put("label", "Play");
        control.put("action", 2);
        // Each value is sent with the type the codec would deliver, such as Integer positions and
        // a Double speed.
        Map state = new HashMap();
        state.put("processingState", 3);
        state.put("playing", true);
        state.put("controls", Arrays.asList(control));
        state.put("systemActions", Arrays.asList(1));
        state.put("updatePosition", 5000);
        state.put("bufferedPosition", 9000);
        state.put("speed", 1.0);
        state.put("repeatMode", 0);
        state.put("shuffleMode", 0);
        state.put("captioningEnabled", false);
        Map args = new HashMap();
        args.put("state", state);
        dart.invoke("com.ryanheise.audio_service.handler.methods", "setState", args);
        // processingState 3 as sent is held as 4 by the service.
        assertEquals(4, service.processingState);
        assertEquals(6L, service.actions);
        assertTrue(service.playing && service.B.F());
        // A whole-valued double arrives as a Double, as the engine's codecs hand it to Java.
        assertEquals(1.0f, service.speed, 0f);
        // A processing state outside the six known ones is answered as an error, not thrown.
        try {
            // Map.of makes immutable maps, so they are wrapped in HashMap; this call carries only
            // processingState 9.
            dart.invoke("com.ryanheise.audio_service.handler.methods", "setState", new HashMap(Map.of("state", new HashMap(Map.of("processingState", 9)))));
            fail();
        } catch (FlutterException expected) {
        }
        dart.invoke("com.ryanheise.audio_service.handler.methods", "stopService", new HashMap());
        assertFalse(service.B.F());
    }

    @Test
    public void shareFilesCopiesIntoTheShareCacheAndOpensTheChooser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        File source = new File(activity.getFilesDir(), "take.ogg");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        MediaShareApiHandler share = new MediaShareApiHandler();
        share.applicationContext = activity.getApplicationContext();
        share.activity = activity;
        share.inner = kotlin.LazyKt.lazy(() -> "pkg.flutter.share_provider");
        share.callInfo = kotlin.LazyKt.lazy(() -> 0);
        share.cache = new qb.b_2();
        Map args = new HashMap();
        // A second file of the same name, from another folder, gets its own copy.
        File sameName = new File(activity.getFilesDir(), "old/take.ogg");
        sameName.getParentFile().mkdirs();
        Files.write(sameName.toPath(), new byte[]{5});
        // b.png is listed before it is written, since it only has to exist when shareFiles runs.
        args.put("paths", Arrays.asList(source.getPath(), new File(activity.getFilesDir(), "b.png").getPath(), sameName.getPath()));
        // The MIME type list runs parallel to the paths; audio/ogg and audio/mpeg belong to the
        // same audio family.
        args.put("mimeTypes", Arrays.asList("audio/ogg", "audio/mpeg", "audio/ogg"));
        Files.write(new File(activity.getFilesDir(), "b.png").toPath(), new byte[]{4});
        share.shareFiles(args);
        // shareFiles starts the chooser for a result, and the SEND intent travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Two types of one family narrow to that family.
        assertEquals("audio/*", send.getType());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first take.ogg keeps its name in the cache folder.
        assertTrue(new File(new File(activity.getCacheDir(), "share_plus"), "take.ogg").exists());
        assertEquals(3, uris.size());
        // The second take.ogg is copied as 1_take.ogg, and its 1-byte length shows it is the copy
        // from the old folder, not the first file.
        assertEquals(1, new File(new File(activity.getCacheDir(), "share_plus"), "1_take.ogg").length());
    }
}
