/*
 * Checks that progress updates reach Dart only while a listener is attached to the events channel.
 * Each update comes from launching a ProgressContinuation on the bridge's coroutine scope and
 * polling until its job completes, so each send has fully run before the next channel call is
 * made.
 */
package app.platform;

import static org.junit.Assert.assertEquals;

import com.obbelor.masahiflibya.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressEventsTest {
    private static final String EVENTS = "com.obbelor.quran/tajweedformer/events";

    /** Progress reaches the events channel while Dart listens and is dropped after it cancels. */
    @Test
    public void progressGoesToTheListener() throws Exception {
        DartExecutor dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        dart.invoke(EVENTS, "listen", null);
        send(512, 2048);
        dart.invoke(EVENTS, "cancel", null);
        // Sent after cancel, so received must still hold only the single 512-of-2048 update from
        // before.
        send(1024, 2048);
        assertEquals(1, dart.received.size());
        assertEquals(EVENTS + " [{\"type\":\"progress\",\"done\":512,\"total\":2048}]", dart.received.get(0));
    }

    private static void send(long done, long total) throws InterruptedException {
        Job job = BuildersKt.launch(ZenbenexBridge.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new ProgressContinuation(done, total, null, 0));
        // Busy-waits in 5 ms steps; a job that never completes would hang the test.
        while (!job.isCompleted()) {
            Thread.sleep(5);
        }
    }
}
